package com.kwad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap sizing and saving before upload.
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * The largest power of two that keeps both halved dimensions above the requested ones; 1 when
     * the image is already within the requested size. options must hold the bounds from a
     * decode with inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps
            // both halved dimensions larger than the requested ones
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales so the longer side is maxSize, keeping the aspect ratio. Example: 1600x1200 with
     * maxSize 400 gives 400x300. A smaller image is returned as it is, and null gives null.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return image;
        }

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(width / bitmapRatio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(height * bitmapRatio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache directory and returns its file Uri. Null (or a
     * failed write) gives null.
     */
    public static Uri getImageUri(Context context, Bitmap image) {
        if (image == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            KwadLog.log("BitmapUtils", "image not saved: " + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
