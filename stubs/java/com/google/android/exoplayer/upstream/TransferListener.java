/*
 * Stand-in for ExoPlayer r1's TransferListener interface (see ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface TransferListener {
    void onTransferStart();

    void onBytesTransferred(int bytesTransferred);

    void onTransferEnd();
}
