/*
 * Stand-in for ExoPlayer r1's codec selector (see ExoPlayer): the device's codecs are not rebuilt.
 */
package com.google.android.exoplayer;

public class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
