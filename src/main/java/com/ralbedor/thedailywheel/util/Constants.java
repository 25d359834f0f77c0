/*
 * Holds the app's shared literal values in one interface: keys for bundles, intents and stored
 * preferences, JSON field names, numeric category codes, numeric user-action codes and a few
 * user-facing messages. Every field of an interface is implicitly public, static and final.
 * Because each String and int field here is initialized with a literal, it is a compile-time
 * constant that is inlined into every class using it, so changing a value means recompiling those
 * classes too. The Integer fields are boxed objects instead and are read at run time. There are no
 * methods and no mutable state; each constant is read independently.
 */
package com.ralbedor.thedailywheel.util;

/**
 * Shared keys, preference names and other constants used across the app.
 */

public interface Constants {


    String BUCKET_NAME = "YOUR_BUCKET_NAME";
    String COGNITO_IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    String STR_COLON = ":";
    /**
     * A plain dot for building text. Passed to String.split it would act as a regular-expression
     * wildcard, which is why the separate escaped DOT constant exists.
     */
    String STR_DOT = ".";

    int HTTP_OK_200 = 200;

    //HTTP Headers
    String HTTP_HEADER_AUTHORIZATION = "Authorization";
    String API_KEY_VALUE = "YOUR_API_KEY";

    String STR_NO = "No";
    String STR_YES = "Yes";
    String STR_OK = "Ok";
    String STR_CANCEL = "Cancel";
    String STR_INFO = "Information";
    /**
     * The tilde has no special meaning in a regular expression, so String.split with this value
     * splits literally: for example, "a~b" gives ["a", "b"].
     */
    String STR_SEPERATOR = "~";
    String BUN_REF_NO = "Bundle";
    String BUN_LINK_NO = "Ideas";
    String BUN_INTENT_REF_NO = "intentRefNo";
    String BUN_INTENT_INFO = "BunInfo";
    String BUN_QUOTE_TITLE = "quoteTitle";
    String BUN_QUOTE_AUTH = "quoteAuthor";
    String BUN_VIDEO_TITLE = "video_title";
    String BUN_VIDEOS_REF ="Videos";
    String STR_BUN_EXPLORE = "BunExploreSubCat";
    /**
     * The backslash escapes the dot for regular-expression methods such as String.split. For
     * example, "1.2".split(DOT) gives ["1", "2"]. Using STR_DOT instead makes every character a
     * delimiter, and split then drops all the trailing empty strings, returning an empty array.
     */
    String DOT = "\\.";


    String SHARED_LOCATION = "location";
    String ADD_POST_LOCATION = "postLocation";
    String DEVICE_ID = "device_id";
    String FIRST_LAUNCH = "first_launch";


    /**
     * Favorite type codes are Strings, so compare them with equals. With ==, a code read from
     * elsewhere matches only when it is the very same instance as this literal.
     */
    String BASIC_FAVORITE_REF_NO = "7";
    String TARGET_FAVORITE_REF_NO = "8";
    String VIDEO_FAVORITE_REF_NO = "1";
    String QUOTE_FAVORITE_REF_NO = "3";
    String PUBLICATION_FAVORITE_REF_NO = "4";
    String COURSE_FAVORITE_REF_NO = "5";
    String EVENTS_FAVORITE_REF_NO = "6";

    /**
     * These category codes are boxed Integers. == between two Integer objects compares identity,
     * which only appears to work for values from -128 to 127, because autoboxing reuses cached
     * instances in that range. Use equals, or compare int values.
     */
    Integer TALKS_REF_NO = 1;
    Integer IDEAS_REF_NO = 2;
    Integer BASIC_MEDITATION_REF_NO = 3;
    Integer TARGETED_MEDITATION_REF_NO = 4;
    Integer BODHI_TREE_REF_NO = 5;
    Integer GUIDED_MEDITATION_REF_NO = 7;
    /**
     * Codes 1001 to 1004 lie outside the cached range. Two separate boxings of 1001 can therefore
     * be distinct objects, and == between them can be false.
     */
    Integer COURSES_REF_NO = 1001;
    Integer EVENTS_REF_NO = 1002;
    Integer PUBLICATION_REF_NO = 1003;
    Integer BOOK_REF_NO = 1004;

    String INTENT_FROM = "intentFrom";
    String SAMPLE_VIDEO_LINK = "sampleVideoLink";
    String PAGE_COUNT = "count";
    String INTENT_OTHERS = "OtherToAudios";
    String INTENT_LIBRARY = "LibraryToAudios";
    String FCM_TOKEN = "fcm_token";
    String STR_BLANK = "";
    /**
     * This is the four-letter text "null", not a null reference. It matches values that were
     * turned into text from null, since String.valueOf((Object) null) yields exactly this string.
     */
    String STR_NULL = "null";
    String TOTAL_TAGS = "totalTags";

    String FCM_MANDALA_LOGGEDIN = "mandala_loggedIn";
    String FCM_MANDALA_SUBSCRIBED = "mandala_subscribed";
    String FCM_MANDALA_EVERYONE = "mandala_everyone";

    String FCM_MANDALA_ENGLISH = "mandala_english";
    String FCM_MANDALA_SPANISH = "mandala_spanish";
    String FCM_MANDALA_FRENCH = "mandala_french";
    String FCM_MANDALA_RUSSIAN = "mandala_russian";
    String FCM_MANDALA_CHINESE = "mandala_chinese";

    /**
     * These values are storage keys. Changing the text of one means anything saved earlier under
     * the old text is no longer found by a lookup with the new text.
     */
    String SP_CREDS_STORED = "mandalaCredsStored";
    String SP_USERNAME = "mandalaUsername";
    String SP_PASSWORD = "mandalaPassword";
    String SP_AUTH_STR = "mandalaAuthStr";
    String SP_DISPLAY_NAME = "displayName";
    String SP_SUBSCRIPTION_REF_NO = "subscriptionReferenceNumber";
    String SP_PWDCHNG = "passwordChange";

    String SP_IS_SUBSCRIBED = "isSubscribed";
    String SP_IS_SUBSCRIPTION_EXPIRED = "isExpired";
    String SP_SELECTED_LANG = "selectedLang";
    String SP_MANDALA_KIT = "MANDALA KIT";
    String SP_MANDALA_TRACKER_KIT = "MANDALA TRACKER KIT";
    String SP_MANDALA_KIT_LANG = "MANDALA KIT LANG";
    String SP_SUBSCRIPTION_DATE = "subscription_date";
    String SP_VIDEO_PLAYED = "liveVideo";

    String SP_SESSION_MESSAGE_COUNTER = "session_message_counter";
    String SP_MANDALA_RESOLUTION = "pref_vid_size ";
    String SP_CACHED_IDENTITY_ID = "cached_identity_id"; // User's Amazon Cognito identity id
    String APP_UPDATE_MESSAGE = "Latest version of Mandala is available for download.";

    String SOMETHING_WENT_WRONG = "Oops, something went wrong! Please try again later.";

    String TIMESTAMP = "timestamp";
    String USER_REFERENCE_NUMBER = "user_ref_no";

    String ACTION = "action";
    /**
     * The three action values carry the app's package name as a prefix, which keeps them distinct
     * from action strings defined outside the app.
     */
    String ACTION_PAUSE = "com.ralbedor.thedailywheel.pause";
    String ACTION_RESUME = "com.ralbedor.thedailywheel.resume";
    String ACTION_CANCEL = "com.ralbedor.thedailywheel.cancel";
    String ACTION_DATA = "action_data";

    String FILE_PATH = "file_path";


    String BILLING_SUBSCRIBED = "billing_subscribed";
    String PROFILE_PIC_PATH = "profile_path";

    String USER_ID = "user_id";
    String USER_ACTIONS = "user_actions";

    String UPDATE_DIALOG_SHOWN = "update_dialog_shown";
    String ON_BOARDING_SHOWN = "on_boarding_shown";

    String PURCHASE_DATA_SYNCED = "purchase_data_synced";
    String SUBSCRIPTION_TYPE = "subscription_type";
    String SUBSCRIPTION_END_TIME = "subscription_end_time";
    String VIBRATION_ENABLED = "vibration_enabled";

    String ORDER_ID = "order_id";
    String PURCHASE_TOKEN = "purchase_token";
    String TRANSACTION_REF_NO = "transaction_ref_no";

    String PURCHASE_TIME = "subscription_purchase_time";

    /**
     * The action codes run from 1 to 26 without gaps or repeats, so each names exactly one screen
     * event. A new event needs a number not already taken, for example 27, to stay
     * distinguishable.
     */
    int initial_language_screen_language_selection = 1;
    int signin_screen_signin_clicked = 2;
    int signin_screen_register_clicked = 3;
    int register_screen_register_clicked = 4;
    int register_screen_signin_clicked = 5;
    int live_screen_video_played = 6;
    int account_screen_logout = 7;
    int myIntentions_screen_set_your_intention = 8;
    int add_new_intention_screen_save_intention = 9;
    int intention_detail_screen_delete_intention = 10;
    int digital_beads_screen_bead_swiped = 11;
    int video_details_screen_video_played = 12;
    int video_details_screen_audio_listened = 13;
    int video_details_screen_redPDF = 14;
    int video_details_screen_forum_opened = 15;
    int video_details_screen_portrait = 16;
    int video_details_screen_landscape = 17;
    int video_details_screen_read_book = 18;
    int open_forum_screen_write_post = 19;
    int publication_screen_reading = 20;
    int events_screen_viewing = 21;
    int events_screen_add_to_calendar = 22;
    int write_post_in_community_add_post = 23;
    int basic_meditation_screen_listening_audio = 24;
    int targeted_meditation_screen_listening_audio = 25;
    int home_screen_language_selected = 26;

    /**
     * This single declaration defines many String constants separated by commas. Some share their
     * text with other constants: JK_DEVICEID, JK_FCMTOKEN and DEVICE_ID all hold "device_id",
     * JK_USERID and USER_ID both hold "user_id", and JK_COUNT and PAGE_COUNT both hold "count".
     * Any of these names therefore reads or writes the same field.
     */
    String JK_USERNAME = "user_name", JK_PASSWORD = "password", JK_NEWPWD = "newPassword", JK_OLDPWD = "oldPassword",
            JK_DEVICETYPE = "device_type", JK_BOOKS = "books", JK_DEVICEID = "device_id", JK_USERID = "user_id", JK_ISREVIEW_SUBMITTED = "isReviewSubmitted",
            JK_RESPONSE = "response", JK_MESSAGE = "message", JK_EVENT_REF_NO = "event_ref_no", JK_LOCATION = "location", JK_EVENTTITLE = "title", JK_EVENTDESC = "description",
            JK_EVENTFEE = "admission_fee", JK_EVENTDUR = "duration", JK_EVENTDURUNITS = "duration_units", JK_EVENTADDR = "address", JK_MORE_INFO = "more_info_at",
            JK_MEDIA_GRP_NO = "media_group_no", JK_TIMEZONE = "timezone", JK_TEXT = "text", JK_THUMBNAIL_REF_NO = "thumbnail_storage_ref_no",
            JK_MEDIA_MULTI_LANG_REF_NO = "media_multi_lang_detail_ref_no", JK_MEDIA_REF_NO = "media_ref_no", JK_OBJ_TYPE = "obj_type", JK_MEDIA_RELEASE_NO = "media_release_no",
            JK_MEDIA_LANG_TITLE = "media_lang_title", JK_MEDIA_LANG_DESC = "media_lang_desc", JK_MEDIA_LENGTH = "media_length", JK_DOWNLOAD_ALLOWED = "download_allowed",
            JK_LANG_CD = "lang_cd", JK_MEDIA_GRP_SEQ = "media_group_seq", JK_VIDEO_STORAGE_REF_NO = "video_orig_file_for_download_storage_ref_no",
            JK_AUDIO_STORAGE_REF_NO = "audio_orig_file_for_download_storage_ref_no", JK_TXT_STORAGE_REF_NO = "text_file_storage_ref_no", JK_CONTENT_TYPE_CD = "content_obj_type_cd",
            JK_TRACKLOCATION = "private_track_location", JK_TRACKNAME = "private_track_name", JK_VIDEO_HOST_SYS_URL_1080 = "video_host_sys_url_1080", JK_VIDEO_HOST_SYS_URL_720 = "video_host_sys_url_720",
            JK_VIDEO_HOST_SYS_URL_sd = "video_host_sys_url_sd", JK_VIDEO_HOST_SYS_URL_small = "video_host_sys_url_small", JK_AUDIO_HOST_SYS_URL = "audio_host_sys_url",
            JK_FCMTOKEN = "device_id",
            JK_REVIEW = "review", JK_REVIEWARR = "reviewObj", JK_COUNT = "count", JK_FAVORITEARR = "favouriteObjArr", JK_FAV_ACTIVE = "fav_active",
            JK_FAV_REF_NO = "fav_obj_ref_no", JK_FAV_TYPE_CD = "fav_obj_type_cd", JK_TRACKORDER = "track_order", JK_REMINDER = "reminder", JK_CHANTTRACKFROM = "track_private_or_mandala",
            JK_COMMENTS = "comments", JK_COMMENT = "comment", JK_COMMENT_MEDIA_REF_NO = "comment_media_ref_no", JK_TODAY_REVIEW = "today_review", JK_INTENTIONARR = "myIntentionArr", JK_INTENTION_TEXT = "intention_text",
            JK_INTENT_REF_NO = "intention_ref_no", JK_INTENTION_DURATION = "intention_duration", JK_INTENTIONOBJ = "intentionObj", JK_SELECTEDCARD = "selectedCardDetail", JK_EVENT_CONTACT = "contact_at",
            JK_CHANT_COUNT ="chant_count", JK_CHANT_TOTAL_COUNT ="chant_total_count", JK_CHANT_TODAY ="chant_today_count", JK_EVENT_ADMISSIONTYPE ="admission_type", JK_QUOTEOBJ="quoteObject";

    String JK_EVENT_MULTI_LANG_REF_NO = "events_multi_land_detail_ref_no";

    String JK_AUDIOODOWNLOAD_FILENAME = "audio_orig_file_name";
    String JK_VIDEODOWNLOAD_FILENAME = "video_orig_file_name";
    String JK_TEXTDOWNLOAD_FILENAME = "text_orig_file_name";
    String JK_VIDEO_VER_PRESENT = "video_version_present";
    String JK_AUDIO_VER_PRESENT = "audio_version_present";
    String JK_TEXT_VER_PRESENT = "text_version_present";
    String JK_VIDEO_EMBED_TAG= "video_host_sys_embed_tag";

    String JK_PURCHASED = "purchased";
    String JK_PRICE_CD = "price_cd";
    String JK_CAL_REF_NO = "calendar_ref_no";
    String JK_START_DATE = "start_date";
    String JK_CHANTSESSIONARRAY = "session_chant_array";
    String JK_CHANTS_REPEAT = "repeats";
    String JK_CHANTS_REPEATSON = "repeats_on_days";
    String JK_CHANTSESSIONTIME = "start_time";
    String JK_CHANTSESSION_NAME = "chant_session_name";

}
