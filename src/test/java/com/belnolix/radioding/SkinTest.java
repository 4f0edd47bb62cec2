/*
 * Replaces ImageReader.loadJSONFromAsset through a Robolectric shadow with a fixed skin
 * description, then checks where player and settings images come from. Some entries name asset
 * files and one names a drawable, so both lookups are covered. The instrumentedPackages setting
 * lets the shadow apply to the app's Utility classes.
 */
package com.belnolix.radioding;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.belnolix.radioding.Activities.PlayerActivity;
import com.belnolix.radioding.Activities.SettingsActivity;
import com.belnolix.radioding.Utility.ImageReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A skin that names its images, as an app built with other art ships it. */
@Config(shadows = SkinTest.NamedSkin.class, instrumentedPackages = "com.belnolix.radioding.Utility")
public class SkinTest extends AppTestBase {

    @Implements(ImageReader.class)
    public static class NamedSkin {
        @Implementation
        protected static String loadJSONFromAsset(Context context) {
            return "{\"profileImage\": \"\", \"alarmImage\": \"stations/rock.png\", \"playButton\": \"\","
                    + " \"pauseButton\": \"stations/jazz.png\", \"triangleImage\": \"\", \"settingsBackground\": \"default_profile.png\"}";
        }
    }

    @Test
    public void namedImagesComeFromTheAssetsAndTheDrawables() throws Exception {
        PlayerActivity player = playFromHome(0).get();
        ImageView alarm = player.findViewById(R.id.iv_alarm);
        ImageView pause = player.findViewById(R.id.iv_playupause);
        // The alarm and pause buttons show bitmaps decoded from the named asset files, checked by
        // one pixel each once loading ends.
        waitFor(() -> PlayerTest.pixel(alarm, 10, 60) == Color.parseColor("#B71C1C")
                && PlayerTest.pixel(pause, 10, 60) == Color.parseColor("#00695C"));
        // The triangle keeps its drawable resource.
        assertEquals(R.drawable.triangle, PlayerTest.resource(player.findViewById(R.id.trangle)));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // settingsBackground names default_profile.png, and the background comes from the drawable
        // resource of that name.
        assertEquals(R.drawable.default_profile, shadowOf(settings.findViewById(R.id.parentLayout).getBackground()).getCreatedFromResId());
    }
}
