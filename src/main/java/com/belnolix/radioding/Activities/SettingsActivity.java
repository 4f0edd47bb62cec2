/*
 * Shows the settings screen: it colours the status bar, header and icon backgrounds from the
 * colours stored in MyPreference, picks a background image named in a bundled JSON asset, and
 * binds a switch and a sleep-timer link. onCreate runs init before SetListners, because the
 * listeners attach to views that init looks up. The push switch mirrors a stored count, where 1
 * means on and 0 means off, and each toggle writes that count back. Tapping the sleep timer text
 * opens SleeperActivity.
 */
package com.belnolix.radioding.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Utility.ImageReader;
import com.belnolix.radioding.Utility.MyPreference;

import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which is registered only on the sleep-timer text; the
 * back arrow has a separate listener.
 */
public class SettingsActivity extends AppCompatActivity implements OnClickListener {
    ImageView iv_back;
    FragmentActivity mactivity;
    Switch switch_push;
    TextView tv_sleep_timer;
    RelativeLayout container;
    ImageView imageNotification,imageSleep;
    LinearLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        Constant.isFirst = false;
        init();
        SetListners();
    }

    public void init() {
        // Status bar colouring needs API 21 and the system-bar drawing flag, so older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        switch_push = (Switch) findViewById(R.id.switch_push);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        // The JSON asset names the background image. An empty name, or any failure while reading
        // or parsing the asset or loading the image, falls back to the bundled setting_background
        // drawable.
        try {
            JSONObject jsonObject = new JSONObject(ImageReader.loadJSONFromAsset(SettingsActivity.this));
            String url = Constant.LOCAL_URL +jsonObject.getString("settingsBackground");
            if(jsonObject.getString("settingsBackground").isEmpty()){
                parentLayout.setBackgroundResource(R.drawable.setting_background);
            }else {
                // The image key is the prefixed URL with its first 22 and last 4 characters
                // removed.
                parentLayout.setBackground(ImageReader.getImage(SettingsActivity.this,url.substring(22,url.length()-4)));
            }
        }catch (Exception e){
            parentLayout.setBackgroundResource(R.drawable.setting_background);
        }

        // Only a stored count of exactly 1 checks the switch. The state is set here, before
        // SetListners attaches the change listener, so this initial setChecked does not write back
        // to preferences.
        if (MyPreference.getInstance(mactivity).getCount() == 1) {
            switch_push.setChecked(true);
        } else {
            switch_push.setChecked(false);
        }
        tv_sleep_timer = (TextView)findViewById(R.id.tv_sleep_timer);
        container = (RelativeLayout) findViewById(R.id.container);
        imageNotification = (ImageView) findViewById(R.id.imageNotification);
        imageSleep = (ImageView) findViewById(R.id.imageSleep);

        // All three views share the primary colour, while the status bar uses the dark variant.
        container.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimary()));
        imageNotification.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimary()));
        imageSleep.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimary()));
    }

    /**
     * Only clears Constant.isFirst, and only when an active network is connected or connecting;
     * with no active network it does nothing.
     */
    public void LoadAd() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            Constant.isFirst = false;
        }
    }

    public void SetListners() {
        switch_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 1 or 0 so that init can restore the switch state the next time this
                // screen opens.
                if (isChecked) {
                    MyPreference.getInstance(mactivity).setCount(1);
                } else {
                    MyPreference.getInstance(mactivity).setCount(0);
                }
            }
        });
        tv_sleep_timer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares by reference, because this listener is registered only on tv_sleep_timer.
        if (view == tv_sleep_timer){
            Intent sleepIntent = new Intent(this,SleeperActivity.class);
            startActivity(sleepIntent);
        }
    }
}
