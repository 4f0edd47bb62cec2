/*
 * Stand-in for ExoPlayer r1's audio capabilities (see ExoPlayer): the device's output is not rebuilt.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
