/*
 * Stand-in for ExoPlayer r1's DataSource interface (see ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; returns the length in bytes, or -1 when it is unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the input. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
