package com.lannotix.panorama.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PanoramaTools {
    /** A panorama is an image twice as wide as it is high. */
    public static boolean isPanorama(String path) {
        BitmapFactory.Options options = bounds(path);
        // A file that cannot be read has no positive height, so it is never taken for a panorama.
        return options.outHeight > 0 && options.outWidth == 2 * options.outHeight;
    }

    /** Decodes an image scaled down by a power of two until its width is at most maxWidth. */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = bounds(path);
        // bounds() leaves inJustDecodeBounds on; without this reset decodeFile would return no
        // pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For example, width 4000 and maxWidth 320 give sample sizes 1, 2, 4, 8 and 16; 4000 / 16
        // = 250 is the first width at or under 320.
        while (options.outWidth / options.inSampleSize > maxWidth) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
