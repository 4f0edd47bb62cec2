/*
 * Small working replacement for com.vodyasov.amr, which no registry here serves. It asks the stream
 * for ICY metadata (Icy-MetaData: 1), reads the icy-* headers and the StreamTitle of every metadata
 * block that follows each icy-metaint bytes of audio, and calls the listener on the main thread:
 * once with the headers, then with each title that differs from the last, while no later start()
 * has replaced that reading.
 */
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private volatile Thread worker;

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Starts reading the stream set last; the reading that an earlier start began stops. */
    public void start() {
        final String url = uri.toString();
        final OnNewMetadataListener target = listener;
        final String agent = userAgent.value;
        worker = new Thread("stream metadata") {
            @Override
            public void run() {
                read(this, url, target, agent);
            }
        };
        worker.start();
    }

    private void read(final Thread self, final String url, final OnNewMetadataListener target, String agent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("User-Agent", agent);
            final List<String> name = header(connection, "icy-name"), desc = header(connection, "icy-description"),
                    br = header(connection, "icy-br"), genre = header(connection, "icy-genre"), info = header(connection, "icy-url");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (worker == self) {
                        target.onNewHeaders(url, name, desc, br, genre, info);
                    }
                }
            });
            byte[] audio = new byte[Integer.parseInt(connection.getHeaderField("icy-metaint"))];
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            String last = null;
            while (worker == self) {
                in.readFully(audio);
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                final String title = streamTitle(new String(block, "UTF-8").trim());
                if (title != null && !title.equals(last)) {
                    last = title;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (worker == self) {
                                target.onNewStreamTitle(url, title);
                            }
                        }
                    });
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w("AudiostreamMetadata", "metadata of " + url + " stopped: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static List<String> header(HttpURLConnection connection, String name) {
        String value = connection.getHeaderField(name);
        return value == null ? Collections.<String>emptyList() : Collections.singletonList(value);
    }

    /** The StreamTitle='...'; value of a metadata block (its NUL padding trimmed), or null. */
    private static String streamTitle(String block) {
        int start = block.indexOf("StreamTitle='");
        if (start < 0) {
            return null;
        }
        start += "StreamTitle='".length();
        int end = block.indexOf("';", start);
        return block.substring(start, end < 0 ? block.length() : end);
    }
}
