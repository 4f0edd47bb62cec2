package com.belnolix.radioding.Utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the skin: the JSON asset that names the images of the player and settings screens, and
 * the drawables that it names.
 */
public class ImageReader {

    /**
     * The text of the skin JSON asset, or null when it cannot be read.
     */
    public static String loadJSONFromAsset(Context context) {
        try {
            InputStream is = context.getAssets().open("skin.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The drawable of the given name; throws Resources.NotFoundException when the app has none.
     */
    public static Drawable getImage(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, id);
    }
}
