/*
 * Holds one forum comment together with its author's name, profile photo URL and a time-difference
 * string.
 */
package com.ralbedor.thedailywheel.vo;

public class OpenForumVO {
	String profile_photo_url;
	String user_name;
	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTime_difference() {
		return time_difference;
	}

	public void setTime_difference(String time_difference) {
		this.time_difference = time_difference;
	}

	String time_difference;
	/**
	 * The order is photo URL, comment, time difference, user name. All four are Strings, so a swap
	 * still compiles. There is no no-argument constructor, so every instance starts with these
	 * four values.
	 */
	public OpenForumVO(String profile_photo_url, String comment,String time_difference,String user_name) {
		super();
		this.profile_photo_url = profile_photo_url;
		this.comment = comment; 
		this.time_difference = time_difference;
		this.user_name = user_name;
	}

	public String getProfile_photo_url() {
		return profile_photo_url;
	}

	public void setProfile_photo_url(String profile_photo_url) {
		this.profile_photo_url = profile_photo_url;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	String comment;
}
