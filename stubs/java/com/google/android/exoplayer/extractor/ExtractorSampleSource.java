/*
 * Stand-in for ExoPlayer r1's sample source (see ExoPlayer): it names the stream, the DataSource that
 * reads it and the allocator whose buffer size the player reads with.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource {

    public final Uri uri;
    public final DataSource dataSource;
    public final Allocator allocator;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }
}
