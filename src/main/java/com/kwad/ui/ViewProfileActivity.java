/*
 * Hosts the profile screen in R.id.fragment_container and chooses where the profile comes from.
 * When launched with the "isFromNotification" extra, it first downloads the friend's profile by
 * the "id" extra. It adds a FRIEND-mode ViewProfileFragment only once onProfileDownloaded reports
 * SUCCESS. Otherwise it passes its own intent extras straight to the fragment. Dialog
 * confirmations are forwarded to that fragment, and a FORCE_UPDATE status from either profile
 * callback wipes saved data and restarts at registration. Leaving a notification-launched screen
 * returns to NotificationActivity.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

public class ViewProfileActivity
        extends KwadToolbarActivity implements ConfirmDialogFragment.ConfirmDialogListener, DataManager.ProfileCallbacks {

    public static final int REQUEST_CODE_MY_PROFILE = 2000;

    /**
     * Fragment shown in the container; on the notification path it stays null until the download
     * succeeds.
     */
    private ViewProfileFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        // A restored fragment is reused; a new one is added only when none is in the container.
        frag = (ViewProfileFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (getIntent().hasExtra("isFromNotification")) {
            if (frag == null) {
                // The fragment is built later, in onProfileDownloaded, because it needs the
                // downloaded profile as JSON.
                DataManager.getInstance(this).getFriendProfile(getIntent().getStringExtra("id"), this);
            }
        } else {
            if (frag == null) {
                // The extras must already hold the "type" and, for FRIEND or NONFRIEND, the
                // "profile" JSON that the fragment reads.
                frag = ViewProfileFragment.newInstance( getIntent().getExtras() );

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.add(R.id.fragment_container, frag);
                trans.commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    @Override
    public void onPositiveClick(int requestCode) {
        frag.onPositiveClick(requestCode);
    }

    @Override
    public void onNegativeClick(int requestCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // Only SUCCESS and FORCE_UPDATE are handled; any other status leaves the container empty.
        if (profile.getStatus().equals("SUCCESS")) {
            // The profile is turned back into JSON inside an intent's extras only to get a Bundle
            // with the same "profile" and "type" keys the other path passes in.
            String jsonStr = new Gson().toJson(profile);

            Intent intent = new Intent();
            intent.putExtra("profile", jsonStr);
            intent.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
            frag = ViewProfileFragment.newInstance( intent.getExtras() );

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment_container, frag);
            // The download can finish after the activity state is saved, where commit throws; the
            // fragment is added all the same.
            try {
                trans.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            // Saved data is cleared before RegisterActivity starts, and finish takes this screen
            // off the back stack.
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        // Only FORCE_UPDATE is acted on; an update with any other status leaves the screen as it
        // is.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A screen opened from a notification goes back to NotificationActivity rather than to
        // whatever lay beneath it.
        if (getIntent().hasExtra("isFromNotification")) {
            startActivity(new Intent(this, NotificationActivity.class));
            finish();
        }
    }
}
