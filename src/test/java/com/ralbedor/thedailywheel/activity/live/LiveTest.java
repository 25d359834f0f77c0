/*
 * Tests of the live audio and video screens, downloads and the download service. audios() opens
 * the live audio list for a category, and audioRow returns a row only after checking that it is
 * shown. player() reads the private ExoPlayer field of the audio player screen. Download tests
 * read state from the Room database: stored() runs a DAO query on a worker thread, and waitFor
 * polls the DownloadRequest table, settling pending work between attempts, until a download
 * reaches a given state. The notification test holds one download open against a local socket that
 * never answers, then pauses, resumes and cancels it from the notification buttons and checks that
 * the queued download finishes.
 */
package com.ralbedor.thedailywheel.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.audioplayer.LiveAudioPlayerActivity;
import com.ralbedor.thedailywheel.offline.DownloadsActivity;
import com.ralbedor.thedailywheel.offline.FileDownloadService;
import com.ralbedor.thedailywheel.offline.db.DownloadRequest;
import com.ralbedor.thedailywheel.offline.db.DownloadsDao;
import com.ralbedor.thedailywheel.quicklinks.GuideMedUpdateActivity;
import com.ralbedor.thedailywheel.vo.HomeVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private static LiveAudiosExoActivity audios(int category) {
        // The "intentFrom" extra is set to the value the screen uses for entries from other
        // screens.
        return (LiveAudiosExoActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), LiveAudiosExoActivity.class)
                .putExtra("intentRefNo", category).putExtra("intentFrom", "OtherToAudios"));
    }

    /** The row as the screen lays it out, shown to the user. */
    private static View audioRow(LiveAudiosExoActivity audios, int position) {
        RecyclerView list = audios.findViewById(R.id.recycleViewAudios);
        // The view holder exists only for rows that have been laid out; an unlaid row gives null
        // here, and the call then fails.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.isShown());
        return row;
    }

    private static Player player(LiveAudioPlayerActivity activity) {
        try {
            // The player is read by reflection from the private "player" field; a missing field or
            // failed access becomes an AssertionError.
            java.lang.reflect.Field field = LiveAudioPlayerActivity.class.getDeclaredField("player");
            field.setAccessible(true);
            return (Player) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theLiveTabPlaysTheLiveVideoAndLeadsToTheMeditations() {
        Home home = (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        ViewPager pager = home.findViewById(R.id.pager);
        // Page 2 of the pager is the live tab.
        pager.setCurrentItem(2);
        Host.settle();
        View live = pager.findViewById(R.id.scroll_livelist);
        assertEquals("Morning sitting, live", ((TextView) live.findViewById(R.id.title_video_title)).getText().toString());
        assertTrue(live.findViewById(R.id.ll_beforeplayed).isShown());
        live.findViewById(R.id.ll_beforeplayed).performClick();
        assertTrue(live.findViewById(R.id.rl_thumbnail).isShown());
        // Tapping the placeholder without a subscription shows the thumbnail and the purchase
        // prompt instead of playing.
        assertTrue(live.findViewById(R.id.layout_purchase).isShown());

        ((android.view.ViewGroup) live.findViewById(R.id.lv_home_live)).getChildAt(1).performClick();
        Intent targeted = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveAudiosExoActivity.class.getName(), targeted.getComponent().getClassName());
        // The second row of the live list opens the audio list for category 4.
        assertEquals(4, targeted.getIntExtra("intentRefNo", 0));

        QuickLinkActivity quickLink = (QuickLinkActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), QuickLinkActivity.class).putExtra("Ideas", 2));
        GuideMedUpdateActivity guided = Host.next(quickLink);
        assertEquals(guided.getString(R.string.str_guided_meditation), ((TextView) guided.findViewById(R.id.tv_subheading)).getText().toString());
        assertEquals("Morning sitting, live", ((TextView) guided.findViewById(R.id.title_video_title)).getText().toString());
        guided.findViewById(R.id.ll_beforeplayed).performClick();
        assertTrue(guided.findViewById(R.id.rl_thumbnail).isShown());

        // Closed, the screen lets go of the live tab's screen receiver.
        long receivers = screenReceivers();
        // A full create-to-destroy lifecycle must leave the count of registered ScreenReceivers
        // unchanged, so whatever the screen registers it also unregisters.
        Robolectric.buildActivity(GuideMedUpdateActivity.class).setup().pause().stop().destroy();
        assertEquals(receivers, screenReceivers());
    }

    private static long screenReceivers() {
        // Counts the app's registered receivers whose receiver is a ScreenReceiver.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof com.ralbedor.thedailywheel.customviews.ScreenReceiver).count();
    }

    @Test
    public void liveAudiosPlayTheirSamplesOrWholeAndGoOnToTheNext() {
        LiveAudiosExoActivity basic = audios(3);
        // The second row is covered by a lock overlay.
        assertEquals(View.VISIBLE, audioRow(basic, 1).findViewById(R.id.overlay).getVisibility());
        audioRow(basic, 0).performClick();
        LiveAudioPlayerActivity sample = Host.next(basic);
        assertEquals("Breathing to settle", ((TextView) sample.findViewById(R.id.text_audio_title)).getText().toString());
        assertTrue(player(sample).isPlaying());
        // A user without a subscription gets the 5 000 ms sample; idling 6 s runs past its end, to
        // STATE_ENDED.
        assertEquals(5_000, player(sample).getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Player.STATE_ENDED, player(sample).getPlaybackState());

        Host.signIn("kai@example.org", "Kai Berg", "secret10");
        Host.subscribe();
        basic = audios(3);
        audioRow(basic, 0).performClick();
        LiveAudioPlayerActivity whole = Host.next(basic);
        // For a subscriber the first audio plays in full; after 6 s the screen has gone on to the
        // next audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.settle();
        assertEquals("Body scan", ((TextView) whole.findViewById(R.id.text_audio_title)).getText().toString());
        whole.findViewById(R.id.iv_audio_previous).performClick();
        Host.settle();
        assertEquals("Breathing to settle", ((TextView) whole.findViewById(R.id.text_audio_title)).getText().toString());
        whole.findViewById(R.id.iv_audio_play).performClick();
        // Tapping play while playing pauses, so playWhenReady turns false.
        assertTrue(!player(whole).getPlayWhenReady());
    }

    @Test
    public void theNextPageOfAudiosIsAddedWhereTheListWasScrolled() throws Exception {
        try (AutoCloseable more = Host.seedCopies("media", 5, "media_ref_no", 3100, 12)) {
            LiveAudiosExoActivity basic = audios(3);
            RecyclerView list = basic.findViewById(R.id.recycleViewAudios);
            list.scrollBy(0, 10_000);
            Host.settle();
            // After the scroll, the next page brings the adapter to 14 items, and the first
            // visible position stays above 0, so the list was not sent back to the top when the
            // items were added.
            assertEquals(14, list.getAdapter().getItemCount());
            assertTrue(((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        }
    }

    /** The stored downloads of a state, read off the main thread as Room requires. */
    private static List<DownloadRequest> stored(boolean completedOnly) {
        // Room rejects queries on the main thread, so the DAO call runs on a single worker thread
        // and the test blocks on its result. The language code "e" matches the one the requests
        // use.
        DownloadsDao dao = ((MandalaApplication) RuntimeEnvironment.getApplication()).getMandalaDatabase().downloadsDao();
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> completedOnly ? dao.fetchAllCompleted("e") : dao.fetchAll("e")).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the stored download to reach the state, as the service moves it on. */
    private static DownloadRequest waitFor(int mediaId, String state) {
        // A raw query reads the table directly, and each of up to 200 rounds settles pending work
        // before checking again.
        androidx.sqlite.db.SupportSQLiteDatabase db = ((MandalaApplication) RuntimeEnvironment.getApplication())
                .getMandalaDatabase().getOpenHelper().getReadableDatabase();
        for (int i = 0; i < 200; i++) {
            Host.settle();
            try (android.database.Cursor row = db.query("SELECT download_path FROM DownloadRequest WHERE media_id = ? AND download_state = ?",
                    new Object[]{mediaId, state})) {
                if (row.moveToFirst()) {
                    // The returned request holds only the media id and the stored download path;
                    // no other field is read.
                    DownloadRequest request = new DownloadRequest();
                    request.setMediaId(mediaId);
                    request.setDownloadPath(row.getString(0));
                    return request;
                }
            }
        }
        // The download still has not reached the state after 200 rounds.
        throw new AssertionError("download " + mediaId + " never " + state);
    }

    @Test
    public void anAudioIsDownloadedThenPlayedOfflineAndDeleted() {
        Host.signIn("lea@example.org", "Lea Weber", "secret11");
        Host.subscribe();
        LiveAudiosExoActivity basic = audios(3);
        audioRow(basic, 0).findViewById(R.id.layout_download).performClick();
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The service intent the download tap sent is fed to a service built by the test;
        // startCommand with start id 1 begins the download.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<FileDownloadService> service =
                Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1);
        DownloadRequest done;
        try {
            done = waitFor(301, "COMPLETED");
        } finally {
            // The service is destroyed whether or not the download completes, so it does not run
            // on into later code.
            service.destroy();
        }
        // The downloaded file must be the full 40 044 bytes.
        assertEquals(40_044, new File(done.getDownloadPath()).length());

        DownloadsActivity offline = (DownloadsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), DownloadsActivity.class));
        Host.settle();
        RecyclerView list = offline.findViewById(R.id.recycleViewOfflineAudios);
        // The list is measured with unspecified sizes and laid out at 1000 by 3000 so view holders
        // exist for the offline rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        LiveAudioPlayerActivity player = Host.next(offline);
        // Played offline, the downloaded audio has the same 5 000 ms duration.
        assertEquals(5_000, player(player).getDuration());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_delete).performClick();
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.settle();
        // After the confirmed delete, no completed download is stored and the file is gone from
        // disk.
        assertTrue(stored(true).isEmpty());
        assertTrue(!new File(done.getDownloadPath()).exists());
    }

    /** The last notification's button with this title, pressed. */
    private static void press(String title) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Only the most recently posted notification is searched.
        Notification latest = notifications.get(notifications.size() - 1);
        for (Notification.Action action : latest.actions) {
            // Action titles are CharSequence, so they are compared with contentEquals; the
            // matching button's PendingIntent is sent, then pending work is settled.
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                Host.settle();
                return;
            }
        }
        // The latest notification has no button with this title.
        throw new AssertionError("no " + title + " button");
    }

    @Test
    public void theNotificationPausesResumesAndCancelsADownloadThenTheNextOneRuns() throws Exception {
        // A download from an address that never answers stays in progress.
        java.net.ServerSocket silent = new java.net.ServerSocket(0);
        // The acceptor thread accepts connections and keeps them open without replying; closing
        // the server socket makes accept throw, which ends the loop.
        List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (java.io.IOException ignored) {
            }
        });
        acceptor.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            org.robolectric.android.controller.ServiceController<FileDownloadService> controller =
                    Robolectric.buildService(FileDownloadService.class).create();
            FileDownloadService service = controller.get();
            // Start ids 1 and 2 queue the stalled download ahead of the real one, so 302 can only
            // finish once 901 is out of the way.
            service.onStartCommand(new Intent().putExtra("downloadRequest", request(901, "Stalled",
                    "http://127.0.0.1:" + silent.getLocalPort() + "/audio.wav")), 0, 1);
            service.onStartCommand(new Intent().putExtra("downloadRequest", request(302, "Body scan",
                    com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication.server.baseUrl() + "/media/audio_302.wav")), 0, 2);
            try {
                waitFor(901, "IN_PROGRESS");
                press(app.getString(R.string.pause));
                waitFor(901, "PAUSED");
                press(app.getString(R.string.resume));
                waitFor(901, "IN_PROGRESS");
                // After pause, resume and cancel, media 302 completes in full, and no stored row
                // is left for the cancelled 901.
                press(app.getString(R.string.str_cancel));
                assertEquals(40_044, new File(waitFor(302, "COMPLETED").getDownloadPath()).length());
                for (DownloadRequest request : stored(false)) assertTrue(request.getMediaId() != 901);
            } finally {
                controller.destroy();
            }
        } finally {
            // Closing the server socket ends the acceptor thread; each held socket is closed as
            // well.
            silent.close();
            for (java.net.Socket socket : held) socket.close();
        }
    }

    private static DownloadRequest request(int mediaId, String name, String url) {
        // Builds a request in the "e" language, saved under the app's files directory in
        // downloads/<name>.mp4.
        DownloadRequest request = new DownloadRequest();
        request.setMediaId(mediaId);
        request.setDownloadName(name);
        request.setDownloadLanguage("e");
        request.setDownloadUrl(url);
        request.setDownloadPath(RuntimeEnvironment.getApplication().getFilesDir() + "/downloads/" + name + ".mp4");
        return request;
    }
}
