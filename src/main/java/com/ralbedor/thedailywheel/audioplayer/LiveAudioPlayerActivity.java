/*
 * Plays the HomeVO entries passed in the intent, using one ExoPlayer at a time. play(position)
 * releases the current player, chooses the entry's URL and builds and starts a new player. The
 * player's state callbacks then drive the spinner and the play/pause icon, and move on to the next
 * entry when one ends. The progressUpdate runnable refreshes the times and the seek bar each
 * second on the main handler. releasePlayer removes that loop and runs before each new audio and
 * in onDestroy, so only one player is live.
 */
package com.ralbedor.thedailywheel.audioplayer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.vo.HomeVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays the given list of audios from the given index: play and pause, previous and next, and a
 * seek bar; at the end of an audio the next one starts. A subscriber hears each audio whole; others
 * hear its sample where it has one. Downloaded audios carry their file's path as the URL.
 */
public class LiveAudioPlayerActivity extends BaseActionBarActivity implements Player.EventListener {
    /**
     * This handler carries progressUpdate on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    private ArrayList<HomeVO> audiosList;
    /**
     * Position of the current entry. The previous and next buttons step from it.
     */
    private int index;
    private SimpleExoPlayer player;
    private TextView audioTitle, currentTime, endTime;
    private ImageView playPause;
    private SeekBar seekBar;
    private ProgressBarCircularIndeterminate progressBar;
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // Once the player has been released the runnable does not repost itself, which ends
            // the loop.
            if (player == null) return;
            long duration = player.getDuration();
            currentTime.setText(time(player.getCurrentPosition()));
            // ExoPlayer reports C.TIME_UNSET until the duration is known, and that shows as --:--.
            endTime.setText(duration == C.TIME_UNSET ? "--:--" : time(duration));
            // Maps the position onto the bar's range. For example, at 90000 ms of 360000 ms with
            // max 100, 90000*100/360000 = 25. The long multiply runs before the divide. A zero or
            // unset duration, which is negative, gives 0.
            seekBar.setProgress(duration > 0 ? (int) (player.getCurrentPosition() * seekBar.getMax() / duration) : 0);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        TextView subHeading = findViewById(R.id.tv_subheading);
        subHeading.setVisibility(View.VISIBLE);
        subHeading.setText(getIntent().getCharSequenceExtra("title"));
        audioTitle = findViewById(R.id.text_audio_title);
        currentTime = findViewById(R.id.text_current_time);
        endTime = findViewById(R.id.text_end_time);
        playPause = findViewById(R.id.iv_audio_play);
        seekBar = findViewById(R.id.seekbar_audio);
        progressBar = findViewById(R.id.custom_progress);

        // A missing list becomes an empty one, so play ignores every index and nothing plays.
        audiosList = getIntent().getParcelableArrayListExtra("audiosList");
        if (audiosList == null) audiosList = new ArrayList<>();
        index = getIntent().getIntExtra("selectedAudioIndex", 0);

        playPause.setOnClickListener(v -> {
            // This only flips playWhenReady. The icon changes later, in onPlayerStateChanged.
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
        });
        // Stepping past either end is ignored by play's bounds check.
        findViewById(R.id.iv_audio_previous).setOnClickListener(v -> play(index - 1));
        findViewById(R.id.iv_audio_next).setOnClickListener(v -> play(index + 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, and only once the duration is positive. The setProgress
                // calls from progressUpdate arrive with fromUser false, so they never seek back.
                if (fromUser && player != null && player.getDuration() > 0) {
                    // For example, progress 50 of max 100 on a 240000 ms audio seeks to 120000 ms.
                    player.seekTo(player.getDuration() * progress / bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        play(index);
    }

    /** Starts the audio at this index of the list; an index outside the list is ignored. */
    private void play(int position) {
        // An out-of-range position leaves the current player and index untouched.
        if (position < 0 || position >= audiosList.size()) return;
        index = position;
        // The old player and its update loop are released before the URL is checked. An entry with
        // no URL therefore leaves nothing playing.
        releasePlayer();
        HomeVO audio = audiosList.get(position);
        audioTitle.setText(audio.getMedia_lang_title());
        // Subscribers get the full audio URL. Others get the sample URL when it is non-empty, and
        // otherwise the full one.
        boolean subscribed = getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getBoolean("billing_subscribed", false);
        String url = !subscribed && !TextUtils.isEmpty(audio.getSample_audio_host_sys_url_vimeo())
                ? audio.getSample_audio_host_sys_url_vimeo() : audio.getAudio_host_sys_url_vimeo();
        // When neither URL is set, an error is shown and no player is built, so player stays null.
        if (TextUtils.isEmpty(url)) {
            showErrorMessage(getString(R.string.ERR_SOMETHING_WRONG));
            return;
        }
        // The DefaultLoadControl arguments keep between 15000 and 50000 ms buffered. Playback
        // needs 2500 ms buffered to start and 5000 ms after a rebuffer. There is no byte target,
        // and time thresholds take priority.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, null,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()),
                new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                        15000, 50000, 2500, 5000, C.LENGTH_UNSET, true));
        player.addListener(this);
        // playWhenReady is set before prepare so playback starts as soon as enough is buffered.
        // prepare's two true flags reset the position and the state.
        player.setPlayWhenReady(true);
        player.prepare(new ExtractorMediaSource.Factory(((MandalaApplication) getApplication()).buildDataSourceFactory())
                .createMediaSource(Uri.parse(url)), true, true);
        // The spinner stays on until the first state callback sets it from the buffering state.
        progressBar.setVisibility(View.VISIBLE);
        // This starts the once-a-second refresh for the new player.
        handler.post(progressUpdate);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner follows buffering only. The icon follows playWhenReady, not whether sound is
        // actually coming out.
        progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        playPause.setImageResource(playWhenReady ? R.drawable.listen_pauseicon : R.drawable.listen_playicon);
        // At the end of an audio the next entry starts. With 3 entries and index 2, 2 < 2 fails,
        // so playWhenReady is cleared instead and the icon shows play.
        if (playbackState == Player.STATE_ENDED) {
            if (index < audiosList.size() - 1) {
                play(index + 1);
            } else {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The failed player is kept. Previous or next builds a fresh one.
        progressBar.setVisibility(View.GONE);
        showErrorMessage(getString(R.string.ERR_SOMETHING_WRONG));
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Negative times show as 00:00, and minutes are not capped at 59, so 3725000 ms shows as
     * 62:05.
     */
    private static String time(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
