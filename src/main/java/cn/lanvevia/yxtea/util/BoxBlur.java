/*
 * Blurs a bitmap by running a box blur three times along each axis and wraps the pixels in a new
 * ARGB_8888 drawable. Each blur call averages rows and writes them transposed, so one pair of
 * calls blurs rows then columns and leaves the pixels back in the in array in their first
 * orientation.
 */
package cn.lanvevia.yxtea.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.lanvevia.yxtea.core.YXApplication;

/**
 * Box blur for header backgrounds.
 */
public class BoxBlur {
    /**
     * Gives a window of 21 pixels per pass.
     */
    private static final int RADIUS = 10;
    private static final int ITERATIONS = 3;

    /**
     * Returns a blurred copy of the bitmap; the bitmap itself is left as it is.
     */
    public static Drawable BoxBlurFilter(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bmp.getPixels(in, 0, width, 0, 0, width, height);
        // Repeating box passes per axis approaches a Gaussian blur.
        for (int i = 0; i < ITERATIONS; i++) {
            blur(in, out, width, height, RADIUS);
            // Width and height are swapped because out holds the transposed image.
            blur(out, in, height, width, RADIUS);
        }
        Bitmap blurred = Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(YXApplication.getAppContext().getResources(), blurred);
    }

    /**
     * Averages each row over a window of 2 * radius + 1 pixels and writes the result transposed,
     * so that a second call blurs the columns.
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Edge pixels repeat for positions outside the row: at a row's start the window
            // -10..10 counts pixel 0 eleven times.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[row + clamp(i, width)];
                // The unsigned shift keeps alpha from turning negative when its top bit is set.
                ta += (rgb >>> 24);
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            int outIndex = y;
            for (int x = 0; x < width; x++) {
                // Integer division truncates each channel's average.
                out[outIndex] = ((ta / window) << 24) | ((tr / window) << 16) | ((tg / window) << 8) | (tb / window);
                // Slides the window one step: adds the pixel entering on the right and removes the
                // one leaving on the left.
                int rgbIn = in[row + clamp(x + radius + 1, width)];
                int rgbOut = in[row + clamp(x - radius, width)];
                ta += (rgbIn >>> 24) - (rgbOut >>> 24);
                tr += ((rgbIn >> 16) & 0xff) - ((rgbOut >> 16) & 0xff);
                tg += ((rgbIn >> 8) & 0xff) - ((rgbOut >> 8) & 0xff);
                tb += (rgbIn & 0xff) - (rgbOut & 0xff);
                outIndex += height;
            }
        }
    }

    private static int clamp(int x, int width) {
        return x < 0 ? 0 : (x >= width ? width - 1 : x);
    }
}
