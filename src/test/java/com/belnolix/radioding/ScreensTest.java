/*
 * Covers the secondary screens: favourites, settings and the equalizer, each built after the home
 * screen has started. Favourites are made through the player's star and read back as a grid whose
 * row click starts playback again. Settings keep the push switch through MyPreference and open the
 * sleep timer. The equalizer's private Equalizer is read by reflection, so preset choices and bar
 * drags can be checked against real band levels, and its release when the screen is destroyed can
 * be seen.
 */
package com.belnolix.radioding;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.belnolix.radioding.Activities.EqualizerActivity;
import com.belnolix.radioding.Activities.FavouriteActivity;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SettingsActivity;
import com.belnolix.radioding.Activities.SleeperActivity;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Services.RadiophonyService;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.VerticalSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_station_name)).getText().toString();
    }

    @Test
    public void favouritesShowTheStarredStationsAndPlayThem() throws Exception {
        startHome();
        FavouriteActivity none = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // With no starred stations yet, the empty-favourites message is visible.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_nofav).getVisibility());

        PlayerActivity player = playFromHome(0).get();
        // Stars Ding Jazz, steps forward to Ding Rock and stars it too, giving two favourites in
        // starring order.
        player.findViewById(R.id.iv_fav).performClick();
        player.findViewById(R.id.iv_forward).performClick();
        player.findViewById(R.id.iv_fav).performClick();
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(View.GONE, favourites.findViewById(R.id.tv_nofav).getVisibility());
        RecyclerView grid = favourites.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 2
                && PlayerTest.pixel((ImageView) grid.getChildAt(1).findViewById(R.id.iv_station), 10, 60) == Color.parseColor("#B71C1C"));
        assertEquals("Ding Jazz", name(grid.getChildAt(0)));
        assertEquals("Ding Rock", name(grid.getChildAt(1)));

        shadowOf(app).clearStartedServices();
        // A row click starts Notification_Service and then RadiophonyService, in that order, and
        // the service's playing station is the clicked one.
        grid.getChildAt(1).performClick();
        assertEquals(Notification_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RadiophonyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Ding Rock", RadiophonyService.getInstance().getPlayingRadioStation().getStation_name());
        PlayerActivity opened = startNext(PlayerActivity.class).get();
        // Opened from the grid, the player is marked "fav" and shows the filled star because the
        // station is a favourite.
        assertEquals("fav", opened.getIntent().getStringExtra("from"));
        assertEquals(R.drawable.star_fill, PlayerTest.resource(opened.findViewById(R.id.iv_fav)));
    }

    @Test
    public void settingsKeepThePushSwitchAndOpenTheSleepTimer() throws Exception {
        startHome();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = settings.findViewById(R.id.switch_push);
        assertTrue(push.isChecked());
        push.performClick();
        // The switch starts checked; a click turns it off and stores 0 as the MyPreference count,
        // which a newly built screen reads back as unchecked.
        assertEquals(0, MyPreference.getInstance(app).getCount());
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.switch_push)).isChecked());

        assertEquals(R.drawable.setting_background, shadowOf(reopened.findViewById(R.id.parentLayout).getBackground()).getCreatedFromResId());
        // The default skin gives the settings layout the setting_background drawable and the
        // container a fixed colour.
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) reopened.findViewById(R.id.container).getBackground()).getColor());
        reopened.findViewById(R.id.tv_sleep_timer).performClick();
        assertEquals(SleeperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalizerBarsFollowPresetsAndSetBandLevels() throws Exception {
        startHome();
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity screen = controller.get();
        // mEqualizer is private, so reflection fetches the instance the screen drives.
        Equalizer equalizer = ReflectionHelpers.getField(screen, "mEqualizer");
        int[] labels = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
        int[] bars = {R.id.bar_1, R.id.bar_2, R.id.bar_3, R.id.bar_4, R.id.bar_5};
        String[] hertz = {"60", "230", "910", "3600", "14000"};
        for (int band = 0; band < 5; band++) {
            assertEquals(hertz[band], ((TextView) screen.findViewById(labels[band])).getText().toString());
        }

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        // The spinner's selection is delivered through the main looper, so it is idled before the
        // bars are read.
        shadowOf(getMainLooper()).idle();
        int[] rock = {500, 300, -100, 300, 1200};
        for (int band = 0; band < 5; band++) {
            // Bar progress is the band level in millibels shifted by 1500: level 500 shows as
            // 2000, and -100 shows as 1400.
            assertEquals(rock[band] + 1500, ((VerticalSeekBar) screen.findViewById(bars[band])).getProgress());
            assertEquals(rock[band], equalizer.getBandLevel((short) band));
        }
        // A full bar's thumb lies along the bar's height, past its width.
        VerticalSeekBar full = screen.findViewById(R.id.bar_1);
        assertTrue(full.getThumb().getBounds().right > full.getWidth());

        VerticalSeekBar bar = screen.findViewById(R.id.bar_3);
        long t = SystemClock.uptimeMillis();
        float nearTop = bar.getHeight() * 0.05f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, nearTop, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, nearTop, 0));
        // A touch 5% of the height below the top of bar 3 sets progress 2850, which maps to band
        // level 2850 - 1500 = 1350.
        assertEquals(2850, bar.getProgress());
        assertEquals(1350, equalizer.getBandLevel((short) 2));

        // Leaving the screen releases the effect, which then answers nothing.
        assertTrue(equalizer.getEnabled());
        controller.pause().stop().destroy();
        try {
            // An IllegalStateException is the expected outcome; a normal return reaches fail.
            equalizer.getEnabled();
            fail("effect kept after the screen closed");
        } catch (IllegalStateException expected) {
        }
    }
}
