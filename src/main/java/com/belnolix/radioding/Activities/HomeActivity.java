/*
 * The start screen. It saves the theme colours that every screen reads, lists the stations that the
 * server at Constant.API_URL serves and hands that list on (Constant.stationList and
 * ListPreference, read by the player and the notification), plays a tapped station as a favourites
 * row does, and opens the favourites, settings and equalizer screens from its menu. It registers
 * the one PlayPause receiver that answers the notification's button while the player is closed.
 */
package com.belnolix.radioding.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.ListPreference;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.SleepCounter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class HomeActivity extends AppCompatActivity {

    /**
     * Action on which SleepCounter announces the end of the timer to this screen and the favourites.
     */
    public static String COPA_MESSAGE = "home";

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Empty until the feed is parsed; after that it is the same list object as
     * Constant.stationList, which Play and the adapter index by row position.
     */
    List<Model_Stations> list_stations = new ArrayList<Model_Stations>();
    /**
     * Replaced on each onResume, and registered for COPA_MESSAGE only while the stored count is 1.
     */
    SleeperTimeBroadcast mSTimeBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs before the toolbar reads the dark colour back, so even the first launch finds it
        // stored.
        SaveColors();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RegisterReciever();
        // Runs last, because its callback sets the adapter on recyclerView, which must already be
        // found and given its layout manager.
        GetStations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver made by the previous resume first, so coming back to this screen
        // never leaves two registered.
        if (mSTimeBroadcast != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Only a count of exactly 1 registers the new receiver; with any other value it stays
        // unregistered and the timer's end is not heard here.
        if (MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(COPA_MESSAGE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that the last onResume made.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    /**
     * Stores the theme colours as "#RRGGBB" strings, the form that the screens parse back.
     */
    public void SaveColors() {
        MyPreference preference = MyPreference.getInstance(this);
        // ContextCompat.getColor gives ARGB; the mask drops the alpha and %06X pads to six
        // upper-case hex digits, so 0xFF0000FF is stored as #0000FF rather than #FF.
        preference.putColorPrimary(String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.colorPrimary)));
        preference.putColorPrimaryDark(String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.colorPrimaryDark)));
    }

    /**
     * Registers one PlayPause for the whole process, on the application context, so it outlives
     * this screen.
     */
    public void RegisterReciever() {
        // Null only in a fresh process, so the receiver is made and registered once however often
        // this screen is created; it is kept in Constant and not unregistered here.
        if (Constant.playPause == null) {
            Constant.playPause = new PlayPause();
            getApplicationContext().registerReceiver(Constant.playPause, new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        }
    }

    public void GetStations() {
        // The loopj handler delivers onSuccess and onFailure on the main thread, so both can touch
        // views and show toasts directly.
        new AsyncHttpClient().get(Constant.API_URL, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // If parsing throws, this assignment never happens, so Constant.stationList
                    // keeps its earlier value.
                    Constant.stationList = ParseStations(responseString);
                } catch (Exception e) {
                    // A parse error, such as malformed XML, gets the same log and toast as a
                    // network failure; the return leaves the list, the stored copy and the adapter
                    // untouched.
                    onFailure(statusCode, headers, responseString, e);
                    return;
                }
                list_stations = Constant.stationList;
                ListPreference.getInstance(HomeActivity.this).SaveList(HomeActivity.this, list_stations);
                // A new adapter on each successful load; it reads list_stations on every bind, so
                // it shows the list just saved.
                recyclerView.setAdapter(new StationsListAdapter());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string concatenation turns a null throwable into the text null instead of
                // passing null to Log.
                Log.e("stations", "" + throwable);
                Toast.makeText(HomeActivity.this, R.string.no_stations, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads each station element, whose children carry Model_Stations' field names.
     */
    public static ArrayList<Model_Stations> ParseStations(String xml) throws Exception {
        ArrayList<Model_Stations> stations = new ArrayList<Model_Stations>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Model_Stations station = null;
        // Only start tags matter; text, end tags and the document start are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // A station tag opens a new entry that the following child tags fill, and tags with
            // other names are ignored; for example,
            // <station><station_name>A</station_name></station> yields one station named A with
            // its image and stream URLs unset.
            if (parser.getName().equals("station")) {
                station = new Model_Stations();
                stations.add(station);
            } else if (parser.getName().equals("station_name")) {
                // nextText returns the element's text and leaves the parser on its end tag, so the
                // loop's next() moves on past the element.
                station.setStation_name(parser.nextText());
            } else if (parser.getName().equals("image_url")) {
                station.setImage_url(parser.nextText());
            } else if (parser.getName().equals("streaming_url")) {
                station.setStreaming_url(parser.nextText());
            }
        }
        return stations;
    }

    /**
     * Plays the station as a favourites row does, then opens the player on the station list.
     */
    public void Play(int position) {
        // Throws IndexOutOfBoundsException for a position outside the loaded list.
        Model_Stations station = list_stations.get(position);
        // All the shared Constant fields, IS_PLAYING included, are set before either service is
        // started or initialized.
        Constant.RADIO_STATION_NAME = station.station_name;
        Constant.STREAMING_URL = station.getStreaming_url();
        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = station.getImage_url();
        Constant.IS_PLAYING = true;
        startService(new Intent(this, Notification_Service.class));
        startService(new Intent(this, RadiophonyService.class));
        RadiophonyService.initialize(this, station, 2);
        Intent intent = new Intent(this, PlayerActivity.class);
        // Marks the player as opened from this screen; HomeTest checks the value home.
        intent.putExtra("from", "home");
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen and returns true; any other id falls through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.action_favourites:
                startActivity(new Intent(this, FavouriteActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_equalizer:
                startActivity(new Intent(this, EqualizerActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers the notification's play/pause button while the player screen is gone; while it is
     * open, the player's own PlayPause does.
     */
    public static class PlayPause extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while Constant.is_destroy is set; otherwise this receiver ignores the
            // broadcast.
            if (Constant.is_destroy) {
                // Decides from the flag as it stood before the toggle: playing pauses, anything
                // else resumes the current station.
                if (Constant.IS_PLAYING) {
                    RadiophonyService.getInstance().pause();
                } else {
                    RadiophonyService.getInstance().PlayStation();
                }
                // Flipped after the service call; the notification service is then started again
                // with the new value already in place.
                Constant.IS_PLAYING = !Constant.IS_PLAYING;
                context.startService(new Intent(context, Notification_Service.class));
            }
        }
    }

    // Closes the app once the sleep timer has run out.
    private class SleeperTimeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast does nothing on its own unless SleepCounter has marked the timer
            // finished.
            if (SleepCounter.timer_finished) {
                // Finishes every screen of this task before the process is ended.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_station_name.setText(list_stations.get(position).getStation_name());
            // Each image is loaded from Constant.LOCAL_URL followed by the image_url value from
            // the feed.
            Picasso.with(HomeActivity.this).load(Constant.LOCAL_URL + list_stations.get(position).getImage_url()).into(holder.iv_station);
        }

        @Override
        public int getItemCount() {
            // Zero before the feed has loaded, so the list shows no rows.
            return list_stations.size();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {

            TextView tv_station_name;
            ImageView iv_station;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_station = (ImageView) itemView.findViewById(R.id.iv_station);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than bind time, so it follows
                        // the row's current place in the list.
                        Play(getAdapterPosition());
                    }
                });
            }
        }
    }
}
