/*
 * Drives RadiophonyService directly against the test server, which records each stream request and
 * whether its connection has been closed. Opened and closed requests track playback starting and
 * stopping through host start, pause, resume, audio-focus changes, next and previous stations,
 * stop and destroy. Volume, wifi lock, audio focus and notification cleanup are read through
 * reflection and Robolectric shadows. The last two tests check M3U_Parser and OkHttpDataSource on
 * their own.
 */
package com.belnolix.radioding;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.M3U_Parser;
import com.belnolix.radioding.Utility.OkHttpDataSource;
import com.belnolix.radioding.host.StationServer.Request;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StreamingTest extends AppTestBase {

    private Model_Stations station(String name, String path) {
        Model_Stations station = new Model_Stations();
        station.setStation_name(name);
        // The station's stream URL points at the given path on the test server.
        station.setStreaming_url(server.url(path));
        return station;
    }

    @Test
    public void hostStartedServiceStreamsPausesResumesAndFollowsFocus() throws Exception {
        // initialize hands the service its station before the host creates it, and IS_PLAYING is
        // set so the service streams as soon as it starts.
        RadiophonyService.initialize(app, station("Ding Jazz", "/stream/0"), 1);
        RadiophonyService.getInstance();
        Constant.IS_PLAYING = true;
        RadiophonyService service = Robolectric.buildService(RadiophonyService.class).create().startCommand(0, 1).get();
        waitFor(() -> server.requests("/stream/0").size() == 1);
        Request first = server.requests("/stream/0").get(0);
        // The stream request carries ExoPlayer's user agent, built from the app and
        // "ExoPlayerDemo".
        assertEquals(Util.getUserAgent(app, "ExoPlayerDemo"), first.userAgent);
        Thread.sleep(600);
        // After 600 ms the first connection is still open, so playback keeps reading the stream
        // rather than ending.
        assertFalse(first.closed);

        RadiophonyService.getInstance().pause();
        waitFor(() -> first.closed);
        // After pause closes the connection, PlayStation opens a new request, the second.
        RadiophonyService.getInstance().PlayStation();
        waitFor(() -> server.requests("/stream/0").size() == 2);

        // Focus loss closes the stream, and focus gain reopens it only while IS_PLAYING holds:
        // with it true a third request follows, and with it false the gain opens none, checked
        // after 500 ms.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> server.requests("/stream/0").get(1).closed);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> server.requests("/stream/0").size() == 3);
        Constant.IS_PLAYING = false;
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> server.requests("/stream/0").get(2).closed);
        Thread.sleep(500);
        assertEquals(3, server.requests("/stream/0").size());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(2, new android.app.Notification());
        // onTaskRemoved cancels notification 2, which was posted here by hand.
        service.onTaskRemoved(null);
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void nextAndPreviousPlayTheGivenStationThroughItsPlaylist() throws Exception {
        RadiophonyService.initialize(app, station("Ding Jazz", "/stream/0"), 1);
        RadiophonyService service = Robolectric.buildService(RadiophonyService.class).create().get();
        // A .m3u URL is fetched once as a playlist, and then the stream it lists, /stream/2, is
        // played.
        service.playNext(station("Ding Talk", "/stream/2.m3u"));
        waitFor(() -> server.requests("/stream/2").size() == 1);
        assertEquals(1, server.requests("/stream/2.m3u").size());
        service.playprevious(station("Ding Rock", "/stream/1"));
        // playprevious switches to the Rock stream and closes the Talk connection.
        waitFor(() -> server.requests("/stream/1").size() == 1 && server.requests("/stream/2").get(0).closed);

        // Mute and Play are static and set the shared audio renderer's volume to 0 and 1.
        RadiophonyService.Mute();
        assertEquals(0f, ReflectionHelpers.<MediaCodecAudioTrackRenderer>getStaticField(RadiophonyService.class, "audioRenderer").getVolume(), 0f);
        RadiophonyService.Play();
        assertEquals(1f, ReflectionHelpers.<MediaCodecAudioTrackRenderer>getStaticField(RadiophonyService.class, "audioRenderer").getVolume(), 0f);

        // A playlist whose lines end in a bare line feed names each stream on its own.
        File playlist = File.createTempFile("playlist", ".m3u");
        Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:-1,Ding Jazz\nhttp://a.example/0\n#EXTINF:-1,Ding Rock\nhttp://a.example/1\n".getBytes());
        // parseFile returns the stream URL lines as a set, so order and repeats don't matter to
        // the check.
        assertEquals(new HashSet<>(Arrays.asList("http://a.example/0", "http://a.example/1")), new M3U_Parser().parseFile(playlist));
        playlist.delete();
    }

    @Test
    public void hostStartedServiceMutesStopsAndReleasesWhenDestroyed() throws Exception {
        RadiophonyService.initialize(app, station("Ding Jazz", "/stream/0"), 1);
        ServiceController<RadiophonyService> host = Robolectric.buildService(RadiophonyService.class).create().startCommand(0, 1);
        waitFor(() -> server.requests("/stream/0").size() == 1);
        RadiophonyService.Mute();
        assertEquals(0f, ReflectionHelpers.<MediaCodecAudioTrackRenderer>getStaticField(RadiophonyService.class, "audioRenderer").getVolume(), 0f);
        // stop closes the connection before the host destroys the service.
        RadiophonyService.getInstance().stop();
        waitFor(() -> server.requests("/stream/0").get(0).closed);
        host.destroy();

        ServiceController<RadiophonyService> again = Robolectric.buildService(RadiophonyService.class).create().startCommand(0, 1);
        waitFor(() -> server.requests("/stream/0").size() == 2);
        // wifiLock is private; it is held while streaming, and destroy releases it, clears the
        // static exoPlayer and abandons audio focus with the service as listener.
        WifiManager.WifiLock lock = ReflectionHelpers.getField(again.get(), "wifiLock");
        assertTrue(lock.isHeld());
        again.destroy();
        waitFor(() -> server.requests("/stream/0").get(1).closed);
        assertFalse(lock.isHeld());
        assertNull(RadiophonyService.exoPlayer);
        assertSame(again.get(), shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void httpSourceFailsOnErrorStatusAndEndsAFiniteBody() throws Exception {
        OkHttpDataSource source = new OkHttpDataSource(new OkHttpClient(), "test", null, null, CacheControl.FORCE_NETWORK);
        try {
            // An error status from the server makes open throw IOException rather than return a
            // length.
            source.open(new DataSpec(Uri.parse(server.url("/stream/9/missing"))));
            fail("opened an error answer");
        } catch (IOException expected) {
        }
        long length = source.open(new DataSpec(Uri.parse(server.url("/english.xml"))));
        byte[] buffer = new byte[100];
        long total = 0;
        // read returns -1 at the end of the body, and the bytes read add up to the length open
        // reported.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            total += n;
        }
        assertEquals(length, total);
        source.close();
    }
}
