/*
 * Lets the user pick a sleep duration on three wheels for hours, minutes and seconds, then starts
 * or cancels a SleepCounter with it. Scroll-finish events copy the wheel positions into
 * mSelectedHours, mSelectedMins and mSelectedSecs, which the set/cancel button reads. The running
 * counter lives in the static mSleepCounter and its state in SleepCounter's static fields, so a
 * later visit to this screen sees a launched timer and offers Cancel. A local broadcast receiver,
 * live from onCreate to onDestroy, shows the remaining time or ends the process once the timer has
 * finished.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.SleepCounter;
import com.belnolix.radioding.Wheel.ArrayWheelAdapter;
import com.belnolix.radioding.Wheel.OnWheelScrollListener;
import com.belnolix.radioding.Wheel.WheelView;

public class SleeperActivity extends AppCompatActivity implements OnClickListener{

    /**
     * Static so the counter outlives this activity, which closes right after setting it; a later
     * instance can still cancel it.
     */
    public static SleepCounter mSleepCounter;
    private Button btnStartStop;

    /**
     * Parts of the chosen duration; they start at 0 and change only when a wheel stops scrolling.
     */
    private int mSelectedSecs;
    private int mSelectedMins;
    private int mSelectedHours;
    private TextView tvTimerValue;
    private SleeperTimeBroadcast mSTimeBroadcast;
    boolean isInternetPresent;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private TextView tv_timer_top;
    /**
     * Wheel labels: index i holds the text of i, so hours run from 0 to 23 and minutes and seconds
     * from 0 to 59.
     */
    private final String minutesarr[] = new String[60];
    private final String secsarr[] = new String[60];
    private String hoursarr[] = new String[24];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sleep Timer");

        toolbar.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        }
        Constant.isFirst = false;

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_timer_top = (TextView) findViewById(R.id.txt_timer_top);
        // The top label alternates between fading in and fading out over one second each; five
        // repeats give six runs in all.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setStartOffset(5);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        tv_timer_top.startAnimation(animation);
        btnStartStop = (Button)findViewById(R.id.btnSetCancel);
        btnStartStop.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimary()));
        tvTimerValue = (TextView)findViewById(R.id.tvSleeperTime);
        for(int i=0;i<=23;i++)
        {
            hoursarr[i]=""+i;
        }
        for (int i=0;i<60;i++)
        {
            minutesarr[i]=""+i;
        }
        for (int i=0;i<60;i++)
        {
            secsarr[i]=""+i;
        }

        initWheel1_hours(R.id.p1);
        initWheel2_minutes(R.id.p2);
        initWheel3_sec(R.id.p3);

        getWheel(R.id.p1).setCurrentItem(0);
        getWheel(R.id.p2).setCurrentItem(0);
        getWheel(R.id.p3).setCurrentItem(0);
        btnStartStop.setOnClickListener(this);
        // When a counter is already running from an earlier visit, the button starts as Cancel, so
        // a click cancels that counter instead of setting a new one.
        if (SleepCounter.counterIsLaunched)
        {
            btnStartStop.setText("Cancel");
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Receives the counter's updates under the action sleeper_time_broadcast; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(
                "sleeper_time_broadcast"));
    }

    /**
     * Only onScrollingFinished reacts, so the selection is read once a wheel comes to rest and not
     * at every step.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollStarts(WheelView wheel) {

        }

        public void onScrollEnds(WheelView wheel) {

        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            updateStatus();
        }
    };



    private void initWheel1_hours(int id) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter(this, hoursarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initWheel2_minutes(int id) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter(this, minutesarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initWheel3_sec(int id) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter(this, secsarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void updateStatus() {
        // Labels equal their indices, so parsing gives the wheel position itself; for example,
        // item 5 on the minutes wheel yields 5.
        mSelectedHours = Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]);
        mSelectedMins = Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]);
        mSelectedSecs = Integer.parseInt(secsarr[getWheel(R.id.p3).getCurrentItem()]);


    }


    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(btnStartStop)){
            // The button label decides the mode: "set" in any letter case starts a timer, and any
            // other label cancels the running one.
            if(btnStartStop.getText().toString().equalsIgnoreCase("set")){
                // A zero duration is refused with a toast, and the label stays unchanged.
                if(mSelectedHours == 0 && mSelectedMins == 0 && mSelectedSecs == 0){
                    Toast.makeText(getApplicationContext(), "Please select duration", Toast.LENGTH_SHORT).show();
                }else{
                    btnStartStop.setText("Cancel");
                    // The counter's static context is filled in before the counter is built.
                    SleepCounter.activity = getApplicationContext();
                    // Duration in milliseconds with a 500 ms tick. For example, 1 h 2 min 3 s
                    // gives 3,600,000 + 120,000 + 3,000 = 3,723,000. The largest choice, 23:59:59,
                    // gives 86,399,000, well within int range.
                    mSleepCounter = new SleepCounter((mSelectedHours*60*60*1000)+(mSelectedMins*60*1000)+(mSelectedSecs*1000),500);
                    Toast.makeText(getApplicationContext(), "Timer has been Set", Toast.LENGTH_SHORT).show();
                    // Leaves the screen at once, while the counter stays reachable through the
                    // static field.
                    onBackPressed();
                }

            }else{
                // Stops the counter, clears the static launched flag and resets the display and
                // label, so the next click sets a new timer.
                mSleepCounter.cancel();
                SleepCounter.counterIsLaunched = false;
                mSleepCounter = null;
                tvTimerValue.setText("00:00:00");
                btnStartStop.setText("Set");
            }
        }
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the counter reports it has finished, the receiver ends the whole process.
            // Otherwise it copies the counter's formatted remaining time into the display.
            if(SleepCounter.timer_finished){
                Log.d("finish","finish");
                btnStartStop.setText("Set");
                mSleepCounter = null;
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }else{
                tvTimerValue.setText(SleepCounter.timerValue);
                Log.d("finish!","finish!");
            }
        }
    }
}
