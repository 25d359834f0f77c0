/*
 * Holds one community post as a mutable bean: user name, message text, location, profile image and
 * attachment URLs, a time-difference string and three long reference numbers. Every accessor
 * stores or returns its value unchanged.
 */
package com.ralbedor.thedailywheel.vo;

public class MyCommunityPostData {

	
	/**
	 * time_diff is kept as ready-made text, so this class does no time arithmetic or formatting.
	 */
	String user_name,message_text,community_location,profile_image_url,attachment_url, time_diff;
	/**
	 * These are primitive longs, so an unset reference number reads as 0 and can't be told apart
	 * from a real 0. They can never be null.
	 */
	long user_ref_no, local_community_ref_no, attachment_storage_ref_no;
	public long getLocal_community_ref_no() {
		return local_community_ref_no;
	}
	public void setLocal_community_ref_no(long local_community_ref_no) {
		this.local_community_ref_no = local_community_ref_no;
	}
	public long getAttachment_storage_ref_no() {
		return attachment_storage_ref_no;
	}
	public void setAttachment_storage_ref_no(long attachment_storage_ref_no) {
		this.attachment_storage_ref_no = attachment_storage_ref_no;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public long getUser_ref_no() {
		return user_ref_no;
	}
	public void setUser_ref_no(long user_ref_no) {
		this.user_ref_no = user_ref_no;
	}
	public String getMessage_text() {
		return message_text;
	}
	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}
	public String getCommunity_location() {
		return community_location;
	}
	public void setCommunity_location(String community_location) {
		this.community_location = community_location;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getAttachment_url() {
		return attachment_url;
	}
	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}
	public String getTime_diff() {
		return time_diff;
	}
	public void setTime_diff(String time_diff) {
		this.time_diff = time_diff;
	}
	
}
