/*
 * Stand-in for ExoPlayer r1's DefaultUriDataSource (see ExoPlayer): the stations are HTTP streams,
 * so every URI goes to the HTTP data source that it is given.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;

public final class DefaultUriDataSource implements UriDataSource {

    private final UriDataSource httpDataSource;

    public DefaultUriDataSource(Context context, TransferListener listener, UriDataSource httpDataSource) {
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return httpDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return httpDataSource.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        httpDataSource.close();
    }

    @Override
    public String getUri() {
        return httpDataSource.getUri();
    }
}
