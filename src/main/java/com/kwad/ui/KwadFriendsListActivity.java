/*
 * Hosts a FriendsFragment declared in the layout and configures it from the launching Intent.
 * Without an "invite_mode" extra the fragment gets NONE. Otherwise the serialized mode, an
 * optional event-place JSON string and an optional list of people already in the group are passed
 * on. The toolbar's left item goes back, and the right item asks the fragment to send its current
 * selection.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kwad.Constants;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class KwadFriendsListActivity extends KwadToolbarActivity {

    /**
     * Result extra key under which the friend and group fragments return the chosen connections.
     */
    public static final String SELECTED_CONTACTS = "selected_contacts";
    public static final int PICK_CONTACTS_REQUEST_CODE = 10000;
    private FriendsFragment friendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list_invite_mode);

        // The fragment comes from the layout, so it exists once setContentView has run.
        friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentById(R.id.multipleInviteFriendsFragment);

        if (!getIntent().hasExtra("invite_mode"))
            friendsFragment.setInviteMode(FriendsFragment.InviteMode.NONE);
        else {
            // Read as a Serializable, so the caller must put this exact enum type.
            FriendsFragment.InviteMode inviteMode = (FriendsFragment.InviteMode) getIntent().getSerializableExtra("invite_mode");

            // Only FRIENDS_ONLY_MULTIPLE gets the add-group-friends label here.
            if (inviteMode == FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE)
                setActionItemRight(R.string.title_add_group_friends);

            final String eventPlaceJsonString = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
            // isEmpty covers both a missing extra and an empty string.
            if (!TextUtils.isEmpty(eventPlaceJsonString)) {
                friendsFragment.setEventPlaceForInvite(eventPlaceJsonString);
            }

            friendsFragment.setInviteMode(inviteMode);

            // Passes the list only if the extra is present, non-null and non-empty. The extra is
            // read three times.
            if (getIntent().hasExtra(Constants.ALREADY_IN_GROUP) &&
                    (ArrayList) getIntent().getParcelableArrayListExtra(Constants.ALREADY_IN_GROUP) != null &&
                    getIntent().getParcelableArrayListExtra(Constants.ALREADY_IN_GROUP).size() > 0) {

                friendsFragment.setPreSelectedGroupFriends(getIntent().getParcelableArrayListExtra(Constants.ALREADY_IN_GROUP));
            }

        }
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        friendsFragment.sendSelectedInvitees();
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.tvActionItemLeft:
                onLeftActionItemClick();
                break;
            case R.id.actionItemRight:
                onRightActionItemClick();
                break;
        }
    }

}
