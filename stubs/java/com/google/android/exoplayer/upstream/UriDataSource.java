/*
 * Stand-in for ExoPlayer r1's UriDataSource interface (see ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface UriDataSource extends DataSource {
    /** The URI that is open, or null. */
    String getUri();
}
