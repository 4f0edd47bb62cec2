/*
 * Tests the sleep timer. Its wheels are dragged with synthetic touches to choose a duration, Set
 * creates the static SleeperActivity.mSleepCounter, and the countdown text follows the main
 * looper's clock until Cancel clears it. When the countdown ends, the timer's receivers call
 * System.exit and kill the process. NO_EXIT turns that exit into a SecurityException, so the test
 * survives and can check which screen answered. LocalBroadcastManager's singleton is reset so each
 * round hears only the screen under test, and destroyed screens must not answer a later broadcast.
 */
package com.belnolix.radioding;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnolix.radioding.Activities.FavouriteActivity;
import com.belnolix.radioding.Activities.HomeActivity;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SleeperActivity;
import com.belnolix.radioding.Utility.SleepCounter;
import com.belnolix.radioding.Wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

public class SleeperTest extends AppTestBase {

    /** Drags a wheel by the given number of items, upwards for later ones, and lets go. */
    private static void drag(SleeperActivity sleeper, int wheel, int items) {
        View view = sleeper.findViewById(wheel);
        // Each item is dragged as 40 dp, negated so positive counts move upward: at density 1, two
        // items give dy = -80.
        float dy = -items * 40 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 75, 0));
        // The move is split into two steps, through the midpoint and then the end point, before
        // release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 75 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 75 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 75 + dy, 0));
    }

    /** Turns System.exit, which the timer's receivers call, into a SecurityException. */
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    };

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void draggedWheelPicksTheDurationThatSetStarts() throws Exception {
        startHome();
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        // Dragging p2 up two items selects item 2; dragging p1 down three items from item 0 leaves
        // it at 0.
        drag(sleeper, R.id.p2, 2);
        drag(sleeper, R.id.p1, -3);
        assertEquals(2, ((WheelView) sleeper.findViewById(R.id.p2)).getCurrentItem());
        assertEquals(0, ((WheelView) sleeper.findViewById(R.id.p1)).getCurrentItem());
        sleeper.findViewById(R.id.btnSetCancel).performClick();
        assertEquals("Timer has been Set", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // Item 2 on p2 reads as two minutes in the countdown text.
        assertEquals("00:02:00", text(sleeper, R.id.tvSleeperTime));
    }

    @Test
    public void setShowsTheCountdownAndCancelStopsIt() throws Exception {
        startHome();
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        Button button = sleeper.findViewById(R.id.btnSetCancel);
        button.performClick();
        // With every wheel at 0, Set only shows a toast and creates no counter.
        assertEquals("Please select duration", ShadowToast.getTextOfLatestToast());
        assertNull(SleeperActivity.mSleepCounter);

        drag(sleeper, R.id.p2, 1);
        button.performClick();
        assertEquals("Cancel", button.getText().toString());
        assertNotNull(SleeperActivity.mSleepCounter);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One item on p2 is a minute, so two seconds of looper time leave 00:00:58.
        assertEquals("00:00:58", text(sleeper, R.id.tvSleeperTime));

        SleeperActivity reopened = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        Button cancel = reopened.findViewById(R.id.btnSetCancel);
        // A new SleeperActivity finds the running counter through the static field and offers
        // Cancel.
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertEquals("Set", cancel.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After cancelling, the display reads 00:00:00 and the static counter is cleared.
        assertEquals("00:00:00", text(reopened, R.id.tvSleeperTime));
        assertNull(SleeperActivity.mSleepCounter);
    }

    @Test
    public void finishedTimerClosesEachOpenScreen() throws Exception {
        startHome();
        Class<?>[] screens = {SleeperActivity.class, HomeActivity.class, FavouriteActivity.class, PlayerActivity.class};
        for (Class<?> screen : screens) {
            // PlayerActivity comes from playFromHome; for SleeperActivity no other screen is
            // built, because the timer's own screen is the one tested.
            ActivityController<? extends Activity> screenController = screen == PlayerActivity.class ? playFromHome(0)
                    : screen == SleeperActivity.class ? null : Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            // Only this screen's receiver, registered again as it resumes.
            setStaticField(LocalBroadcastManager.class, "mInstance", null);
            // Pausing and resuming registers the screen's receiver again with the new
            // LocalBroadcastManager.
            Activity open = screenController == null ? null : screenController.pause().resume().get();
            ShadowProcess.clearKilledProcesses();
            ActivityController<SleeperActivity> timer = Robolectric.buildActivity(SleeperActivity.class).setup();
            drag(timer.get(), R.id.p3, 1);
            timer.get().findViewById(R.id.btnSetCancel).performClick();
            if (open != null) {
                // When another screen is tested, the timer's screen is destroyed first, so only
                // that screen's receiver remains to answer.
                timer.pause().stop().destroy();
            }
            System.setSecurityManager(NO_EXIT);
            try {
                // One p3 item expires within the two seconds; the exit call surfaces as
                // SecurityException, and reaching fail means no receiver called exit.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
                fail(screen.getSimpleName() + " stayed open");
            } catch (SecurityException expected) {
            } finally {
                System.setSecurityManager(null);
            }
            // Besides exiting, the answering receiver kills the process, and then the tested
            // screen is finishing or, for the timer screen, its button is back on Set.
            assertTrue(screen.getSimpleName(), ShadowProcess.wasKilled(android.os.Process.myPid()));
            assertTrue(screen.getSimpleName(), open == null ? text(timer.get(), R.id.btnSetCancel).equals("Set") : open.isFinishing());
            assertTrue(SleepCounter.timer_finished);
        }
    }

    @Test
    public void closedScreensNoLongerAnswerTheTimer() throws Exception {
        // timer_finished is raised as if a timer had ended, before the screens are built, resumed
        // and destroyed.
        SleepCounter.timer_finished = true;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(FavouriteActivity.class).setup().pause().resume().pause().stop().destroy();
        home.pause().resume().pause().stop().destroy();
        // Each broadcast goes out after the matching screens are destroyed; a receiver still
        // registered would exit, and announce lets the SecurityException through to fail the test.
        announce(HomeActivity.COPA_MESSAGE);
        playFromHome(0).pause().resume().pause().stop().destroy();
        announce(PlayerActivity.MESSAGE_TIMER);
    }

    /** Sends the timer's end under the given action; a receiver that answers fails the test. */
    private void announce(String action) {
        System.setSecurityManager(NO_EXIT);
        try {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
            shadowOf(getMainLooper()).idle();
        } finally {
            // The manager is removed even when a receiver throws, so later code runs without it.
            System.setSecurityManager(null);
        }
    }
}
