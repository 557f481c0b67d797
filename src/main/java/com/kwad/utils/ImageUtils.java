package com.kwad.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading picked and taken photos, and queueing them for upload.
 */
public class ImageUtils {

    /**
     * Longest side of a decoded preview, in pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * A bitmap of the image at uri, scaled down to at most about 1024 px a side; null when it
     * cannot be read.
     */
    public static Bitmap getImageFromMediastore(Context context, Uri uri) {
        try {
            return decodeSampledBitmap(context, uri);
        } catch (IOException e) {
            KwadLog.log("ImageUtils", "image not read: " + e.toString());
            return null;
        }
    }

    /**
     * Like getImageFromMediastore, but turned upright by the rotation the camera recorded (EXIF
     * orientation, or the media store's orientation column for content Uris).
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeSampledBitmap(context, uri);
        int rotation = getRotation(context, uri);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * An upload item for a JPEG image; epId links it to an event or place (null when none).
     */
    public static DataManager.AssetItem addAssetForUpload(String fileName, Uri uri, String epId) {
        DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
        photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
        photoAssetItem.fileName = fileName;
        photoAssetItem.uri = uri;
        photoAssetItem.epId = epId;
        return photoAssetItem;
    }

    /**
     * Two passes: the first reads only the size, the second decodes with a power-of-two sample
     * size.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Degrees to turn the image clockwise to make it upright: 0, 90, 180 or 270.
     */
    private static int getRotation(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // the provider has no orientation column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
