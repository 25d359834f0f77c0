/*
 * Collects fixed screen and flow names as string constants, grouped by area of the app. Every
 * value starts with "android_" and continues with lowercase words joined by underscores. Each is
 * public static final with a literal value, so each is a compile-time constant inlined into every
 * class that uses it, and editing one requires recompiling those classes.
 */
package com.ralbedor.thedailywheel.util;

/**
 * No constructor is declared, so Java supplies a public no-argument one. The class is used only
 * through its static fields.
 */
public class FirebaseAnaylticsConstants {

    //Main Screens
    public final static String ANDROID_REGISTRATION = "android_registration";
    public final static String ANDROID_LOGIN  = "android_login" ;
    public final static String ANDROID_FORGOT_PASSWORD = "android_forgot_password";
    public final static String ANDROID_CHANGE_PASSWORD = "android_change_password";
    public final static String ANDROID_LANGUAGE_SELECTION = "android_language_selection";
    public final static String ANDROID_HOME = "android_home";
    public final static String ANDROID_LEARN = "android_learn";
    public final static String ANDROID_EXPLORE = "android_explore";
    public final static String ANDROID_MY_POST = "android_my_post";
    public final static String ANDROID_MY_COMMUNITY = "android_my_community";
    public final static String ANDROID_WHATS_ON_MIND = "android_whats_on_mind";
    public final static String ANDROID_ADD_POST = "android_add_post";
    public final static String ANDROID_QUOTES = "android_quotes";
    public final static String ANDROID_IN_APP_PURCHASE = "android_in_app_purchase";
    public final static String ANDROID_ABOUT = "android_about";
    public final static String ANDROID_SETTINGS = "android_settings";
    public final static String ANDROID_WEB_VIEW = "android_web_view";


    //Subscription Screens
    public final static String ANDROID_SUBSCRIPTION_ENTERED = "android_entered_to_subscription";
    /**
     * Unlike the screen entries, these three values reorder the words of their names; for example,
     * ANDROID_SUBSCRIPTION_EXIT holds android_exit_from_subscription. The value, not the constant
     * name, is the text that gets passed on.
     */
    public final static String ANDROID_SUBSCRIPTION_PURCHASED = "android_purchased_subscription";
    public final static String ANDROID_SUBSCRIPTION_EXIT = "android_exit_from_subscription";


    //MyIntentions and MyLibrary
    public final static String ANDROID_LIBRARY = "android_library";
    public final static String ANDROID_INTENTIONS = "android_intentions";
    public final static String ANDROID_INTENTION_DETAIL = "android_intention_detail";
    public final static String ANDROID_DIGITAL_BEADS = "android_digital_beads";

    //Video Player, Intro Video, and Audios
    public final static String ANDROID_IDEAS = "android_ideas";
    public final static String ANDROID_BODHI_TREE = "android_bodhi_tree";
    public final static String ANDROID_PUBLICATIONS = "android_publications";
    public final static String ANDROID_BOOKS = "android_books";
    public final static String ANDROID_EVENTS = "android_events";
    public final static String ANDROID_COURSES = "android_courses";
    public final static String ANDROID_GUIDED_MEDITATION = "android_guided_meditation";
    /**
     * ANDROID_LIVE and ANDROID_LIVE_AUDIO hold different values, so the video and audio live
     * screens are reported separately.
     */
    public final static String ANDROID_LIVE = "android_live";
    public final static String ANDROID_INTRO_VIDEO = "android_intro_video";
    public final static String ANDROID_VIDEO_PLAYER = "android_video_player";
    public final static String ANDROID_LIVE_AUDIO = "android_live_audio";

    //Open Forum
    public final static String ANDROID_OPEN_FORUM = "android_open_forum";

    //Quick Link Menu
    public final static String ANDROID_QUICK_LINKS = "android_quick_link";
}
