/*
 * Holds one chant's media record as a Serializable data object, with identifier, language,
 * category, pricing, hosting and download fields, each with a getter and setter. It is built
 * either all at once through the 16-argument constructor, or empty and then filled by setters.
 * private_track_location can only be set by its setter. All values are kept as given, and flags
 * such as purchased and download_allowed stay strings.
 */
package com.ralbedor.thedailywheel.vo;

import java.io.Serializable;

/**
 * Class: AvailableChantsVO
 * Use: A model class for handling Chants data
 */
public class AvailableChantsVO implements Serializable{

    /**
     * Every field is an Integer or a String, both of which are Serializable, so Java serialization
     * of an instance succeeds. No serialVersionUID is declared, so the runtime derives one from
     * the class shape. Changing its fields or methods changes that value, and forms serialized
     * earlier then fail to deserialize with InvalidClassException.
     */
    Integer media_ref_no;
    Integer media_multi_lang_detail_ref_no;
    /**
     * audio_stream_host_sys, audio_host_sys_url and audio_host_sys_embed_tag are three separate
     * Strings, and no method derives one from another.
     */
    String audio_stream_host_sys;
    String media_lang_desc;
    String card_type;
    String price_cd;
    String media_length;
    String audio_host_sys_url;
    /**
     * Unlike the URL fields, the downloadable original file is referred to by an Integer ref,
     * which may be null.
     */
    Integer audio_orig_file_for_download_storage_ref_no;
    String media_category;
    String lang_cd;
    String media_lang_title;
    String audio_host_sys_embed_tag;
    /**
     * download_allowed and purchased are plain Strings, and no code here reads or interprets their
     * values.
     */
    String download_allowed;
    String purchased;
    String media_subcategory;

    public String getPurchased() {
        return purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }

    public String getDownload_allowed() {
        return download_allowed;
    }

    public void setDownload_allowed(String download_allowed) {
        this.download_allowed = download_allowed;
    }


    /**
     * media_subcategory is the second argument even though it is declared last among the fields,
     * so the arguments do not follow field order, and swapping two String arguments still
     * compiles. private_track_location is not a parameter and stays null until
     * setPrivate_track_location() is called.
     */
    public AvailableChantsVO(Integer media_ref_no, String media_subcategory, Integer media_multi_lang_detail_ref_no, String audio_stream_host_sys,
                             String media_lang_desc, String card_type, String price_cd, String media_length, String audio_host_sys_url,
                             Integer audio_orig_file_for_download_storage_ref_no, String media_category, String lang_cd, String media_lang_title,
                             String audio_host_sys_embed_tag, String download_allowed, String purchased) {
        this.media_ref_no = media_ref_no;
        this.media_subcategory = media_subcategory;
        this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
        this.audio_stream_host_sys = audio_stream_host_sys;
        this.media_lang_desc = media_lang_desc;
        this.card_type = card_type;
        this.price_cd = price_cd;
        this.media_length = media_length;
        this.audio_host_sys_url = audio_host_sys_url;
        this.audio_orig_file_for_download_storage_ref_no = audio_orig_file_for_download_storage_ref_no;
        this.media_category = media_category;
        this.lang_cd = lang_cd;
        this.media_lang_title = media_lang_title;
        this.audio_host_sys_embed_tag = audio_host_sys_embed_tag;
        this.download_allowed = download_allowed;
        this.purchased = purchased;
    }

    /**
     * Leaves every field null, for callers that fill the object through the setters one by one.
     */
    public AvailableChantsVO() {
    }

    public Integer getMedia_ref_no() {
        return media_ref_no;
    }

    public void setMedia_ref_no(Integer media_ref_no) {
        this.media_ref_no = media_ref_no;
    }

    public String getMedia_subcategory() {
        return media_subcategory;
    }

    public void setMedia_subcategory(String media_subcategory) {
        this.media_subcategory = media_subcategory;
    }

    public Integer getMedia_multi_lang_detail_ref_no() {
        return media_multi_lang_detail_ref_no;
    }

    public void setMedia_multi_lang_detail_ref_no(Integer media_multi_lang_detail_ref_no) {
        this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
    }

    public String getAudio_stream_host_sys() {
        return audio_stream_host_sys;
    }

    public void setAudio_stream_host_sys(String audio_stream_host_sys) {
        this.audio_stream_host_sys = audio_stream_host_sys;
    }

    public String getMedia_lang_desc() {
        return media_lang_desc;
    }

    public void setMedia_lang_desc(String media_lang_desc) {
        this.media_lang_desc = media_lang_desc;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getPrice_cd() {
        return price_cd;
    }

    public void setPrice_cd(String price_cd) {
        this.price_cd = price_cd;
    }

    public String getMedia_length() {
        return media_length;
    }

    public void setMedia_length(String media_length) {
        this.media_length = media_length;
    }

    public String getAudio_host_sys_url() {
        return audio_host_sys_url;
    }

    public void setAudio_host_sys_url(String audio_host_sys_url) {
        this.audio_host_sys_url = audio_host_sys_url;
    }

    public Integer getAudio_orig_file_for_download_storage_ref_no() {
        return audio_orig_file_for_download_storage_ref_no;
    }

    public void setAudio_orig_file_for_download_storage_ref_no(Integer audio_orig_file_for_download_storage_ref_no) {
        this.audio_orig_file_for_download_storage_ref_no = audio_orig_file_for_download_storage_ref_no;
    }

    public String getMedia_category() {
        return media_category;
    }

    public void setMedia_category(String media_category) {
        this.media_category = media_category;
    }

    public String getLang_cd() {
        return lang_cd;
    }

    public void setLang_cd(String lang_cd) {
        this.lang_cd = lang_cd;
    }

    public String getMedia_lang_title() {
        return media_lang_title;
    }

    public void setMedia_lang_title(String media_lang_title) {
        this.media_lang_title = media_lang_title;
    }

    public String getAudio_host_sys_embed_tag() {
        return audio_host_sys_embed_tag;
    }

    public void setAudio_host_sys_embed_tag(String audio_host_sys_embed_tag) {
        this.audio_host_sys_embed_tag = audio_host_sys_embed_tag;
    }

    public String getPrivate_track_location() {
        return private_track_location;
    }

    public void setPrivate_track_location(String private_track_location) {
        this.private_track_location = private_track_location;
    }

    /**
     * Declared after its accessors and assigned by neither constructor, so only its setter or
     * same-package code fills it.
     */
    String private_track_location;

}
