/*
 * Lets the user choose to add an event, a place or a friend, then pick a category from a
 * horizontal list, and forwards that choice with privacy and bump flags to the next screen.
 * setContentView triggers onContentChanged, which looks up every view and registers the finish
 * receiver, so onCreate can wire listeners straight after it. The shared state is selectedType:
 * non-null means the category panel is open, and it decides which screen opens and which branch of
 * onActivityResult runs. Screens opened for a result report back through onActivityResult by
 * request code. A local "finish_kwad_activity" broadcast closes the activity, and the profile and
 * event/place download callbacks send the user to RegisterActivity after clearing saved prefs when
 * a response's status is "FORCE_UPDATE".
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.adapters.OptionsAdapter;
import com.kwad.model.KwadProfile;
import com.kwad.models.SearchRequest;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import retrofit.RetrofitError;

public class AddActivity extends Activity implements View.OnClickListener, DataManager.EventPlaceCallbacks,
        DataManager.DataManagerCallbacks, DataManager.ProfileCallbacks {


    /**
     * Ordinals index the buttons array (EVENT 0, PLACE 1, FRIEND 2) when a saved type is restored
     * in onCreate, so the constant order must match the order buttons are stored in.
     */
    private enum Type {
        EVENT, PLACE, FRIEND
    }

    /**
     * Turned into the "BUMP" or "NON_BUMP" string extra by getEventPlaceBumpType.
     */
    private enum BumpType {
        BUMP, NON_BUMP
    }

    /**
     * Null whenever the category panel is hidden; areOptionsVisible and onBackPressed depend on
     * that, and hideOptions is what clears it.
     */
    private Type selectedType;
    private ImageButton eventButton, placeButton, friendButton;
    /**
     * Filled in onCreate in the same order as the Type ordinals.
     */
    private ImageButton[] buttons = new ImageButton[3];

    private TextView whatKindView;
    private ToggleButton privacyView;
    private CheckBox bumpView;
    private TextView addView;
    private ImageView leftShadow, rightShadow;

    private HListView optionsListView;

    private OptionsAdapter mAdapter;
    private String categoryId;
    /**
     * Adapter position of the tapped category, forwarded as "selectedCategoryPosition" and kept
     * across recreation.
     */
    private int categoryPosition;
    /**
     * goToCreateActivity stores its category argument here, and the list click passes categoryId,
     * so after a tap this holds the same value as categoryId.
     */
    private String category;
    /**
     * Starts as the caller's "latlong" extra and is replaced when a search at a changed location
     * starts; event intents send it as "latlng".
     */
    private LatLng changedLocationCoordinates = null;
    /**
     * Written only by setFeedInFilterMode, which sets it true when a changed-location search
     * starts.
     */
    private boolean isInSearchMode = false;
    /**
     * Mirrors bumpView's checked state; the NON_BUMP default means an unchecked or hidden box
     * sends "NON_BUMP".
     */
    private BumpType selectedBumpType = BumpType.NON_BUMP;

    private TextView cancelButton;

    /**
     * Kept so onDestroy unregisters the same instance that was registered.
     */
    private FinishActivityBroadcastReceiver receiver;

    /**
     * Network errors are ignored; the screen does not change.
     */
    @Override
    public void onError(RetrofitError error) {

    }

    @Override
    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeFrame, SearchRes eventsPlaces,
            boolean isCached) {
        // A forced update wipes saved data and restarts at registration, finishing this screen so
        // back does not return to it.
        if (eventsPlaces.getStatus().equals("FORCE_UPDATE")) {
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(AddActivity.this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onEventsPlacesDownloadFailed() {

    }

    /**
     * Same forced-update handling as the event/place callback, with a short toast first.
     */
    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(AddActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(AddActivity.this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Identical to onProfileDownloaded.
     */
    @Override
    public void onProfileUpdated(KwadProfile profile) {
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(AddActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(AddActivity.this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }


    /**
     * Runs inside setContentView, so every view below exists before onCreate continues; the finish
     * receiver is registered here rather than in onCreate.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        addView = (TextView) findViewById(R.id.addView);
        whatKindView = (TextView) findViewById(R.id.whatKindView);
        eventButton = (ImageButton) findViewById(R.id.eventButton);
        placeButton = (ImageButton) findViewById(R.id.placeButton);
        friendButton = (ImageButton) findViewById(R.id.friendsButton);
        privacyView = (ToggleButton) findViewById(R.id.privacyOptionView);
        optionsListView = (HListView) findViewById(R.id.optionsListView);
        bumpView = (CheckBox) findViewById(R.id.bumpView);
        leftShadow = (ImageView) findViewById(R.id.leftShadow);
        rightShadow = (ImageView) findViewById(R.id.rightShadow);
        cancelButton = (TextView) findViewById(R.id.cancelButton);

        // Only LAUNCHSQUAD and ADMIN roles see the bump checkbox.
        if (!isRoleCanAssignBumpAsCreator()) {
            bumpView.setVisibility(View.GONE);
        }
        registerReceiverForFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_redesigned);
        // The field is null on every new instance, so this reads the caller's "latlong" extra; it
        // stays null if none was sent.
        if (changedLocationCoordinates == null)
            changedLocationCoordinates = getIntent().getParcelableExtra("latlong");

        // All three selected is the neutral state; setSelected leaves only one highlighted and
        // resetButtons returns to this.
        eventButton.setSelected(true);
        placeButton.setSelected(true);
        friendButton.setSelected(true);

        eventButton.setOnClickListener(this);
        placeButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // onClick compares these tags with selectedType to spot a second tap on the active button.
        eventButton.setTag(Type.EVENT);
        placeButton.setTag(Type.PLACE);
        friendButton.setTag(Type.FRIEND);
        buttons[0] = eventButton;
        buttons[1] = placeButton;
        buttons[2] = friendButton;

        mAdapter = new OptionsAdapter(this);
        optionsListView.setAdapter(mAdapter);
        // A category tap records its id and position, then opens the next screen for the current
        // selectedType.
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryId = ((OptionsAdapter) parent.getAdapter()).getCategoryId(position);
                categoryPosition = position;
                goToCreateActivity(selectedType, categoryId);
            }
        });

        // Runs after the buttons are wired so it can detach their listeners; a "create_place"
        // launch locks the screen to PLACE.
        checkForCreatePlace();

        // A saved non-null type means the panel was open; its ordinal picks the button to
        // highlight, and it overrides the type set by checkForCreatePlace.
        if (savedInstanceState != null && savedInstanceState.getSerializable("selectedType") != null) {
            selectedType = (Type) savedInstanceState.getSerializable("selectedType");
            category = savedInstanceState.getString("category");
            categoryId = savedInstanceState.getString("categoryId");
            categoryPosition = savedInstanceState.getInt("categoryPosition");
            setSelected(buttons[selectedType.ordinal()]);
            showOptions(selectedType);
        }

        // Tracks the checkbox so later intents carry the matching BUMP_TYPE.
        bumpView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    selectedBumpType = BumpType.BUMP;
                } else {
                    selectedBumpType = BumpType.NON_BUMP;
                }
            }
        });

    }


    /**
     * Detaches the three type buttons' listeners, so the type cannot be changed; the cancel button
     * keeps its listener and the buttons keep the all-selected look.
     */
    private void checkForCreatePlace() {
        if (getIntent().getStringExtra("for_what") != null && getIntent().getStringExtra("for_what")
                .equalsIgnoreCase("create_place")) {
            selectedType = Type.PLACE;
            showOptions(Type.PLACE);
            eventButton.setOnClickListener(null);
            placeButton.setOnClickListener(null);
            friendButton.setOnClickListener(null);
        }
    }

    /**
     * Example: with PLACE open, tapping the event button highlights only it and shows event
     * categories; tapping it again matches selectedType, so the panel closes. The friend button's
     * FRIEND tag never equals selectedType, which is only ever EVENT, PLACE or null, so it always
     * takes the switch path and leaves for AddAFriendActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelButton) {
            finish();
        } else {
            if (v.getTag() == selectedType) {
                // Reset buttons and hide options
                resetButtons();
                hideOptions();
            } else {
                setSelected((ImageButton) v);
                switch (v.getId()) {
                    case R.id.eventButton:
                        selectedType = Type.EVENT;
                        showOptions(Type.EVENT);
                        break;
                    case R.id.placeButton:
                        selectedType = Type.PLACE;
                        showOptions(Type.PLACE);
                        break;
                    case R.id.friendsButton:
                        selectedType = null;
                        resetButtons();
                        hideOptions();
                        goToFriendActivity();
                        break;
                }
            }
        }
    }

    /**
     * Back first closes an open category panel; only a second back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (areOptionsVisible()) {
            resetButtons();
            hideOptions();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * User could assign bump
     * LAUNCHSQUAD AND ADMIN ONLY
     *
     * @return true if LAUNCHSQUAD or ADMIN
     */
    private boolean isRoleCanAssignBumpAsCreator() {
        // The role is read through the static DataManager.getUserRole after getInstance returns
        // non-null; a null instance, a null role or any role other than LAUNCHSQUAD or ADMIN gives
        // false.
        boolean canAssign = false;
        if (DataManager.getInstance(this) != null) {
            DataManager.getInstance(this);
            DataManager.UserRole role = DataManager.getUserRole();
            if (role != null) {
                switch (role) {
                    case LAUNCHSQUAD:
                    case ADMIN:
                        canAssign = true;
                        break;
                }
            }
        }
        return canAssign;
    }


    /**
     * Opening the panel always hides the bump checkbox, whatever the role; hideOptions shows it
     * again for permitted roles.
     */
    private void showOptions(Type type) {
        optionsListView.setVisibility(View.VISIBLE);
        privacyView.setVisibility(View.VISIBLE);
        addView.setVisibility(View.INVISIBLE);
        bumpView.setVisibility(View.GONE);
        leftShadow.setVisibility(View.VISIBLE);
        rightShadow.setVisibility(View.VISIBLE);

        switch (type) {
            case EVENT:
                whatKindView.setText("What kind of Event is it?");
                mAdapter.enableEventMode();
                // Positions the list at index Integer.MAX_VALUE / 2, which is 1073741823, with
                // zero offset from the left edge.
                optionsListView.setSelectionFromLeft(Integer.MAX_VALUE / 2, 0);
                break;
            case PLACE:
                whatKindView.setText("What kind of Place is it?");
                mAdapter.enablePlaceMode();
                optionsListView.setSelectionFromLeft(Integer.MAX_VALUE / 2, 0);
                break;
        }

        whatKindView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing selectedType here makes areOptionsVisible false, so the next back press leaves the
     * activity.
     */
    private void hideOptions() {
        selectedType = null;
        optionsListView.setVisibility(View.GONE);
        privacyView.setVisibility(View.GONE);
        whatKindView.setVisibility(View.GONE);
        addView.setVisibility(View.VISIBLE);
        // Hide shadows
        leftShadow.setVisibility(View.GONE);
        rightShadow.setVisibility(View.GONE);

        if (isRoleCanAssignBumpAsCreator()) {
            bumpView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EVENT opens WhereIsItActivity with request 1008, whose OK result finishes this screen; PLACE
     * opens ChangeLocationActivity with request 10000, handled in onActivityResult. FRIEND matches
     * no case and does nothing.
     */
    private void goToCreateActivity(Type type, String category) {
        this.category = category;

        switch (type) {
            case EVENT:
                Intent nearMeIntent = new Intent(this, WhereIsItActivity.class);
                nearMeIntent.putExtra("category", categoryId);
                // The toggle is inverted: checked sends isPrivate false, unchecked sends true.
                nearMeIntent.putExtra("isPrivate", !privacyView.isChecked());
                nearMeIntent.putExtra("type", "" + getSelectedType());
                nearMeIntent.putExtra("latlng", changedLocationCoordinates);
                nearMeIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                startActivityForResult(nearMeIntent, 1008);
                break;
            case PLACE:
                Intent changeLocationIntent = new Intent(AddActivity.this, ChangeLocationActivity.class);
                changeLocationIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                startActivityForResult(changeLocationIntent, 10000);
                break;
        }
    }

    /**
     * Finishing means back from the friend screen does not return here.
     */
    private void goToFriendActivity() {
        Intent intent = new Intent(this, AddAFriendActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean areOptionsVisible() {
        return selectedType != null;
    }

    /**
     * Highlights only the given button by deselecting every other entry of buttons.
     */
    private void setSelected(ImageButton ib) {
        ib.setSelected(true);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != ib) {
                buttons[i].setSelected(false);
            }
        }
    }

    private void resetButtons() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(true);
        }
    }

    /**
     * Request 1000 reopens the event screen on result 1002 or the location picker on 1003; 1008
     * finishes on RESULT_OK; 10000 acts only on result 10001; 10001 acts on any result. Each
     * branch reads selectedType, so it must still hold EVENT or PLACE when the result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000:
                if (resultCode == 1002) {
                    //event
                    Intent nearMeIntent = new Intent(this, WhereIsItActivity.class);
                    nearMeIntent.putExtra("category", categoryId);
                    nearMeIntent.putExtra("isPrivate", !privacyView.isChecked());
                    nearMeIntent.putExtra("type", "" + getSelectedType());
                    nearMeIntent.putExtra("latlng", changedLocationCoordinates);
                    nearMeIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                    startActivityForResult(nearMeIntent, 1008);

                } else if (resultCode == 1003) {
                    Intent changeLocationIntent = new Intent(AddActivity.this, ChangeLocationActivity.class);
                    changeLocationIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                    startActivityForResult(changeLocationIntent, 10000);
                }

                break;
            case 1008:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 10000:
                // EVENT uses the picked "key_location" instead of the launch coordinates and
                // finishes. PLACE also starts searches there and sends the text before the first
                // comma as the address, e.g. "12 Main St, Springfield" gives "12 Main St"; this
                // screen stays open.
                if (resultCode == 10001) {
                    if (selectedType == Type.EVENT) {
                        LatLng latLng = data.getParcelableExtra("key_location");
                        Intent nearMeIntent = new Intent(this, WhereIsItActivity.class);
                        nearMeIntent.putExtra("category", category);
                        nearMeIntent.putExtra("isPrivate", privacyView.isChecked() ? false : true);
                        nearMeIntent.putExtra("type", "" + getSelectedType());
                        nearMeIntent.putExtra("selectedCategoryPosition", categoryPosition);

                        nearMeIntent.putExtra("latlng", latLng);
                        nearMeIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                        startActivity(nearMeIntent);
                        finish();

                    } else {
                        LatLng location = data.getParcelableExtra("key_location");
                        getThingsToDoFromChangedLocation(location);

                        String adress = data.getStringExtra("key_location_address");
                        String[] addressLinesArray = adress.split(",");

                        Intent addPlaceIntent = new Intent(this, AddPlaceNewUiActivity.class);
                        addPlaceIntent.putExtra("category", category);
                        addPlaceIntent.putExtra("isPrivate", privacyView.isChecked() ? false : true);
                        addPlaceIntent.putExtra("type", "" + getSelectedType());
                        addPlaceIntent.putExtra("selectedCategoryPosition", categoryPosition);

                        addPlaceIntent.putExtra("location", location);
                        if (addressLinesArray.length > 0) {
                            addPlaceIntent.putExtra("address", addressLinesArray[0]);
                        } else {
                            addPlaceIntent.putExtra("address", "");
                        }
                        addPlaceIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                        startActivity(addPlaceIntent);
                    }
                }
                break;
            // Same as the 10000 branch without the address, and the event intent carries
            // categoryId instead of category.
            case 10001:
                if (selectedType == Type.EVENT) {
                    LatLng latlong = data.getParcelableExtra("key_location");
                    Intent nearMeIntent = new Intent(this, WhereIsItActivity.class);
                    nearMeIntent.putExtra("category", categoryId);
                    nearMeIntent.putExtra("latlng", latlong);
                    nearMeIntent.putExtra("isPrivate", privacyView.isChecked() ? false : true);
                    nearMeIntent.putExtra("type", "" + getSelectedType());
                    nearMeIntent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                    startActivity(nearMeIntent);
                    finish();


                } else {

                    //place
                    LatLng location = data.getParcelableExtra("key_location");

                    Intent intent = new Intent(this, AddPlaceNewUiActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("isPrivate", privacyView.isChecked() ? false : true);
                    intent.putExtra("type", "" + getSelectedType());

                    intent.putExtra("location", location);
                    intent.putExtra("selectedCategoryPosition", categoryPosition);
                    intent.putExtra("BUMP_TYPE", getEventPlaceBumpType());
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Maps EVENT to "event" and PLACE to "place"; FRIEND gives an empty string.
     */
    private String getSelectedType() {
        String type = "";
        switch (selectedType) {
            case EVENT:
                type = "event";
                break;
            case PLACE:
                type = "place";
                break;
        }
        return type;
    }

    /**
     * Returns "BUMP" or "NON_BUMP" to match the checkbox state.
     */
    private String getEventPlaceBumpType() {
        String type = "";
        switch (selectedBumpType) {
            case BUMP:
                type = "BUMP";
                break;
            case NON_BUMP:
                type = "NON_BUMP";
                break;
        }
        return type;
    }

    /**
     * Storing the coordinates means later event intents carry the new location; the three searches
     * report to onEventsPlacesDownloaded, which acts only on "FORCE_UPDATE".
     */
    public void getThingsToDoFromChangedLocation(LatLng coordinates) {
        KwadLog.log("location", "Searching IN DIFFERENT LOCATION");
        setFeedInFilterMode(true);

        changedLocationCoordinates = coordinates;

        getThingsToDo(SearchRequest.Type.DEFAULT, changedLocationCoordinates, null, null);
    }

    private void setFeedInFilterMode(boolean value) {
        isInSearchMode = value;
    }


    /**
     * Default search type with no keyword or category filter.
     */
    public void getThingsToDo(LatLng coordinates) {
        getThingsToDo(SearchRequest.Type.DEFAULT, coordinates, null, null);
    }


    /**
     * Null coordinates skip the search. Otherwise one request each for NOW, LATER and WEEKEND,
     * with this activity as both callbacks.
     */
    public void getThingsToDo(SearchRequest.Type type, LatLng coordinates, String keyword,
            String category) {
        if (coordinates != null) {
            KwadLog.log("Location",
                    "Location changed. Refreshing events list for coordinates: " + coordinates.toString() + ". Type: "
                            + type.toString());
            DataManager
                    .getInstance(getApplicationContext())
                    .getThingsToDo(SearchRequest.TimeFrame.NOW, type, coordinates, SearchRequest.InviteStatus.ANY,
                            keyword, category, 0, false, this, this);
            DataManager
                    .getInstance(getApplicationContext())
                    .getThingsToDo(SearchRequest.TimeFrame.LATER, type, coordinates, SearchRequest.InviteStatus.ANY,
                            keyword, category, 0, false, this, this);
            DataManager
                    .getInstance(getApplicationContext())
                    .getThingsToDo(SearchRequest.TimeFrame.WEEKEND, type, coordinates, SearchRequest.InviteStatus.ANY,
                            keyword, category, 0, false, this, this);
        }
    }

    /**
     * Paired with unregisterReceiverForFinish in onDestroy.
     */
    private void registerReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new FinishActivityBroadcastReceiver();
        broadcastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
    }

    /**
     * Keeps panel state so onCreate can reopen the same type and category after recreation; a null
     * selectedType is stored as null, and onCreate then skips the restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedType", selectedType);
        outState.putString("category", category);
        outState.putString("categoryId", categoryId);
        outState.putInt("categoryPosition", categoryPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverForFinish();
    }

    private void unregisterReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Any "finish_kwad_activity" local broadcast closes this screen.
     */
    private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
