package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.kwad.Constants;
import com.kwad.model.Friend;
import com.kwad.models.RegistrationRequest;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;
import com.kwad.ui.widget.CheckableLinearLayout;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's Twitter followers, to invite by direct message. It signs in to Twitter with the
 * caller's name (FROM_WHERE) as the channel, so TwitterSnsApi sends the browser back to
 * oauth://kwad2, which this activity receives in onNewIntent. With a cached Twitter token the
 * followers come at once.
 */
public class SocialChannelTwitterFriendsListActivity extends KwadToolbarActivity implements SNSCallback {

    private ListView friendsListView;
    private ProgressDialog progressDialog;
    private List<Friend> friendList = new ArrayList<Friend>();
    private String messageContent;
    /**
     * Set when the browser hands back the sign-in: the authentication that follows does not fetch
     * the followers by itself.
     */
    private volatile boolean isWaitingForOAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_channel_friends_list);
        setTitle(R.string.title_connections);
        setActionItemLeft(R.string.cancel);
        setActionItemRight(R.string.invite);

        ((TextView) findViewById(R.id.inviteFriendsTextView)).setText(
                getString(R.string.label_invite_your_friends_to_kwad, getString(R.string.label_twitter)));
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        friendsListView = (ListView) findViewById(R.id.friendsList);
        // Rows must not take focus, so that taps reach the ListView and toggle the multiple-choice
        // state.
        friendsListView.setItemsCanFocus(false);
        friendsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        SearchWidget searchContact = (SearchWidget) findViewById(R.id.searchContact);
        searchContact.setSearchPseudoHint("Search your followers");
        searchContact.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {
            @Override
            public void onStartSearch(String searchKeyword) {
                List<Friend> found = new ArrayList<Friend>();
                for (Friend friend : friendList) {
                    if (friend.name != null && friend.name.toLowerCase().contains(searchKeyword.toLowerCase())) {
                        found.add(friend);
                    }
                }
                showFriends(found);
            }

            @Override
            public void onSearchFieldCleared() {
                showFriends(friendList);
            }
        });

        messageContent = getIntent().getStringExtra(Constants.KEY_MESSAGE_CONTENT);
        String fromWhichActivity = getIntent().getStringExtra(Constants.FROM_WHICH_ACTIVITY);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Followers");
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        SocialChannelsManager.getInstance().authenticate(AbstractSocialChannelApi.SocialChannel.TWITTER, this, this,
                getApplicationContext(), fromWhichActivity, new RegistrationRequest());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A refused sign-in comes back with "denied" and no verifier.
        if (intent.getData() != null && intent.getData().toString().contains("denied")) {
            progressDialog.dismiss();
            finish();
            return;
        }
        if (intent.getData() != null && intent.getData().toString().startsWith("oauth://kwad2")) {
            isWaitingForOAuth = true;
            // Handed over with this activity: the channel API stores the new token in its prefs.
            SocialChannelsManager.getInstance().onActivityResult(this, RESULT_OK, RESULT_OK, intent);
        }
    }

    /**
     * Called on a background thread once Twitter has accepted the token.
     */
    @Override
    public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int result, Exception error) {
        if (error != null) {
            isWaitingForOAuth = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showMessage("Could not sign in to Twitter");
                }
            });
            return;
        }
        if (isWaitingForOAuth) {
            isWaitingForOAuth = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SocialChannelsManager.getInstance().getFriendsList(AbstractSocialChannelApi.SocialChannel.TWITTER,
                            SocialChannelTwitterFriendsListActivity.this, SocialChannelTwitterFriendsListActivity.this);
                }
            });
        }
    }

    @Override
    public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel, List<Friend> friendsList) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        friendList = friendsList;
        Collections.sort(friendList, new Friend.FriendListSorter());
        showFriends(friendList);
    }

    /**
     * Checked rows are cleared, because the positions change with the shown list.
     */
    private void showFriends(List<Friend> friends) {
        friendsListView.clearChoices();
        friendsListView.setAdapter(new TwitterFriendsListAdapter(this, friends));
    }

    /**
     * Invite button: sends the caller's message, or the app's invite text, to every checked
     * follower.
     */
    @Override
    public void onRightActionItemClick() {
        List<Friend> selectedFriendsList = new ArrayList<Friend>();
        SparseBooleanArray checked = friendsListView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selectedFriendsList.add((Friend) friendsListView.getItemAtPosition(checked.keyAt(i)));
            }
        }
        if (selectedFriendsList.isEmpty()) {
            showMessage("Select the followers to invite");
            return;
        }
        SocialChannelsManager.getInstance().sendInvite(this, selectedFriendsList,
                messageContent != null ? messageContent : getString(R.string.invite_message));
        Answers.getInstance().logInvite(new InviteEvent().putMethod("Twitter"));
        finish();
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    private class TwitterFriendsListAdapter extends ArrayAdapter<Friend> {
        private LayoutInflater li;

        public TwitterFriendsListAdapter(Context context, List<Friend> items) {
            super(context, 0, items);
            li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = li.inflate(R.layout.list_item_multiple_invite_friend, parent, false);
            }
            Friend item = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatarView);
            // Recycled rows may still show another follower's picture until the download ends;
            // the tag names the picture this row now expects.
            avatar.setImageResource(R.drawable.ic_launcher);
            avatar.setTag(item.photoUri);
            DataManager.getInstance(getContext()).downloadImage(item.photoUri, avatar);
            // The checked state lives in the ListView, so it is reapplied for every position.
            ((CheckableLinearLayout) convertView.findViewById(R.id.layout))
                    .setChecked(((ListView) parent).isItemChecked(position));
            return convertView;
        }
    }
}
