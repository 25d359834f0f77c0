/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer:exoplayer), which no registry here
 * serves in a version that fits the app's calls. See SimpleExoPlayer in this folder: the player
 * is a renderer, so it keeps the playback state honestly and neither decodes nor draws.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtensionRendererMode {
    }

    /** The DRM session manager, always null in the app, is not kept: nothing is decoded. */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, @ExtensionRendererMode int extensionRendererMode) {
    }
}
