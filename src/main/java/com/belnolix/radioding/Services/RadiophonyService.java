/*
 * Plays an internet radio stream in a Service through an ExoPlayer with one renderer. Callers
 * first call initialize to store the context, station and mode, then start the service. onCreate
 * creates the player and requests audio focus, and each start runs ProgressTask, which builds an
 * OkHttp data source, an extractor sample source and an audio renderer off the main thread. Its
 * onPostExecute then takes a Wi-Fi lock and starts playback. PlayStation rebuilds from
 * Constant.STREAMING_URL, and playNext and playprevious switch stations on the caller's thread.
 * The player, renderer, station and context are statics shared between instance and static
 * methods, and audio-focus changes pause or resume playback.
 */
package com.belnolix.radioding.Services;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.Utility.OkHttpDataSource;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

/**
 * This class implements an internet radio player using ExoPlayer.
 */
public class RadiophonyService extends  Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set only by initialize. The tasks and the play methods dereference it, so initialize must
     * run before any of them.
     */
    private static Context context;


    /**
     * onCreate sets this to the system-created instance. An instance made by getInstance with new
     * has not run onCreate, so its mAudioManager stays null.
     */
    private static RadiophonyService service;
    private static MediaCodecAudioTrackRenderer audioRenderer;

    public static int count = 0;
    public static int list;
    /**
     * Created in onCreate and set to null by stop and onDestroy. Mute, Play, playNext and
     * playprevious use it without checking, so they need a created and unstopped player.
     */
    public static ExoPlayer exoPlayer;
    /**
     * Set by initialize, playNext and playprevious. Both tasks do nothing while it is null.
     */
    private static Model_Stations station;
     static ProgressTask task;
     static ProgressDialog dialog;
    public static String url = "";
    private static int inwhich;
    private static final int NOTIFICATION_ID = 1;
    private WifiManager.WifiLock wifiLock;
    private AudioManager mAudioManager;
     // Parameters for the exoPlayer.
     private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Each allocation segment is 64 * 1024 = 65536 bytes, so the sample source buffer is 65536 *
     * 256 = 16777216 bytes.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private String userAgent;
    private Uri uri;

    /**
     * Stores the context, the station to play and the caller mode used by the
     * playback tasks.
     *
     * @param context Application context.
     */
    public static void initialize(Context context, Model_Stations station, int inwhich) {
        RadiophonyService.context = context;
        RadiophonyService.station = station;
        RadiophonyService.inwhich = inwhich;
        Log.e("inwhich", "" + inwhich);
    }

    /**
     * Notification_Service calls this to read the current station. Because station is static, any
     * instance returns the same value.
     */
    public static RadiophonyService getInstance() {
        if (service == null) {
            service = new RadiophonyService();
        }
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Cancels notification 2, which Notification_Service posts, and gives up focus. Playback
        // itself is not stopped here.
        NotificationManager notificationmanager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationmanager.cancel(2);
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onCreate() {
        service = this;
        // One renderer slot matches the single audio renderer that the tasks and play methods
        // prepare.
        exoPlayer = ExoPlayer.Factory.newInstance(1);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, at creation. Later focus changes arrive at onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * count = 1 marks that a start has happened. START_NOT_STICKY keeps the system from restarting
     * the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        count = 1;
        // Each start creates a new task and overwrites the static reference without cancelling an
        // earlier task.
        task = new ProgressTask();
        task.execute();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Nulling the static player lets the null checks elsewhere see that it is gone.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        mAudioManager.abandonAudioFocus(this);
        Log.e("Destroyed", "Called");
    }

    /**
     * Cancels the loading task only while the static dialog is showing. If dialog is null, nothing
     * happens.
     */
    public void onStop() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                task.cancel(true);
            }
        }
    }


    /**
     * Acts only while playWhenReady is true. Afterwards the static player stays null until
     * onCreate runs again.
     */
    public void stop() {

        if (exoPlayer != null) {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
                wifiLock.release();
                stopForeground(true);
            }
        }
    }


    /**
     * ExoPlayer's stop returns the player to idle, so resuming needs a fresh prepare. PlayStation
     * does that by rebuilding the renderer.
     */
    public void pause() {
        if (exoPlayer != null) {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.stop();
                count = 1;
            }
        }
    }

    /**
     * The rebuilt stream uses Constant.STREAMING_URL, not the current station's URL.
     */
    public void PlayStation() {
        new PlayCurrentTask().execute();
    }


    private Uri GetUri(){
      return uri;
    }


    /**
     * MSG_SET_VOLUME sets the audio renderer's volume: 0f silences it and 1f restores full volume.
     * Both calls target the renderer that was prepared last.
     */
    public static void Mute() {
      exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
    }

    public static void Play() {
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
    }

    /**
     * Reports the requested state rather than audible output. It is already true while the stream
     * is still buffering.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }


    public void onAudioFocusChange(int focusChange) {

        // Every AudioManager loss code is negative, including ducking (-3), so each kind of loss
        // pauses. Gain codes are positive.
        if (focusChange <= 0) {
            service.pause();

        }
        else {

            // Resumes only if Constant.IS_PLAYING is set. This class never sets it.
            if (Constant.IS_PLAYING) {
                service.PlayStation();

            }
        }
    }

    public Model_Stations getPlayingRadioStation(){
        return  station;
    }




    private class ProgressTask extends AsyncTask<String, Void, Boolean> {



        @Override
        protected void onPreExecute() {
          }

        /**
         * Runs on a background thread. The result decides whether onPostExecute starts playback.
         */
        @Override
        protected Boolean doInBackground(final String... args) {
            boolean prepared = false;

            if (station != null) {

                try {
                    // Saving the URL lets PlayCurrentTask rebuild this stream later.
                    url = station.getStreaming_url();
                    if (url != null) {
                        Log.d("url", url);
                        Constant.STREAMING_URL = url;
                        Uri uri;
                        // Both branches parse the URL directly. Here a .m3u address goes to
                        // ExoPlayer unchanged, while playNext and playprevious pass it through
                        // Parser.parse first.
                        if (url.endsWith(".m3u")) {
                            uri = Uri.parse(url);

                        } else {
                            uri = Uri.parse(url);
                        }

                        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

                        // Create the buffered data source.
                        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
                        // FORCE_NETWORK makes OkHttp skip its HTTP cache, so every request reads
                        // from the network.
                        OkHttpClient okHttpClient = new OkHttpClient();
                        DataSource dataSource = new DefaultUriDataSource(context, null,
                                new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));
                        // Create the sample source and the audio renderer.
                        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                        // Kept in the static field so that Mute and Play send their volume
                        // messages to this renderer.
                        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
                        exoPlayer.prepare(audioRenderer);
                        prepared = true;



                    }
                } catch (IllegalArgumentException e) {
                    Log.e("Radiophony", "IllegalArgumentException: "+ e);
                } catch (IllegalStateException e) {
                    Log.e("Radiophony", "IllegalStateException: "+ e);
                } catch (SecurityException e) {
                    Log.e("Radiophony", "SecurityException: "+ e);
                }
            }
            // Stays false when no station is set, the stream URL is null or preparing fails. In
            // that case, onPostExecute starts nothing.
            return prepared;
        }

        /**
         * Runs on the main thread. Any lock still held is released before a new one is created, so
         * repeated starts do not leave extra locks held.
         */
        @Override
        protected void onPostExecute(Boolean prepared) {
                if (prepared) {
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    // WIFI_MODE_FULL keeps the Wi-Fi radio active while the stream plays.
                    wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                            .createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    wifiLock.acquire();
                    exoPlayer.setPlayWhenReady(true);
                    if(inwhich == 2){
                    } else if (inwhich == 3) {
                    } else {
                    }
                }
        }

    }

    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            boolean prepared = false;

            if (station != null) {

                try {
                    // The URL comes from Constant, which ProgressTask last wrote, although station
                    // must still be non-null.
                    url = Constant.STREAMING_URL;
                    Log.d("url", url);
                    Uri uri;
                    if (url.endsWith(".m3u")) {
                        uri = Uri.parse(url);

                    } else {
                        uri = Uri.parse(url);
                    }

                    Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                    // Create the buffered data source.
                    String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
                    OkHttpClient okHttpClient = new OkHttpClient();
                    DataSource dataSource = new DefaultUriDataSource(context, null,
                            new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));
                    // Create the sample source and the audio renderer.
                    ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                    audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
                    // The player may have been released by stop or onDestroy. prepared still
                    // becomes true, so onPostExecute takes the Wi-Fi lock and checks for null
                    // again.
                    if(exoPlayer != null){
                        exoPlayer.prepare(audioRenderer);
                    }
                    prepared = true;


                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                } catch (SecurityException e) {
                }
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            if (prepared) {
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }
                if(inwhich == 2){
                } else if (inwhich == 3) {
                } else {
                }
            }
        }
    }

    /**
     * Notification_Service builds its content from Constant's statics, so those should be current
     * before this call.
     */
    public void Notify(){
        Constant.is_destroy = true;
        getInstance().getBaseContext().startService(new Intent(this, Notification_Service.class));
    }

    /**
     * Runs synchronously on the caller's thread and takes no Wi-Fi lock. For example,
     * ".../list.m3u" goes through Parser.parse while ".../live.mp3" is parsed directly.
     */
    public void playNext(Model_Stations radio) {
        station = radio;
        // Constant.STREAMING_URL is not updated, so a later PlayStation replays the URL that
        // ProgressTask stored.
        url = radio.getStreaming_url();
        if (station.getStreaming_url().endsWith(".m3u")) {
            uri = Uri.parse(Parser.parse(url));

        } else {
            uri = Uri.parse(url);
        }
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        // Create the buffered data source.
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        OkHttpClient okHttpClient = new OkHttpClient();
        DataSource dataSource = new DefaultUriDataSource(context, null,
                new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));
        // Create the sample source and the audio renderer.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);


        // Preparing the new renderer replaces the previous stream on the same player.
        exoPlayer.prepare(audioRenderer);
        exoPlayer.setPlayWhenReady(true);

    }

    /**
     * Follows the same steps as playNext, with the same effects on station, uri and userAgent.
     */
    public void playprevious(Model_Stations radio) {
            station = radio;
            url = radio.getStreaming_url();
            if (station.getStreaming_url().endsWith(".m3u")) {
                uri = Uri.parse(Parser.parse(url));

            } else {
                uri = Uri.parse(url);
            }
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            // Create the buffered data source.
            userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
            OkHttpClient okHttpClient = new OkHttpClient();
            DataSource dataSource = new DefaultUriDataSource(context, null,
                    new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));
            // Create the sample source and the audio renderer.
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);


            exoPlayer.prepare(audioRenderer);
            exoPlayer.setPlayWhenReady(true);

        }



}
