package com.sellaza.sskenarc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads a taken photo scaled down so that it is small enough to send to the server.
 */
public class CompressImage {

    // the longest side of the photo that is sent, in pixels
    private static final int MAX_SIDE = 1024;

    /**
     * The photo in file, halved until its longest side is at most MAX_SIDE; null if it cannot be
     * read.
     */
    public Bitmap getBitmapFromFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The bounds pass allocates no pixels and only fills outWidth and outHeight, which pick
        // the divisor for the real decode.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The power of two by which a width by height image is divided to fit maxSide.
     */
    static int sampleSize(int width, int height, int maxSide) {
        // For 4000 by 3000 and a maxSide of 1024, 4000 and 2000 exceed it and 1000 does not, so
        // the result is 4. An image already within maxSide keeps 1.
        int sample = 1;
        while (Math.max(width, height) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
