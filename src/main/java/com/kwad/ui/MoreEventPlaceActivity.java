/*
 * Lists one kind of event or invitation, chosen by the MoreType passed in the "forWhat" extra.
 * onCreate shows a progress dialog, reads the type and requests the matching data from
 * DataManager, with this activity receiving both results and errors. Upcoming events come in two
 * answers, one for YES and one for MAYBE, filtered to the UPCOMING timeline, and the list appears
 * only after both have arrived. The other types fill the list on each answer. Tapping a row sends
 * that item as JSON to EventDetailsScreen.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.adapters.MoreEventPlacesAdapter;
import com.kwad.models.SearchRequest;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MoreEventPlaceActivity extends KwadDrawerActivity implements DataManager.MyEventsPlacesInvitesCallBacks, DataManager.DataManagerCallbacks {

    private MoreEventPlacesAdapter adapter;
    /**
     * Each flag is set when an answer's affiliation list contains that status; the upcoming list
     * is shown only when both are true.
     */
    private boolean isUpcomingIamInDone = false, isUpcomingMayBeDone = false;
    /**
     * eventPlaces holds invitation results and eventPlacesUpcoming holds upcoming events; each is
     * created on first use and only grows.
     */
    private ArrayList<SearchResponse> eventPlaces,eventPlacesUpcoming;
    private ListView eventPlaceListView;
    private NotificationActivity.MoreType type;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_event_place);
        // The dialog is shown before the request and dismissed when results arrive or the request fails.
        showProgressDialog();
        initUi();
        // Must be read before getDataFromServer switches on it; if the extra is missing, type is
        // null.
        type = (NotificationActivity.MoreType) getIntent().getSerializableExtra("forWhat");
        getDataFromServer();

    }

    private void initUi() {
        this.eventPlaceListView = (ListView) findViewById(R.id.lv_more_event_place);
        eventPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes whichever list the adapter was built from, so the list
                // chosen here must match the type.
                if(type==NotificationActivity.MoreType.MORE_UPCOMING_EVENT){
                    startEventDetailActivity(eventPlacesUpcoming.get(position));
                }else
                    startEventDetailActivity(eventPlaces.get(position));
            }
        });

    }

    private void getDataFromServer() {
        // The default branch sets no title and sends no request, so the progress dialog stays up.
        switch (type) {
            case MORE_UPCOMING_EVENT:
                setTitle(R.string.label_coming_event);
                DataManager.getInstance(this).getMyUpcomingEvents(this, this);
                break;
            case MORE_PLACE_INVITATION:
                setTitle(R.string.label_place_invites);
                DataManager.getInstance(this).getMyPlaceInvite(this, this);
                break;
            case MORE_EVENT_INVITATION:
                setTitle(R.string.label_event_invites);
                DataManager.getInstance(this).getMyEventInvite(this, this);
                break;
            default:
                break;
        }
    }

    private void startEventDetailActivity(SearchResponse eventPlace) {
        Intent showEventPlaceDetailsIntent = new Intent(this, EventDetailsScreen.class);

        Gson gson = new Gson();
        // Passed as a JSON string under Constants.KEY_EVENT_PLACE.
        showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(eventPlace));
        startActivity(showEventPlaceDetailsIntent);
    }

    @Override
    public void onError(RetrofitError error) {
        // Checked for null and showing before dismissing, since an error can arrive when the
        // dialog is not up.
        if(this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        Toast.makeText(this, "Could not load data. Please try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
        if(type==NotificationActivity.MoreType.MORE_UPCOMING_EVENT){
            setListItemsUpcoming(eventsPlaces);
            // getMyUpcomingEvents answers twice, once for YES and once for MAYBE.
            if(affiliation.contains(SearchRequest.InviteStatus.YES.toString())) isUpcomingIamInDone = true;
            if(affiliation.contains(SearchRequest.InviteStatus.MAYBE.toString())) isUpcomingMayBeDone = true;
            if(this.isUpcomingIamInDone&&isUpcomingMayBeDone){
                this.adapter = new MoreEventPlacesAdapter(eventPlacesUpcoming, this);
                this.eventPlaceListView.setAdapter(adapter);
                if(this.progressDialog.isShowing()) this.progressDialog.dismiss();
            }
        }else{
            // Each answer is appended to the list, and a new adapter is built over the whole list.
            setListItems(eventsPlaces);
            this.adapter = new MoreEventPlacesAdapter(eventPlaces, this);
            this.eventPlaceListView.setAdapter(adapter);
            if(this.progressDialog.isShowing()) this.progressDialog.dismiss();

        }
    }

    private void setListItemsUpcoming(SearchRes items){
        if(this.eventPlacesUpcoming==null) this.eventPlacesUpcoming = new ArrayList<>();
        for(SearchResponse eventPlace : items.getData()) {
            // Only items whose timeline equals "UPCOMING" are kept from each answer.
            if(eventPlace.getEventTimeLine().equals("UPCOMING")){
                this.eventPlacesUpcoming.add(eventPlace);
            }
        }
    }

    private void setListItems(SearchRes items) {
        if (this.eventPlaces == null) this.eventPlaces = new ArrayList<SearchResponse>();
        for (SearchResponse eventPlace : items.getData()) {
            this.eventPlaces.add(eventPlace);
        }
    }

    /**
     * Counts are not used on this screen.
     */
    @Override
    public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {
    }

    /**
     * Shown from onCreate and dismissed by the data or error callbacks.
     */
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading data...");
        this.progressDialog.show();

    }

}
