/*
 * Runs the now-playing screen for a radio stream. It keeps all playback state in static fields of
 * Constant: IS_PLAYING, CURRENT_POSITION, STREAMING_URL, IMAGE_URL and the station, artist and
 * album names. It drives the RadiophonyService singleton, then starts Notification_Service after
 * each change. Stream-title metadata is split into artist and album, and those are used to look up
 * album art that replaces the station images. A global broadcast toggles playback like the
 * on-screen button does, and a local broadcast from the sleep timer closes the whole app once the
 * timer has finished.
 */
package com.belnolix.radioding.Activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsgeyser.sdk.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.Blur;
import com.belnolix.radioding.Utility.ImageReader;
import com.belnolix.radioding.Utility.ListPreference;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.SleepCounter;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    ImageView iv_station,iv_background,iv_playpause,iv_forward,iv_backward,iv_fav,iv_alarm,iv_trangle;
    TextView tv_station_name,tv_artist,tv_album;
    /**
     * Station reported by RadiophonyService in SetMusicData; the album-art callback only swaps
     * images while this is non-null.
     */
    Model_Stations station;
    /**
     * Filled by GetStationList and indexed everywhere by Constant.CURRENT_POSITION, so that index
     * must stay inside this list's bounds.
     */
    List<Model_Stations> list_stations;
    /**
     * Skin settings parsed from an asset in init; it stays null if loading fails, and the later
     * lookups on it run inside catch (Exception) blocks that fall back to bundled drawables.
     */
    JSONObject obj;

    AdView adView;

    /**
     * Registered with the context in RegisterReciever and unregistered in onDestroy.
     */
    PlayPause reciever_playpause;

    /**
     * Recreated on every onResume; it is only registered when the stored count equals 1.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    /**
     * Action name of the local broadcasts that SleeperTimeBroadcast listens for.
     */
    public static String MESSAGE_TIMER = "player";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the shared destroy flag before Notification_Service starts, so the flag already
        // holds true at that point.
        Constant.is_destroy = true;
        startService(new Intent(this, Notification_Service.class));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_player);
        Constant.isFirst = false;
        adView = (AdView) findViewById(R.id.adView);

        // The order matters: init loads obj and the views, and GetStationList fills list_stations;
        // SetMusicData reads both.
        init();
        SetToolBar();
        RegisterReciever();
        GetStationList();
        SetListeners();
        SetMusicData();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.is_destroy = true;
        unregisterReceiver(reciever_playpause);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver from the previous resume so that repeated resumes do not leave
        // several registrations in place.
        if (mSTimeBroadcast != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        Constant.HOME_PRESSED = false;
        // The timer receiver is only registered when the stored count is exactly 1; otherwise
        // sleep-timer broadcasts are ignored on this screen.
        if (MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(MESSAGE_TIMER));
        }
        // The ad view is paused and resumed together with the activity lifecycle.
        if (adView != null) {
            adView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.onPause();
        }
    }

    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        iv_station = (ImageView) findViewById(R.id.iv_station);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_station_name = (TextView) findViewById(R.id.tv_station_name);
        tv_artist = (TextView) findViewById(R.id.tv_artist);
        iv_playpause = (ImageView) findViewById(R.id.iv_playupause);
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_backward = (ImageView) findViewById(R.id.iv_backward);
        iv_fav = (ImageView) findViewById(R.id.iv_fav);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        iv_trangle = (ImageView) findViewById(R.id.trangle);
        tv_album = (TextView) findViewById(R.id.tv_album);
        // Marks the screen as alive in the shared flag that onBackPressed and onDestroy set back
        // to true.
        Constant.is_destroy = false;

        // For each of the four skin images, an empty string in the JSON means the bundled drawable
        // is used; any other value is loaded with Picasso from Constant.LOCAL_URL plus that value.
        try {
            obj = new JSONObject(ImageReader.loadJSONFromAsset(this));
            if (obj.getString("profileImage").isEmpty()) {
                iv_background.setImageResource(R.drawable.default_profile);
            } else {
                Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("profileImage")).into(iv_background);
            }
            if (obj.getString("alarmImage").isEmpty()) {
                iv_alarm.setImageResource(R.drawable.alarm);
            } else {
                Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("alarmImage")).into(iv_alarm);
            }


            if (obj.getString("playButton").isEmpty()) {
                iv_playpause.setImageResource(R.drawable.play_btn);
            } else {
                Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("playButton")).into(iv_playpause);
            }

            if (obj.getString("triangleImage").isEmpty()) {
                iv_trangle.setImageResource(R.drawable.triangle);
            } else {
                Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("triangleImage")).into(iv_trangle);
            }



        }catch (Exception e){
            // A missing key or an unparsable asset lands here and resets all four views to bundled
            // drawables, including any whose remote load had already been requested.
            iv_background.setImageResource(R.drawable.default_profile);
            iv_alarm.setImageResource(R.drawable.alarm);
            iv_playpause.setImageResource(R.drawable.play_btn);
            iv_trangle.setImageResource(R.drawable.triangle);
        }
    }

    public void SetToolBar() {


        setSupportActionBar(toolbar);
         toolbar.setNavigationIcon(R.drawable.ic_back);
       toolbar.setTitleTextColor(Color.WHITE);

        // The toolbar arrow goes through onBackPressed, so it also sets the destroy flag and
        // starts the notification service.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

                // Handle the back button event
            }
        });

        // The colour comes from preferences as a string; Color.parseColor throws
        // IllegalArgumentException if the string cannot be parsed.
        toolbar.setBackgroundColor(Color.parseColor(MyPreference.getInstance(PlayerActivity.this).getColorPrimaryDark()));
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // let the window draw the system bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(MyPreference.getInstance(PlayerActivity.this).getColorPrimaryDark()));
        }

        getSupportActionBar().setTitle("Music Player");
    }

    public void SetListeners() {
        // All five buttons share the single onClick dispatcher below.
        iv_playpause.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_backward.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        Constant.is_destroy = false;
    }

    public void GetStationList() {
        // The launching intent must carry a "from" extra, because a null value would throw on
        // equalsIgnoreCase; the match ignores case.
        String from = getIntent().getStringExtra("from");
        if (from.equalsIgnoreCase("play")) {
            // Coming back to a running player: the stored list is used, and the names saved in
            // Constant are shown again at once instead of waiting for new metadata.
            list_stations = ListPreference.getInstance(PlayerActivity.this).getList(this);
            tv_artist.setText(Constant.ARTIST_NAME);
            tv_album.setText(Constant.ALBUM_NAME);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            Constant.STOP = true;
        } else if (from.equalsIgnoreCase("fav")) {
            // Favourites mode: next and previous then move only through the favourite stations.
            list_stations = MyPreference.getInstance(PlayerActivity.this).getFavorites(this);
        } else {
            list_stations = ListPreference.getInstance(PlayerActivity.this).getList(this);
        }


    }

    public void SetMusicData() {
        // Nothing is drawn unless the service reports a station; both branches then load the same
        // artwork, favourite star and metadata, and they differ only in the button image and the
        // extra pause call.
        station = RadiophonyService.getInstance().getPlayingRadioStation();

        if (station != null) {
            if (Constant.IS_PLAYING) {
                try {
                    if (obj.getString("pauseButton").isEmpty()) {
                        iv_playpause.setImageResource(R.drawable.pause_btn);
                    } else {
                        Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("pauseButton")).into(iv_playpause);
                    }

                } catch (Exception e) {
                    iv_playpause.setImageResource(R.drawable.pause_btn);
                }

                // The same image is loaded twice: once plain for the station view and once passed
                // through the Blur transform for the background.
                Picasso.with(this).load(Constant.LOCAL_URL + Constant.IMAGE_URL).into(iv_station);
                Picasso.with(this).load(Constant.LOCAL_URL + Constant.IMAGE_URL).transform(new Blur(this, 25)).into(iv_background);
                // The star reflects whether the station at CURRENT_POSITION is already stored as a
                // favourite.
                if (MyPreference.getInstance(PlayerActivity.this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                    iv_fav.setImageResource(R.drawable.star_fill);
                } else {
                    iv_fav.setImageResource(R.drawable.star);
                }
                // Starts watching the stream for title updates, which fill the artist and album
                // views.
                SetMetaData(Constant.STREAMING_URL);
            } else {
                try {
                    if (obj.getString("playButton").isEmpty()) {
                        iv_playpause.setImageResource(R.drawable.play_btn);
                    } else {
                        Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("playButton")).into(iv_playpause);
                    }

                } catch (Exception e) {
                    iv_playpause.setImageResource(R.drawable.play_btn);
                }

                // The shared flag says not playing, so the service is paused to match it before
                // the screen is drawn.
                RadiophonyService.getInstance().pause();
                Picasso.with(this).load(Constant.LOCAL_URL + Constant.IMAGE_URL).into(iv_station);
                Picasso.with(this).load(Constant.LOCAL_URL + Constant.IMAGE_URL).transform(new Blur(this, 25)).into(iv_background);
                if (MyPreference.getInstance(PlayerActivity.this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                    iv_fav.setImageResource(R.drawable.star_fill);
                } else {
                    iv_fav.setImageResource(R.drawable.star);
                }
                SetMetaData(Constant.STREAMING_URL);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.sharemenu, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // Returning false leaves the click unconsumed, so onOptionsItemSelected still runs after
        // this listener.
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_share:
                        Share();
                        break;
                }
                return false;
            }
        });
        return true;
    }

    public void Share(){
        // The shared text is built from what the artist and album views currently show, not from
        // Constant.
        String song_title = tv_artist.getText().toString() + " - " + tv_album.getText().toString();
        // Any occurrence of "Fetching" in either view, for example an artist view still showing
        // "Fetching...", blocks sharing and shows a toast instead.
        if (song_title.contains("Fetching")) {
            Toast.makeText(PlayerActivity.this,"Please wait while station is fetching.",Toast.LENGTH_LONG).show();

        } else {

            String playURL = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String share_song = " Check out this " + song_title + " station on " + getString(R.string.app_name);
            // The link part is assembled from the widgetID and app_name string resources and
            // appended to the song line in EXTRA_TEXT.
            String share_station_url = ": http://app.appsgeyser.com/" + getString(R.string.widgetID) + "/" + getString(R.string.app_name);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, share_song + share_station_url);
            startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    public void RegisterReciever() {
        reciever_playpause = new PlayPause();
        // Registered on the context, not with LocalBroadcastManager, so broadcasts from outside
        // this activity with this action reach it.
        registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));

    }

    public static String RECIEVER_NOTI_PLAYPAUSE = "hello1";

    /**
     * Any broadcast with the RECIEVER_NOTI_PLAYPAUSE action toggles playback through the same path
     * as tapping the play/pause button.
     */
    public class PlayPause extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Constant.IS_PLAYING);

            HandlePlayPause();
        }
    }
    public void SetMetaData(String url) {
        // Metadata is only read on versions newer than KitKat; older devices show the station name
        // from the list and blank artist and album views.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            Uri uri = Uri.parse(url);
            // onNewHeaders is left empty; only stream titles are used.
            OnNewMetadataListener metadataListener = new OnNewMetadataListener() {
                @Override
                public void onNewHeaders(String stringUri, List<String> name, List<String> desc, List<String> br, List<String> genre, List<String> info) {
                }

                @Override
                public void onNewStreamTitle(String url, String title) {
                    Log.d("title2",title);
                    // strip embedded links and the "StreamUrl=" marker from the stream title
                    if (title.contains("http")){
                        // Example: for "Artist - Song StreamUrl=" followed by a link, the regex
                        // removes the link and one following space, then the marker is stripped,
                        // which leaves "Artist - Song ".
                        String title3 = title.replaceAll("https?://\\S+\\s?","");
                        Log.d("title",title3);
                        if (title3.contains("StreamUrl=")){
                            title3 = title3.replace("StreamUrl=", "");
                            Log.d("title1",title3);
                        }
                        title = title3;
                    }else if (title.contains("StreamUrl=")){
                        title = title.replace("StreamUrl=", "");
                    }

                    // Titles that arrive while paused are ignored, so the views keep their last
                    // values.
                    if (Constant.IS_PLAYING) {
                        tv_station_name.setText(Constant.RADIO_STATION_NAME);

                        // Started again for each accepted title, after the station name has been
                        // set.
                        startService(new Intent(PlayerActivity.this, Notification_Service.class));

                        // The split is at the first dash: "Artist - Song" gives "Artist " and "
                        // Song" with the spaces kept, and "A-B-C" gives "A" and "B-C". The parts
                        // are saved in Constant so the "play" entry path can show them again.
                        if (title.contains("-")) {
                            String artist_name = title.substring(0, title.indexOf('-'));
                            String album_name = title.substring(title.indexOf('-') + 1, title.length());
                            Constant.ARTIST_NAME = artist_name;
                            Constant.ALBUM_NAME = album_name;
                            tv_artist.setText(artist_name);
                            tv_album.setText(album_name);

                            try {
                                // The spaces left by the split are removed inside AlbumArtParsing
                                // before the lookup.
                                AlbumArtParsing(artist_name, album_name);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A title without a dash blanks both views and skips the album-art
                            // lookup.
                            tv_artist.setText("");
                            tv_album.setText("");
                        }
                    }
                }
            };
            // One shared manager instance is used; it is given the stream URI, this listener and a
            // media-player user agent before start.
            AudiostreamMetadataManager manager = AudiostreamMetadataManager.getInstance();
            manager.setUri(uri)
                    .setOnNewMetadataListener(metadataListener)
                    .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER)
                    .start();
        }else{
            // This fallback reads the name from the list at CURRENT_POSITION rather than from
            // Constant.RADIO_STATION_NAME.
            tv_station_name.setText(list_stations.get(Constant.CURRENT_POSITION).getStation_name());
            tv_artist.setText("");
            tv_album.setText("");
        }

    }

    private void AlbumArtParsing(String artistName, String albumName) throws UnsupportedEncodingException {

        artistName = artistName.trim();
        albumName = albumName.trim();

        // URLEncoder uses form encoding, so "Daft Punk" becomes "Daft+Punk" in the query.
        String artistEncode = URLEncoder.encode(artistName, "UTF-8");
        String albumEncode = URLEncoder.encode(albumName, "UTF-8");
        // Query for an album-info endpoint; the base URL and key come from Constant, and the
        // response is requested as JSON.
        String url = Constant.LAST_FM_URL + "?method=album.getinfo&api_key=" + Constant.LAST_FM_KEY + "&artist=" + artistEncode + "&album=" + albumEncode + "&format=json";


        AsyncHttpClient client = new AsyncHttpClient();
        // The request is asynchronous; failures are ignored, so the current artwork stays in
        // place.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                String image_url = "";
                System.out.println("----response album art 111----" + responseString);
                try {
                    JSONObject jobj = new JSONObject(responseString);
                    // Reads "#text" from the third entry of album.image; a missing album, a
                    // missing image array or fewer than three entries throws JSONException.
                    image_url = jobj.getJSONObject("album").getJSONArray("image").getJSONObject(2).getString("#text");
                    if (station != null) {
                        // An empty image URL leaves the artwork unchanged; otherwise the URL is
                        // stored in Constant.IMAGE_URL and loaded as given, without the LOCAL_URL
                        // prefix.
                        if (!image_url.isEmpty()) {
                            Constant.IMAGE_URL = image_url;
                            Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                            Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                            startService(new Intent(PlayerActivity.this, Notification_Service.class));
                        }
                    }
                    System.out.println("----response album art----" + image_url);

                } catch (JSONException e) {
                    // On a parse error the current IMAGE_URL is reloaded without the LOCAL_URL
                    // prefix, and the notification service is started anyway.
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                    startService(new Intent(PlayerActivity.this, Notification_Service.class));
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; clicks on other views fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_alarm:
                SetAlarm();
                break;
            case R.id.iv_fav:
                AddFavourite();
                break;
            case R.id.iv_playupause:
                HandlePlayPause();
                break;
            case R.id.iv_backward:
                SetPrevious();
                break;
            case R.id.iv_forward:
                SetNext();
                break;
        }
    }

    public void HandlePlayPause() {
        // The toggle is chosen from the shared flag, not from the service, so the flag and the
        // service must stay in step.
        if (Constant.IS_PLAYING) {
            RadiophonyService.getInstance().pause();

            try {
                if (obj.getString("playButton").isEmpty()) {
                    iv_playpause.setImageResource(R.drawable.play_btn);
                } else {
                    Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("playButton")).into(iv_playpause);
                }

            } catch (Exception e) {
                iv_playpause.setImageResource(R.drawable.play_btn);
            }
            // The flag changes after the service call and the icon swap, but before
            // Notification_Service starts, so it already holds the new state when the service
            // starts.
            Constant.IS_PLAYING = false;
            startService(new Intent(this, Notification_Service.class));
        } else {
            RadiophonyService.getInstance().PlayStation();
            try {
                if (obj.getString("pauseButton").isEmpty()) {
                    iv_playpause.setImageResource(R.drawable.pause_btn);
                } else {
                    Picasso.with(this).load(Constant.LOCAL_URL + obj.getString("pauseButton")).into(iv_playpause);
                }

            } catch (Exception e) {
                iv_playpause.setImageResource(R.drawable.pause_btn);
            }
            // Resuming restarts metadata watching for the current STREAMING_URL; its callbacks
            // ignore titles until IS_PLAYING is set just below.
            SetMetaData(Constant.STREAMING_URL);
            Constant.IS_PLAYING = true;
            startService(new Intent(this, Notification_Service.class));
        }


    }

    public void SetAlarm() {

        Intent intent = new Intent(this, SleeperActivity.class);
        startActivity(intent);
    }

    public void SetNext() {
        // Wraps past the end; with 3 stations at position 2 the next one is 0. The list must not
        // be empty, since get(0) would then throw.
        int position = Constant.CURRENT_POSITION;
        position = position + 1;
        if (position >= list_stations.size()) {
            position = 0;
            Constant.CURRENT_POSITION = position;
        }

        // STREAMING_URL is assigned before PlayStation is called, and CURRENT_POSITION only
        // afterwards.
        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
        RadiophonyService.getInstance().PlayStation();
        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        // Redraws artwork, the favourite star and metadata for the new position.
        SetMusicData();
    }

    public void SetPrevious() {
        int position = Constant.CURRENT_POSITION;
        position = position - 1;
        // Wraps before the start; with 3 stations at position 0 the previous one is 2.
        if (position < 0) {
            position = list_stations.size() - 1;
            Constant.CURRENT_POSITION = position;
        }

        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
        RadiophonyService.getInstance().PlayStation();

        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        SetMusicData();
    }

    public void AddFavourite() {
        // Toggles the station at CURRENT_POSITION in the stored favourites and sets the star to
        // match the new state.
        if (MyPreference.getInstance(PlayerActivity.this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {

            iv_fav.setImageResource(R.drawable.star);
            MyPreference.getInstance(PlayerActivity.this).removeFavorite(PlayerActivity.this, list_stations.get(Constant.CURRENT_POSITION));
        } else {

            iv_fav.setImageResource(R.drawable.star_fill);
            MyPreference.getInstance(PlayerActivity.this).addFavorite(PlayerActivity.this, list_stations.get(Constant.CURRENT_POSITION));
        }
    }

    public void clearNotification() {
        // Cancels the notification posted under id 2.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    // Closes the app completely once the sleep timer has run out.
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only once SleepCounter reports the timer finished; earlier broadcasts just log.
            if (SleepCounter.timer_finished) {
                // Order: clear the notification, finish every activity in the task, then kill the
                // process and exit the VM.
                clearNotification();
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }
    }

}
