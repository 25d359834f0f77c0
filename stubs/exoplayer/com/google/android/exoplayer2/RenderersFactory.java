/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer:exoplayer), which no registry here
 * serves in a version that fits the app's calls. See SimpleExoPlayer in this folder: the player
 * is a renderer, so it keeps the playback state honestly and neither decodes nor draws.
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
