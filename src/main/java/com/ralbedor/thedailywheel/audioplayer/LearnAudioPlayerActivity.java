package com.ralbedor.thedailywheel.audioplayer;

/**
 * The audio version of the video details' media, played like the live audios.
 */
public class LearnAudioPlayerActivity extends LiveAudioPlayerActivity {
}
