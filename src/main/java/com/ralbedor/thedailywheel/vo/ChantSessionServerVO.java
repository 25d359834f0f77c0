/*
 * Holds two kinds of record in one class: a chant session schedule (name, repeat settings, start
 * time and a nested chant array) and a single track entry (source kind, location, name, order and
 * media number). Each kind is filled by its own constructor. toJsonObject writes the schedule
 * fields plus calendar_ref_no, while toJsonArray and toArrayObj write the track fields. Fields the
 * chosen constructor leaves unset stay null, and org.json's put removes a key whose value is null,
 * so those keys are simply absent from the output. Any exception from put is swallowed, and the
 * object built up to that point is returned.
 */
package com.ralbedor.thedailywheel.vo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChantSessionServerVO {
	String chant_session_name;
	String repeats;
	String repeats_on_days;
	String start_time;
	String track_private_or_mandala;
	String private_track_location;
	String private_track_name;
	String track_order;
	Integer media_ref_no;
	
	// sessionchant
	JSONArray session_chant_array;
	/**
	 * Only the track constructor sets this, yet only toJsonObject writes it. A schedule built with
	 * the first constructor therefore omits calendar_ref_no unless setCalendar_ref_no is called.
	 */
	Integer calendar_ref_no;
	
	/**
	 * Schedule constructor: the track fields, media_ref_no and calendar_ref_no stay null.
	 */
	public ChantSessionServerVO(String cSessionName, String repeats,
			String repeatsOnDays, String startTime, JSONArray array) {
		this.chant_session_name = cSessionName;
		this.repeats = repeats;
		this.repeats_on_days = repeatsOnDays;
		this.start_time = startTime;
		// The array is stored by reference, so later changes to it show up in toJsonObject's
		// output.
		this.session_chant_array = array;
	}

	/**
	 * Track constructor: the schedule fields and session_chant_array stay null.
	 */
	public ChantSessionServerVO(String track_private_or_mandala,
			String private_track_location, String private_track_name,
			String track_order, Integer media_ref_no, Integer calendar_ref_no) {
		this.track_private_or_mandala = track_private_or_mandala;
		this.private_track_location = private_track_location;
		this.private_track_name = private_track_name;
		this.track_order = track_order;
		this.media_ref_no = media_ref_no;
		this.calendar_ref_no = calendar_ref_no;
	}
	
	/**
	 * Empty instance meant to be filled through the setters.
	 */
	public ChantSessionServerVO() {
		
	}

	public JSONObject toJsonObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("chant_session_name" , this.chant_session_name);
			jObj.put("repeats", this.repeats);
			jObj.put("repeats_on_days" , this.repeats_on_days);
			jObj.put("start_time" , this.start_time);
			// The JSONArray is nested as a JSON array value, not converted to a string.
			jObj.put("session_chant_array" , this.session_chant_array);
			jObj.put("calendar_ref_no" , this.calendar_ref_no);
		} catch (Exception e) {
			
		}
		return jObj;
	}
	
	/**
	 * Each call returns a new array holding exactly one object with the track keys. To collect
	 * several tracks into one array, gather the objects from toArrayObj instead of nesting these
	 * arrays.
	 */
	public JSONArray toJsonArray() {
		JSONObject jObj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			jObj.put("track_private_or_mandala" , this.track_private_or_mandala);
			jObj.put("private_track_location" , this.private_track_location);
			jObj.put("private_track_name" , this.private_track_name);
			jObj.put("track_order" , this.track_order);
			jObj.put("media_ref_no" , this.media_ref_no);
			array.put(jObj);
		} catch (Exception e) {
			
		}
		return array;
	}
	
	/**
	 * Same keys and values as the single element of toJsonArray, without the wrapping array;
	 * calendar_ref_no is left out here as well.
	 */
	public JSONObject toArrayObj() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("track_private_or_mandala" , this.track_private_or_mandala);
			jObj.put("private_track_location" , this.private_track_location);
			jObj.put("private_track_name" , this.private_track_name);
			jObj.put("track_order" , this.track_order);
			jObj.put("media_ref_no" , this.media_ref_no);
		} catch (Exception e) {
			
		}
		return jObj;
	}

	public String getChant_session_name() {
		return chant_session_name;
	}

	public void setChant_session_name(String chant_session_name) {
		this.chant_session_name = chant_session_name;
	}

	public String getRepeats() {
		return repeats;
	}

	public void setRepeats(String repeats) {
		this.repeats = repeats;
	}

	public String getRepeats_on_days() {
		return repeats_on_days;
	}

	public void setRepeats_on_days(String repeats_on_days) {
		this.repeats_on_days = repeats_on_days;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTrack_private_or_mandala() {
		return track_private_or_mandala;
	}

	public void setTrack_private_or_mandala(String track_private_or_mandala) {
		this.track_private_or_mandala = track_private_or_mandala;
	}

	public String getPrivate_track_location() {
		return private_track_location;
	}

	public void setPrivate_track_location(String private_track_location) {
		this.private_track_location = private_track_location;
	}

	public String getPrivate_track_name() {
		return private_track_name;
	}

	public void setPrivate_track_name(String private_track_name) {
		this.private_track_name = private_track_name;
	}

	public String getTrack_order() {
		return track_order;
	}

	public void setTrack_order(String track_order) {
		this.track_order = track_order;
	}

	public Integer getMedia_ref_no() {
		return media_ref_no;
	}

	public void setMedia_ref_no(Integer media_ref_no) {
		this.media_ref_no = media_ref_no;
	}

	public JSONArray getSession_chant_array() {
		return session_chant_array;
	}

	public void setSession_chant_array(JSONArray session_chant_array) {
		this.session_chant_array = session_chant_array;
	}

	public Integer getCalendar_ref_no() {
		return calendar_ref_no;
	}

	public void setCalendar_ref_no(Integer calendar_ref_no) {
		this.calendar_ref_no = calendar_ref_no;
	}
}
