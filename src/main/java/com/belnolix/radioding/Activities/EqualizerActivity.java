/*
 * Shows a five-band equalizer screen with a preset picker, driving an
 * android.media.audiofx.Equalizer attached to audio session 0. onCreate builds the effect through
 * SetUpEqualizer, which enables it and then calls SetUpEqualizerandUI. That method styles the
 * toolbar, reads the band count and level range, and binds five text labels and five vertical
 * bars. SetSeekBarss then labels each bar with its band's centre frequency and wires it to write
 * levels back to the effect. SetSpinner lists the effect's presets and repositions the bars when
 * one is picked. Bar progress and band level differ by an offset equal to the range's lower bound,
 * kept in lower_frequency_band_level.
 */
package com.belnolix.radioding.Activities;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnolix.radioding.Constants.Constant;
import com.belnolix.radioding.R;
import com.belnolix.radioding.Utility.MyPreference;
import com.belnolix.radioding.Utility.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends AppCompatActivity {

    /**
     * Bottom and top of the effect's band level range in millibels, filled by SetUpEqualizerandUI;
     * every bar listener adds lower_frequency_band_level to the progress to get the level it sets.
     */
    short lower_frequency_band_level = 0;
    short higher_frequency_band_level = 0;
    /**
     * Band count reported by the effect; SetSeekBars loops over it, while the five fixed bars
     * address bands 0 to 4 directly.
     */
    short number_frequency_bands = 0;
    String[] preset_array = {"Normal", "Classical", "Dance", "Flat", "Heavy Metal", "Hip Hop", "Jazz", "Pop"};

    RelativeLayout mLinearLayout;
    Spinner spinner;

    /**
     * The single effect instance that every listener reads from and writes to; created once in
     * SetUpEqualizer and released in onDestroy.
     */
    Equalizer mEqualizer;

    VerticalSeekBar bar_1;
    VerticalSeekBar bar_2;
    VerticalSeekBar bar_3;
    VerticalSeekBar bar_4;
    VerticalSeekBar bar_5;

    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;
    TextView tv_5;

    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup);

        Constant.isFirst = false;
        SetUpEqualizer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEqualizer.release();
    }

    public void SetUpEqualizer() {
        // Session 0 at priority 0; the effect must exist before SetUpEqualizerandUI, which reads
        // bands, ranges and presets from it.
        mEqualizer = new Equalizer(0, 0);
        mEqualizer.setEnabled(true);
        SetUpEqualizerandUI();
    }

    public void SetUpEqualizerandUI() {
        mLinearLayout = (RelativeLayout) findViewById(R.id.LinearLayoutEqual);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Toolbar and status bar take the colour string stored in MyPreference; Color.parseColor
        // throws on a string it cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(MyPreference.getInstance(this).getColorPrimaryDark()));
        }


        spinner = (Spinner) findViewById(R.id.spinner);

        number_frequency_bands = mEqualizer.getNumberOfBands();

        // The range call returns a two-element array, lower then upper; both fields must be set
        // before SetSeekBarss installs listeners that add the lower bound, or they would add the
        // initial 0.
        lower_frequency_band_level = mEqualizer.getBandLevelRange()[0];
        higher_frequency_band_level = mEqualizer.getBandLevelRange()[1];

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        bar_1 = (VerticalSeekBar) findViewById(R.id.bar_1);
        bar_2 = (VerticalSeekBar) findViewById(R.id.bar_2);
        bar_3 = (VerticalSeekBar) findViewById(R.id.bar_3);
        bar_4 = (VerticalSeekBar) findViewById(R.id.bar_4);
        bar_5 = (VerticalSeekBar) findViewById(R.id.bar_5);

        // Order matters: the bars get their listeners first, and SetSpinner's selection handler
        // then moves bars that already write through to the effect.
        SetSeekBarss();
        SetSpinner();

    }

    /**
     * Builds the list from the effect's own presets in index order, so a spinner position equals
     * the preset number passed to usePreset; position 2 selects preset 2.
     */
    public void SetSpinner() {
        List<String> preset_list = new ArrayList<String>();

        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            preset_list.add(mEqualizer.getPresetName(i));
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, R.layout.spinner_item, preset_list);

        adapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Applies the preset, then moves each bar to the preset's band level minus the
                // lower bound; with a lower bound of -1500 and a band level of 300, progress
                // becomes 1800.
                mEqualizer.usePreset((short) position);
                short lower_band_level = mEqualizer.getBandLevelRange()[0];
                // Max spans the range, so progress 0 to max maps back to levels from lower to
                // upper, e.g. -1500 to 1500 for a -1500 to 1500 range.
                bar_1.setMax(higher_frequency_band_level - lower_band_level);
                // Any listener call triggered by this setProgress writes lower plus progress back
                // to the band, which is the same level the preset just set.
                bar_1.setProgress(mEqualizer.getBandLevel((short) 0) - (lower_band_level));
                bar_1.updateThumb();
                bar_2.setMax(higher_frequency_band_level - lower_band_level);
                bar_2.setProgress(mEqualizer.getBandLevel((short) 1) - (lower_band_level));
                bar_2.updateThumb();
                bar_3.setMax(higher_frequency_band_level - lower_band_level);
                bar_3.setProgress(mEqualizer.getBandLevel((short) 2) - (lower_band_level));
                bar_3.updateThumb();
                bar_4.setMax(higher_frequency_band_level - lower_band_level);
                bar_4.setProgress(mEqualizer.getBandLevel((short) 3) - (lower_band_level));
                bar_4.updateThumb();
                bar_5.setMax(higher_frequency_band_level - lower_band_level);
                bar_5.setProgress(mEqualizer.getBandLevel((short) 4) - (lower_band_level));
                bar_5.updateThumb();

                // Debug output of the five resulting progress values, one tag per bar.
                Log.d("bar_progress_1", bar_1.getProgress() + "");
                Log.d("bar_progress_2", bar_2.getProgress() + "");
                Log.d("bar_progress_3", bar_3.getProgress() + "");
                Log.d("bar_progress_4", bar_4.getProgress() + "");
                Log.d("bar_progress_5", bar_5.getProgress() + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Labels and seeds bands 0 to 4, then attaches one listener per bar; the listeners go on last,
     * so these seeding setProgress calls cannot reach them.
     */
    public void SetSeekBarss() {

        // getCenterFreq reports milliHertz, so integer division by 1000 gives whole Hz; 60000
        // becomes "60".
        tv_1.setText(mEqualizer.getCenterFreq((short) 0) / 1000 + "");
        // Seeds with the raw band level in millibels, not the offset form the spinner handler
        // uses; a level of 0 gives progress 0.
        bar_1.setProgress(mEqualizer.getBandLevel((short) 0));

        tv_2.setText(mEqualizer.getCenterFreq((short) 1) / 1000 + "");
        bar_2.setProgress(mEqualizer.getBandLevel((short) 1));

        tv_3.setText(mEqualizer.getCenterFreq((short) 2) / 1000 + "");
        bar_3.setProgress(mEqualizer.getBandLevel((short) 2));

        tv_4.setText(mEqualizer.getCenterFreq((short) 3) / 1000 + "");
        bar_4.setProgress(mEqualizer.getBandLevel((short) 3));

        tv_5.setText(mEqualizer.getCenterFreq((short) 4) / 1000 + "");
        bar_5.setProgress(mEqualizer.getBandLevel((short) 4));

        // Each listener maps progress to a level as lower bound plus progress, cast to short; with
        // a lower bound of -1500, progress 1500 sets band 0 to 0 millibels. fromUser is ignored,
        // so programmatic changes write to the effect as well as drags.
        bar_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEqualizer.setBandLevel((short) 0, (short) (lower_frequency_band_level + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bar_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEqualizer.setBandLevel((short) 1, (short) (lower_frequency_band_level + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar_3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEqualizer.setBandLevel((short) 2, (short) (lower_frequency_band_level + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar_4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEqualizer.setBandLevel((short) 3, (short) (lower_frequency_band_level + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar_5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEqualizer.setBandLevel((short) 4, (short) (lower_frequency_band_level + progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds rows at run time for every reported band instead of the five fixed bars: a centred
     * frequency header, then a horizontal row of minimum dB label, SeekBar and maximum dB label,
     * each appended to mLinearLayout.
     */
    public void SetSeekBars() {
        for (short i = 0; i < number_frequency_bands; i++) {
            // Final copy of the loop index so each anonymous listener captures its own band.
            final short equalizerBandIndex = i;

            TextView tv_frequency_header = new TextView(this);
            tv_frequency_header.setLayoutParams
                    (new android.view.ViewGroup.LayoutParams
                            (android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_frequency_header.setGravity(Gravity.CENTER_HORIZONTAL);
            tv_frequency_header.setText(mEqualizer.getCenterFreq(equalizerBandIndex) / 1000 + " Hz");
            mLinearLayout.addView(tv_frequency_header);

            LinearLayout SeekBarLayout = new LinearLayout(this);
            SeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv_lower_frequency_band_level = new TextView(this);
            tv_lower_frequency_band_level.setLayoutParams
                    (new android.view.ViewGroup.LayoutParams
                            (android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Millibels divided by 100 with integer division give dB; -1500 reads "-15dB".
            tv_lower_frequency_band_level.setText((lower_frequency_band_level / 100) + "dB");

            TextView tv_higher_frequency_band_level = new TextView(this);
            tv_higher_frequency_band_level.setLayoutParams
                    (new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_higher_frequency_band_level.setText((higher_frequency_band_level / 100) + "dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;

            SeekBar seekBar = new SeekBar(this);
            // The band index doubles as the view id.
            seekBar.setId(i);
            seekBar.setBackgroundColor(getResources().getColor(R.color.md_orange_A400));
            seekBar.setLayoutParams(layoutParams);
            // Here max spans the whole range, so a -1500 to 1500 range gives 3000 steps and
            // progress 3000 maps back to 1500.
            seekBar.setMax(higher_frequency_band_level - lower_frequency_band_level);
            seekBar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel(equalizerBandIndex, (short) (lower_frequency_band_level + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            SeekBarLayout.addView(tv_lower_frequency_band_level);
            SeekBarLayout.addView(seekBar);
            SeekBarLayout.addView(tv_higher_frequency_band_level);

            mLinearLayout.addView(SeekBarLayout);
        }
    }
}
