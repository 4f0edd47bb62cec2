/*
 * Starts the app the way the launcher would, then checks that the home list fills with the
 * stations the test server serves, in the order they are served.
 */
package com.belnolix.radioding;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherActivityListsTheServedStations() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the package's launch intent, so the test follows
        // whichever activity the manifest names as launcher.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        final RecyclerView list = home.findViewById(R.id.recyclerview);
        // Four rows are awaited because the list fills after launch rather than during setup; rows
        // 0 and 2 are then checked by name.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Ding Jazz", ((TextView) list.getChildAt(0).findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("Ding Talk", ((TextView) list.getChildAt(2).findViewById(R.id.tv_station_name)).getText().toString());
    }
}
