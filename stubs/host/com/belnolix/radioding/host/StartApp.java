/*
 * The host's part of a start, under Robolectric (the app's host here): it starts the stand-in
 * server, points the app's server settings at it, starts the activity that the manifest names
 * MAIN/LAUNCHER, as Android would, and prints the station names that the home screen shows. The
 * README's start command runs it; the test run does not.
 */
package com.belnolix.radioding.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StationServer server = new StationServer();
        Constant.API_URL = server.url("/english.xml");
        Constant.LAST_FM_URL = server.url("/2.0/");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(start, launch).setup().get();
        RecyclerView stations = home.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && stations.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println(home.getTitle() + " (" + start.getSimpleName() + ") lists:");
        for (int i = 0; i < stations.getChildCount(); i++) {
            System.out.println("  " + ((TextView) stations.getChildAt(i).findViewById(R.id.tv_station_name)).getText());
        }
        server.stop();
    }
}
