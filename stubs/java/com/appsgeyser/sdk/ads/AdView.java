/*
 * Plain stand-in for the ad service's banner view, which is not rebuilt: an empty banner area that
 * is enabled while its screen is resumed and disabled while it is paused.
 */
package com.appsgeyser.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void onResume() {
        setEnabled(true);
    }

    public void onPause() {
        setEnabled(false);
    }
}
