/*
 * Builds the backend URLs by joining one base address with a fixed path for each call. Every
 * static field is computed once, in declaration order, during class initialization: getBaseUrl is
 * called and its path appended. All the URLs therefore share whatever base was in effect at that
 * moment. The fields are not final, so they are not compile-time constants and are read at run
 * time. Most paths sit under /mandala, while the upload and download paths sit directly under the
 * base.
 */
package com.ralbedor.thedailywheel.util;

public class EndPoint {

    /**
     * The backend's address. The system property "mandala.base_url" replaces it, for instance to
     * point the app at the replacement server on this machine.
     */
    private static String getBaseUrl() {
        // System.getProperty returns the default only when the property is not set. The property
        // is read separately for each field during class initialization, so it must be set before
        // EndPoint is first used; setting it afterwards changes none of the stored URLs. No slash
        // is inserted between base and path, so a base ending in a slash produces a double slash
        // in every URL.
        return System.getProperty("mandala.base_url", "https://203.0.113.1:8080/Mandala");
    }

    /*
     * *
     * Registration and sign-in
     */
    public static String REGISTRATION_URL = getBaseUrl() + "/mandala/user/add/v2";
    public static String LOGIN_URL = getBaseUrl() + "/mandala/user/login/v2";
    public static String FORGOT_PWD = getBaseUrl() + "/mandala/password/reset";
    public static String CHANGE_PWD = getBaseUrl() + "/mandala/user/password/change";
    public static String UPDATE_USER_PROFILE = getBaseUrl() + "/mandala/user/update";


    /**
     * Dashboard apis
     */
    public static String HOME_URL = getBaseUrl() + "/mandala/home/dashboard/";
    /**
     * Values ending in a slash leave room for a final path segment. Appending "42" to this one
     * yields a path ending in /explore/dashboard/42, whereas text appended to a value without the
     * trailing slash fuses onto its last segment.
     */
    public static String LEARN_URL = getBaseUrl() + "/mandala/learn/dashboard/";
    public static String EXPLORE_URL = getBaseUrl() + "/mandala/explore/dashboard/";


    /**
     * Media details url
     */
    public static String MEDIA_DETAILS_URL = getBaseUrl() + "/mandala/learn/mediadetail/";


    /**
     * Library apis
     */
    public static String FAVORITES_URL = getBaseUrl() + "/mandala/mylibrary/favourite/dashboard/";


    /*
    Add favorites
     */

    public static String ADD_FAV_URL = getBaseUrl() + "/mandala/mylibrary/favourite/addfavourite";


    /*
    Open forum
     */
    public static String GET_OPEN_FORUM_COMMENTS = getBaseUrl() + "/mandala/comment/getall/";
    public static String ADD_OPEN_FORUM_COMMENT = getBaseUrl() + "/mandala/comment/add";


    /*
    Explore
     */
    public static String GET_TRAVEL_DETAILS_URL = getBaseUrl() + "/mandala/explore/traveldetail/";


    /*
        Community
     */
    public static String GET_MY_POST_URL = getBaseUrl() + "/mandala/mycommunity/getmypost/";
    public static String GET_ALL_COMMUNITY_POST_URL = getBaseUrl() + "/mandala/mycommunity/getall/";
    public static String ADD_COMMUNITY_POST_URL = getBaseUrl() + "/mandala/mycommunity/addpost";


    /**
     * This and the other /upload and /download paths omit the /mandala segment that the other
     * endpoints include.
     */
    public static String UPLOAD_USER_PROFILE_PICTURE = getBaseUrl() + "/upload/profilephoto/";

    /*
       IDEAS API's
     */

    public static String IDEAS_URL = getBaseUrl() + "/mandala/ideas/dashboard/";


    /*
       Guided Meditation API's
     */

    public static String GUIDED_MEDITATION_URL = getBaseUrl() + "/mandala/guidedmeditation/dashboard/";


    /*
     *
     * Intentions
     *
     */
    public static String GET_ALL_INTENTIONS_URL = getBaseUrl() + "/mandala/intention/getall";
    public static String ADD_NEW_INTENTION_URL = getBaseUrl() + "/mandala/intention/add";
    public static String GET_INTENTION_DETAIL = getBaseUrl() + "/mandala/intention/get/";
    public static String GET_INTENTION_DETAIL_V2 = getBaseUrl() + "/mandala/intention/get/v3/";
    public static String DAILY_REVIEW_INTENTION = getBaseUrl() + "/mandala/intention/dailyreview/";

    /*
        Community add post image
     */

    public static String ADD_COMMUNITY_POST_IMAGE_URL = getBaseUrl() + "/upload/addimagepost/";

    /*
        Serve pdf file to clients library
     */
    public static String PDF_URL = getBaseUrl() + "/download/localfile/";

    /*
        Intention delete url
     */
    public static String INTENTION_DELETE_URL = getBaseUrl() + "/mandala/intention/delete/";

    /*
        logout user
     */
    public static String LOGOUT_USER = getBaseUrl() + "/mandala/user/logout";

    /*
        Introduction video url
     */
    public static String INTRODUCTION_VIDEO_URL = getBaseUrl() + "/mandala/introduction/dashboard";

    /*
        Live video url
     */
    public static String LIVE_VIDEO_URL = getBaseUrl() + "/mandala/livevideo/";


    public static String LIVE_VIDEO_URL_V2 = getBaseUrl() + "/mandala/livevideo/v2/";
    /*
        Course list
     */
    public static String COURSES_LIST_URL = getBaseUrl() + "/mandala/courses/dashboard/";

    /*
        Event list
     */
    public static String EVENT_LIST_URL = getBaseUrl() + "/mandala/events/dashboard/";

    /*
        Publications list
     */
    public static String PUBLICATIONS_LIST_URL = getBaseUrl() + "/mandala/publications/dashboard/";

    public static String MEDIA_LIST_URL_V3 = getBaseUrl() + "/mandala/medialist/v3/";

    /*
        Books details
     */
    public static String BOOK_DETAIL_URL = getBaseUrl() + "/mandala/bookdetail/";

    /*
        Chants counter
     */
    public static String GET_CHANT_COUNT_URL =  getBaseUrl() + "/mandala/user/getchants";
    public static String POST_CHANT_URL = getBaseUrl() + "/mandala/user/addchant";

    public static String ADD_PAYMENT_DATA = getBaseUrl() + "/mandala/user/addpaymentdata";


    /*
        Get all community post
     */

    public static String GET_ALL_COMMUNITY_POST_URL_NEW = getBaseUrl() + "/mandala/mycommunity/getlocationdetails/";


    /*
        Add post to group
     */

    public static String ADD_GROUP_DETAILS = getBaseUrl() + "/mandala/mycommunity/addgroupdetails";


    /*
        Upload image in community chat
     */
    public static String UPLOAD_CHAT_IMAGE = getBaseUrl() + "/upload/chatimages/";


    /*
        Send Mentioned Notifications
     */
    public static String SEND_MENTIONED_NOTIFICATIONS = getBaseUrl() + "/mandala/chat/mention/notification";


    public static String UPDATE_MESSAGES_COUNTER = getBaseUrl() + "/mandala/comment/counter";

    /*
        Version check
     */
    public static String VERSION_CHECK = getBaseUrl() + "/mandala/appdetails";


    public static String UPDATE_FCM_TOKEN = getBaseUrl() + "/mandala/user/fcmtokenupdate";


    /*
        Get identity token for a media name
     */
    public static String GET_AWS_TOKEN = getBaseUrl() + "/mandala/tokenforidentity?media_name=";


    public static String GET_MEDIA_DETAILS = getBaseUrl() + "/mandala/deeplinking/details";

    /**
     * This field has no access modifier, so only classes in the same package can read it.
     */
    static String USER_TRACKER = getBaseUrl() + "/mandala/user/clickactiondump";

}
