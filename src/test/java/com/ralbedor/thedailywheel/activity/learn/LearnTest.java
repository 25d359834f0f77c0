/*
 * Tests of the Learn tab's lists and of the video details screen. learnList opens Home, moves to
 * pager page 1, taps the list row that carries the given tag and returns the LearnVideosActivity
 * started. details builds the full intent ExoDoublePlayerActivity reads, so the player can be
 * tested without going through the lists. Most tests first sign in and subscribe, because a
 * subscription decides whether rows are locked, whether the full video or its sample plays, and
 * whether the extras open or lead to the subscription screen.
 */
package com.ralbedor.thedailywheel.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.ExpSubCatDetailActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoFullPlayer;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;
import com.ralbedor.thedailywheel.audioplayer.LearnAudioPlayerActivity;
import com.ralbedor.thedailywheel.messaging.views.OpenForumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /** The list of the Learn tab's row at this position, as Home opens it. */
    private static LearnVideosActivity learnList(int row) {
        Home home = (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        Host.settle();
        // Rows are found by view tag, not by child index.
        home.findViewById(R.id.pager).findViewById(R.id.listView).findViewWithTag(row).performClick();
        return Host.next(home);
    }

    private static View row(LearnVideosActivity list, int index) {
        // Returns the child view at this index of the list's LinearLayout.
        return ((LinearLayout) list.findViewById(R.id.listView)).getChildAt(index);
    }

    @Test
    public void talksListLocksRowsWithoutASampleAndOpensTheOthers() {
        LearnVideosActivity talks = learnList(0);
        assertEquals(3, ((LinearLayout) talks.findViewById(R.id.listView)).getChildCount());
        assertEquals("Finding stillness", ((TextView) row(talks, 0).findViewById(R.id.lv_title)).getText().toString());
        // A row with no sample is covered by a visible overlay and disabled.
        assertEquals(View.VISIBLE, row(talks, 1).findViewById(R.id.overlay).getVisibility());
        assertFalse(row(talks, 1).isEnabled());

        row(talks, 0).performClick();
        Intent video = shadowOf(talks).getNextStartedActivity();
        assertEquals(101, video.getIntExtra("media_ref_no", 0));
        // The player receives the sample link for media 101 under the server's media path.
        assertTrue(video.getStringExtra("sampleVideoLink").endsWith("/media/video_101_sample.mp4"));

        // The next page is asked for at the bottom of the list.
        talks.findViewById(R.id.scroll_homelist).scrollTo(0, 100000);
        Host.settle();
        // The fake server records each request body in order, and the last one must ask for
        // page_no 1.
        String last = TestMandalaApplication.server.requests.get(TestMandalaApplication.server.requests.size() - 1);
        assertTrue(last, last.contains("\"page_no\":1"));
    }

    @Test
    public void aSubscriberFavouritesAnIdea() {
        Host.signIn("ivan@example.org", "Ivan Petrov", "secret8");
        Host.subscribe();
        LearnVideosActivity ideas = learnList(1);
        ToggleButton favourite = row(ideas, 1).findViewById(R.id.tg_lv_fav);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        Host.settle();
        assertEquals(ideas.getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY), Host.dialogMessage());
        // A newly opened list with the "Videos" extra set to 2 shows the toggle checked. Because
        // it is a new screen, the checked state comes from the stored favourites and not from the
        // view that was clicked.
        LearnVideosActivity again = (LearnVideosActivity) Host.open(
                new Intent(RuntimeEnvironment.getApplication(), LearnVideosActivity.class).putExtra("Videos", 2));
        assertTrue(((ToggleButton) row(again, 1).findViewById(R.id.tg_lv_fav)).isChecked());
    }

    private static ExoDoublePlayerActivity details(int mediaRef, int subCategory) {
        // The sample link follows the server's video_<ref>_sample.mp4 pattern, and an empty audio
        // list is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoDoublePlayerActivity.class)
                .putExtra("media_ref_no", mediaRef).putExtra("intentRefNo", subCategory)
                .putExtra("sampleVideoLink", TestMandalaApplication.server.baseUrl() + "/media/video_" + mediaRef + "_sample.mp4")
                .putExtra("Title", "A video").putExtra("fromBodhiTree", false)
                .putExtra("selectedAudioIndex", 0).putParcelableArrayListExtra("audiosList", new java.util.ArrayList<>());
        return (ExoDoublePlayerActivity) Host.open(intent);
    }

    @Test
    public void videoDetailsPlayAndLeadToBooksPdfForumAudioAndFullScreen() {
        Host.signIn("jana@example.org", "Jana Novak", "secret9");
        Host.subscribe();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ExoDoublePlayerActivity video = details(201, 2);
        assertEquals("Impermanence", ((TextView) video.findViewById(R.id.audio_title)).getText().toString());
        assertEquals("A transcript of \"Impermanence\".", ((TextView) video.findViewById(R.id.audio_details)).getText().toString());

        PlayerView playerView = video.findViewById(R.id.player_view);
        video.findViewById(R.id.exo_play).performClick();
        Host.settle();
        assertTrue(playerView.getPlayer().isPlaying());
        // A subscriber plays the full video, 310 000 ms long; without a subscription the 30 000 ms
        // sample plays.
        assertEquals(310_000, playerView.getPlayer().getDuration());

        // The details come twice (onCreate and the first onResume): the book is listed once.
        assertEquals(1, ((ViewGroup) video.findViewById(R.id.ll_selected_book)).getChildCount());
        ((ViewGroup) video.findViewById(R.id.ll_selected_book)).getChildAt(0).performClick();
        Intent book = shadowOf(video).getNextStartedActivity();
        assertEquals(ExpSubCatDetailActivity.class.getName(), book.getComponent().getClassName());
        // The book row opens the explore detail screen with the book's reference, 1004.
        assertEquals(1004, book.getIntExtra("BunExploreSubCat", 0));

        video.findViewById(R.id.vh_tv_read_pdf).performClick();
        Intent pdf = shadowOf(video).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The PDF is opened by type with a download address ending in the media reference.
        assertEquals(TestMandalaApplication.server.baseUrl() + "/download/localfile/201", pdf.getDataString());

        video.findViewById(R.id.vh_tv_openforum).performClick();
        Intent forum = shadowOf(video).getNextStartedActivity();
        assertEquals(OpenForumActivity.class.getName(), forum.getComponent().getClassName());
        // The forum room id is the media reference passed as a string.
        assertEquals("201", forum.getStringExtra("roomid"));

        video.findViewById(R.id.vh_tv_show_player).performClick();
        assertEquals(LearnAudioPlayerActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        video.findViewById(R.id.img_full_screen_enter_exit).performClick();
        Intent full = shadowOf(video).getNextStartedActivity();
        assertEquals(ExoFullPlayer.class.getName(), full.getComponent().getClassName());
        // Full screen is given the full video's address, not the sample's.
        assertTrue(full.getStringExtra("pref_vid_size ").endsWith("/media/video_201.mp4"));
    }

    @Test
    public void withoutASubscriptionTheSamplePlaysAndTheExtrasAskForOne() {
        ExoDoublePlayerActivity video = details(101, 1);
        // Without a subscription the purchase layout is shown on the details screen.
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_purchase_main).getVisibility());
        video.findViewById(R.id.exo_play).performClick();
        Host.settle();
        assertEquals(30_000, ((PlayerView) video.findViewById(R.id.player_view)).getPlayer().getDuration());
        video.findViewById(R.id.vh_tv_openforum).performClick();
        // The forum link leads to the subscription screen instead of the forum.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }
}
