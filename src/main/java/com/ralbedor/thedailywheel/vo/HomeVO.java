/*
 * Holds one entry that can carry media fields, quote fields or both, and moves it between Android
 * components through a Parcel. The public constructor fills 22 media fields. Everything else,
 * including the quote group, obj_type and the download fields, comes from setters or from a
 * Parcel. writeToParcel and the Parcel constructor form one contract: both walk the same 40 values
 * in the same order, and CREATOR is how Android runs the reading side. Identity rests on
 * media_ref_no alone, which equals and hashCode share.
 */
package com.ralbedor.thedailywheel.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets an instance travel in a Bundle or Intent extra, where Android
 * serializes it with writeToParcel and rebuilds it through CREATOR.
 */
public class HomeVO implements Parcelable {
    /**
     * This is the only field equals and hashCode look at. An instance whose value was never set
     * holds 0, so it equals every other instance left at 0.
     */
    private int media_ref_no;
    private int media_multi_lang_detail_ref_no;
    private int media_release_no;
    private int thumbnail_storage_ref_no;
    private int no_of_comments;

    /**
     * Parcel has no plain boolean slot here, so this goes out as one byte, 1 or 0, and comes back
     * as true for any nonzero byte.
     */
    private boolean set_default_image;

    /**
     * This is written and read as a plain int between the sample audio URL and the quote text. No
     * code in this class branches on its value.
     */
    private int obj_type;

    // quote keys start
    private int quote_ref_no;
    private String quote_text;
    private String quote_context;
    private String quote_lang_cd;
    private String quote_by;
    // quote keys end

    // media keys start
    private String is_favourite;
    private String video_version_present;
    private String event_location;
    private String media_lang_desc;
    private String audio_version_present;
    private String price_cd;
    private String single_android_store_price_slab_id;
    private String text_version_present;
    private String lang_cd;
    private String event_date;
    private String media_lang_title;
    private String media_lang_title_english;
    private String media_subcategory;
    private String media_by;
    private String media_category;
    private String media_length;
    private String video_thumbnail_storage_url;
    private String audio_thumbnail_storage_url;
    private String audio_host_sys_url;
    private String audio_host_sys_url_s3;
    private String s3_media_size;
    private String audio_host_sys_url_vimeo;
    private String sample_video_host_sys_url_vimeo;
    private String sample_audio_host_sys_url_vimeo;
    private String downloadState;
    private String text_file_storage_ref_no;
    /**
     * This is stored as a single byte in the parcel, like set_default_image. Its accessors are
     * named isNewMedia and setIsNewMedia rather than after the field.
     */
    private boolean is_new_media;
    // media keys end
    private int downloadId;

    /**
     * Leaves every int at 0, both booleans false and every String null, so fields must be filled
     * by setters afterwards.
     */
    public HomeVO() {
    }

    /**
     * Sets exactly 22 media fields. The quote fields, obj_type, audio thumbnail, sample, Vimeo and
     * S3 URLs, download fields and both boolean flags keep their defaults. The parameter order
     * puts media_category before media_subcategory, the reverse of the parcel order, so positional
     * arguments must follow this signature.
     */
    public HomeVO(int media_ref_no, String video_version_present, int media_multi_lang_detail_ref_no,
                  String event_location, String media_lang_desc, String audio_version_present,
                  String price_cd, String single_android_store_price_slab_id,
                  String text_version_present, String lang_cd, String event_date, int media_release_no,
                  String media_lang_title, String media_category, String media_subcategory,
                  int thumbnail_storage_ref_no, String media_by, String is_favourite,
                  String media_length, int no_of_comments, String video_thumbnail_storage_url,
                  String audio_host_sys_url) {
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
        this.is_favourite = is_favourite;
        this.media_length = media_length;
        this.no_of_comments = no_of_comments;
        this.video_thumbnail_storage_url = video_thumbnail_storage_url;
        this.audio_host_sys_url = audio_host_sys_url;
    }

    /**
     * Reads the 40 values in exactly the sequence writeToParcel writes them, because a Parcel
     * carries no field names. If one side gained a string after media_ref_no,
     * video_version_present would receive that string, and every later readInt would take its
     * bytes from the wrong slot.
     */
    protected HomeVO(Parcel in) {
        media_ref_no = in.readInt();
        video_version_present = in.readString();
        media_multi_lang_detail_ref_no = in.readInt();
        event_location = in.readString();
        media_lang_desc = in.readString();
        audio_version_present = in.readString();
        price_cd = in.readString();
        single_android_store_price_slab_id = in.readString();
        text_version_present = in.readString();
        lang_cd = in.readString();
        event_date = in.readString();
        media_release_no = in.readInt();
        media_lang_title = in.readString();
        // The int thumbnail reference sits between two strings here, matching the writeInt between
        // media_lang_title and media_subcategory in writeToParcel.
        thumbnail_storage_ref_no = in.readInt();
        media_subcategory = in.readString();
        media_category = in.readString();
        media_by = in.readString();
        is_favourite = in.readString();
        media_length = in.readString();
        no_of_comments = in.readInt();
        video_thumbnail_storage_url = in.readString();
        audio_thumbnail_storage_url = in.readString();
        sample_video_host_sys_url_vimeo = in.readString();
        sample_audio_host_sys_url_vimeo = in.readString();
        obj_type = in.readInt();
        quote_text = in.readString();
        quote_context = in.readString();
        quote_lang_cd = in.readString();
        quote_by = in.readString();
        // A nonzero byte means true, mirroring the 1 or 0 that writeToParcel stores.
        set_default_image = in.readByte() != 0;
        quote_ref_no = in.readInt();
        // This is the second boolean byte, placed after quote_ref_no. Moving it on one side only
        // would shift downloadState and every value after it.
        is_new_media = in.readByte() != 0;
        downloadState = in.readString();
        text_file_storage_ref_no = in.readString();
        audio_host_sys_url = in.readString();
        audio_host_sys_url_vimeo = in.readString();
        audio_host_sys_url_s3 = in.readString();
        s3_media_size = in.readString();
        media_lang_title_english = in.readString();
        downloadId = in.readInt();
    }

    /**
     * Android finds this public static field by its exact name CREATOR when unparceling, so it
     * must keep that name and stay static.
     */
    public static final Creator<HomeVO> CREATOR = new Creator<HomeVO>() {
        @Override
        public HomeVO createFromParcel(Parcel in) {
            // This delegates to the protected Parcel constructor, which consumes the values in
            // write order.
            return new HomeVO(in);
        }

        @Override
        public HomeVO[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Parcel fills when reading
            // typed arrays.
            return new HomeVO[size];
        }
    };

    public int getMedia_ref_no() {
        return media_ref_no;
    }

    public void setMedia_ref_no(int media_ref_no) {
        this.media_ref_no = media_ref_no;
    }

    public int getMedia_multi_lang_detail_ref_no() {
        return media_multi_lang_detail_ref_no;
    }

    public void setMedia_multi_lang_detail_ref_no(int media_multi_lang_detail_ref_no) {
        this.media_multi_lang_detail_ref_no = media_multi_lang_detail_ref_no;
    }

    public int getMedia_release_no() {
        return media_release_no;
    }

    public void setMedia_release_no(int media_release_no) {
        this.media_release_no = media_release_no;
    }

    public int getThumbnail_storage_ref_no() {
        return thumbnail_storage_ref_no;
    }

    public void setThumbnail_storage_ref_no(int thumbnail_storage_ref_no) {
        this.thumbnail_storage_ref_no = thumbnail_storage_ref_no;
    }

    public int getNo_of_comments() {
        return no_of_comments;
    }

    public void setNo_of_comments(int no_of_comments) {
        this.no_of_comments = no_of_comments;
    }

    public int getObj_type() {
        return obj_type;
    }

    public void setObj_type(int obj_type) {
        this.obj_type = obj_type;
    }

    public int getQuote_ref_no() {
        return quote_ref_no;
    }

    public void setQuote_ref_no(int quote_ref_no) {
        this.quote_ref_no = quote_ref_no;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getVideo_version_present() {
        return video_version_present;
    }

    public void setVideo_version_present(String video_version_present) {
        this.video_version_present = video_version_present;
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

    public String getMedia_by() {
        return media_by;
    }

    public void setMedia_by(String media_by) {
        this.media_by = media_by;
    }

    public String getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(String is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getMedia_length() {
        return media_length;
    }

    public void setMedia_length(String media_length) {
        this.media_length = media_length;
    }

    public String getVideo_thumbnail_storage_url() {
        return video_thumbnail_storage_url;
    }

    public void setVideo_thumbnail_storage_url(String video_thumbnail_storage_url) {
        this.video_thumbnail_storage_url = video_thumbnail_storage_url;
    }

    public String getAudio_thumbnail_storage_url() {
        return audio_thumbnail_storage_url;
    }

    public void setAudio_thumbnail_storage_url(String audio_thumbnail_storage_url) {
        this.audio_thumbnail_storage_url = audio_thumbnail_storage_url;
    }

    public String getSample_video_host_sys_url_vimeo() {
        return sample_video_host_sys_url_vimeo;
    }

    public void setSample_video_host_sys_url_vimeo(String sample_video_host_sys_url_vimeo) {
        this.sample_video_host_sys_url_vimeo = sample_video_host_sys_url_vimeo;
    }

    public String getSample_audio_host_sys_url_vimeo() {
        return sample_audio_host_sys_url_vimeo;
    }

    public void setSample_audio_host_sys_url_vimeo(String sample_audio_host_sys_url_vimeo) {
        this.sample_audio_host_sys_url_vimeo = sample_audio_host_sys_url_vimeo;
    }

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

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public String getText_file_storage_ref_no() {
        return text_file_storage_ref_no;
    }

    public void setText_file_storage_ref_no(String text_file_storage_ref_no) {
        this.text_file_storage_ref_no = text_file_storage_ref_no;
    }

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

    public String getS3_media_size() {
        return s3_media_size;
    }

    public void setS3_media_size(String s3_media_size) {
        this.s3_media_size = s3_media_size;
    }

    public String getMedia_lang_title_english() {
        return media_lang_title_english;
    }

    public void setMedia_lang_title_english(String media_lang_title_english) {
        this.media_lang_title_english = media_lang_title_english;
    }

    public boolean isSet_default_image() {
        return set_default_image;
    }

    public void setSet_default_image(boolean set_default_image) {
        this.set_default_image = set_default_image;
    }

    public boolean isNewMedia() {
        return is_new_media;
    }

    public void setIsNewMedia(boolean is_new_media) {
        this.is_new_media = is_new_media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(media_ref_no);
        parcel.writeString(video_version_present);
        parcel.writeInt(media_multi_lang_detail_ref_no);
        parcel.writeString(event_location);
        parcel.writeString(media_lang_desc);
        parcel.writeString(audio_version_present);
        parcel.writeString(price_cd);
        parcel.writeString(single_android_store_price_slab_id);
        parcel.writeString(text_version_present);
        parcel.writeString(lang_cd);
        parcel.writeString(event_date);
        parcel.writeInt(media_release_no);
        parcel.writeString(media_lang_title);
        parcel.writeInt(thumbnail_storage_ref_no);
        parcel.writeString(media_subcategory);
        parcel.writeString(media_category);
        parcel.writeString(media_by);
        parcel.writeString(is_favourite);
        parcel.writeString(media_length);
        parcel.writeInt(no_of_comments);
        parcel.writeString(video_thumbnail_storage_url);
        parcel.writeString(audio_thumbnail_storage_url);
        parcel.writeString(sample_video_host_sys_url_vimeo);
        parcel.writeString(sample_audio_host_sys_url_vimeo);
        parcel.writeInt(obj_type);
        parcel.writeString(quote_text);
        parcel.writeString(quote_context);
        parcel.writeString(quote_lang_cd);
        parcel.writeString(quote_by);
        // Stores true as 1 and false as 0, read back with != 0.
        parcel.writeByte((byte) (set_default_image ? 1 : 0));
        parcel.writeInt(quote_ref_no);
        // This matches the readByte after quote_ref_no in the Parcel constructor.
        parcel.writeByte((byte) (is_new_media ? 1 : 0));
        parcel.writeString(downloadState);
        parcel.writeString(text_file_storage_ref_no);
        parcel.writeString(audio_host_sys_url);
        parcel.writeString(audio_host_sys_url_vimeo);
        parcel.writeString(audio_host_sys_url_s3);
        parcel.writeString(s3_media_size);
        parcel.writeString(media_lang_title_english);
        // This must stay last to pair with the final readInt in the Parcel constructor.
        parcel.writeInt(downloadId);
    }

    @Override
    public boolean equals(Object obj) {
        // Returns early when both references are the same object, skipping the cast.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without throwing. It also
        // accepts subclasses of HomeVO.
        if (!(obj instanceof HomeVO)) {
            return false;
        }
        HomeVO rhs = (HomeVO) obj;
        // Only the media reference is compared. For example, two items with media_ref_no 42 but
        // different titles or download states count as equal, so a HashSet keeps only the first
        // one added.
        return this.media_ref_no == rhs.media_ref_no;
    }

    /** The same number as equals uses, so equal items hash alike. */
    @Override
    public int hashCode() {
        return media_ref_no;
    }
}
