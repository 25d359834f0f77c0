/*
 * Playback controls that drive the player only through MediaPlayerControl, which the caller
 * supplies with setMediaPlayer. setAnchorView must be called before show. show adds the view at
 * the bottom of the anchor, starts the once-a-second update loop and schedules hide after SHOW_MS.
 * Each tap, and the end of a seek drag, calls show again and so pushes the hide back. hide
 * detaches the view, and the update loop stops once the view has no parent. Times are in
 * milliseconds, and the seek bar works on a 0 to 1000 scale.
 */
package com.ralbedor.thedailywheel.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;

import java.util.Locale;

/**
 * Playback controls laid over a video: play/pause, a seek bar with the elapsed and total time, and
 * the full-screen switch. show() displays them over the anchor for three seconds.
 */
public class VideoControllerView extends FrameLayout {
    private static final int SHOW_MS = 3000;

    /**
     * The controller calls these methods on the player. Times are in milliseconds, and
     * getBufferPercentage is read as 0 to 100.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final ImageButton pauseButton;
    private final ImageButton fullScreenButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending hide.
     */
    private final Runnable hide = this::hide;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The update reposts itself only while attached, so it stops after hide removes the
            // view.
            if (getParent() != null) postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        pauseButton = findViewById(R.id.pause);
        fullScreenButton = findViewById(R.id.fullscreen);
        progress = findViewById(R.id.mediacontroller_progress);
        currentTime = findViewById(R.id.time_current);
        endTime = findViewById(R.id.time);
        // The bar has 1000 steps, and every position conversion below uses this scale.
        progress.setMax(1000);
        pauseButton.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) {
                // A player that cannot pause keeps playing, but the controls are still shown
                // again.
                if (player.canPause()) player.pause();
            } else {
                player.start();
            }
            show();
        });
        fullScreenButton.setOnClickListener(v -> {
            if (player != null) player.toggleFullScreen();
            show();
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // value is a fraction of the duration out of 1000. The long cast prevents int
                    // overflow: 7200000 * 500 does not fit in an int, and 7200000 * 500 / 1000 =
                    // 3600000.
                    int target = (int) ((long) player.getDuration() * value / 1000);
                    boolean back = target < player.getCurrentPosition();
                    // The direction of the jump decides which capability check applies. A refused
                    // seek leaves the position unchanged.
                    if (back ? player.canSeekBackward() : player.canSeekForward()) player.seekTo(target);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancelling the hide keeps the controls up while dragging. onStopTrackingTouch
                // restarts the timer.
                removeCallbacks(hide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // The view is refreshed at once so it does not show stale values until the next show.
        updateProgress();
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    public void show() {
        // Without an anchor, show does nothing.
        if (anchor == null) return;
        // The view is added only once. Repeated calls just restart the two timers.
        if (getParent() == null) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Removing before posting keeps exactly one update loop running.
        removeCallbacks(update);
        post(update);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MS);
    }

    private void hide() {
        removeCallbacks(update);
        // The view is removed only when it is attached to its own anchor.
        if (anchor != null && getParent() == anchor) anchor.removeView(this);
    }

    private void updateProgress() {
        if (player == null) return;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or unknown duration leaves the bar where it was. For example, 30000 of 120000 ms
        // gives 250.
        if (duration > 0) progress.setProgress((int) (1000L * position / duration));
        // The buffer percentage times 10 fits the 1000-step scale.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(time(position));
        endTime.setText(time(duration));
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.ic_pause : R.drawable.listen_playicon);
        fullScreenButton.setImageResource(player.isFullScreen() ? R.drawable.minimize_icon : R.drawable.play_iconexpand);
        pauseButton.setVisibility(View.VISIBLE);
    }

    private static String time(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        // Hours appear only from one hour up: 3725000 ms shows as 1:02:05, and 125000 ms as 02:05.
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
