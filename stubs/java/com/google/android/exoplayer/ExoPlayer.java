/*
 * Stand-in for ExoPlayer r1's player, which no registry here serves; audio output is the device's.
 * While playWhenReady is true it reads the prepared renderer's stream through the DataSource chain
 * that the caller built, on a thread of its own, and drops the bytes.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public class ExoPlayer {

    /** A part of the player that messages can be sent to. */
    public interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private MediaCodecAudioTrackRenderer renderer;
    private boolean playWhenReady;
    private volatile Thread reader;

    public synchronized void prepare(MediaCodecAudioTrackRenderer... renderers) {
        reader = null;
        renderer = renderers[0];
        if (playWhenReady) {
            startReading();
        }
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            startReading();
        } else {
            reader = null;
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Drops the prepared stream; the player must be prepared again to play. */
    public synchronized void stop() {
        reader = null;
        renderer = null;
    }

    public void release() {
        stop();
    }

    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    private void startReading() {
        if (renderer == null || reader != null) {
            return;
        }
        final DataSource source = renderer.source.dataSource;
        final DataSpec dataSpec = new DataSpec(renderer.source.uri);
        final byte[] buffer = new byte[renderer.source.allocator.getIndividualAllocationLength()];
        reader = new Thread("ExoPlayer stand-in") {
            @Override
            public void run() {
                try {
                    source.open(dataSpec);
                    while (reader == this && source.read(buffer, 0, buffer.length) != -1) {
                        // The bytes would go to the device's audio output.
                    }
                } catch (IOException e) {
                    System.out.println("ExoPlayer stand-in: " + e);
                } finally {
                    try {
                        source.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        reader.start();
    }
}
