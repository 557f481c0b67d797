/*
 * Shows the user's event and place invitations in a KwadThingsToDoFragment placed in contList.
 * onCreate shows a progress dialog, adds the fragment only if the container has none and calls
 * getMyEventAndPlaceInvites, with this activity receiving both results and errors. The
 * "action_force_update_feed" local broadcast sends the same request again, but only between
 * onResume and onPause. Results refill the fragment and stop its refresh spinner, and errors stop
 * only the dialog and spinner. Back goes to the main activity.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.whatsbumpin.R;

import java.util.List;

import retrofit.RetrofitError;

public class MyEventsPlacesInvitesActivity extends KwadDrawerActivity implements DataManager.DataManagerCallbacks,
        DataManager.MyEventsPlacesInvitesCallBacks, OnFragmentInteractionListener {

    /**
     * Resolved or created in onCreate before the request starts, so the callbacks can use it.
     */
    KwadThingsToDoFragment listFragment;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events_places_invites);
        setTitle(R.string.my_invites);

        setUpProgressDialog();
        progressDialog.show();

        // A new fragment is added only when none is already in the container.
        listFragment = (KwadThingsToDoFragment) getSupportFragmentManager().findFragmentById(R.id.contList);
        // Checking the container first keeps a recreated activity from stacking a second list
        // fragment.
        if (listFragment == null) {
            listFragment = new KwadThingsToDoFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.contList, listFragment);
            trans.commit();
        }

        // This activity is passed as both the result and the error callback.
        DataManager.getInstance(this).getMyEventAndPlaceInvites(this, this); // get Data From server
    }
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.my_invites));
        progressDialog.setMessage(getString(R.string.dialog_login_content));
        progressDialog.setIndeterminate(true);
        // Back can cancel the dialog, but outside touches cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    /*
        Receiver to update Invites Notifications
     */
    private BroadcastReceiver forceRefreshFeedReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DataManager.getInstance(MyEventsPlacesInvitesActivity.this)
                    .getMyEventAndPlaceInvites(MyEventsPlacesInvitesActivity.this, MyEventsPlacesInvitesActivity.this); // force update from server
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Receiving is limited to the resumed period; onPause unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(forceRefreshFeedReceiver, new IntentFilter("action_force_update_feed"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceRefreshFeedReceiver);
    }

    @Override
    public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
        // Late answers that arrive while the activity is finishing are dropped.
        if (isFinishing())
            return;
        progressDialog.dismiss(); // hide progress dialog
        // The invitation data from eventsPlaces.getData() is handed to the fragment as its new
        // list contents.
        listFragment.updateThingsToDoList(eventsPlaces.getData(), false);
        listFragment.setRefreshingState(false);
    }

    @Override
    public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // Back always goes to the main activity instead of the previous screen.
        goBackToMainActivity(this);
    }

    @Override
    public void onError(RetrofitError error) {
        // On error the list already shown is kept; only the dialog and refresh spinner stop.
        if (isFinishing())
            return;
        progressDialog.dismiss();
        listFragment.setRefreshingState(false);
    }
}
