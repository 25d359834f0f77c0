/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer:exoplayer), which no registry here
 * serves in a version that fits the app's calls. See SimpleExoPlayer in this folder: the player
 * is a renderer, so it keeps the playback state honestly and neither decodes nor draws.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_SEEK = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, @State int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void release();
}
