/*
 * Each open() makes one blocking OkHttp call for the DataSpec's URI and keeps the response and its
 * body stream for read() and close(). The listener sees onTransferStart, then byte counts, then
 * onTransferEnd. A refused response is closed before any start event, so it reports no end either.
 */
package com.belnolix.radioding.Utility;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP source that the player reads a station's stream through, with OkHttp. An error status
 * or a content type that the predicate refuses fails open() with an IOException.
 */
public class OkHttpDataSource implements UriDataSource {

    private final OkHttpClient okHttpClient;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final TransferListener listener;
    private final CacheControl cacheControl;

    private Response response;
    private InputStream responseByteStream;

    public OkHttpDataSource(OkHttpClient okHttpClient, String userAgent, Predicate<String> contentTypePredicate,
                            TransferListener listener, CacheControl cacheControl) {
        this.okHttpClient = okHttpClient;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The User-Agent is always sent; cache control is added only when one was given.
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        response = okHttpClient.newCall(builder.build()).execute();
        String contentType = response.header("Content-Type");
        // isSuccessful means a 2xx code; a null predicate accepts any content type, including a
        // missing one.
        if (!response.isSuccessful() || (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType))) {
            // Built before close(), because close() clears the response.
            String answer = response.code() + " (" + contentType + ")";
            close();
            throw new IOException("Unexpected response " + answer + " for " + dataSpec.uri);
        }
        responseByteStream = response.body().byteStream();
        if (listener != null) {
            listener.onTransferStart();
        }
        // OkHttp returns -1 when the length is unknown, as with an endless radio stream.
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // The -1 at end of stream is passed back unchanged and not reported.
        int read = responseByteStream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        if (response != null) {
            response.body().close();
            if (responseByteStream != null && listener != null) {
                listener.onTransferEnd();
            }
            // Clearing both fields makes a second close() do nothing.
            response = null;
            responseByteStream = null;
        }
    }

    @Override
    public String getUri() {
        // The URL of the final request, after any redirects; null before open or after close.
        return response == null ? null : response.request().url().toString();
    }
}
