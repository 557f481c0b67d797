package com.kwad.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.kwad.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera and gallery helpers.
 */
public class MediaUtils {

    /**
     * Longest side of a picked photo, in pixels; it is shown as an avatar.
     */
    private static final int PHOTO_SIZE = 384;

    /**
     * A new empty file for the camera to write a photo to, e.g. "JPEG_20150320_183000_123.jpg" in
     * the app's pictures directory (the app's files directory when there is no external storage).
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("cannot create " + storageDir);
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * The photo a gallery pick returned, scaled down to about 384 px a side; the thumbnail in the
     * "data" extra when the result has no Uri; null when there is nothing to read.
     */
    public static Bitmap getPhoto(Intent data, Context context) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            Bundle extras = data.getExtras();
            Object thumbnail = extras != null ? extras.get("data") : null;
            return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, PHOTO_SIZE, PHOTO_SIZE);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            KwadLog.log("MediaUtils", "photo not read: " + e.toString());
            return null;
        }
    }

    /**
     * Opens the gallery; the picked photo comes back to the fragment's onActivityResult with
     * request code Constants.REQUEST_PICK_PHOTO (1005).
     */
    public static void addPhoto(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, Constants.REQUEST_PICK_PHOTO);
    }
}
