/*
 * Loads the user's things to do answered YES and MAYBE and shows them in MyThingsToDoFragment as a
 * list split into two sections. onCreate and onRefresh ask DataManager.getMyThingsToDo, and the
 * reply arrives in myEventsPlacesInvites. imInList and mayAttendList collect the answers until
 * both are set. Then items gets a header and rows for each non-empty list and goes to the
 * fragment. A progress dialog runs from onCreate until the first reply or error.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.MyThingsToDoAdapter;
import com.kwad.ui.interfaces.MyThingsToDoItem;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MyThingsToDoActivity extends KwadDrawerActivity implements DataManager.MyEventsPlacesInvitesCallBacks,
        DataManager.DataManagerCallbacks, OnFragmentInteractionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null means that answer has not arrived yet; onRefresh sets both lists back to null.
     */
    private List<SearchResponse> imInList;
    private List<SearchResponse> mayAttendList;
    private MyThingsToDoFragment myThingsToDoFragment;
    /**
     * The rows handed to the fragment, with Header entries before each section's ListItems.
     */
    private List<MyThingsToDoItem> items;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_things_to_do);
        setTitle(R.string.my_things_to_do);
        setUpProgressDialog();
        items = new ArrayList<>();
        // A restored fragment is reused; a new one is added only when none is in the container.
        myThingsToDoFragment = (MyThingsToDoFragment) getSupportFragmentManager().findFragmentById(R.id.contImIn);
        if (myThingsToDoFragment == null) {
            myThingsToDoFragment = new MyThingsToDoFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.contImIn, myThingsToDoFragment);
            trans.commit();
        }

        DataManager.getInstance(this).getMyThingsToDo(this, this);
    }

    /**
     * The dialog is shown as soon as it is built; back cancels it but a touch outside does not.
     */
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.my_things_to_do));
        progressDialog.setMessage(getString(R.string.dialog_login_content));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
        // Replies that arrive while the activity is finishing are dropped, so the dialog and
        // fragment are not touched.
        if (isFinishing()) return;
        progressDialog.dismiss();
        // One reply can carry several answers (getMyThingsToDo asks for YES and MAYBE at once),
        // so each list takes the items carrying its own answer.
        for (int i = 0; i < affiliation.size(); i++) {
            List<SearchResponse> answered = new ArrayList<>();
            for (SearchResponse ep : eventsPlaces.getData()) {
                // String.valueOf turns a null status into "null", which matches no answer; the
                // comparison ignores case.
                if (affiliation.get(i).equalsIgnoreCase(String.valueOf(ep.getInviteStatus()))) answered.add(ep);
            }
            if (affiliation.get(i).equalsIgnoreCase(SearchResponse.InviteStatus.YES.toString())) {
                imInList = answered;
            } else if (affiliation.get(i).equalsIgnoreCase(SearchResponse.InviteStatus.MAYBE.toString())) {
                mayAttendList = answered;
            }
        }
        // Wait until both lists have arrived
        if (imInList == null || mayAttendList == null) return;
        if (imInList != null && imInList.size() > 0) {
            items.add(new MyThingsToDoAdapter.Header("Things to do - I'm In"));
            for (SearchResponse ep : imInList) {
                items.add(new MyThingsToDoAdapter.ListItem(this, ep));
            }
        }
        if (mayAttendList != null && mayAttendList.size() > 0) {
            items.add(new MyThingsToDoAdapter.Header("Things to do - Maybe"));
            for (SearchResponse ep : mayAttendList) {
                items.add(new MyThingsToDoAdapter.ListItem(this, ep));
            }
        }
        myThingsToDoFragment.updateValues(items);
    }

    /**
     * Per-answer counts are not used on this screen.
     */
    @Override
    public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {

    }

    @Override
    public void onBackPressed() {
        // Back always returns to the main activity instead of the previous screen.
        goBackToMainActivity(this);
    }

    @Override
    public void onError(RetrofitError error) {
        if (isFinishing()) return;
        progressDialog.dismiss();
        Toast.makeText(this, "Could not load things to do", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the activity window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onRefresh() {
        // The request is sent before the reset, and the reply rebuilds items from empty once both
        // lists are set again.
        DataManager.getInstance(this).getMyThingsToDo(this, this);
        items.clear();
        imInList = null;
        mayAttendList = null;
    }
}
