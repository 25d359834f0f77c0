/*
 * Carries one community post: the author's reference number, message text, location, profile image
 * URL, a local community reference and an attachment storage reference. There is no no-argument
 * constructor, so every instance starts from the six-argument constructor, and the setters change
 * fields afterwards.
 */
package com.ralbedor.thedailywheel.vo;

public class CommunityPostVO {

	Integer user_ref_no;
	String message_text;
	String community_location;
	String profile_image_url;
	
	/**
	 * Both reference numbers here are kept as strings, unlike user_ref_no, which is an Integer.
	 */
	String local_community_ref_no;
	String attachment_storage_ref_no;
	
	public Integer getUser_ref_no() {
		return user_ref_no;
	}
	public void setUser_ref_no(Integer user_ref_no) {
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
	
	
	public String getLocal_community_ref_no() {
		return local_community_ref_no;
	}
	public void setLocal_community_ref_no(String local_community_ref_no) {
		this.local_community_ref_no = local_community_ref_no;
	}
	public String getAttachment_storage_ref_no() {
		return attachment_storage_ref_no;
	}
	public void setAttachment_storage_ref_no(String attachment_storage_ref_no) {
		this.attachment_storage_ref_no = attachment_storage_ref_no;
	}
	/**
	 * Each argument is copied to the field of the same name, and null is accepted for any of them.
	 */
	public CommunityPostVO(Integer user_ref_no, String message_text, String community_location, String profile_image_url, String local_community_ref_no, String attachment_storage_ref_no) {
		this.user_ref_no = user_ref_no;
		this.message_text = message_text;
		this.community_location = community_location;
		this.profile_image_url = profile_image_url;
		this.local_community_ref_no = local_community_ref_no;
		this.attachment_storage_ref_no = attachment_storage_ref_no;
	}
	
	
	
	
	
}
