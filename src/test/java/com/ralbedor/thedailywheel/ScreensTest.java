/*
 * Checks that every activity the app's manifest declares in its own package opens without help and
 * shows its own layout. A static table, filled before the test runs, maps each activity's full
 * class name to a view id from its layout and to the extras its starters pass. The test first
 * stores a signed-in user and a group in the shared state the chat screens read. It then builds
 * each declared activity with its extras, lets the main looper settle and asserts the view is
 * present. Activities that are not finishing must also be resumed. Each activity is torn down
 * before the next one is built.
 */
package com.ralbedor.thedailywheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentActivity;

import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.vo.HomeVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric supplies the app's manifest, resources and main looper, so activities can be built
 * and driven on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The extras each screen's starters pass, and a view of the screen's own layout. */
    private static final Map<String, Object[]> SCREENS = new HashMap<>();

    /**
     * Stores a two-slot array: slot 0 is the view id, slot 1 the varargs as alternating keys and
     * values. The name is relative to the package prefix, so "activity.ui.Home" becomes the full
     * class name that ActivityInfo.name reports. Calling it again with the same name replaces the
     * earlier entry.
     */
    private static void screen(String name, int viewId, Object... extras) {
        SCREENS.put("com.ralbedor.thedailywheel." + name, new Object[]{viewId, extras});
    }

    static {
        // A single audio item that the three player screens below share as their one-element
        // "audiosList", with "selectedAudioIndex" 0 pointing at it.
        ArrayList<HomeVO> audios = new ArrayList<>();
        HomeVO audio = new HomeVO();
        audio.setMedia_ref_no(301);
        audio.setMedia_lang_title("Breathing to settle");
        audio.setAudio_host_sys_url_vimeo("http://127.0.0.1:1/none.wav");
        audios.add(audio);
        // android.R.id.content exists in every activity window, so for this screen the check only
        // proves that setup completed.
        screen("activity.ui.SplashScreenActivity", android.R.id.content);
        screen("activity.ui.LanguageSelectionActivity", R.id.layout_languages);
        screen("activity.ui.VideoIntroductionExoActivity", R.id.text_skip);
        screen("onboarding.OnBoardingActivity", R.id.view_pager_on_boarding);
        screen("activity.ui.Home", R.id.pager);
        screen("activity.ui.Login", R.id.et_login_email);
        screen("activity.ui.RegistrationActivity", R.id.et_register_user);
        screen("activity.ui.ForgotPwd", R.id.et_frgt_email);
        screen("activity.ui.ChangePwd", R.id.et_oldpwd);
        screen("activity.ui.SettingsActivity", R.id.text_about_mandala);
        // Extras are written as key, value pairs: here key "Bundle" carries the int 2001, which
        // extras() stores with putInt.
        screen("activity.ui.AboutActivity", R.id.txt_content, "Bundle", 2001);
        screen("activity.ui.QuickLinkActivity", R.id.fragment_container, "Ideas", 3);
        screen("activity.ui.QuoteActivity", R.id.quote_title, "quoteTitle", "Each breath", "quoteAuthor", "Anon");
        screen("activity.ui.MeditationActivity", R.id.tv_counter);
        screen("activity.ui.IntentionDetailActivity", R.id.progress_chart, "intention_ref_no", 1);
        // These extras mix int, String, boolean and a HomeVO list, so they pass through several
        // branches of extras().
        screen("activity.ui.ExoDoublePlayerActivity", R.id.videoLayout, "media_ref_no", 101, "intentRefNo", 1,
                "sampleVideoLink", "", "Title", "Finding stillness", "fromBodhiTree", false, "selectedAudioIndex", 0, "audiosList", audios);
        // The key "pref_vid_size " ends in a space and is put into the bundle exactly as written,
        // space included.
        screen("activity.ui.ExoFullPlayer", R.id.frameLayout, "pref_vid_size ", "http://127.0.0.1:1/none.mp4",
                "videoscreen_name", "video_details");
        screen("activity.ui.VideoPlayer", R.id.videoSurfaceContainer, "pref_vid_size ", "http://127.0.0.1:1/none.mp4", "media_ref_no", 101);
        screen("activity.explore.BodhiTreeActivity", R.id.listView);
        screen("activity.explore.PublicationsActivity", R.id.listView);
        screen("activity.explore.CoursesEventsListActivity", R.id.listView, "intentRefNo", 1002);
        // "BunInfo" is a single string holding eight fields separated by '~'.
        screen("activity.explore.ExpSubCatDetailActivity", R.id.ll_root, "BunExploreSubCat", 1002,
                "BunInfo", "21~Spring retreat~Three days~1 Hill Road~A silent retreat.~https://example.org~2027-04-10 09:00:00~2027-04-12 17:00:00");
        screen("activity.learn.LearnVideosActivity", R.id.listView, "Videos", 1);
        screen("activity.live.LiveAudiosExoActivity", R.id.recycleViewAudios, "intentRefNo", 3, "intentFrom", "OtherToAudios");
        screen("audioplayer.LiveAudioPlayerActivity", R.id.seekbar_audio, "title", "Basic meditation", "selectedAudioIndex", 0, "audiosList", audios);
        screen("audioplayer.LearnAudioPlayerActivity", R.id.seekbar_audio, "title", "Talks", "selectedAudioIndex", 0, "audiosList", audios);
        screen("offline.DownloadsActivity", R.id.recycleViewOfflineAudios);
        screen("quicklinks.GuideMedUpdateActivity", R.id.container);
        screen("activity.subscription.SubscriptionActivity", R.id.btn_purchase);
        screen("activity.subscription.InAppBillingActivity", R.id.recycleList);
        screen("activity.subscription.WelcomeActivity", R.id.btn_register);
        // The chat room id goes in as the String "101" and the media type as the int 1. extras()
        // picks putString or putInt from the Java type, so the type written here decides which
        // Bundle getter finds the value.
        screen("messaging.views.OpenForumActivity", R.id.view_pager_open_forum, StaticConfig.INTENT_KEY_CHAT_ROOM_ID, "101",
                StaticConfig.INTENT_KEY_MEDIA_TYPE, 1, "title", "Finding stillness");
        screen("messaging.views.CommunityActivity", R.id.view_pager_open_forum);
        screen("messaging.views.GroupChatActivity", R.id.recycler_messages, StaticConfig.INTENT_KEY_CHAT_ROOM_ID, "42");
        screen("messaging.views.EditGroupActivity", R.id.editGroupName, "groupId", "42", "groupAdmin", "0");
        screen("messaging.views.AddMembersActivity", R.id.recycleListFriend, "groupId", "42");
        screen("messaging.views.CreateGroupActivity", R.id.recycleListFriend);
        screen("messaging.views.PrivacyActivity", R.id.recycleUsers);
        screen("messaging.views.UploadImageActivity", R.id.image_selected_image, "imagePath", "/nonexistent.jpg");
        // A non-empty list whose first element is a String, so extras() stores it with
        // putStringArrayList.
        screen("messaging.views.FullImageViewActivity", R.id.view_pager, "images", new ArrayList<>(java.util.Collections.singletonList("http://127.0.0.1:1/none.png")));
        screen("activity.MyCommunityActivity", R.id.viewpager_my_community);
        screen("activity.WhatsOnMindActivity", R.id.edit_post);
    }

    /**
     * Every declared activity needs an entry in SCREENS. A newly declared activity fails at
     * assertNotNull until it is added to the static block.
     */
    @Test
    public void everyDeclaredActivityOpensOnItsOwnLayout() throws Exception {
        // The chat screens are reached only by a signed-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT", 0).edit()
                .putInt("user_ref_no", 1001).putBoolean("mandalaCredsStored", true).apply();
        // The group screens are opened from a group chat, which keeps the group in GroupDB.
        com.ralbedor.thedailywheel.messaging.model.Group group = new com.ralbedor.thedailywheel.messaging.model.Group();
        // Group "42" with admin "1001" matches the user_ref_no stored above and the "42" ids
        // passed to GroupChatActivity, EditGroupActivity and AddMembersActivity.
        group.id = "42";
        group.groupInfo.put("name", "Readers");
        group.groupInfo.put("adminId", "1001");
        group.membersMap.put("1001", "Ann");
        com.ralbedor.thedailywheel.messaging.data.GroupDB.getInstance(RuntimeEnvironment.getApplication()).addGroup(group);
        // Without GET_ACTIVITIES the package info's activities array is not filled in.
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : declared) {
            // Skips activities that other libraries declare in the merged manifest; only the app's
            // own screens have entries in SCREENS.
            if (!info.name.startsWith("com.ralbedor.")) continue;
            Object[] screen = SCREENS.get(info.name);
            assertNotNull("no extras known for " + info.name, screen);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(info.name));
            // Slot 1 is held as Object inside the array, so it is cast back to the varargs array
            // before being turned into a Bundle.
            intent.putExtras(extras((Object[]) screen[1]));
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            // Lets work posted during setup, and replies from background threads, land before the
            // layout is checked.
            Host.settle();
            Activity activity = controller.get();
            // Unboxes the Integer stored in slot 0. A missing view fails with the activity's name
            // in the message.
            assertNotNull(info.name + " shows its layout", activity.findViewById((int) screen[0]));
            // Activities that finish during setup, such as those that hand off to another screen
            // at once, are not required to be resumed. Only FragmentActivity offers getLifecycle
            // here.
            if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                assertEquals(info.name, Lifecycle.State.RESUMED, ((FragmentActivity) activity).getLifecycle().getCurrentState());
            }
            // Tears the activity down in Android's order, so its listeners and players stop before
            // the next activity is built.
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Bundle extras(Object[] pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof String) bundle.putString(key, (String) value);
            else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty() && ((ArrayList<?>) value).get(0) instanceof String) {
                bundle.putStringArrayList(key, (ArrayList<String>) value);
            } else bundle.putParcelableArrayList(key, (ArrayList<HomeVO>) value);
        }
        return bundle;
    }
}
