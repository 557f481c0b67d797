/*
 * Lets the user pick a place from a list of places fetched around a location, or jump to creating
 * a new place, and then routes that choice according to the extras in the launching intent.
 * onCreate reads the extras, wires the list, the search widget and the add-place icon, and asks
 * DataManager for places. The DataManager callbacks fill the list, and a list tap stores the
 * chosen index. The Next action then either returns a result, opens a confirmation dialog or
 * starts the next screen. A 1008 result from the add-place screen is passed back to the caller as
 * result code 1009.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.model.EventPlace;
import com.kwad.models.Location;
import com.kwad.models.SearchRequest;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.FeedListAdapter;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.AppUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Registers itself as the list click listener and as both DataManager callback targets, so each
 * place request made here reports back to onEventsPlacesDownloaded, onEventsPlacesDownloadFailed
 * or onError.
 */
public class WhereIsItActivity extends KwadToolbarActivity implements
        AdapterView.OnItemClickListener, DataManager.EventPlaceCallbacks,
        DataManager.DataManagerCallbacks {
    /**
     * Rows from the latest successful download; lastKnownCheckedIndex is an index into this list,
     * and the list is replaced on every download.
     */
    private List<SearchResponse> places;
    private FeedListAdapter mAdapter;
    private ListView lvPlaces;
    /**
     * -1 means nothing is selected; onRightActionItemClick refuses to continue while it is
     * negative.
     */
    private int lastKnownCheckedIndex = -1;
    private SearchWidget searchWidget;
    private ProgressBar emptyView;
    private ImageView imageAddPlace;
    private TextView textLabelForPlace;
    private String categoryId;
    private boolean isPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_is_it);
        setTitle("Where is it?");
        setActionItemLeft("Cancel");
        setActionItemRight("Next");

        // Passed on unchanged to the add-place and add-event screens.
        categoryId = getIntent().getStringExtra("category");
        isPrivate = getIntent().getBooleanExtra("isPrivate",false);

        lvPlaces = (ListView) findViewById(android.R.id.list);
        // The progress bar stays visible until a successful download hides it, so it keeps showing
        // after a failed first load.
        emptyView = (ProgressBar) findViewById(android.R.id.empty);
        searchWidget = (SearchWidget) findViewById(R.id.searchWidget);
        imageAddPlace = (ImageView) findViewById(R.id.imageAddPlace);
        textLabelForPlace = (TextView) findViewById(R.id.textLabelForPlace);
        lvPlaces.setOnItemClickListener(this);
        searchWidget.setOnStartSearchListener(new SearchWidget.OnSearchFieldChangedListener() {

            @Override
            public void onStartSearch(String searchKeyword) {
                // Searches use the "latlng" extra, falling back to "key_location" as the first
                // load does.
                LatLng parse = getIntent().getParcelableExtra("latlng");
                if (parse == null) parse = getIntent().getParcelableExtra("key_location");
                DataManager.getInstance(WhereIsItActivity.this).getPlaces(searchKeyword, parse, WhereIsItActivity.this, WhereIsItActivity.this);

            }

            // Clearing the search reloads nearby places without a keyword, using the same location
            // fallback as a search.
            @Override
            public void onSearchFieldCleared() {
                LatLng parse = getIntent().getParcelableExtra("latlng");
                if (parse == null) parse = getIntent().getParcelableExtra("key_location");
                DataManager.getInstance(WhereIsItActivity.this).getPlaces(parse, WhereIsItActivity.this, WhereIsItActivity.this);
            }
        });
        
        // Location priority is "latlng", then "key_location"; with neither, the overload without a
        // location is called.
        if (getIntent().getParcelableExtra("latlng") != null) {
            LatLng parse = getIntent().getParcelableExtra("latlng");
            DataManager.getInstance(this).getPlaces(parse, this, this);
        } else if (getIntent().getParcelableExtra("key_location") != null) {
            LatLng parse = getIntent().getParcelableExtra("key_location");
            DataManager.getInstance(this).getPlaces(parse, this, this);
        } else if (getIntent().getParcelableExtra("latlng") != null) {
            LatLng parse = getIntent().getParcelableExtra("latlng");
            DataManager.getInstance(this).getPlaces(parse, this, this);
        } else {
            DataManager.getInstance(this).getPlaces(this, this);
        }

        imageAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit flows open the add-place screen for result 1008, forwarding the JSON
                // "eventPlace"; the reply is handled in onActivityResult.
                if(getIntent().hasExtra("com.kwad.action.editplace.new") || getIntent().hasExtra("com.kwad.action.editevent.new")){
                    String jsonString = getIntent().getStringExtra("eventPlace");
                    Intent returnIntent=new Intent(WhereIsItActivity.this,AddPlaceNewUiActivity.class);
                    returnIntent.putExtra("isPrivate", isPrivate);
                    returnIntent.putExtra("eventPlace",jsonString);
                    returnIntent.putExtra("EDIT","LOCATION");
                    returnIntent.putExtra("BUMP_TYPE", getIntent().getStringExtra("BUMP_TYPE") );
                    startActivityForResult(returnIntent, 1008);
                } else {

                    // Create flow: an "event" type marks the place as added for an event, with
                    // category "default" and the real category sent as categoryForEvent; other
                    // types send the category directly.
                    String type = getIntent().getStringExtra("type");
                    Intent returnIntent =null;
                    if (type.equals("event")){
                        returnIntent = new Intent(WhereIsItActivity.this, AddPlaceNewUiActivity.class);
                        returnIntent.putExtra("selected_place","addplaceforevent");
                        returnIntent.putExtra("category","default");
                        returnIntent.putExtra("categoryForEvent",categoryId);

                    }else{
                        returnIntent = new Intent(WhereIsItActivity.this, AddPlaceNewUiActivity.class);
                        returnIntent.putExtra("selected_place","addplace");
                        returnIntent.putExtra("category",categoryId);

                    }

                    returnIntent.putExtra("BUMP_TYPE", getIntent().getStringExtra("BUMP_TYPE") );
                    returnIntent.putExtra("isPrivate",isPrivate);
                    // The result is set before finish(), so a caller that started this screen for
                    // a result also receives the intent that was started here.
                    setResult(RESULT_OK, returnIntent);
                    startActivity(returnIntent);
                    finish();
                }

            }
        });

        // The appended space is a placeholder: the ImageSpan covers only the last character, so if
        // the length is n after this append, the span is [n-1, n) and the icon appears between the
        // two text parts.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Check to see if your place already exists. If not select the ").append(" ");
        builder.setSpan(new ImageSpan(this, R.drawable.icon_navi_add_resize, ImageSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), 0);
        builder.append(" icon to create it.");
        textLabelForPlace.setText(builder);
    }


    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // Next does nothing but prompt until a row has been tapped after the latest download.
        if (lastKnownCheckedIndex < 0) {
            showMessage("Select a place");
        } else {
            // When opened from AddEventActivity, the selected SearchResponse goes back as JSON
            // with result code 1007, and no further screen is started.
            if (getIntent().getStringExtra("from_where") != null && getIntent().getStringExtra("from_where").equals("AddEventActivity")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selected_place", new Gson().toJson(places.get(lastKnownCheckedIndex)));
                returnIntent.putExtra("BUMP_TYPE", getIntent().getStringExtra("BUMP_TYPE"));
                setResult(1007, returnIntent);
                finish();

            } else {
                if(getIntent().hasExtra("com.kwad.action.editplace.new") || getIntent().hasExtra("com.kwad.action.editevent.new")){

                    String jsonString = getIntent().getStringExtra("eventPlace");
                    EventPlace eventPlaceToEdit = new Gson().fromJson(jsonString,EventPlace.class);
                    // Coordinate 0 is used as latitude and coordinate 1 as longitude when the
                    // LatLng is built.
                    LatLng parse = new LatLng(places.get(lastKnownCheckedIndex).getLocation().getCoordinates().get(0), places.get(lastKnownCheckedIndex).getLocation().getCoordinates().get(1));
                    Location location = new Location(parse);
                    // Editing a place clears its name but keeps the new location; editing an event
                    // also copies the selected title and epId.
                    if(getIntent().hasExtra("com.kwad.action.editplace.new")){
                        eventPlaceToEdit.setPlaceName("");
                    }else{
                        eventPlaceToEdit.setPlaceName(places.get(lastKnownCheckedIndex).getTitle());
                        eventPlaceToEdit.setPId(places.get(lastKnownCheckedIndex).getEpId());
                    }
                    eventPlaceToEdit.setLocation(location);

                    Intent intent = new Intent();
                    intent.putExtra("modelPlaceAndEvent",eventPlaceToEdit);
                    intent.putExtra("EDIT","LOCATION");
                    intent.putExtra("BUMP_TYPE",getIntent().getStringExtra("BUMP_TYPE"));
                    // Uses the same result code 1009 that onActivityResult relays after the
                    // add-place screen returns.
                    setResult(1009, intent);
                    finish();

                }else{
                        // The JSON round trip converts the SearchResponse into an EventPlace by
                        // matching field names; only its address is used, as the dialog text.
                        EventPlace mPlace=new Gson().fromJson(new Gson().toJson(places.get(lastKnownCheckedIndex)),EventPlace.class);
                    showDialog(mPlace.getAddress());
                }
            }

        }
    }


    /**
     * The confirmation dialog; the positive button chooses the next screen by the "type" extra and
     * forwards the selected place JSON, category, isPrivate, latlng and BUMP_TYPE, while the
     * negative button only closes the dialog.
     */
    private void showDialog(String address){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_location_change)
                .setMessage("Your selected location is\n"+address+"\nDo you want to continue?")
                .setPositiveButton(R.string.dialog_location_change_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent=null;
                        if (getIntent().getStringExtra("type").equals("event"))
                            returnIntent = new Intent(WhereIsItActivity.this, AddEventActivity.class);
                        else
                            returnIntent = new Intent(WhereIsItActivity.this, AddPlaceNewUiActivity.class);

                        returnIntent.putExtra("selected_place", new Gson().toJson(places.get(lastKnownCheckedIndex)));
                        returnIntent.putExtra("category", categoryId);
                        returnIntent.putExtra("isPrivate",isPrivate);
                        returnIntent.putExtra("latlng", (Parcelable) getIntent().getParcelableExtra("latlng"));
                        returnIntent.putExtra("BUMP_TYPE", getIntent().getStringExtra("BUMP_TYPE"));
                        setResult(RESULT_OK, returnIntent);
                        startActivity(returnIntent);
                        finish();
                        dialog.cancel();

                    }
                })
                .setNegativeButton(R.string.dialog_location_change_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // Only the index is stored; the checked look comes from the list's single choice mode set
        // after each download.
        if (lastKnownCheckedIndex != position) {
            lastKnownCheckedIndex = position;
        }
    }

    @Override
    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeframe, SearchRes eventsPlaces, boolean cachedData) {

        // A FORCE_UPDATE status clears the saved preferences and sends the user to registration
        // instead of showing places.
        if (eventsPlaces.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();

            PrefsManager prefs = PrefsManager.getInstance(this);
            prefs.clearSavedData();

            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();

        } else {
            places = eventsPlaces.getData();
            // A new list invalidates the previous selection
            lastKnownCheckedIndex = -1;

            // A new adapter is built per download, so search results replace rather than add to
            // the shown rows.
            mAdapter = new FeedListAdapter(this, eventsPlaces.getData());
            lvPlaces.setAdapter(mAdapter);
            lvPlaces.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            emptyView.setVisibility(View.GONE);
            // An empty result still hides the progress bar and shows an empty list plus an info
            // dialog suggesting the user create a place.
            if (eventsPlaces.getData().size() == 0) {
                AppUtils.infoDialog(this, "No places found nearby", "Please create a place or select different location.");
            }
        }
    }

    @Override
    public void onEventsPlacesDownloadFailed() {
        // Leaves the current list and selection untouched; the user can retry by searching or
        // clearing the search field.
        AppUtils.infoDialog(this, "No places found nearby.", "Please create a place or select different location or refresh again");

    }

    @Override
    public void onError(RetrofitError error) {
        // Like a failed download, an error keeps the previous list, and a first load that fails
        // keeps the progress bar on screen.
        AppUtils.infoDialog(this, "Error.", "There seems to be some error, please refresh again");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1008 is handled; when no data comes back, for example after pressing back
        // there, this screen stays open.
        switch (requestCode) {
            case 1008:
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("modelPlaceAndEvent", (Parcelable) data.getParcelableExtra("modelPlaceAndEvent"));
                    intent.putExtra("EDIT","LOCATION");
                    intent.putExtra("BUMP_TYPE",getIntent().getStringExtra("BUMP_TYPE"));
                    setResult(1009, intent);
                    finish();
                }
                break;
        }
    }

}
