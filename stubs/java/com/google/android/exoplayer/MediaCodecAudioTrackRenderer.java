/*
 * Stand-in for ExoPlayer r1's audio renderer (see ExoPlayer): it holds the sample source that the
 * player reads and the volume that message 1 sets; the device's audio output is not rebuilt.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;
    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            Object eventListener, AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }

    public float getVolume() {
        return volume;
    }
}
