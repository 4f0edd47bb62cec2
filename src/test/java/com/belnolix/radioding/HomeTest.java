/*
 * Covers the home screen end to end. Tapping row 1 starts the notification service and then the
 * radio service, opens the player marked from home, and leaves four stations in both Constant and
 * ListPreference. With the server stopped, the screen shows the no_stations toast, leaves
 * stationList null, and each menu item still opens its screen.
 */
package com.belnolix.radioding;

import android.widget.TextView;

import com.belnolix.radioding.Activities.EqualizerActivity;
import com.belnolix.radioding.Activities.FavouriteActivity;
import com.belnolix.radioding.Activities.HomeActivity;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SettingsActivity;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void rowTapPlaysTheStationInThePlayer() throws Exception {
        PlayerActivity player = playFromHome(1).get();
        // Services are dequeued in start order, which matches the order that Play starts them in.
        assertEquals(Notification_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RadiophonyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("home", player.getIntent().getStringExtra("from"));
        assertEquals("Ding Rock", RadiophonyService.getInstance().getPlayingRadioStation().getStation_name());
        assertEquals(4, ListPreference.getInstance(app).getList(app).size());
        assertEquals(4, Constant.stationList.size());
        TextView name = player.findViewById(R.id.tv_station_name);
        // Polls instead of reading once, letting the looper run until the player shows the name.
        waitFor(() -> name.getText().toString().equals("Ding Rock"));
    }

    @Test
    public void unreachableServerLeavesAWorkingMenu() throws Exception {
        // Stopped before the screen is built, so the station request fails and the failure path
        // runs.
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.no_stations), ShadowToast.getTextOfLatestToast());
        // Stays null, because the list is assigned only after a successful parse.
        assertNull(Constant.stationList);
        int[] items = {R.id.action_favourites, R.id.action_settings, R.id.action_equalizer};
        Class<?>[] screens = {FavouriteActivity.class, SettingsActivity.class, EqualizerActivity.class};
        for (int i = 0; i < items.length; i++) {
            // True means the screen's handler took the item, which it does for each of the three
            // ids.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
