/*
 * Runs a sleep-timer countdown that starts as soon as it is constructed. On each tick it stores
 * the remaining time as HH:MM:SS in the static timerValue and announces the tick to the sleeper
 * screen by local broadcast. On finish it sets the static flags, sends broadcasts for the sleeper,
 * home and player screens, and clears SleeperActivity.mSleepCounter. Most state lives in static
 * fields, so any two counters share the same flags and text.
 */
package com.belnolix.radioding.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.belnolix.radioding.Activities.HomeActivity;
import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {

    /**
     * Must be set before the first tick because LocalBroadcastManager needs it. If it is null, the
     * call throws, the catch block prints the exception and no broadcast is sent.
     */
    public static Context activity;
    public static String timerValue;
    public static boolean counterIsLaunched = false;
    public static boolean timer_finished = false;
    public boolean timeChanged = false;
    private Intent mSleeperIntent;
    private Intent mHomeIntent;
    private Intent mPlayerIntent;

    public SleepCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.counterIsLaunched = true;
        this.timer_finished = false;
        this.mSleeperIntent = new Intent("sleeper_time_broadcast");
        this.mHomeIntent = new Intent(HomeActivity.COPA_MESSAGE);
        this.mPlayerIntent = new Intent(PlayerActivity.MESSAGE_TIMER);
        start();



    }

    @Override
    public void onFinish() {
        try {

            this.counterIsLaunched = false;
            this.timer_finished = true;


            LocalBroadcastManager.getInstance(activity).sendBroadcast(mSleeperIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(mHomeIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(mPlayerIntent);

            SleeperActivity.mSleepCounter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            if (this.counterIsLaunched) {

              // Example: 5,025,000 ms gives 1 hour, 83 % 60 = 23 minutes and 5025 % 60 = 45
              // seconds, shown as "01:23:45". Hours wrap at 24.
              String hours= Long.toString((millisUntilFinished / (3600000) % 24));
                String minutes=Long.toString((millisUntilFinished / (60000) % 60));
                String seconds=Long.toString((millisUntilFinished / 1000) % 60);
                if( hours.length() == 1)
                {
                    hours = "0" + hours;
                }

                if( minutes.length() == 1 )
                {
                    minutes = "0" + minutes;
                }

                if( seconds.length() == 1 )
                {
                     seconds = "0" + seconds;
                }

                this.timerValue = ( hours + ":" + minutes + ":" +  seconds );

                LocalBroadcastManager.getInstance(activity).sendBroadcast(mSleeperIntent);

                this.counterIsLaunched = true;

                // When timeChanged is set, start() restarts the countdown from the full duration
                // given to the constructor.
                if (this.timeChanged) {


                    this.start();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
