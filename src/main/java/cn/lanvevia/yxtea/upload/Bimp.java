/*
 * Loads a local image file as a Bitmap scaled down by a power of two, reading its size first and
 * then decoding a second time at the chosen sample size.
 */
package cn.lanvevia.yxtea.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bimp {
    private static final int MAX_SIDE = 1000;

    /**
     * Decodes a local image file, halved as often as needed for its longer side to fit 1000 px.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            // Bounds only: fills outWidth and outHeight without allocating pixels; the stream is
            // then reopened because this pass consumed it.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // Example: a 3000 x 2000 image tests 3000, 1500, then 750, ending at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
