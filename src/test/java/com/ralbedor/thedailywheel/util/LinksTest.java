/*
 * Robolectric tests check that web links and launcher shortcuts open the right screen with the
 * right content. follow() resolves a link the way the manifest routes it and opens the chosen
 * activity through Host. The first test follows a video link and a publication link and reads the
 * text each screen shows. The second opens the player directly and checks that it publishes
 * exactly one dynamic shortcut whose intent opens the same video again.
 */
package com.ralbedor.thedailywheel.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.TextView;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.ExpSubCatDetailActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** The screen Android opens for a link, as the manifest routes it. */
    private static Activity follow(String link) {
        // A VIEW intent in the BROWSABLE category matches only activities whose manifest filters
        // accept links from a browser, so the test exercises the real routing.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity gives the activity the manifest picks for this URI; if no filter matches
        // it returns null and the test fails here with a NullPointerException.
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        // The resolved class is set as the explicit component while the intent keeps its data URI,
        // so the opened screen still receives the link's query parameters.
        return Host.open(view.setClassName(RuntimeEnvironment.getApplication(), screen));
    }

    private static String title(Activity video) {
        // The title is read from R.id.audio_title on the player screen; the cast fails if the
        // screen has no TextView under that id.
        return ((TextView) video.findViewById(R.id.audio_title)).getText().toString();
    }

    @Test
    public void linksOpenAVideoAndAPublication() {
        // Media 101 is paired with the title "Finding stillness", the same pairing the shortcut
        // test below passes as extras.
        Activity video = follow("https://thedailywheel.ralbedor.com/video?media=101&type=1");
        assertEquals(ExoDoublePlayerActivity.class, video.getClass());
        assertEquals("Finding stillness", title(video));

        // Here type comes before media in the query, the reverse of the video link, so the screen
        // must read the parameters by name and not by position.
        Activity publication = follow("https://thedailywheel.ralbedor.com/explore?type=1&media=31");
        assertEquals(ExpSubCatDetailActivity.class, publication.getClass());
        assertEquals("Sitting well", ((TextView) publication.findViewById(R.id.tv_subheading)).getText().toString());
    }

    @Test
    public void anOpenedVideoBecomesALauncherShortcutThatOpensItAgain() {
        // The player is opened without a link, with the same media number, type and title as
        // extras and a sample video served by the test application's server.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), ExoDoublePlayerActivity.class)
                .putExtra("media_ref_no", 101).putExtra("intentRefNo", 1).putExtra("Title", "Finding stillness")
                .putExtra("sampleVideoLink", TestMandalaApplication.server.baseUrl() + "/media/video_101_sample.mp4"));
        // Opening the video is expected to publish a dynamic shortcut, and exactly one.
        List<ShortcutInfo> shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Finding stillness", shortcuts.get(0).getShortLabel().toString());

        // The shortcut's own intent is opened unchanged, so it must carry everything the player
        // needs to show the same title.
        Activity reopened = Host.open(shortcuts.get(0).getIntent());
        assertEquals("Finding stillness", title(reopened));
        // The count stays at one, so opening the same video again must not add a duplicate
        // shortcut.
        assertEquals(1, RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }
}
