/*
 * Before each test, releases, cancels or nulls the static state that the app keeps across screens:
 * the player, the sleep timer, the Constant flags and fields, and singletons cleared by
 * reflection. It then starts a new StationServer and points API_URL and LAST_FM_URL at it. The
 * helpers drive the app the way a user and the host would: startHome waits for the list,
 * playFromHome taps a row, and startNext launches whatever was last requested.
 */
package com.belnolix.radioding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.belnolix.radioding.Activities.HomeActivity;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SleeperActivity;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.ListPreference;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.SleepCounter;
import com.belnolix.radioding.host.StationServer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * Runs each test against a fresh stand-in server, with the app's process-wide state as a new
 * process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StationServer server;
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Released before the reference is dropped, so the previous test's player does not keep
        // running.
        if (RadiophonyService.exoPlayer != null) {
            RadiophonyService.exoPlayer.release();
        }
        RadiophonyService.exoPlayer = null;
        if (SleeperActivity.mSleepCounter != null) {
            SleeperActivity.mSleepCounter.cancel();
        }
        SleeperActivity.mSleepCounter = null;
        SleepCounter.counterIsLaunched = false;
        SleepCounter.timer_finished = false;
        Constant.IS_PLAYING = false;
        // As with no player screen open, so HomeActivity.PlayPause acts on broadcasts.
        Constant.is_destroy = true;
        // Lets the next HomeActivity register a fresh PlayPause receiver.
        Constant.playPause = null;
        Constant.stationList = null;
        Constant.CURRENT_POSITION = 0;
        Constant.ARTIST_NAME = Constant.ALBUM_NAME = Constant.RADIO_STATION_NAME = "";
        for (Class<?> holder : new Class<?>[]{MyPreference.class, ListPreference.class}) {
            // Clears the cached singletons so none carries over the previous test's context or
            // data.
            setStaticField(holder, "instance", null);
        }
        setStaticField(RadiophonyService.class, "service", null);
        setStaticField(RadiophonyService.class, "station", null);
        setStaticField(Notification_Service.class, "service", null);
        // Dropping the instance also drops every local receiver registered in earlier tests.
        setStaticField(LocalBroadcastManager.class, "mInstance", null);
        setStaticField(Picasso.class, "singleton", null);
        server = new StationServer();
        Constant.API_URL = server.url("/english.xml");
        Constant.LAST_FM_URL = server.url("/2.0/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, giving the app's threads real time, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each sleeping 25 ms of real time for the app's threads and advancing
        // the looper by 100 ms; the final assert checks the condition once more.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.call());
    }

    /** Starts the home screen and waits for its station list. */
    protected HomeActivity startHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // The home list is expected to show four rows once the server's feed has loaded.
        waitFor(() -> list.getChildCount() == 4);
        return home;
    }

    /** Taps a home row and opens the player that it asks for. */
    protected ActivityController<PlayerActivity> playFromHome(int row) throws Exception {
        RecyclerView list = startHome().findViewById(R.id.recyclerview);
        // getChildAt indexes laid-out children, so the row must be on screen.
        list.getChildAt(row).performClick();
        return startNext(PlayerActivity.class);
    }

    /** Starts the activity that the app last asked for, as the host would. */
    protected <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // Takes the request from the queue, so each started activity is seen once; the assert
        // message is the class that was actually started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
