/*
 * Holds one event listing. Every field is marked @Expose, so a Gson instance set to exclude fields
 * without that annotation still serializes all of them. Like the course record, the event also
 * converts to and from a "~"-separated line of eight fields, which convertToString writes and the
 * String constructor reads by position. event_location and is_favourite are not in that line.
 * event_ref_no is a primitive int, so it defaults to 0 and is always written as a number, never as
 * "null". Other null fields are written as "null" and return as that text.
 */
package com.ralbedor.thedailywheel.vo;

import com.google.gson.annotations.Expose;

public class EventVO {
	@Expose
	int event_ref_no;
	@Expose
	String event_name;
	@Expose
	String event_date_text;
	@Expose
	String event_address;
	@Expose
	String is_favourite;
	public String getEvent_address() {
		return event_address;
	}

	public void setEvent_address(String event_address) {
		this.event_address = event_address;
	}

	@Expose
	String event_summary;

	public String getIs_favourite() {
		return is_favourite;
	}

	/**
	 * Returns the same value as getIs_favourite.
	 */
	public String is_favourite() {
		return is_favourite;
	}

	public void setIs_favourite(String is_favourite) {
		this.is_favourite = is_favourite;
	}

	@Expose
	String event_location;
	@Expose
	String event_link;
	@Expose
	String event_from_date;
	public String getEvent_from_date() {
		return event_from_date;
	}

	public void setEvent_from_date(String event_from_date) {
		this.event_from_date = event_from_date;
	}

	public int getEvent_ref_no() {
		return event_ref_no;
	}

	public void setEvent_ref_no(int event_ref_no) {
		this.event_ref_no = event_ref_no;
	}

	public String getEvent_summary() {
		return event_summary;
	}

	public void setEvent_summary(String event_summary) {
		this.event_summary = event_summary;
	}

	public String getEvent_location() {
		return event_location;
	}

	public void setEvent_location(String event_location) {
		this.event_location = event_location;
	}

	public String getEvent_date_text() {
		return event_date_text;
	}

	public void setEvent_date_text(String event_date_text) {
		this.event_date_text = event_date_text;
	}

	public String getEvent_link() {
		return event_link;
	}

	public void setEvent_link(String event_link) {
		this.event_link = event_link;
	}

	public String getEvent_to_date() {
		return event_to_date;
	}

	public void setEvent_to_date(String event_to_date) {
		this.event_to_date = event_to_date;
	}

	@Expose
	String event_to_date;

	public String getEvent_name() {
		return event_name;
	}

	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	/**
	 * The field order here must match the indexes in the String constructor. Example: ref 3, name
	 * "Retreat" and the rest null give "3~Retreat~null~null~null~null~null~null".
	 */
	public String convertToString() {
		StringBuffer sBuff = new StringBuffer();
		sBuff.append(event_ref_no);
		sBuff.append("~");
		sBuff.append(event_name);
		sBuff.append("~");
		sBuff.append(event_date_text);
		sBuff.append("~");
		sBuff.append(event_address);
		sBuff.append("~");
		sBuff.append(event_summary);
		sBuff.append("~");
		sBuff.append(event_link);
		sBuff.append("~");
		sBuff.append(event_from_date);
		sBuff.append("~");
		sBuff.append(event_to_date);
		return sBuff.toString();
	}

	/**
	 * rec[0] is the event_ref_no. Trailing empty fields are kept. A "~" in any text field
	 * misaligns the later fields.
	 */
	public EventVO(String event) {
		String[] rec = event.split("~", -1);
		// An empty or non-numeric first field, including "null", throws NumberFormatException.
		// Fewer than eight fields throws ArrayIndexOutOfBoundsException.
		this.event_ref_no = Integer.parseInt(rec[0]);
		this.event_name = rec[1];
		this.event_date_text = rec[2];
		this.event_address = rec[3];
		this.event_summary = rec[4];
		this.event_link = rec[5];
		this.event_from_date = rec[6];
		this.event_to_date = rec[7];
	}
}
