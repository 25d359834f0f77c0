/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer:exoplayer), which no registry here
 * serves in a version that fits the app's calls. See SimpleExoPlayer in this folder: the player
 * is a renderer, so it keeps the playback state honestly and neither decodes nor draws.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
