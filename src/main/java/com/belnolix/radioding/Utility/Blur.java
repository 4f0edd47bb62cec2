package com.belnolix.radioding.Utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs an image with a box blur of the given radius, run over the
 * pixels in plain Java: a horizontal pass, then a vertical one.
 */
public class Blur implements Transformation {

    private final int radius;

    public Blur(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, pass, height, width, width, 1);
        boxBlur(pass, pixels, width, height, 1, width);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along its line; lines start
     * lineStep apart in the array and their pixels lie pixelStep apart.
     */
    private void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int alpha = 0, red = 0, green = 0, blue = 0;
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int pixel = in[base + k * pixelStep];
                    alpha += pixel >>> 24;
                    red += (pixel >> 16) & 0xFF;
                    green += (pixel >> 8) & 0xFF;
                    blue += pixel & 0xFF;
                }
                int count = to - from + 1;
                out[base + i * pixelStep] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + radius + ")";
    }
}
