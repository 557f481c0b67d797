/*
 * Shows a multi-select screen for inviting people, either friends fetched from a social channel or
 * the device's address book, and then sends the invites or opens SMS and email composers. When
 * launched with an intent, onCreate reads the channel, message and calling screen from it, starts
 * sign-in for the channel and also starts LoadContactAsyncTask, whose readContacts walks the
 * contacts provider on a background thread and pushes growing batches to isInvitedList.
 * isInvitedList asks DataManager which contacts are already invited and rebuilds the InviteAdapter
 * rows, while onCompleteGetFriendsList can bind a sorted Friend list to
 * SocialChannelFriendsListAdapter in the same ListView. The isStopUiUpdate flag, raised while a
 * search keyword is active, suspends both the batch requests and the adapter refreshes so filtered
 * results are not overwritten. A FORCE_UPDATE status from the profile or invited-status callbacks
 * clears saved preferences and sends the user to RegisterActivity.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.kwad.Constants;
import com.kwad.User;
import com.kwad.adapters.InviteAdapter;
import com.kwad.model.Friend;
import com.kwad.model.KwadProfile;
import com.kwad.model.PhoneContact;
import com.kwad.models.PhoneContactRequest;
import com.kwad.models.PhoneContactResponse;
import com.kwad.models.RegistrationRequest;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;
import com.kwad.ui.widget.CheckableLinearLayout;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to show the list of friends in case of Twitter and list of contacts in case of contact list.
 */
public class SocialChannelFriendsListActivity extends KwadToolbarActivity implements SNSCallback,
        DataManager.IsInvitedCallBack {

    /**
     * Friends bound to the list for social channels; onCompleteGetFriendsList replaces it with the
     * caller's list before sorting and binding.
     */
    private List<Friend> friendList = new ArrayList<Friend>();
    private ListView friendsListView;
    /**
     * Channel read from the launching intent; setHeaderText, logEvent and the friends-list
     * branches switch on it, and the two switch statements need it non-null because switching on a
     * null enum throws NullPointerException.
     */
    private AbstractSocialChannelApi.SocialChannel selectedChannel;
    private TextView inviteFromTextView;
    private SearchWidget searchContact;
    /**
     * Current contact loader; onCompleteGetFriendsList starts a new one only when this is null or
     * finished, so that path never runs a second read of the address book alongside a running one.
     */
    private LoadContactAsyncTask loadContactAsyncTask;
    /**
     * Adapter for contact rows, created afresh inside readContacts on the background thread; it
     * stays null until the first load starts, which is why the onCreate search listener checks it.
     */
    private InviteAdapter inviteAdapter;
    /**
     * Holds whatever doInBackground gets back from readContacts.
     */
    private ArrayList<PhoneContact> phoneContactArrayList = new ArrayList<>();
    /**
     * Shared by onCreate, the loader and both friends-list callbacks; each dismiss is guarded by
     * isShowing, so repeated dismissals from those paths do nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Values returned by getContactType and switched on in createDialog; 0 means the contact has
     * neither a phone number nor an email.
     */
    private static final int CONTACT_NUMBER = 1;
    private static final int CONTACT_EMAIL = 2;
    private static final int CONTACT_BOTH = 3;
    /**
     * Filled asynchronously by getMyProfile; until then, or when the status is not SUCCESS, both
     * invite text builders fall back to "a friend".
     */
    private KwadProfile myProfile;
    private ProgressBar progressBar;
    private int mFirstVisibleItem;
    /**
     * Set only when the contact loader finishes; until then the scroll listener shows the progress
     * bar each time scrolling comes to rest.
     */
    private boolean listCompleted;
    private String searchContactKeyword = "";
    /**
     * messageContent comes from the intent and overrides the generated invite text;
     * fromWhichActivity names the launching screen, defaults to empty, and selects the branches
     * taken in onCompleteGetFriendsList.
     */
    private String messageContent, messageContentSafeCopy, fromWhichActivity = "";
    /**
     * True while a search keyword is active; readContacts then skips its requests and the
     * invited-status callback skips replacing adapter data, so a filtered view is not overwritten
     * by a reload.
     */
    public boolean isStopUiUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen, then, when an intent is present, starts channel sign-in and the
        // contact loader side by side; the progress dialog shown here is closed by whichever of
        // them first reaches a dismiss.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_social_channel_friends_list);
        setTitle(R.string.title_connections);
        setActionItemRight(R.string.invite);
        setActionItemLeft(R.string.cancel);

        inviteFromTextView = (TextView) findViewById(R.id.inviteFriendsTextView);
        friendsListView = (ListView) findViewById(R.id.friendsList);
        // Multiple choice mode lets the ListView record checked rows itself, which
        // onRightActionItemClick reads back and the friend adapter mirrors in each row; rows can't
        // take focus so taps reach the list.
        friendsListView.setItemsCanFocus(false);
        friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        /** SearchWiget to search friends list **/
        searchContact = (SearchWidget) findViewById(R.id.searchContact);
        ((TextView) searchContact.findViewById(R.id.searchPseudoHint)).setText("Search your contacts");

        // Created here but shown both by the authentication path below and by
        // LoadContactAsyncTask.onPreExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Contacts");
        progressDialog.setMessage("Loading...");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        /** Get profile for preparing the messageContent **/
        getMyProfile();


        Intent dataReceived = getIntent();
        // Without an intent nothing is loaded, no listeners are set and the list stays empty.
        if (dataReceived != null) {
            selectedChannel = (AbstractSocialChannelApi.SocialChannel) dataReceived.getSerializableExtra(Constants
                    .KEY_SELECTED_SOCIAL_CHANNEL);
            messageContent = dataReceived.getStringExtra(Constants.KEY_MESSAGE_CONTENT);
            // Read only when present so fromWhichActivity keeps its empty default instead of the
            // null that getStringExtra gives for a missing key; the equals calls in
            // onCompleteGetFriendsList rely on that.
            if (dataReceived.hasExtra("FROM_WHERE")) {
                fromWhichActivity = dataReceived.getStringExtra("FROM_WHERE");
            }
            progressDialog.show();
            RegistrationRequest request = new RegistrationRequest();
            // This callback dismisses the progress dialog and hands the list to this activity's own
            // onCompleteGetFriendsList (Instagram's followers arrive here after the sign-in).
            SocialChannelsManager.getInstance().authenticate(selectedChannel, this, new SNSCallback() {
                @Override
                public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int result, Exception
                        error) {

                }

                @Override
                public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel,
                        List<Friend> friendsList) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    SocialChannelFriendsListActivity.this.onCompleteGetFriendsList(socialChannel, friendsList);
                }
            }, getApplicationContext(), fromWhichActivity, request);

            // Filtering runs through the adapter's Filter; raising isStopUiUpdate first keeps
            // background batches from replacing the filtered rows, and clearing the field restores
            // the full list before updates resume.
            searchContact.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
                @Override
                public void onStartSearch(String searchKeyword) {
                    isStopUiUpdate = true;
                    if (inviteAdapter != null) {
                        inviteAdapter.getFilter().filter(searchKeyword);
                    }
                }

                @Override
                public void onSearchFieldCleared() {
                    if (inviteAdapter != null) {
                        inviteAdapter.getFilter().filter("");
                    }
                    isStopUiUpdate = false;
                }
            });

            /** Hiding Invite button on Toolbar **/
            setActionItemRight(null);

            /** Call Load Contacts Async Task **/
            loadContactAsyncTask = new LoadContactAsyncTask();
            // The loader runs for every channel, not only contacts; its adapter and the Friend
            // adapter set in onCompleteGetFriendsList target the same ListView, and whichever is
            // set last is what shows.
            loadContactAsyncTask.execute();

            setHeaderText();


            /** Set "ListView Scroll Listener" to show the progress bar while contacts are still loading **/
            friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Only an idle list changes the bar: hidden once listCompleted is set, shown
                    // otherwise, so bringing the list to rest before loading ends reveals it.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (listCompleted) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

    }

    /**
     * This function will set hint and header based on the selected channel (Twitter or Contacts)
     */
    private void setHeaderText() {
        // Channels without a case here keep the default title and header text.
        switch (selectedChannel) {
            case TWITTER:
                inviteFromTextView.setText(getString(R.string.label_invite_your_friends_to_kwad, getString(R
                        .string.label_twitter)));
                break;
            case CONTACTS:
                setTitle("From Your Contacts");
                inviteFromTextView.setText(getString(R.string.label_invite_your_friends_to_kwad, getString(R
                        .string.label_contacts)));
                break;
        }
    }

    /**
     * Invite button click
     */
    @Override
    public void onRightActionItemClick() {
        super.onRightActionItemClick();
        List<Friend> selectedFriendsList = new ArrayList<Friend>();
        // getCheckedItemPositions can keep a position that was checked and then unchecked with a
        // false value, hence the valueAt test; keyAt gives the list position.
        SparseBooleanArray selectedContactsValues = friendsListView.getCheckedItemPositions();
        for (int i = 0; i < selectedContactsValues.size(); i++) {
            if (selectedContactsValues.valueAt(i)) {
                // Each checked item is cast to Friend, which matches the rows of
                // SocialChannelFriendsListAdapter, the adapter bound whenever the Invite button is
                // shown again.
                selectedFriendsList.add((Friend) friendsListView.getItemAtPosition(selectedContactsValues.keyAt(i)));
            }
        }
        // A message supplied by the intent wins; otherwise the text is built from the profile,
        // which may still be loading.
        if (messageContent != null) {
            SocialChannelsManager.getInstance().sendInvite(this, selectedFriendsList,
                    messageContent);
        } else {
            SocialChannelsManager.getInstance().sendInvite(this, selectedFriendsList,
                    getInviteMessage());
        }
        // The event is logged and the activity closes right after sendInvite returns, without
        // waiting for any outcome of the invites.
        logEvent();
        finish();
    }

    /**
     * Log event to crashlytics for invite action based on selected Social Channel
     */
    private void logEvent() {
        // Contacts are logged under the email method; any channel without a case here, such as
        // Instagram, logs nothing.
        switch (selectedChannel) {
            case TWITTER:
                Answers.getInstance().logInvite(new InviteEvent()
                        .putMethod("Twitter"));
                break;

            case CONTACTS:
                Answers.getInstance().logInvite(new InviteEvent()
                        .putMethod("Email"));
                break;
            case FACEBOOK:
                Answers.getInstance().logInvite(new InviteEvent()
                        .putMethod("Facebook"));
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handed to User before any local handling.
        User.onNewIntent(this, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User sees every result first; request codes 1 and 2 are the ones smsIntent and
        // emailIntent pass to startActivityForResult, and a toast appears only for RESULT_OK.
        User.onActivityResult(this, requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "SMS Sent", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Email Sent", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Left empty: nothing on this screen reacts to the sign-in result itself, only to the friends
     * list that follows it.
     */
    @Override
    public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int result, Exception error) {

    }

    /**
     * The two checks below are independent, so one call can both bind the Friend list and, for the
     * V2 or registration screens, start a further fetch or contact load.
     */
    @Override
    public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel,
            List<Friend> friendsList) {

        // The "AddAFriendActivity" match is case-sensitive, while the two checks below ignore
        // case. Instagram's followers are listed whichever screen opened this one.
        if (fromWhichActivity.equals("AddAFriendActivity") || socialChannel == AbstractSocialChannelApi.SocialChannel.INSTAGRAM) {
            // The caller's list is kept and sorted in place by name before it is bound, and the
            // Invite button that onCreate hid comes back.
            setActionItemRight(R.string.invite);
            friendList = friendsList;
            Friend.FriendListSorter nameAlphabeticalSorter = new Friend.FriendListSorter();
            Collections.sort(friendList, nameAlphabeticalSorter);
            friendsListView.setAdapter(new SocialChannelFriendsListAdapter(this, friendList));
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if ((fromWhichActivity.equalsIgnoreCase("AddAFriendActivityV2Ui")) || (fromWhichActivity
                .equalsIgnoreCase("FinalRegistrationActivity"))) {
            // For Twitter the manager is asked for the friends list with this activity as
            // callback, so the result comes back into this same method.
            if (selectedChannel == AbstractSocialChannelApi.SocialChannel.TWITTER) {
                SocialChannelsManager.getInstance().getFriendsList(
                        selectedChannel, this, this);
            } else if (selectedChannel == AbstractSocialChannelApi.SocialChannel.CONTACTS) {
                /** Hiding Invite button on Toolbar for Contact Case **/
                setActionItemRight(null);

                /** Call Load Contacts Async Task **/
                if (loadContactAsyncTask == null || loadContactAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // A loader still pending or running is left alone rather than started twice;
                    // an AsyncTask instance can execute only once, hence the new object.
                    loadContactAsyncTask = new LoadContactAsyncTask();
                    loadContactAsyncTask.execute();
                }
                // Replaces the listener set in onCreate; unlike that one it calls inviteAdapter
                // without a null check, so it expects readContacts to have created the adapter
                // already.
                searchContact.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
                    @Override
                    public void onStartSearch(String searchKeyword) {
                        isStopUiUpdate = true;
                        inviteAdapter.getFilter().filter(searchKeyword);
                    }

                    @Override
                    public void onSearchFieldCleared() {
                        inviteAdapter.getFilter().filter("");
                        isStopUiUpdate = false;
                    }
                });
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Back button on Toolbar
     */
    @Override
    public void onLeftActionItemClick() {
        // The left toolbar item, labelled Cancel, behaves exactly like the back key.
        onBackPressed();
    }

    /**
     * Async Task to over come the thread blocking for loading the contacts and to update the progress status to the
     * user
     */
    public class LoadContactAsyncTask extends AsyncTask<Void, Void, ArrayList> {


        /**
         * Runs on the UI thread before the background read, so the dialog is up before any contact
         * is fetched.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {

            // Runs readContacts off the UI thread; its return value also replaces
            // phoneContactArrayList.
            phoneContactArrayList = readContacts(loadContactAsyncTask);

            return phoneContactArrayList;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(ArrayList phoneContactArrayList) {
            // Back on the UI thread: hides the bar and sets listCompleted so later idle scrolls
            // keep it hidden; the returned list itself is not used.
            progressBar.setVisibility(View.GONE);
            listCompleted = true;
        }
    }

    @Override
    public void onIsInvitedContactList(List<PhoneContactResponse> InvitedContactList) {


    }

    /** OnFailure **/
    @Override
    public void onIsInvitedContactListFailure(String status) {
        // status must be non-null since equals is called on it, and statuses other than
        // FORCE_UPDATE are ignored; for FORCE_UPDATE saved preferences are wiped and registration
        // starts afresh, with this screen finished so back does not return to it.
        if (status.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT)
                    .show();

            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Prepares the messageContent using the my profile detail
     */
    public String getInviteMessage() {
        // Uses the profile's display name once it has loaded, otherwise "a friend", followed by
        // two labelled download links.
        StringBuffer sb = new StringBuffer();
        sb.append("Hey," + (myProfile != null ? myProfile.getDisplayName() : "a friend") + " wants you to join What's Bumpin.");
        sb.append("\niOS - http://apple.co/1Mgxwul\nAndroid - http://bit.ly/1DI4TVe");
        return sb.toString();
    }

    /**
     * This function is used to read contacts from the Phone and will save id, name, email and phone number
     */
    public ArrayList<PhoneContact> readContacts(final LoadContactAsyncTask loadContactAsyncTask) {
        // Called from LoadContactAsyncTask on a background thread, so view work is posted with
        // runOnUiThread; contacts are read in ascending display-name order with three or four
        // extra queries per contact.
        ContentResolver cr = getContentResolver();
        ArrayList<PhoneContact> updatedList = new ArrayList<>();
        final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");


        final ArrayList<PhoneContact> phoneContacts = new ArrayList<>();
        // Each load starts from a new empty adapter, dropping rows shown by any earlier load; rows
        // arrive later through isInvitedList.
        inviteAdapter = new InviteAdapter(SocialChannelFriendsListActivity.this, new ArrayList<PhoneContact>());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                friendsListView.setAdapter(inviteAdapter);
            }
        });
        int contactListSize = 0;
        // With no contacts the loop is skipped, contactListSize stays 0, and neither a batch nor
        // the final request is sent, so the list stays empty.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                PhoneContact phoneContact = new PhoneContact();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                System.out.println("name : " + name + ", ID : " + id);
                // get the phone number
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                // When a contact has several numbers, each non-null one overwrites the previous,
                // so the last row the cursor returns is kept; the name is set only here, alongside
                // a number.
                while (pCur.moveToNext()) {
                    String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    System.out.println("phone" + phone);
                    if (phone != null) {
                        phoneContact.setName(name);
                        phoneContact.setPhoneNumber(phone);
                    } else {
                        phoneContact.setPhoneNumber(null);
                    }
                }
                pCur.close();
                // get email and type
                Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, ContactsContract.CommonDataKinds.Email.DATA);
                // Same rule for email: rows are ordered by address, so the alphabetically last
                // non-null address is the one kept.
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String emailType = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    System.out.println("Email " + email + " Email Type : " + emailType);
                    if (email != null) {
                        if (phoneContact.getName() == "") {
                            phoneContact.setName(email);
                        }
                        phoneContact.setEmail(email);
                    } else {
                        phoneContact.setEmail(null);
                    }
                }
                emailCur.close();

                // The launcher icon is the default picture, kept when the photo query returns no
                // rows.
                Bitmap bp = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_launcher);
                // Photo URIs are read from the contact's phone data rows; the branch below
                // switches to its email rows instead.
                Cursor imageCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (phoneContact.getPhoneNumber() == "") {
                    if (imageCur != null) {
                        imageCur.close();
                    }
                    imageCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                }
                if (imageCur != null) {
                    while (imageCur.moveToNext()) {
                        String image_uri = imageCur
                                .getString(imageCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        // Each row either loads the bitmap from its URI or resets to the icon; a
                        // failed load keeps the previous bitmap, and the last row's result is what
                        // setContactImage ends with.
                        if (image_uri != null) {
                            try {
                                bp = MediaStore.Images.Media
                                        .getBitmap(getApplicationContext().getContentResolver(),
                                                Uri.parse(image_uri));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bp = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.drawable.ic_launcher);
                        }
                        phoneContact.setContactImage(bp);
                    }
                    imageCur.close();
                }

                if (phoneContact.getEmail() != "" || phoneContact.getPhoneNumber() != "") {
                    phoneContacts.add(phoneContact);
                }
                // Counts every contact read, including ones not added to phoneContacts, so batch
                // boundaries follow cursor rows.
                contactListSize++;
                // refresh the invited status every 30 contacts
                if (contactListSize % 30 == 0) {
                    // The dialog closes as soon as the first batch is ready rather than at the end
                    // of the read.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // contactList is the same list object, not a copy, holding every contact
                    // gathered so far, so each request resends earlier ones: with 75 contacts all
                    // kept, requests cover the first 30, then 60, then all 75 after the loop.
                    final ArrayList<PhoneContact> contactList = phoneContacts;
                    if (!isStopUiUpdate) {
                        isInvitedList(contactList);
                    }
                }
            }
        }
        cur.close();
        // The cursor is closed and the dialog dismissed here even when fewer than 30 contacts were
        // read.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The rows after the last full batch of 30 (all of them, for a shorter list) still need
        // their invited status, or they are never shown.
        if (contactListSize % 30 != 0 && !isStopUiUpdate) {
            // With exactly 60 contacts the remainder is 0 and this is skipped, since the request
            // at 60 already covered them all.
            isInvitedList(phoneContacts);
        }

        // updatedList is created empty and nothing is added to it here; the loaded rows reach the
        // screen only through isInvitedList and the adapter.
        return updatedList;
    }

    /**
     * Dialog to choose how to invite the contact
     */
    public void createDialog(final int dialogType, final Object item) {
        // dialogType is expected to be a getContactType value and item a PhoneContact; the cast
        // fails for anything else.
        ArrayList<String> optionArray = new ArrayList<String>();
        final PhoneContact phoneContact = (PhoneContact) item;
        switch (dialogType) {
            case CONTACT_NUMBER:
                optionArray.add("SMS");
                break;

            case CONTACT_EMAIL:
                optionArray.add("Email");
                break;
            case CONTACT_BOTH:
                optionArray.add("SMS");
                optionArray.add("Email");
                break;
            // Any other type shows a single informational entry whose click matches no branch
            // below, so choosing it only closes the dialog.
            default:
                optionArray.add("No Contact Details");
                break;
        }

        final CharSequence[] items = optionArray.toArray(new String[optionArray.size()]);
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(this);
        alerBuilder.setTitle("Invite Friend Via");
        alerBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For CONTACT_BOTH the click index follows the order options were added: 0 is SMS,
                // 1 is Email.
                if (dialogType == CONTACT_BOTH) {
                    if (which == 0) {
                        smsIntent(phoneContact);
                    } else if (which == 1) {
                        emailIntent(phoneContact);
                    }
                } else if (dialogType == CONTACT_EMAIL) {
                    emailIntent(phoneContact);
                } else if (dialogType == CONTACT_NUMBER) {
                    smsIntent(phoneContact);
                }
            }
        });
        AlertDialog alert = alerBuilder.create();
        alert.show();
    }

    /**
     * This function will return the contact type
     */

    public int getContactType(Object item) {
        // Both getters must return non-null strings, since equals is called on them; an empty
        // number with a non-empty email gives CONTACT_EMAIL (2), both non-empty gives CONTACT_BOTH
        // (3), both empty gives 0.
        PhoneContact phoneContact = (PhoneContact) item;
        return (phoneContact.getPhoneNumber().equals("") && !phoneContact.getEmail().equals
                ("")) ? CONTACT_EMAIL : ((phoneContact.getEmail().equals("") && !phoneContact
                .getPhoneNumber().equals(""))) ? CONTACT_NUMBER :
                ((!phoneContact.getEmail().equals("") && !phoneContact
                        .getPhoneNumber().equals(""))) ? CONTACT_BOTH : 0;
    }

    /**
     * Action to trigger email Intent via 'SendEmailActivity'
     */
    private void emailIntent(PhoneContact phoneContact) {
        /**Using SendEMailActivity for send Email **/
        Intent emailIntent = new Intent(this, SendEmailActivity.class);
        // The event id is copied from this activity's launching intent and is null when that extra
        // was not supplied; request code 2 makes onActivityResult show the email toast.
        emailIntent.putExtra("emailAddress", phoneContact.getEmail());
        emailIntent.putExtra("eventId", getIntent().getStringExtra(Constants
                .KEY_EVENT_PLACE_ID));
        startActivityForResult(emailIntent, 2);
    }

    /**
     * Action to trigger sms Intent
     */
    private void smsIntent(PhoneContact phoneContact) {
        /** Opens the SMS app with the invite message **/

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The smsto URI carries the number exactly as it was read from the contacts provider.
        Uri data = Uri.parse("smsto:" + phoneContact.getPhoneNumber());
        String fullInviteText;
        // An intent-supplied message wins; otherwise a greeting with the profile's full name, or
        // "a friend", is joined to the invite_message string resource.
        if (getIntent().getStringExtra(Constants.KEY_MESSAGE_CONTENT) != null) {
            fullInviteText = getIntent().getStringExtra(Constants.KEY_MESSAGE_CONTENT).toString();
        } else {
            fullInviteText = "Everyone knows it\u2019s better to Bump with friends,\nthats why "
                    + (myProfile != null ? myProfile.getFullName() : "a friend")
                    + " would like to be friends\nwith you on What\u2019s Bumpin.\n";
            fullInviteText += "\n" + getApplicationContext().getResources().getString(R.string.invite_message);
        }
        intent.putExtra("sms_body", fullInviteText);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(data);
        // Request code 1 ties the result to the SMS toast in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Get Is Invited contacts
     */
    private void isInvitedList(final List<PhoneContact> phoneContactsList) {
        // Requests are built from a copy, while the callback below still reads the original list
        // object that readContacts keeps appending to.
        ArrayList<PhoneContact> tempPhoneContacts = new ArrayList<>();
        tempPhoneContacts.addAll(phoneContactsList);
        /** Create List of POJO (phoneContactRequests) as per the API Req. **/
        List<PhoneContactRequest> phoneContactRequests = new ArrayList<>();
        for (PhoneContact phoneContact : tempPhoneContacts) {
            PhoneContactRequest phoneContactRequest = new PhoneContactRequest();
            phoneContactRequest.setEmail(phoneContact.getEmail());
            phoneContactRequest.setPhoneNumber(phoneContact.getPhoneNumber());
            phoneContactRequests.add(phoneContactRequest);
        }

        // One request entry is made per contact, in list order, and the callback relies on that
        // order.
        DataManager.getInstance(this).isContactInvitedWithCheck(phoneContactRequests, new DataManager
                .IsInvitedCallBack() {
            @Override
            public void onIsInvitedContactList(List<PhoneContactResponse> InvitedContactList) {
                ArrayList<PhoneContact> updatedList = new ArrayList<>();

                /** Creating 'phoneContact' List in which contact status (invited/not invited) is set **/
                if (InvitedContactList.size() > 0) {
                    for (int i = 0; i < InvitedContactList.size(); i++) {
                        PhoneContact phoneContact = new PhoneContact();
                        phoneContact.setEmail(InvitedContactList.get(i).getContact().getEmail());
                        phoneContact.setPhoneNumber(InvitedContactList.get(i).getContact().getPhoneNumber());
                        phoneContact.setInvited(InvitedContactList.get(i).getStatus());
                        phoneContact.setName(phoneContactsList.get(i).getName());
                        phoneContact.setContactImage(phoneContactsList.get(i).getContactImage());
                        updatedList.add(phoneContact);
                    }
                }
                // While searching the response is discarded, not queued; otherwise the adapter's
                // list and its copy both receive the rebuilt rows before the refresh.
                if (!isStopUiUpdate) {
                    inviteAdapter.updatePhoneContactsList(updatedList);
                    inviteAdapter.createCopy(updatedList);
                    inviteAdapter.notifyDataSetChanged();
                }
            }

            /** OnFailure **/
            @Override
            public void onIsInvitedContactListFailure(String status) {
                // Same FORCE_UPDATE reset as the activity's own failure callback.
                if (status.equals("FORCE_UPDATE")) {
                    Toast.makeText(SocialChannelFriendsListActivity.this, "FORCE_UPDATE", Toast
                            .LENGTH_SHORT)
                            .show();

                    PrefsManager prefsManager = PrefsManager.getInstance(SocialChannelFriendsListActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(SocialChannelFriendsListActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }

        });
    }

    /**
     * Get user details.
     */
    private void getMyProfile() {
        // The request is asynchronous, so myProfile may still be null when an invite message is
        // built.
        DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                // Only SUCCESS stores the profile; FORCE_UPDATE resets as elsewhere and any other
                // status is ignored.
                if (profile.getStatus().equals("SUCCESS")) {
                    myProfile = profile;
                } else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(SocialChannelFriendsListActivity.this, "FORCE_UPDATE",
                            Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance
                            (SocialChannelFriendsListActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(SocialChannelFriendsListActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onProfileUpdated(final KwadProfile profile) {
                // An update reply is checked only for FORCE_UPDATE; the profile it carries is not
                // stored.
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(SocialChannelFriendsListActivity.this, "FORCE_UPDATE",
                            Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance
                            (SocialChannelFriendsListActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(SocialChannelFriendsListActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * Adapter to bind the friend's list items.
     */
    private class SocialChannelFriendsListAdapter extends ArrayAdapter<Friend> {
        private Context context;
        private LayoutInflater li;

        public SocialChannelFriendsListAdapter(Context context, List<Friend> items) {
            // Resource id 0 is passed because getView inflates each row itself.
            super(context, 0, items);
            this.context = context;
            this.li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Friend item = getItem(position);

            if (convertView == null) {
                convertView = li.inflate(R.layout.list_item_multiple_invite_friend, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(item.name);
            // The placeholder is set first so a recycled row does not keep the previous item's
            // picture while the download runs.
            holder.avatar.setImageResource(R.drawable.ic_launcher);
            // Important for later if image is loaded in background thread.
            holder.avatar.setTag(item.photoUri);
            DataManager.getInstance(context).downloadImage(item.photoUri, holder.avatar);

            // Check state lives in the ListView, not the row, so each bound row copies it;
            // otherwise a recycled view would show another position's check.
            ListView lv = (ListView) parent;
            holder.layout.setChecked(lv.isItemChecked(position));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class ViewHolder {
            public TextView name;
            public ImageView avatar;
            public CheckableLinearLayout layout;

            public ViewHolder(View root) {
                // The name view uses the platform text1 id inside the custom row layout.
                name = (TextView) root.findViewById(android.R.id.text1);
                avatar = (ImageView) root.findViewById(R.id.avatarView);
                layout = (CheckableLinearLayout) root.findViewById(R.id.layout);
            }
        }
    }
}
