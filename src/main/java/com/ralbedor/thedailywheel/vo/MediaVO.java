/*
 * Holds the metadata of one media record as a mutable bean: reference numbers, video URLs at
 * several sizes, audio URLs, language text, a price code, storage reference numbers and string
 * flags. There are three ways to build it. The no-argument constructor leaves every field null for
 * setters to fill. The long positional constructor copies its arguments into fields. The
 * JSONObject constructor reads keys named exactly like the fields. The getters and setters only
 * store and return values, with no checks. Fields are package-private, so same-package code can
 * read or write them without the accessors.
 */
package com.ralbedor.thedailywheel.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaVO {

	/**
	 * Every field starts as null, so each getter returns null until its setter runs or the field
	 * is written directly.
	 */
	public MediaVO() {
	}

	/**
	 * Arguments are positional, and many neighbouring ones share a type, so a swapped String or
	 * Integer still compiles and lands in the wrong field. Follow this parameter list, not the
	 * field declaration order, which differs. No parameter here assigns pdf_url, purchased, the
	 * three original file names, video_host_sys_url, the vimeo and s3 URLs,
	 * video_detail_thumbnail_storage_ref_no or media_lang_transcript, so those stay null.
	 */
	public MediaVO(Integer media_ref_no, String audio_host_sys_url_1080,
			String video_version_present, Integer media_group_no,
			Integer media_group_seq,
			Integer media_multi_lang_detail_ref_no,
			String video_host_sys_url_1080, String video_host_sys_url_sd,
			String video_host_sys_url_720, String video_host_sys_url_small,
			String audio_host_sys_url, String media_lang_desc,
			String audio_version_present, Integer price_cd, String media_length,
			Integer video_orig_file_for_download_storage_ref_no,
			String text_version_present,
			String text_orig_file_for_download_storage_ref_no,
			Integer audio_orig_file_for_download_storage_ref_no,
			String lang_cd, Integer media_release_no, String download_allowed,
			String media_lang_title, Integer text_file_storage_ref_no,
			String video_host_sys_embed_tag, String content_obj_type_cd, String fav_active, Integer thumbnail_storage_ref_no , Integer no_of_comments) {
		super();
		this.media_ref_no = media_ref_no;
		// Set from the audio_host_sys_url parameter, the eleventh in the list.
		this.audio_host_sys_url = audio_host_sys_url;
		this.video_version_present = video_version_present;
		this.media_group_no = media_group_no;
		this.media_group_seq = media_group_seq;
		this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
		this.video_host_sys_url_1080 = video_host_sys_url_1080;
		this.video_host_sys_url_sd = video_host_sys_url_sd;
		this.video_host_sys_url_720 = video_host_sys_url_720;
		this.video_host_sys_url_small = video_host_sys_url_small;
		this.content_obj_type_cd = content_obj_type_cd;
		this.media_lang_desc = media_lang_desc;
		this.audio_version_present = audio_version_present;
		this.price_cd = price_cd;
		this.media_length = media_length;
		this.video_orig_file_for_download_storage_ref_no = video_orig_file_for_download_storage_ref_no;
		this.text_version_present = text_version_present;
		this.audio_orig_file_for_download_storage_ref_no = audio_orig_file_for_download_storage_ref_no;
		this.lang_cd = lang_cd;
		this.media_release_no = media_release_no;
		this.download_allowed = download_allowed;
		this.media_lang_title = media_lang_title;
		this.text_file_storage_ref_no = text_file_storage_ref_no;
		this.video_host_sys_embed_tag = video_host_sys_embed_tag;
		this.fav_active = fav_active;
		this.thumbnail_storage_ref_no = thumbnail_storage_ref_no;
		this.no_of_comments = no_of_comments;
	}

	public Integer getMedia_ref_no() {
		return media_ref_no;
	}

	/**
	 * Like every setter here, this stores the value as given, null included, with no range or
	 * format check.
	 */
	public void setMedia_ref_no(Integer media_ref_no) {
		this.media_ref_no = media_ref_no;
	}

	public Integer getThumbnail_storage_ref_no() {
		return thumbnail_storage_ref_no;
	}

	public void setThumbnail_storage_ref_no(Integer thumbnail_storage_ref_no) {
		this.thumbnail_storage_ref_no = thumbnail_storage_ref_no;
	}

	public String getVideo_version_present() {
		return video_version_present;
	}

	public void setVideo_version_present(String video_version_present) {
		this.video_version_present = video_version_present;
	}

	public Integer getMedia_group_no() {
		return media_group_no;
	}

	public void setMedia_group_no(Integer media_group_no) {
		this.media_group_no = media_group_no;
	}

	public Integer getMedia_group_seq() {
		return media_group_seq;
	}

	public void setMedia_group_seq(Integer media_group_seq) {
		this.media_group_seq = media_group_seq;
	}

	public Integer getMedia_multi_lang_detail_ref_no() {
		return media_multi_lang_detail_ref_no;
	}

	public void setMedia_multi_lang_detail_ref_no(
			Integer media_multi_lang_detail_ref_no) {
		this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
	}

	public String getVideo_host_sys_url_sd() {
		return video_host_sys_url_sd;
	}

	public void setVideo_host_sys_url_sd(String video_host_sys_url_sd) {
		this.video_host_sys_url_sd = video_host_sys_url_sd;
	}

	public String getVideo_host_sys_url_small() {
		return video_host_sys_url_small;
	}

	public void setVideo_host_sys_url_small(String video_host_sys_url_small) {
		this.video_host_sys_url_small = video_host_sys_url_small;
	}

	public String getVideo_host_sys_url_720() {
		return video_host_sys_url_720;
	}

	public void setVideo_host_sys_url_720(String video_host_sys_url_720) {
		this.video_host_sys_url_720 = video_host_sys_url_720;
	}

	public String getAudio_host_sys_url() {
		return audio_host_sys_url;
	}

	public void setAudio_host_sys_url(String audio_host_sys_url) {
		this.audio_host_sys_url = audio_host_sys_url;
	}

	public String getVideo_host_sys_url_1080() {
		return video_host_sys_url_1080;
	}

	public void setVideo_host_sys_url_1080(String video_host_sys_url_1080) {
		this.video_host_sys_url_1080 = video_host_sys_url_1080;
	}

	public String getMedia_lang_desc() {
		return media_lang_desc;
	}

	public void setMedia_lang_desc(String media_lang_desc) {
		this.media_lang_desc = media_lang_desc;
	}

	public String getAudio_version_present() {
		return audio_version_present;
	}

	public void setAudio_version_present(String audio_version_present) {
		this.audio_version_present = audio_version_present;
	}

	public Integer getPrice_cd() {
		return price_cd;
	}

	public void setPrice_cd(Integer price_cd) {
		this.price_cd = price_cd;
	}

	public String getMedia_length() {
		return media_length;
	}

	public void setMedia_length(String media_length) {
		this.media_length = media_length;
	}

	public Integer getVideo_orig_file_for_download_storage_ref_no() {
		return video_orig_file_for_download_storage_ref_no;
	}

	public void setVideo_orig_file_for_download_storage_ref_no(
			Integer video_orig_file_for_download_storage_ref_no) {
		this.video_orig_file_for_download_storage_ref_no = video_orig_file_for_download_storage_ref_no;
	}

	public String getText_version_present() {
		return text_version_present;
	}

	public void setText_version_present(String text_version_present) {
		this.text_version_present = text_version_present;
	}

	public Integer getAudio_orig_file_for_download_storage_ref_no() {
		return audio_orig_file_for_download_storage_ref_no;
	}

	public void setAudio_orig_file_for_download_storage_ref_no(
			Integer audio_orig_file_for_download_storage_ref_no) {
		this.audio_orig_file_for_download_storage_ref_no = audio_orig_file_for_download_storage_ref_no;
	}

	public String getLang_cd() {
		return lang_cd;
	}

	public void setLang_cd(String lang_cd) {
		this.lang_cd = lang_cd;
	}

	public Integer getMedia_release_no() {
		return media_release_no;
	}

	public void setMedia_release_no(Integer media_release_no) {
		this.media_release_no = media_release_no;
	}

	public String getDownload_allowed() {
		return download_allowed;
	}

	public void setDownload_allowed(String download_allowed) {
		this.download_allowed = download_allowed;
	}

	public String getMedia_lang_title() {
		return media_lang_title;
	}

	public void setMedia_lang_title(String media_lang_title) {
		this.media_lang_title = media_lang_title;
	}

	public Integer getText_file_storage_ref_no() {
		return text_file_storage_ref_no;
	}

	public void setText_file_storage_ref_no(Integer text_file_storage_ref_no) {
		this.text_file_storage_ref_no = text_file_storage_ref_no;
	}

	public String getVideo_host_sys_embed_tag() {
		return video_host_sys_embed_tag;
	}

	public void setVideo_host_sys_embed_tag(String video_host_sys_embed_tag) {
		this.video_host_sys_embed_tag = video_host_sys_embed_tag;
	}

	public String getContent_obj_type_cd() {
		return content_obj_type_cd;
	}

	public void setContent_obj_type_cd(String content_obj_type_cd) {
		this.content_obj_type_cd = content_obj_type_cd;
	}

	public Integer getNo_of_comments() {
		return no_of_comments;
	}

	public void setNo_of_comments(Integer no_of_comments) {
		this.no_of_comments = no_of_comments;
	}
	
	
	/**
	 * Integer fields are boxed, so null means the value was never given, or that the JSON key was
	 * absent or JSON null. Assigning such a getter's result to an int then throws
	 * NullPointerException, so check for null before unboxing.
	 */
	Integer media_ref_no;
	Integer thumbnail_storage_ref_no;
	/**
	 * The *_version_present fields, download_allowed, fav_active and purchased are plain Strings.
	 * This class never compares or interprets their values.
	 */
	String video_version_present;
	Integer media_group_no;
	Integer media_group_seq;
	Integer media_multi_lang_detail_ref_no;
	/**
	 * The 1080, sd, 720 and small video URLs are four independent fields. None is derived from
	 * another, so each must be supplied on its own.
	 */
	String video_host_sys_url_1080;
	String video_host_sys_url_sd;
	String video_host_sys_url_720;
	String video_host_sys_url_small;
	String audio_host_sys_url;
	String media_lang_desc;
	String audio_version_present;
	Integer price_cd;
	/**
	 * Kept as a String and read from JSON with getString. No arithmetic or parsing of the length
	 * happens here.
	 */
	String media_length;
	Integer video_orig_file_for_download_storage_ref_no;
	String text_version_present;
	Integer audio_orig_file_for_download_storage_ref_no;
	String lang_cd;
	Integer media_release_no;
	String download_allowed;
	String media_lang_title;
	Integer text_file_storage_ref_no;
	String video_host_sys_embed_tag;
	String content_obj_type_cd;
	Integer no_of_comments;
	String fav_active;
	/**
	 * Neither constructor reads this field, so it stays null unless setPdf_url or same-package
	 * code sets it.
	 */
	String pdf_url;
	
	public String getFav_active() {
		return fav_active;
	}

	public void setFav_active(String fav_active) {
		this.fav_active = fav_active;
	}

	public String getPdf_url() {
		return pdf_url;
	}

	public void setPdf_url(String pdf_url) {
		this.pdf_url = pdf_url;
	}

	/**
	 * Filled from the JSON key text_orig_file_name or its setter. The positional constructor has
	 * no parameter for it.
	 */
	String text_orig_file_name;
	public String getText_orig_file_name() {
		return text_orig_file_name;
	}

	public void setText_orig_file_name(String text_orig_file_name) {
		this.text_orig_file_name = text_orig_file_name;
	}

	public String getPurchased() {
		return purchased;
	}

	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}

	String audio_orig_file_name;
	public String getAudio_orig_file_name() {
		return audio_orig_file_name;
	}

	public void setAudio_orig_file_name(String audio_orig_file_name) {
		this.audio_orig_file_name = audio_orig_file_name;
	}

	String video_orig_file_name;
	public String getVideo_orig_file_name() {
		return video_orig_file_name;
	}

	public void setVideo_orig_file_name(String video_orig_file_name) {
		this.video_orig_file_name = video_orig_file_name;
	}
	/**
	 * Read from the JSON key purchased, which is among the last keys the JSON constructor checks.
	 * A bad value in any earlier key therefore leaves this field null.
	 */
	String purchased;

	/**
	 * Separate from the sized video URLs above. No constructor assigns it, so only the setter or
	 * direct access fills it.
	 */
	String video_host_sys_url;

	public String getVideo_host_sys_url() { return video_host_sys_url; }

	public void setVideo_host_sys_url(String video_host_sys_url) {
		this.video_host_sys_url = video_host_sys_url;
	}
	
	/**
	 * The vimeo and s3 URL fields are set only through setters or direct access. Neither
	 * constructor reads them.
	 */
	String audio_host_sys_url_vimeo;
	String video_host_sys_url_vimeo;
	/**
	 * This is a String, while thumbnail_storage_ref_no is an Integer, so comparing the two needs a
	 * conversion first.
	 */
	String video_detail_thumbnail_storage_ref_no;
	String audio_host_sys_url_s3;

	public String getAudio_host_sys_url_s3() {
		return audio_host_sys_url_s3;
	}

	public void setAudio_host_sys_url_s3(String audio_host_sys_url_s3) {
		this.audio_host_sys_url_s3 = audio_host_sys_url_s3;
	}

	public String getAudio_host_sys_url_vimeo() {
		return audio_host_sys_url_vimeo;
	}

	public void setAudio_host_sys_url_vimeo(String audio_host_sys_url_vimeo) {
		this.audio_host_sys_url_vimeo = audio_host_sys_url_vimeo;
	}

	public String getVideo_host_sys_url_vimeo() {
		return video_host_sys_url_vimeo;
	}

	public void setVideo_host_sys_url_vimeo(String video_host_sys_url_vimeo) {
		this.video_host_sys_url_vimeo = video_host_sys_url_vimeo;
	}

	public String getVideo_detail_thumbnail_storage_ref_no() {
		return video_detail_thumbnail_storage_ref_no;
	}

	public void setVideo_detail_thumbnail_storage_ref_no(
			String video_detail_thumbnail_storage_ref_no) {
		this.video_detail_thumbnail_storage_ref_no = video_detail_thumbnail_storage_ref_no;
	}

	

	public String getMedia_lang_transcript() {
		return media_lang_transcript;
	}

	public void setMedia_lang_transcript(String media_lang_transcript) {
		this.media_lang_transcript = media_lang_transcript;
	}

	/**
	 * Only setMedia_lang_transcript or direct access fills this. Neither constructor reads it.
	 */
	String media_lang_transcript;

	/**
	 * Only JSONException is caught, so a null jsonObject still throws NullPointerException from
	 * the first isNull call. Thirty keys are read, each named like its field. no_of_comments,
	 * pdf_url, video_host_sys_url, the vimeo and s3 URLs, video_detail_thumbnail_storage_ref_no,
	 * media_lang_transcript and sample_video_host_sys_url_vimeo are never read and stay null.
	 */
	public MediaVO(JSONObject jsonObject) {
		// A JSONException from any key ends the reading at that key. Fields read earlier keep
		// their values, every later key is skipped, and the caller gets a partly filled object
		// with no error. So the order of the checks below decides which fields survive one bad
		// value. An integer key holding JSON null is passed over like an absent one.
		try {
			// Example: {"media_ref_no":5,"content_obj_type_cd":"V","media_group_no":"x"} sets
			// media_ref_no to 5 and content_obj_type_cd to "V". getInt then fails on "x", so
			// media_group_no and every field checked after it stay null.
			if (!jsonObject.isNull("media_ref_no")) {
				this.media_ref_no = jsonObject.getInt("media_ref_no");
			}
			// Unlike the integer keys, string keys are tested with has. A key that is present with
			// a JSON null value therefore still reaches getString.
			if (jsonObject.has("content_obj_type_cd")) {
				this.content_obj_type_cd = jsonObject
						.getString("content_obj_type_cd");
			}
			if (jsonObject.has("video_version_present")) {
				this.video_version_present = jsonObject
						.getString("video_version_present");
			}
			if (!jsonObject.isNull("media_group_no")) {
				this.media_group_no = jsonObject.getInt("media_group_no");
			}
			if (!jsonObject.isNull("media_group_seq")) {
				this.media_group_seq = jsonObject.getInt("media_group_seq");
			}
			if (!jsonObject.isNull("media_multi_lang_detail_ref_no")) {
				this.media_multi_lang_detail_ref_no = jsonObject
						.getInt("media_multi_lang_detail_ref_no");
			}
			if (jsonObject.has("video_host_sys_url_1080")) {
				this.video_host_sys_url_1080 = jsonObject
						.getString("video_host_sys_url_1080");
			}
			if (jsonObject.has("audio_host_sys_url")) {
				this.audio_host_sys_url = jsonObject
						.getString("audio_host_sys_url");
			}
			if (jsonObject.has("video_host_sys_url_720")) {
				this.video_host_sys_url_720 = jsonObject
						.getString("video_host_sys_url_720");
			}
			if (jsonObject.has("video_host_sys_url_sd")) {
				this.video_host_sys_url_sd = jsonObject
						.getString("video_host_sys_url_sd");
			}
			if (jsonObject.has("video_host_sys_url_small")) {
				this.video_host_sys_url_small = jsonObject
						.getString("video_host_sys_url_small");
			}
			if(jsonObject.has("fav_active")){
				this.fav_active = jsonObject.getString("fav_active");	
			}
			if (jsonObject.has("media_lang_desc")) {
				this.media_lang_desc = jsonObject.getString("media_lang_desc");
			}
			if (jsonObject.has("audio_version_present")) {
				this.audio_version_present = jsonObject
						.getString("audio_version_present");
			}
			// price_cd is read with getInt like the other Integer fields. A non-numeric value here
			// ends the reading, leaving media_length and all later fields unset.
			if (!jsonObject.isNull("price_cd")) {
				this.price_cd = jsonObject.getInt("price_cd");
			}
			if (jsonObject.has("media_length")) {
				this.media_length = jsonObject.getString("media_length");
			}
			if (!jsonObject
					.isNull("video_orig_file_for_download_storage_ref_no")) {
				this.video_orig_file_for_download_storage_ref_no = jsonObject
						.getInt("video_orig_file_for_download_storage_ref_no");
			}
			if (jsonObject.has("text_version_present")) {
				this.text_version_present = jsonObject
						.getString("text_version_present");
			}
			if (!jsonObject
					.isNull("audio_orig_file_for_download_storage_ref_no")) {
				this.audio_orig_file_for_download_storage_ref_no = jsonObject
						.getInt("audio_orig_file_for_download_storage_ref_no");
			}
			if (jsonObject.has("lang_cd")) {
				this.lang_cd = jsonObject.getString("lang_cd");
			}
			if (!jsonObject.isNull("media_release_no")) {
				this.media_release_no = jsonObject.getInt("media_release_no");
			}
			if (jsonObject.has("download_allowed")) {
				this.download_allowed = jsonObject
						.getString("download_allowed");
			}
			if (jsonObject.has("media_lang_title")) {
				this.media_lang_title = jsonObject
						.getString("media_lang_title");
			}
			if (!jsonObject.isNull("text_file_storage_ref_no")) {
				this.text_file_storage_ref_no = jsonObject
						.getInt("text_file_storage_ref_no");
			}
			if (jsonObject.has("video_host_sys_embed_tag")) {
				this.video_host_sys_embed_tag = jsonObject
						.getString("video_host_sys_embed_tag");
			}
			if (!jsonObject.isNull("thumbnail_storage_ref_no")) {
				this.thumbnail_storage_ref_no = jsonObject
						.getInt("thumbnail_storage_ref_no");
			}
			// The four string keys from here on come after every integer key. Moving them earlier
			// would let them survive a bad integer value.
			if (jsonObject.has("purchased")) {
				this.purchased = jsonObject.getString("purchased");
			}
			if (jsonObject.has("video_orig_file_name")) {
				this.video_orig_file_name = jsonObject.getString("video_orig_file_name");
			}
			if (jsonObject.has("audio_orig_file_name")) {
				this.audio_orig_file_name = jsonObject.getString("audio_orig_file_name");
			}
			if (jsonObject.has("text_orig_file_name")) {
				this.text_orig_file_name = jsonObject.getString("text_orig_file_name");
			}
			
		} catch (JSONException e) {

		}

	}

	/**
	 * No setter is declared and neither constructor assigns this field. It returns whatever
	 * same-package code writes into it, and null by default.
	 */
	public String getSample_video_host_sys_url_vimeo() {
		return sample_video_host_sys_url_vimeo;
	}

	String sample_video_host_sys_url_vimeo;

}
