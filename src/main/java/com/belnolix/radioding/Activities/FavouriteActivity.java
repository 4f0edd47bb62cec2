/*
 * Lists the user's saved favourite stations in a two-column staggered grid and starts playback of
 * a tapped one. onCreate styles the toolbar and status bar, takes the RadiophonyService singleton,
 * sets up the grid and loads favourites from MyPreference, showing a no-favourites label when
 * there are none. Tapping a row copies the station into the shared Constant fields, starts the
 * notification and radio services, initializes RadiophonyService with the station and opens
 * PlayerActivity. While the screen is resumed, a local broadcast receiver can end the whole app
 * once the sleep timer reports it has finished.
 */
package com.belnolix.radioding.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Model.Model_Stations;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends AppCompatActivity {

    /**
     * Public, non-final keys and an action string; the receiver registered in onResume listens on
     * HomeActivity.COPA_MESSAGE, not on this field.
     */
    public static String COPA_MESSAGE = "home";
    public static String POSITION = "position";
    public static String IMAGE_URL = "image_url";
    public static String STREAM_URL = "stream_url";
    public static String RECIEVER_NOTI_PLAYPAUSE = "com.belnolix.noti.playpause";

    RadiophonyService service;

    Toolbar toolbar;

    RecyclerView recyclerView;
    TextView tv_nofav;
    List<Model_Stations> list_stations;
    StationsListAdapter adapter;

    /**
     * Receiver instance, created afresh on every onResume; the previous one is unregistered first.
     */
    SleeperTimeBroadcast mSTimeBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        // Clears the shared first-launch flag, as EqualizerActivity also does.
        Constant.isFirst = false;
        init();
        SetService();
        RegisterReciever();
        SetupToolBar();
        SetupRecyclerView();
        SetAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSTimeBroadcast != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Registration happens only when the stored count equals 1; for any other value no
        // receiver is registered, and each resume replaces the previous instance.
        if (MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(HomeActivity.COPA_MESSAGE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    public void RegisterReciever() {

    }

    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tv_nofav = (TextView) findViewById(R.id.tv_nofav);
        // Starts empty; SetAdapter replaces it with the stored favourites.
        list_stations = new ArrayList<Model_Stations>();
    }

    public void SetupRecyclerView() {
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    public void SetService() {
        service = RadiophonyService.getInstance();
    }

    public void SetupToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Favourites");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public void SetAdapter() {
        // A null result and an empty list are handled alike: both only reveal tv_nofav and leave
        // the grid without an adapter.
        list_stations = MyPreference.getInstance(this).getFavorites(this);
        if (list_stations == null) {
            tv_nofav.setVisibility(View.VISIBLE);
        } else {

            if (list_stations.isEmpty()) {
                tv_nofav.setVisibility(View.VISIBLE);
            } else {
                // The adapter keeps this same list object, so the adapter's list and list_stations
                // index the same stations.
                adapter = new StationsListAdapter(list_stations);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context con, Intent intent) {
            // When the sleep timer has finished, finishes this activity and those below it with
            // the same affinity, then kills the process and exits; otherwise it only logs.
            if (SleepCounter.timer_finished) {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        String colors[] = new String[]{
                "#74AFAD",
                "#D9853B",
                "#ECECEA",
                "#000000",
                "#E9E581",
                "#A2AB58",
                "#404040",
                "#F2AE72",
                "#8C4646",
                "#D96459",
                "#BFAF80",
                "#59323C",
                "#EEAA7B",
                "#E7DFDD",
                "#6D7993"
        };

        List<Model_Stations> list;

        /**
         * Keeps the caller's list reference rather than a copy.
         */
        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;

        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_row, parent, false); //Inflating the layout
            return new StationViewHolder(v); // Creating the ViewHolder and passing it the view
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            // The name comes from list and the image from list_stations, which are the same object
            // when built by SetAdapter; the image path is appended to Constant.LOCAL_URL and
            // loaded by Picasso into the row.
            holder.tv_station_name.setText(list.get(position).getStation_name());
            Picasso.with(FavouriteActivity.this)
                    .load(Constant.LOCAL_URL + list_stations.get(position).getImage_url())
                    .into(holder.iv_station);
        }

        @Override
        public int getItemCount() {
            return list.size();
        } //returns the number of elements the RecyclerView will display

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }


        public class StationViewHolder extends RecyclerView.ViewHolder {

            TextView tv_station_name;
            ImageView iv_station, iv_play;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_station = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches the holder's current
                        // binding rather than the one it had when created.
                        int position = getAdapterPosition();
                        // Fills the shared Constant fields with the tapped station, including
                        // IS_PLAYING, before either service is started or PlayerActivity opened;
                        // CURRENT_POSITION is the index in this favourites list.
                        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
                        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                        Constant.CURRENT_POSITION = position;
                        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
                        Constant.IS_PLAYING = true;
                        startService(new Intent(FavouriteActivity.this, Notification_Service.class));
                        startService(new Intent(FavouriteActivity.this, RadiophonyService.class));
                        // RadiophonyService is initialized with the station object and the value 1
                        // only after both services have been asked to start.
                        RadiophonyService.initialize(FavouriteActivity.this, list_stations.get(position), 1);
                        Intent intent = new Intent(FavouriteActivity.this, PlayerActivity.class);
                        intent.putExtra("from", "fav");
                        startActivity(intent);
                    }
                });
            }
        }

    }

}
