/*
 * Exercises PlayerActivity against the test server: stepping through the four-station list with
 * wraparound, play and pause, favourites, sharing, the sleep-timer button, stream-title metadata,
 * album art and the ad banner. Helpers read back what the screen shows, either the resource id
 * behind an image or one pixel of a loaded bitmap. Notification_Service starts are counted by
 * draining Robolectric's started-service queue. Because that queue is drained, calling
 * notificationStarts also resets the count, and the tests do this just before the action they
 * measure.
 */
package com.belnolix.radioding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.appsgeyser.sdk.ads.AdView;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SleeperActivity;
import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.Services.Notification_Service;
import com.belnolix.radioding.Utility.MyPreference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    static int resource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int pixel(ImageView view, int x, int y) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            // Returns 0 while the view still holds a resource drawable rather than a loaded
            // bitmap, so pixel comparisons inside waitFor conditions stay false until loading
            // ends.
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(x, y);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int notificationStarts() {
        int starts = 0;
        // Each getNextStartedService call removes one intent, so the loop ends with the queue
        // empty and counts only Notification_Service starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            starts += intent.getComponent().getClassName().equals(Notification_Service.class.getName()) ? 1 : 0;
        }
        return starts;
    }

    /** Builds the options menu as the host does and picks Share. */
    private static void share(PlayerActivity player) {
        // A PopupMenu with no anchor supplies an empty Menu for onCreateOptionsMenu to fill, so
        // Share can be picked without a real toolbar.
        Menu menu = new PopupMenu(player, null).getMenu();
        player.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.action_share, 0);
    }

    @Test
    public void controlsPlayStepFavouriteShareTimerAndBack() throws Exception {
        // Index 3 is Ding Ambient, the last station, so forward wraps to index 0 and backward
        // wraps back to 3.
        PlayerActivity player = playFromHome(3).get();
        share(player);
        // Before the stream title arrives there is nothing to share, and the player only shows
        // this toast.
        assertEquals("Please wait while station is fetching.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.iv_forward).performClick();
        assertEquals("Ding Jazz", text(player, R.id.tv_station_name));
        assertEquals(server.url("/stream/0"), Constant.STREAMING_URL);
        waitFor(() -> text(player, R.id.tv_album).equals(" Night Tram"));
        share(player);
        // Share starts a chooser whose EXTRA_INTENT carries the text: artist "Ada Vale " plus " -
        // " plus album " Night Tram" gives "Ada Vale  -  Night Tram", with the double spaces kept.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" Check out this Ada Vale  -  Night Tram station on RadioDing: http://app.appsgeyser.com/radioding/RadioDing",
                share.getStringExtra(Intent.EXTRA_TEXT));
        player.findViewById(R.id.iv_backward).performClick();
        assertEquals("Ding Ambient", text(player, R.id.tv_station_name));
        assertEquals(3, Constant.CURRENT_POSITION);

        ImageView play = player.findViewById(R.id.iv_playupause);
        assertEquals(R.drawable.alarm, resource(player.findViewById(R.id.iv_alarm)));
        assertEquals(R.drawable.triangle, resource(player.findViewById(R.id.trangle)));
        assertEquals(R.drawable.pause_btn, resource(play));
        // Drains the starts left over from opening the player, so the count below covers the pause
        // click only.
        notificationStarts();
        play.performClick();
        assertFalse(Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, resource(play));
        // Pausing starts Notification_Service exactly once, while resuming is checked only by
        // state and icon.
        assertEquals(1, notificationStarts());
        play.performClick();
        assertTrue(Constant.IS_PLAYING);
        assertEquals(R.drawable.pause_btn, resource(play));

        ImageView star = player.findViewById(R.id.iv_fav);
        star.performClick();
        assertEquals(R.drawable.star_fill, resource(star));
        // Starring stores the current station in MyPreference favourites; the second click removes
        // it and leaves the list empty.
        assertEquals("Ding Ambient", MyPreference.getInstance(app).getFavorites(app).get(0).getStation_name());
        star.performClick();
        assertEquals(R.drawable.star, resource(star));
        assertTrue(MyPreference.getInstance(app).getFavorites(app).isEmpty());

        player.findViewById(R.id.iv_alarm).performClick();
        assertEquals(SleeperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Reset before leaving, so the single start below belongs to closing the player, which
        // also sets Constant.is_destroy.
        notificationStarts();
        player.onBackPressed();
        assertTrue(Constant.is_destroy);
        assertEquals(1, notificationStarts());
    }

    @Test
    public void streamTitleSplitsIntoArtistAndAlbum() throws Exception {
        PlayerActivity player = playFromHome(0).get();
        waitFor(() -> text(player, R.id.tv_artist).equals("Ada Vale "));
        // The split at the dash keeps the spaces around it, so artist and album hold a trailing
        // and a leading space.
        assertEquals(" Night Tram", text(player, R.id.tv_album));
        assertEquals("Ding Jazz", text(player, R.id.tv_station_name));
        assertEquals("Ada Vale ", Constant.ARTIST_NAME);
        assertEquals(" Night Tram", Constant.ALBUM_NAME);
        // Talk's title holds a link with a dash, which is stripped before the split.
        player.findViewById(R.id.iv_forward).performClick();
        // Two forwards from Jazz at index 0 reach index 2, Ding Talk.
        player.findViewById(R.id.iv_forward).performClick();
        waitFor(() -> text(player, R.id.tv_artist).isEmpty() && text(player, R.id.tv_album).isEmpty());
    }

    @Test
    public void albumArtReplacesTheArtworkOnlyWhenLastFmHasIt() throws Exception {
        PlayerActivity player = playFromHome(0).get();
        ImageView art = player.findViewById(R.id.iv_station);
        ImageView background = player.findViewById(R.id.iv_background);
        // The background is the art blurred: blue over the station's green, and soft at the corner.
        waitFor(() -> pixel(art, 10, 60) == Color.parseColor("#0D47A1") && Color.alpha(pixel(background, 1, 1)) > 0
                && Color.blue(pixel(background, 60, 60)) > Color.green(pixel(background, 60, 60)));
        // Once art is found, IMAGE_URL points at the server's art path instead of the station
        // asset.
        assertEquals(server.url("/art/night_tram.png"), Constant.IMAGE_URL);
        // The home row, the title and the art each start the notification.
        assertEquals(3, notificationStarts());

        player.findViewById(R.id.iv_forward).performClick();
        // The second request to /2.0/ is the lookup for the stepped-to station, and waiting until
        // it is closed means its answer has been handled.
        waitFor(() -> server.requests("/2.0/").size() == 2 && server.requests("/2.0/").get(1).closed);
        waitFor(() -> pixel(art, 10, 60) == Color.parseColor("#B71C1C"));
        // The pause and looper idle let any late image load land; the assertions then show the
        // station image stayed and IMAGE_URL kept its asset path.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#B71C1C"), pixel(art, 10, 60));
        assertEquals("stations/rock.png", Constant.IMAGE_URL);
        // Without found art, the step causes one Notification_Service start, against three when
        // art arrives.
        assertEquals(1, notificationStarts());
    }

    @Test
    public void adBannerFollowsTheScreen() throws Exception {
        ActivityController<PlayerActivity> player = playFromHome(0);
        AdView ad = player.get().findViewById(R.id.adView);
        // The banner is enabled while the player is resumed and disabled while paused, as
        // isEnabled reports through the lifecycle.
        assertTrue(ad.isEnabled());
        player.pause();
        assertFalse(ad.isEnabled());
        player.resume();
        assertTrue(ad.isEnabled());
    }
}
