/*
 * Lets the user pick friends from a social channel and send them an invite. On create, the
 * activity requests the user's profile, then authenticates with the channel named in the launch
 * intent on a background task, then asks for that channel's friends list. The sorted list comes
 * back through onCompleteGetFriendsList and is put in a multi-choice ListView with a search
 * filter. Selections live in checkedFriends, keyed by Friend rather than by row, so they survive
 * filtering. The right action item sends the invite through SocialChannelsManager and DataManager,
 * then closes the activity.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.Constants;
import com.kwad.model.Friend;
import com.kwad.model.KwadProfile;
import com.kwad.model.PhoneContact;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialChannelContactFriendsListActivity extends KwadToolbarActivity implements SNSCallback, DataManager.ProfileCallbacks {

    /**
     * Backing list of the adapter; the filter clears and refills this same list, so it holds only
     * the rows currently shown.
     */
    private List<Friend> friendList = new ArrayList<Friend>();
    /**
     * Full sorted friends list, kept unchanged by searches; it is the source for filtering and for
     * building the invite list.
     */
    private List<Friend> friendListCopy = new ArrayList<Friend>();
    private ListView friendsListView;
    private TextView inviteFromTextView;
    private AbstractSocialChannelApi.SocialChannel selectedChannel;
    private String messageContent;
    ProgressDialog progressDialog;
    SearchWidget searchContact;
    ArrayList<PhoneContact> phoneContactArrayList = new ArrayList();
    String fromWhichActivity = "";
    Context activityContext = this;
    /**
     * Friends the user has checked, across all searches; membership relies on Friend's equals and
     * hashCode.
     */
    private Set<Friend> checkedFriends = new HashSet<Friend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_channel_contact_friends_list);
        inviteFromTextView = (TextView) findViewById(R.id.inviteFriendsTextView);
        friendsListView = (ListView) findViewById(R.id.friendsList);

        // inviteFromTextView must be looked up before this call, because the overridden setTitle
        // writes to it.
        setTitle(R.string.title_connections);
        setActionItemRight(R.string.invite);
        setActionItemLeft(R.string.cancel);
        // Rows must not take focus so that a tap reaches the ListView's item click and choice
        // handling.
        friendsListView.setItemsCanFocus(false);
        friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) parent.getItemAtPosition(position);
                // In multiple-choice mode the ListView toggles the row's checked state before this
                // listener runs, so isItemChecked already reports the new state.
                if (friendsListView.isItemChecked(position)) {
                    checkedFriends.add(friend);
                } else {
                    checkedFriends.remove(friend);
                }
            }
        });
        searchContact = (SearchWidget) findViewById(R.id.searchContact);
        TextView searchPseudoHint = (TextView) searchContact.findViewById(R.id.searchPseudoHint);
        searchPseudoHint.setText("Search your contacts");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Contacts");
        progressDialog.setMessage("Loading...");
        // Get the current user profile.
        getMyProfile();
        searchContact.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
            @Override
            public void onStartSearch(String keyword) {
                // The adapter is set only once the friends list arrives, so a search typed before
                // then is ignored.
                if (friendsListView.getAdapter() != null) {
                    ((SocialChannelContactFriendsListActivity.SocialChannelFriendsListAdapter) friendsListView.getAdapter()).getFilter().filter(keyword);
                }

            }

            @Override
            public void onSearchFieldCleared() {
                if (friendsListView.getAdapter() != null) {
                    ((SocialChannelContactFriendsListActivity.SocialChannelFriendsListAdapter) friendsListView.getAdapter()).getFilter().filter("");
                }
            }
        });

        // Authenticate with the selected channel, then load its friends list.
        Intent dataReceived = getIntent();
        // Without an intent, no channel is chosen and no friends are loaded; the progress dialog
        // is never shown in that case.
        if (dataReceived != null) {
            selectedChannel = (AbstractSocialChannelApi.SocialChannel) dataReceived.getSerializableExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL);
            messageContent = dataReceived.getStringExtra(Constants.KEY_MESSAGE_CONTENT);

            if (dataReceived.hasExtra("FROM_WHERE")) {
                fromWhichActivity = dataReceived.getStringExtra("FROM_WHERE");
            }

            // Authentication runs in doInBackground, off the main thread; the friends list is
            // requested in onPostExecute, on the main thread, and only after authenticate has
            // returned.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    RegistrationRequest registrationRequest = new RegistrationRequest();
                    SocialChannelsManager.getInstance().authenticate(selectedChannel, SocialChannelContactFriendsListActivity.this, SocialChannelContactFriendsListActivity.this, getApplicationContext(), fromWhichActivity, registrationRequest);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    SocialChannelsManager.getInstance().getFriendsList(selectedChannel, SocialChannelContactFriendsListActivity.this, SocialChannelContactFriendsListActivity.this);
                }
            }.execute();
        }
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // A FORCE_UPDATE status wipes saved preferences and restarts at registration; the loading
        // dialog is dismissed first so it does not outlive the finished activity.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            // Reset prefs
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();

            // Send the user to the registration activity
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            // Reset prefs
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();

            // Send the user to the registration activity
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int statusCode, Exception ex) {

    }

    @Override
    public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel channel, List<Friend> friends) {
        // Sorting happens before the copy, so the full list and the shown list share the same
        // order.
        friendList = friends;
        Friend.FriendListSorter friendSortComparator = new Friend.FriendListSorter();
        Collections.sort(friendList, friendSortComparator);
        friendListCopy.addAll(friendList);
        // The adapter wraps friendList itself, not a copy, which is why the filter's edits to
        // friendList change the rows.
        friendsListView.setAdapter(new SocialChannelContactFriendsListActivity.SocialChannelFriendsListAdapter(this, friendList));
        // The dialog shown in onPreExecute is dismissed here once the list is in place.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void getMyProfile() {
        DataManager.getInstance(this).getMyProfile(this);
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        super.onRightActionItemClick();
        // Iterating friendListCopy keeps the invite list in the sorted display order and limits it
        // to loaded friends. For example, if Bob and Ann are checked and the sorted order is Ann,
        // Bob, Cara, the list is [Ann, Bob].
        List<Friend> selectedFriendsList = new ArrayList<Friend>();
        // Checked friends are tracked per friend rather than per row, so a search does not change
        // which friends are selected.
        for (Friend friend : friendListCopy) {
            if (checkedFriends.contains(friend))
                selectedFriendsList.add(friend);
        }

        SocialChannelsManager.getInstance().sendInvite(this, selectedFriendsList, messageContent);
        DataManager.getInstance(this).sendExternalInvite(selectedChannel, selectedFriendsList, false);
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text is built from string resources with the invite label formatted around a channel
        // label; the title argument passed in is not used.
        inviteFromTextView.setText(getString(R.string.label_invite_your_friends_to_kwad, new String[]{getString(R.string.label_twitter)}));
    }

    private class SocialChannelFriendsListAdapter extends ArrayAdapter<Friend> {
        private Context context;
        private LayoutInflater li;

        public SocialChannelFriendsListAdapter(Context context, List<Friend> items) {
            super(context, 0, items);
            this.context = context;
            li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Android runs performFiltering on a worker thread and publishResults on the
                    // main thread, so the shared lists are only changed in publishResults.
                    List<? extends Friend> FilteredArrayNames = getFilteringResults((String) constraint);
                    results.values = FilteredArrayNames;
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    friendList.clear();
                    friendList.addAll((Collection<? extends Friend>) filterResults.values);
                    notifyDataSetChanged();
                    // Checked state is stored by position, so old positions are cleared and each
                    // shown friend found in checkedFriends is checked again at its new row. For
                    // example, with Ann, Bob and Cara and Bob checked, searching "ca" leaves only
                    // Cara, with nothing checked; clearing the search checks Bob again at position
                    // 1.
                    friendsListView.clearChoices();
                    for (int i = 0; i < friendList.size(); i++) {
                        if (checkedFriends.contains(friendList.get(i)))
                            friendsListView.setItemChecked(i, true);
                    }
                }
            };

            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Friend item = getItem(position);
            final ViewHolder holder;

            if (convertView == null) {
                convertView = li.inflate(R.layout.list_item_multiple_invite_friend, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(item.name);
            // The placeholder is set before the download so that a recycled row does not keep
            // showing the previous friend's picture.
            holder.avatar.setImageResource(R.drawable.ic_launcher);
            holder.avatar.setTag(item.photoUri);
            DataManager.getInstance(context).downloadImage(item.photoUri, holder.avatar);
            ListView lv = (ListView) parent;
            // The checkmark comes from the ListView's choice state, not from the view, because
            // recycled row views carry stale state.
            holder.layout.setChecked(lv.isItemChecked(position));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public List<? extends Friend> getFilteringResults(String searchParam) {
            List<Friend> tL = new ArrayList<Friend>();
            // The match is a case-insensitive substring test on name. For example, "an" matches
            // "Ann" and "Joanna" but not "Bob".
            if (searchParam.length() > 0) {
                for (int i = 0; i < friendListCopy.size(); i++) {
                    if (friendListCopy.get(i).name.toLowerCase().contains(searchParam.toLowerCase())) {
                        tL.add(friendListCopy.get(i));
                    }
                }

            } else {
                // An empty search returns friendListCopy itself, not a new list; publishResults
                // then copies it into friendList, so the two lists stay separate objects.
                tL = friendListCopy;
            }
            return tL;
        }

        /**
         * Caches the row's child views in the row's tag so getView does not repeat findViewById on
         * recycled rows.
         */
        class ViewHolder {
            public TextView name;
            public ImageView avatar;
            public CheckableLinearLayout layout;

            public ViewHolder(View root) {
                name = (TextView) root.findViewById(android.R.id.text1);
                avatar = (ImageView) root.findViewById(R.id.avatarView);
                layout = (CheckableLinearLayout) root.findViewById(R.id.layout);
            }
        }
    }
}
