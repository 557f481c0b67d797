package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.kwad.Constants;
import com.kwad.whatsbumpin.R;

/**
 * Connections screen (the friends button of the bottom bar, and friend pushes): hosts
 * FriendsFragmentV2Ui with its suggested friends, friends and groups tabs. When opened from a
 * notification, back leads to the notifications, as on ViewProfileActivity.
 */
public class ConnectionsActivity extends KwadDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        setTitle(R.string.title_connections);

        if (savedInstanceState == null) {
            FriendsFragmentV2Ui friendsFragment = new FriendsFragmentV2Ui();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment_container, friendsFragment);
            trans.commit();
        }
    }

    /**
     * The tabs are KwadFragments and take the action item clicks as the active fragment. Outside
     * invite mode they do nothing with the right one, so it keeps opening the drawer here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionItemRight) {
            onRightActionItemClick();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only when back left the screen (an open drawer is closed first).
        if (isFinishing() && getIntent().hasExtra(Constants.IS_FROM_NOTIFICATION)) {
            startActivity(new Intent(this, NotificationActivity.class));
        }
    }
}
