/*
 * Holds one course listing and converts it to and from a single "~"-separated line of eight
 * fields: reference number, name, date text, address, summary, link, from date and to date.
 * convertToString writes the fields in that order and the String constructor reads them back by
 * position, so the two must change together. course_location and is_favourite are not in the line
 * and are lost in a round trip. A null field is written as the text "null", but only rec[0] is
 * turned back into null, so other null fields return as the string "null".
 */
package com.ralbedor.thedailywheel.vo;

public class CoursesVO {

	Integer course_ref_no;
	String course_location;
	/**
	 * Not part of the "~" line, so the String constructor always leaves it null.
	 */
	String is_favourite;
	public String getIs_favourite() {
		return is_favourite;
	}

	public void setIs_favourite(String is_favourite) {
		this.is_favourite = is_favourite;
	}

	String course_name;
	String course_date_text;
	String course_address;
	public String getCourse_summary() {
		return course_summary;
	}

	public void setCourse_summary(String course_summary) {
		this.course_summary = course_summary;
	}

	String course_summary;
	public String getCourse_location() {
		return course_location;
	}

	public void setCourse_location(String course_location) {
		this.course_location = course_location;
	}

	String course_link;
	String course_from_date;
	String course_to_date;

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_link() {
		return course_link;
	}

	public void setCourse_link(String course_link) {
		this.course_link = course_link;
	}

	public Integer getCourse_ref_no() {
		return course_ref_no;
	}

	public void setCourse_ref_no(Integer course_ref_no) {
		this.course_ref_no = course_ref_no;
	}

	public String getCourse_from_date() {
		return course_from_date;
	}

	public void setCourse_from_date(String course_from_date) {
		this.course_from_date = course_from_date;
	}

	public String getCourse_to_date() {
		return course_to_date;
	}

	public void setCourse_to_date(String course_to_date) {
		this.course_to_date = course_to_date;
	}

	public String getCourse_date_text() {
		return course_date_text;
	}

	public void setCourse_date_text(String course_date_text) {
		this.course_date_text = course_date_text;
	}

	/**
	 * Example: ref 7, name "Yoga" and every other field null give
	 * "7~Yoga~null~null~null~null~null~null".
	 */
	public String convertToString() {
		StringBuffer sBuff = new StringBuffer();
		sBuff.append(course_ref_no);
		sBuff.append("~");
		sBuff.append(course_name);
		sBuff.append("~");
		sBuff.append(getCourse_date_text());
		sBuff.append("~");
		sBuff.append(course_address);
		sBuff.append("~");
		sBuff.append(course_summary);
		sBuff.append("~");
		sBuff.append(course_link);
		sBuff.append("~");
		sBuff.append(course_from_date);
		sBuff.append("~");
		sBuff.append(course_to_date);
		return sBuff.toString();
	}

	/**
	 * Trailing empty fields are kept. A "~" inside any field shifts every later field. rec[0] is
	 * the course_ref_no, "null" when it was not set.
	 */
	public CoursesVO(String course) {
		// A line with fewer than eight fields throws ArrayIndexOutOfBoundsException, and any
		// fields after the eighth are ignored.
		String[] rec = course.split("~", -1);
		// Any rec[0] other than "null" must be a decimal integer, or Integer.valueOf throws
		// NumberFormatException.
		this.course_ref_no = rec[0].equals("null") ? null : Integer.valueOf(rec[0]);
		this.course_name = rec[1];
		this.course_date_text = rec[2];
		this.course_address = rec[3];
		this.course_summary = rec[4];
		this.course_link = rec[5];
		this.course_from_date = rec[6];
		this.course_to_date = rec[7];
	}

	public String getCourse_address() {
		return course_address;
	}

	public void setCourse_address(String course_address) {
		this.course_address = course_address;
	}
	
	
}
