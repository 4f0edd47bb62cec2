/*
 * Drives the media notification from a played station through its buttons. Notification_Service is
 * started by hand and notification 2 is inflated into real views, so its texts and button images
 * can be read and clicked. Each click goes through the app's receivers and changes
 * Constant.IS_PLAYING, swaps the play icon, starts the service again or opens PlayerActivity.
 * Constant.ARTIST_NAME and ALBUM_NAME are set before the notification is built, and it shows them
 * as set.
 */
package com.belnolix.radioding;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Services.Notification_Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    /** Has the host run Notification_Service and returns notification 2 as the status bar shows it. */
    private View notification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means the wait below can only end on a notification posted by this
        // start, not one left from an earlier step.
        manager.cancelAll();
        Robolectric.buildService(Notification_Service.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).getNotification(2) != null);
        Notification shown = shadowOf(manager).getNotification(2);
        // contentView is a RemoteViews; applying it against a FrameLayout parent gives a view tree
        // the test can read and click like any layout.
        return shown.contentView.apply(app, new FrameLayout(app));
    }

    private static int imageOf(View view, int id) {
        // Returns the resource id that the ImageView's drawable was created from, as Robolectric's
        // shadow records it.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationShowsThePlayingStationAndItsButtonsControlPlayback() throws Exception {
        ActivityController<PlayerActivity> controller = playFromHome(0);
        PlayerActivity player = controller.get();
        Constant.ARTIST_NAME = "Ada Vale ";
        Constant.ALBUM_NAME = " Night Tram";
        View view = notification();
        assertEquals("Ding Jazz", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        // The artist name appears in the view with the tv_radiostationname id, trailing space kept
        // as set above.
        assertEquals("Ada Vale ", ((TextView) view.findViewById(R.id.tv_radiostationname)).getText().toString());
        assertEquals(R.drawable.pause_btn, imageOf(view, R.id.iv_playpause));

        // With the player open, its own receiver pauses, and the home screen's does not undo it.
        view.findViewById(R.id.iv_playpause).performClick();
        waitFor(() -> !Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, imageOf(player.getWindow().getDecorView(), R.id.iv_playupause));
        player.onBackPressed();
        // With the player fully torn down, the notification is rendered again and now shows
        // play_btn for the paused state.
        controller.pause().stop().destroy();
        view = notification();
        assertEquals(R.drawable.play_btn, imageOf(view, R.id.iv_playpause));
        // Clears the started-service queue so the assertion below sees only the start caused by
        // this click.
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.iv_playpause).performClick();
        waitFor(() -> Constant.IS_PLAYING);
        assertEquals(Notification_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        view.findViewById(R.id.iv_station_img).performClick();
        PlayerActivity opened = startNext(PlayerActivity.class).get();
        // Tapping the artwork opens PlayerActivity marked as opened from playback, and its texts
        // show the constants set above unchanged, spaces included.
        assertEquals("play", opened.getIntent().getStringExtra("from"));
        assertEquals("Ding Jazz", ((TextView) opened.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("Ada Vale ", ((TextView) opened.findViewById(R.id.tv_artist)).getText().toString());
        assertEquals(" Night Tram", ((TextView) opened.findViewById(R.id.tv_album)).getText().toString());

        // getInstance hands out the service that the host created.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // The instance is called directly rather than through a service start, so notification 2
        // reappearing after cancelAll shows this call posts it by itself.
        Notification_Service.getInstance().CustomNotification();
        assertNotNull(shadowOf(manager).getNotification(2));
    }
}
