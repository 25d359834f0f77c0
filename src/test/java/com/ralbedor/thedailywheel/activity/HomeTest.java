/*
 * Robolectric tests that drive the Home activity through its quote tab, drawer, language popup,
 * update and offline dialogs, and profile picture picker. Each test builds a fresh Home with
 * home() and checks what a tap leads to: the intent taken off the shadow activity's
 * started-activity queue, the message of the latest dialog, or a value written to shared
 * preferences. Tests that need an account call Host.signIn and Host.subscribe first and then
 * reopen Home, and the same taps then lead to different screens than they do for a user without a
 * subscription. The update test changes the fake server's seeded version object and puts the old
 * values back in a finally block, because that seed is a static object shared by every test.
 */
package com.ralbedor.thedailywheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;
import com.ralbedor.thedailywheel.offline.DownloadsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * Native graphics mode gives Bitmap creation and JPEG compression real pixel data, which the
 * camera step of the profile picture test writes to disk.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private static Home home() {
        // Host.open returns a general activity, so the result is cast. Each call builds a new
        // Home, which lets a test reopen the screen after signing in.
        return (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
    }

    /** Opens the drawer and taps its row at this position. */
    private static void drawerRow(Home home, int position) {
        // The menu tap only starts the drawer's slide; the item click below is made after the
        // slide has been driven forward.
        home.findViewById(R.id.iv_navi_menu).performClick();
        // The frames that draw the drawer's slide.
        View drawerLayout = home.findViewById(R.id.drawer_layout);
        // 40 frames of 16 ms advance the main looper by 640 ms of virtual time. computeScroll is
        // called after each frame so the drawer's scroller moves a step; without that call the
        // drawer would stay closed however long the looper idles.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        ExpandableListView drawer = home.findViewById(R.id.lvExp);
        // The position is passed as both the position and the id, and a new empty View stands in
        // for the tapped row.
        drawer.performItemClick(new View(home), position, position);
    }

    @Test
    public void homeTabShowsTheQuoteToFavouriteAndGatesItsLinks() {
        Home home = home();
        String quote = ((TextView) home.findViewById(R.id.quote_title)).getText().toString();
        // The quote itself is the failure message, so a failing run shows what the tab displayed.
        assertTrue(quote, quote.length() > 0);
        // Not subscribed: the favourite toggle opens the subscription, and so do the paid links.
        home.findViewById(R.id.rl_intention).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion reads only the
        // activity started by the tap just before it.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_med).performClick();
        // The default of 0 makes a missing "Ideas" extra fail the check instead of matching by
        // chance.
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("Ideas", 0));

        Host.signIn("gia@example.org", "Gia Russo", "secret6");
        Host.subscribe();
        // Home is reopened so that the new screen is built with the signed-in, subscribed state;
        // the earlier instance was built before it.
        home = home();
        ((ToggleButton) home.findViewById(R.id.tg_lv_fav)).performClick();
        // The favourite request's reply has to be processed before its confirmation dialog can be
        // read.
        Host.settle();
        assertEquals(home.getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY), Host.dialogMessage());
        home.findViewById(R.id.rl_lib).performClick();
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(QuickLinkActivity.class.getName(), library.getComponent().getClassName());
        // With a subscription the library link no longer goes to the subscription screen: it opens
        // QuickLinkActivity with "Ideas" set to 5.
        assertEquals(5, library.getIntExtra("Ideas", 0));
    }

    @Test
    public void theDrawerOpensTabsLibraryDownloadsAndSignIn() {
        Home home = home();
        drawerRow(home, 1);
        // Drawer row 1 moves the pager to page 2, so drawer positions and pager indexes are not
        // the same numbers.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(6, ((ExpandableListView) home.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());
        // Each drawerRow call opens the drawer again before tapping, because starting an activity
        // from a row leaves the drawer state undefined for the next tap.
        drawerRow(home, 3);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawerRow(home, 4);
        assertEquals(DownloadsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawerRow(home, 5);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguagePopupSwitchesTheAppLanguage() {
        Home home = home();
        home.findViewById(R.id.txt_show_lang).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The language row is found by its view tag, here 2, and not by its child index. The
        // choice is made before the popup's dismiss button is tapped.
        popup.getContentView().findViewById(R.id.ll_select_lang).findViewWithTag(2).findViewById(R.id.rl_lang).performClick();
        popup.getContentView().findViewById(R.id.iv_dismiss_dialog).performClick();
        // After dismissal the chosen name is stored, Home finishes, the default Locale has changed
        // and a new Home has been started to show the new language.
        assertEquals("Español", home.getSharedPreferences("MANDALA KIT LANG", 0).getString("selectedLang", null));
        assertTrue(home.isFinishing());
        assertEquals(new Locale("es").getLanguage(), Locale.getDefault().getLanguage());
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateIsOfferedOnceAndAForcedOneCannotBeSkipped() {
        // The seeded app version is raised one above the value restored in the finally block, so
        // opening Home shows the update dialog.
        TestMandalaApplication.server.seed.getAsJsonObject("version").addProperty("mobile_app_version", 1123);
        try {
            Home home = home();
            Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The positive button opens a store details address that ends with the app's package
            // id.
            assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("details?id=com.ralbedor.thedailywheel"));

            TestMandalaApplication.server.seed.getAsJsonObject("version").addProperty("force_update", true);
            // The shown-once flag is reset; without that, the second Home would show no dialog at
            // all, since the offer is made only once.
            com.ralbedor.thedailywheel.activity.ui.MandalaApplication.setAppUpdateDialogShown(false);
            Home forced = home();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // A forced update dialog stays showing after back is pressed, so it cannot be
            // dismissed that way.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        } finally {
            // The shared seed is restored even when an assertion fails, so tests that run later
            // see the default version data.
            TestMandalaApplication.server.seed.getAsJsonObject("version").addProperty("mobile_app_version", 1122);
            TestMandalaApplication.server.seed.getAsJsonObject("version").addProperty("force_update", false);
        }
    }

    @Test
    public void offlineAtStartLeadsToTheDownloads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline when Home starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Home home = home();
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DownloadsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Accepting the offline dialog opens Downloads and finishes Home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theProfilePictureComesFromTheGalleryOrTheCameraAndBecomesTheAvatar() throws Exception {
        int userRef = Host.signIn("hana@example.org", "Hana Sato", "secret7");
        // Both permissions are granted before any tap, so neither picker path stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        android.net.Uri picked = Host.galleryPicture();
        Home home = home();
        home.findViewById(R.id.iv_profile_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        // The gallery result is delivered to the exact intent Home started for a result, with the
        // picked image's Uri as its data.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(picked));
        Host.settle();
        String avatar = home.getSharedPreferences("MANDALA KIT", 0).getString("profile_path", "");
        // The stored avatar path has to sit under the server's profile photo folder for this
        // user's reference number, and it must match the path the server recorded under "avatars/"
        // plus that number.
        assertTrue(avatar, avatar.startsWith(TestMandalaApplication.server.baseUrl() + "/uploads/profilephoto/" + userRef + "/"));
        assertEquals(avatar, String.valueOf(Host.read("avatars/" + userRef)));

        home.findViewById(R.id.iv_profile_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // The camera path starts an image-capture intent; the test acts as the camera app.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo to the file it was given, not to the gallery.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pic.jpg"))) {
            // A 30 by 60 pixel JPEG at quality 90 is written to Pic.jpg before the result arrives,
            // because the screen reads the photo from that file.
            android.graphics.Bitmap.createBitmap(30, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, as in the real camera flow, where the photo is
        // already in the file.
        shadowOf(home).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        Host.settle();
        String second = home.getSharedPreferences("MANDALA KIT", 0).getString("profile_path", "");
        // The second upload has to give a new path under the same user's folder, which shows the
        // avatar was replaced.
        assertTrue(second, !second.equals(avatar) && second.contains("/uploads/profilephoto/" + userRef + "/"));
    }
}
