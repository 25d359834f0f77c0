/*
 * Holds one audio media item as a plain data object: a large set of descriptive fields with a
 * getter and setter each, filled either by the 22-argument constructor or by JSON mapping through
 * Gson, whose @Expose marks sit on most fields. A second path packs four fields into a '~'-joined
 * string with audioConvertToString() and rebuilds a partial object from that string with the
 * String constructor, so the two must keep the same part order. No field is checked or converted
 * on the way in, so flags, dates and prices are kept as the strings given.
 */
package com.ralbedor.thedailywheel.vo;

import com.google.gson.annotations.Expose;

/**
 * Declares two constructors and no no-arg one. The fields are package-private, so code in the same
 * package can read and write them without the accessors.
 */
public class AudioVO {

    /**
     * The quote_* fields and obj_type are assigned by neither constructor, so they stay null
     * unless a setter or JSON mapping fills them.
     */
    @Expose
    Integer quote_ref_no;
    @Expose
    String quote_lang_cd;
    @Expose
    String quote_text;
    @Expose
    String quote_context;
    @Expose
    String quote_by;
    @Expose
    Integer obj_type;
    @Expose
    String audio_thumbnail_storage_url;
    String text_file_storage_ref_no;
    String audio_host_sys_url_s3;

    public String getQuote_text() {
        return quote_text;
    }

    public void setQuote_text(String quote_text) {
        this.quote_text = quote_text;
    }

    public String getQuote_context() {
        return quote_context;
    }

    public void setQuote_context(String quote_context) {
        this.quote_context = quote_context;
    }

    public String getQuote_lang_cd() {
        return quote_lang_cd;
    }

    public void setQuote_lang_cd(String quote_lang_cd) {
        this.quote_lang_cd = quote_lang_cd;
    }

    public String getQuote_by() {
        return quote_by;
    }

    public void setQuote_by(String quote_by) {
        this.quote_by = quote_by;
    }

    public Integer getQuote_ref_no() {
        return quote_ref_no;
    }

    public void setQuote_ref_no(Integer quote_ref_no) {
        this.quote_ref_no = quote_ref_no;
    }

    public Integer getObj_type() {
        return obj_type;
    }

    public void setObj_type(Integer obj_type) {
        this.obj_type = obj_type;
    }

    public String getAudio_thumbnail_storage_url() {
        return audio_thumbnail_storage_url;
    }

    public void setAudio_thumbnail_storage_url(String audio_thumbnail_storage_url) {
        this.audio_thumbnail_storage_url = audio_thumbnail_storage_url;
    }

    public String getText_file_storage_ref_no() {
        return text_file_storage_ref_no;
    }

    public void setText_file_storage_ref_no(String text_file_storage_ref_no) {
        this.text_file_storage_ref_no = text_file_storage_ref_no;
    }

    /**
     * audio_host_sys_url_vimeo is the URL carried in the '~' string, while audio_host_sys_url is
     * the one set by the long constructor, so each is filled only by its own path.
     */
    String audio_host_sys_url;
    String audio_host_sys_url_vimeo;

    public String getAudio_host_sys_url() {
        return audio_host_sys_url;
    }

    public void setAudio_host_sys_url(String audio_host_sys_url) {
        this.audio_host_sys_url = audio_host_sys_url;
    }

    public String getAudio_host_sys_url_vimeo() {
        return audio_host_sys_url_vimeo;
    }

    public void setAudio_host_sys_url_vimeo(String audio_host_sys_url_vimeo) {
        this.audio_host_sys_url_vimeo = audio_host_sys_url_vimeo;
    }

    public String getAudio_host_sys_url_s3() {
        return audio_host_sys_url_s3;
    }

    public void setAudio_host_sys_url_s3(String audio_host_sys_url_s3) {
        this.audio_host_sys_url_s3 = audio_host_sys_url_s3;
    }

    public String getMedia_length() {
        return media_length;
    }

    public void setMedia_length(String media_length) {
        this.media_length = media_length;
    }

    public Integer getNo_of_comments() {
        return no_of_comments;
    }

    public void setNo_of_comments(Integer no_of_comments) {
        this.no_of_comments = no_of_comments;
    }

    public String getVideo_thumbnail_storage_url() {
        return video_thumbnail_storage_url;
    }

    public void setVideo_thumbnail_storage_url(String video_thumbnail_storage_url) {
        this.video_thumbnail_storage_url = video_thumbnail_storage_url;
    }

    /**
     * media_length is a String, so a length such as "3:05" is kept exactly as given and never
     * turned into a number.
     */
    @Expose
    String media_length;
    @Expose
    Integer no_of_comments;
    @Expose
    String video_thumbnail_storage_url;

    /**
     * The arguments do not follow field declaration order: media_category comes before
     * media_subcategory, and is_favourite comes after media_by. Swapping two String arguments
     * therefore compiles and stores values in the wrong fields. The quote_* fields, obj_type,
     * audio_thumbnail_storage_url, text_file_storage_ref_no and the vimeo and s3 URLs are left
     * null.
     */
    public AudioVO(Integer media_ref_no, String video_version_present, Integer media_multi_lang_detail_ref_no,
                   String event_location, String media_lang_desc, String audio_version_present, String price_cd,
                   String single_android_store_price_slab_id, String text_version_present, String lang_cd,
                   String event_date, Integer media_release_no, String media_lang_title, String media_category,
                   String media_subcategory, Integer thumbnail_storage_ref_no, String media_by,
                   String is_favourite, String media_length,
                   Integer no_of_comments, String video_thumbnail_storage_url,String audio_host_sys_url) {

        this.media_ref_no = media_ref_no;
        this.video_version_present = video_version_present;
        this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
        this.event_location = event_location;
        this.media_lang_desc = media_lang_desc;
        this.audio_version_present = audio_version_present;
        this.price_cd = price_cd;
        this.single_android_store_price_slab_id = single_android_store_price_slab_id;
        this.text_version_present = text_version_present;
        this.lang_cd = lang_cd;
        this.event_date = event_date;
        this.media_release_no = media_release_no;
        this.media_lang_title = media_lang_title;
        this.media_category = media_category;
        this.media_subcategory = media_subcategory;
        this.thumbnail_storage_ref_no = thumbnail_storage_ref_no;
        this.media_by = media_by;
        // is_favourite is stored as the given String, and nothing here maps it to a boolean.
        this.is_favourite = is_favourite;
        this.media_length = media_length;
        this.no_of_comments = no_of_comments;
        this.video_thumbnail_storage_url = video_thumbnail_storage_url;
        this.audio_host_sys_url = audio_host_sys_url;
    }


    public String getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(String is_favourite) {
        this.is_favourite = is_favourite;
    }

    @Expose
    String is_favourite;

    public String getMedia_by() {
        return media_by;
    }

    public void setMedia_by(String media_by) {
        this.media_by = media_by;
    }

    @Expose
    String media_by;

    public Integer getThumbnail_storage_ref_no() {
        return thumbnail_storage_ref_no;
    }

    public void setThumbnail_storage_ref_no(Integer thumbnail_storage_ref_no) {
        this.thumbnail_storage_ref_no = thumbnail_storage_ref_no;
    }

    @Expose
    Integer thumbnail_storage_ref_no;
    @Expose
    Integer media_ref_no;
    @Expose
    String video_version_present;
    @Expose
    Integer media_multi_lang_detail_ref_no;
    @Expose
    String event_location;
    @Expose
    String media_lang_desc;
    @Expose
    String audio_version_present;
    @Expose
    String price_cd;
    @Expose
    String single_android_store_price_slab_id;
    @Expose
    String text_version_present;
    @Expose
    String lang_cd;
    @Expose
    String event_date;
    @Expose
    Integer media_release_no;
    @Expose
    String media_lang_title;

    public Integer getMedia_ref_no() {
        return media_ref_no;
    }

    public void setMedia_ref_no(Integer media_ref_no) {
        this.media_ref_no = media_ref_no;
    }

    public String getVideo_version_present() {
        return video_version_present;
    }

    public void setVideo_version_present(String video_version_present) {
        this.video_version_present = video_version_present;
    }

    public Integer getMedia_multi_lang_detail_ref_no() {
        return media_multi_lang_detail_ref_no;
    }

    public void setMedia_multi_lang_detail_ref_no(Integer media_multi_lang_detail_ref_no) {
        this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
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

    public String getPrice_cd() {
        return price_cd;
    }

    public void setPrice_cd(String price_cd) {
        this.price_cd = price_cd;
    }

    public String getSingle_android_store_price_slab_id() {
        return single_android_store_price_slab_id;
    }

    public void setSingle_android_store_price_slab_id(String single_android_store_price_slab_id) {
        this.single_android_store_price_slab_id = single_android_store_price_slab_id;
    }

    public String getText_version_present() {
        return text_version_present;
    }

    public void setText_version_present(String text_version_present) {
        this.text_version_present = text_version_present;
    }

    public String getLang_cd() {
        return lang_cd;
    }

    public void setLang_cd(String lang_cd) {
        this.lang_cd = lang_cd;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public Integer getMedia_release_no() {
        return media_release_no;
    }

    public void setMedia_release_no(Integer media_release_no) {
        this.media_release_no = media_release_no;
    }

    public String getMedia_lang_title() {
        return media_lang_title;
    }

    public void setMedia_lang_title(String media_lang_title) {
        this.media_lang_title = media_lang_title;
    }

    public String getMedia_subcategory() {
        return media_subcategory;
    }

    public void setMedia_subcategory(String media_subcategory) {
        this.media_subcategory = media_subcategory;
    }

    public String getMedia_category() {
        return media_category;
    }

    public void setMedia_category(String media_category) {
        this.media_category = media_category;
    }

    @Expose
    String media_subcategory;
    @Expose
    String media_category;


    // Methods

    public String audioConvertToString()
    {

        // Joins media_ref_no, audio_host_sys_url_vimeo, media_length and media_lang_title with
        // '~', in the same order the String constructor reads them back. For ref 12, URL "v1",
        // length "3:05" and title "Om", the result is "12~v1~3:05~Om". A null field is appended as
        // the text "null".
        StringBuilder stringBuilder = new StringBuilder();
        // A null media_ref_no appends "null", which the String constructor then fails to parse
        // with NumberFormatException, so a round trip needs a non-null ref.
        stringBuilder.append(media_ref_no);
        stringBuilder.append("~");
        // The URL field is read directly, while the next two parts go through their getters. The
        // result is the same, because those getters only return their fields.
        stringBuilder.append(audio_host_sys_url_vimeo);
        stringBuilder.append("~");
        stringBuilder.append(getMedia_length());
        stringBuilder.append("~");
        // No trailing '~' is written. A title that contains '~' splits into extra parts, and only
        // the first of those is read back as the title.
        stringBuilder.append(getMedia_lang_title());


        return stringBuilder.toString();
    }

    /**
     * Reverses audioConvertToString() and needs at least four '~'-separated parts. Trailing empty
     * parts are kept, so "12~v1~3:05~" gives an empty title. A '~' inside any value shifts every
     * later part. Fields not carried in the string stay null.
     */
    public AudioVO(String strAudioVO)
    {

        // split takes a regex, but '~' is not a regex metacharacter, so it matches literally.
        String[] strBookToUse = strAudioVO.split("~", -1);

        // parseInt accepts only an optional sign and decimal digits. The text "null" written for a
        // null ref, or an empty first part, throws NumberFormatException.
        media_ref_no = Integer.parseInt(strBookToUse[0]);
        // A URL that was written as "null" comes back as the four-letter string "null", not as a
        // null reference.
        audio_host_sys_url_vimeo = strBookToUse[1];
        media_length = strBookToUse[2];
        media_lang_title = strBookToUse[3];

    }


}
