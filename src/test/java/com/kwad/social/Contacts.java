/*
 * Serves a test-supplied contact list through a ContentProvider registered under the contacts
 * authority, so app code that queries contacts receives these rows. ROWS is static and shared;
 * put() replaces it and registers the provider, so it must run before the app queries. query
 * returns phone rows for the phone URI, e-mail rows for the e-mail URI and names for any other
 * URI, and skips contacts that lack that value. Inserts, updates and deletes change nothing.
 */
package com.kwad.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's contacts provider as the app reads it: contacts, and their phone and e-mail rows
 * (by contact_id), under com.android.contacts.
 */
public class Contacts extends ContentProvider {

    /**
     * Each entry holds {contact id, name, phone, e-mail}.
     */
    private static final List<String[]> ROWS = new ArrayList<>();

    /** Registers the provider with these contacts: {name, phone or null, e-mail or null}. */
    static void put(String[]... contacts) {
        ROWS.clear();
        for (int i = 0; i < contacts.length; i++) {
            // Ids are 1-based by argument position: the third contact passed gets id "3".
            ROWS.add(new String[] {String.valueOf(i + 1), contacts[i][0], contacts[i][1], contacts[i][2]});
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "contact_id", "display_name", "data1", "data2",
                "photo_uri", "photo_thumb_uri"});
        for (String[] r : ROWS) {
            String value = phones ? r[2] : emails ? r[3] : r[1];
            // The selection text is ignored; if arguments are given, the first must equal the
            // contact id, so {"2"} returns only the second contact's row.
            if (value != null && (args == null || args.length == 0 || args[0].equals(r[0]))) {
                // _id and contact_id both carry the contact id, data2 is always "1" and the photo
                // columns are null.
                c.addRow(new Object[] {r[0], r[0], r[1], value, "1", null, null});
            }
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
