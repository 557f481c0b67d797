/*
 * Serves one small in-memory JPEG as a gallery photo for tests: photo registers this provider
 * under its authority and hooks the content resolver so that opening the returned content Uri
 * streams the JPEG bytes, while query reports the name and size and getType reports image/jpeg.
 * The JPEG is encoded once and cached in a static field, so every Uri and every query see the same
 * bytes. Writes are not supported: insert returns null, and delete and update report 0 rows.
 */
package com.kwad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The gallery app: hands out a JPEG under content://gallery.standin/NAME, as ACTION_PICK returns it. */
public class GalleryStandIn extends ContentProvider {

    private static final String AUTHORITY = "gallery.standin";

    /** Registers the gallery and returns the Uri of a small JPEG named name. */
    public static Uri photo(String name) {
        // Creating the provider under the authority is what lets the resolver route query and
        // getType for these Uris here.
        Robolectric.buildContentProvider(GalleryStandIn.class).create(AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        // The bytes come through the resolver's stream hook (a provider's file descriptors don't close on this JVM).
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg()));
        return uri;
    }

    private static byte[] jpeg;

    /**
     * Encodes an 8x8 solid red bitmap at JPEG quality 90 on the first call and returns the cached
     * array afterwards; synchronized so that concurrent first callers build it only once.
     */
    public static synchronized byte[] jpeg() {
        if (jpeg != null) {
            return jpeg;
        }
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
        return jpeg;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        c.addRow(new Object[] {uri.getLastPathSegment(), jpeg().length});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
