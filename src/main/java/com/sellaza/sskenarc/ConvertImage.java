package com.sellaza.sskenarc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a taken photo at preview size, from a file path or from the content Uri that the camera
 * wrote to.
 */
public class ConvertImage {

    // the longest side of a preview, in pixels
    private static final int PREVIEW_SIDE = 512;

    /**
     * The photo at path, read at preview size with the same two decoding passes as CompressImage.
     */
    public Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = CompressImage.sampleSize(options.outWidth, options.outHeight, PREVIEW_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The preview of the photo behind uri; null if it cannot be read.
     */
    public Bitmap loadImage(Uri uri, Activity act) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = act.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = CompressImage.sampleSize(options.outWidth, options.outHeight, PREVIEW_SIDE);
            options.inJustDecodeBounds = false;
            in = act.getContentResolver().openInputStream(uri);
            // The bounds pass has read from the first stream, which cannot be rewound, so the
            // second pass opens the Uri again.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as a Uri that cannot be opened, ends here and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
