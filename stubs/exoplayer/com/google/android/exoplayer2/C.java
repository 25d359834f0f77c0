/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer:exoplayer), which no registry here
 * serves in a version that fits the app's calls. See SimpleExoPlayer in this folder: the player
 * is a renderer, so it keeps the playback state honestly and neither decodes nor draws.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int LENGTH_UNSET = -1;
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int TRACK_TYPE_UNKNOWN = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    private C() {
    }
}
