/*
 * Reads the device's contacts that have an email address, turns them into Friend records, and
 * sends email invitations to chosen friends through DataManager. getFriendsList starts
 * GetContactsTask on a new thread. The task queries the email table, groups its rows into friends
 * and posts the list to the SNSCallback on the main thread, so setCallback must be called first.
 * The sign-in and activity-result methods have empty bodies.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.kwad.model.Friend;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;

import java.util.ArrayList;
import java.util.List;

public class ContactFriendsProvider implements AbstractSocialChannelApi {

    private Context context;
    private SNSCallback callback;
    /**
     * Columns read for each email row: the owning contact id, the display name, the address and
     * the photo URI.
     */
    String[] PROJECTION = new String[] { Email.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME, Email.DATA, Email.PHOTO_URI };
    private String epId;


    public ContactFriendsProvider(Context activity, String epId) {
        this.context = activity;
        this.epId = epId;
    }

    @Override
    public void authenticate(Activity activity) {
    }

    @Override
    public void getFriendsList(Activity activity) {
        new Thread(new GetContactsTask()).start();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
    }

    @Override
    public void setCallback(SNSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendInvite(Context context, List<Friend> friendList, String message) {
        // Every friend's addresses go into one flat list, and duplicates are kept, so a friend
        // with three addresses adds three entries; one DataManager call then covers the whole
        // list.
        ArrayList<String> emailList = new ArrayList<String>();
        for (Friend f : friendList) {
            for (String s : f.emailAddresses) {
                emailList.add(s);
            }
        }

        DataManager.getInstance(context).sendEmailInvite(epId, emailList, message, null, null);
    }

    @Override
    public void setAuthenticate(Activity activity) {
    }

    private class GetContactsTask implements Runnable {
        @Override
        public void run() {
            ContentResolver cr = context.getContentResolver();
            Cursor cur;
            // Sorting by contact id puts all of one contact's emails on adjacent rows, which the
            // grouping loop depends on. The filter drops rows whose address is empty.
            String order = Email.CONTACT_ID + " ASC";
            String filter = Email.DATA + " NOT LIKE ''";
            cur = cr.query(Email.CONTENT_URI,
                    PROJECTION, filter, null,
                    order);

            KwadLog.log("Contacts", "contacts size: " + cur.getCount());

            int contactNameColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int contactEmailColumnIndex = cur.getColumnIndex(Email.DATA);
            int contactIdColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID);
            int photoUriIndex = cur.getColumnIndex(Email.PHOTO_THUMBNAIL_URI);

            String contactId = null;
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is delivered.
            cur.moveToFirst();

            final ArrayList<Friend> friendsList = new ArrayList<Friend>();
            Friend f = null;
            // Rows are sorted by contact id, so consecutive rows with the same id add more emails to one friend
            while (!cur.isAfterLast()) {
                // contactId starts as null, and equalsIgnoreCase(null) is false, so the first row
                // always opens a new friend. Rows (7, a@x), (7, b@x), (9, c@x) give two friends,
                // the first with two addresses.
                if (!cur.getString(contactIdColumnIndex).equalsIgnoreCase(contactId)) {
                    contactId = cur.getString(contactIdColumnIndex);
                    f = new Friend();
                    f.id = contactId;
                    f.name = cur.getString(contactNameColumnIndex);
                    f.emailAddresses.add(cur.getString(contactEmailColumnIndex));
                    // photoUri holds the contact's own URI, built by appending the id to
                    // Contacts.CONTENT_URI.
                    f.photoUri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contactId)).toString();

                    friendsList.add(f);
                } else {
                    f.emailAddresses.add(cur.getString(contactEmailColumnIndex));
                }
                cur.moveToNext();
            }
            cur.close();

            // The list is built off the main thread, and the callback runs on the main thread
            // through uiHandler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleteGetFriendsList(SocialChannel.CONTACTS, friendsList);
                }
            });
        }

    }

}
