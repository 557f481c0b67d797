/*
 * Wraps an address autocomplete field with a pseudo-hint and a clear button, turning typed text
 * into geocoder suggestions and coordinates into a displayed address. Each edit toggles the hint
 * and, once no further edit arrives for 500 ms, runs a forward geocode on a new thread. Matches
 * are posted to the UI thread and installed as the field's adapter, and picking one fills the
 * field and notifies the OnSearchPlaceListener. setAddress runs a reverse geocode in an AsyncTask
 * and writes any address found back into the field. The skipAddressSearch flag is shared by these
 * paths so that text set by the code does not start another search.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.ui.adapters.AddressAdapter;
import com.kwad.whatsbumpin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaceSearchFieldWithHint extends FrameLayout {

    /**
     * Receives suggestion picks and search failures; it may be null, and every call site checks
     * for that first.
     */
    private OnSearchPlaceListener searchListener;
    private MapAddressSearchView searchField;
    private TextView searchPseudoHint;
    private ImageView clearSearchFieldButton;
    private AddressAdapter resultAdapter;
    private OnSearchPlaceListener listener;
    private List<Address> results = new ArrayList<>();
    /**
     * Debounce timer for typed text. It is replaced on each edit because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private final long DELAY = 500; // milliseconds
    /**
     * Created while the view is constructed, so it posts to the UI thread's looper;
     * setSearchResult relies on it to touch views from the geocoding thread.
     */
    private Handler uiHandler = new Handler();

    private InputMethodManager inputMethodManager;
    /**
     * One-shot flag set just before the code writes into the field; the next non-empty text change
     * clears it instead of scheduling a search. It is volatile because it is written from UI
     * callbacks and read in the watcher.
     */
    private volatile boolean skipAddressSearch = false;

    public PlaceSearchFieldWithHint(Context context) {
        super(context);
        initWidget(context);
    }

    public PlaceSearchFieldWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    /**
     * Both constructors end here. The layout must be inflated before the findViewById lookups, or
     * they return null.
     */
    private void initWidget(Context context) {
        inflate(context, R.layout.widget_map_address_search, this);

        searchField = (MapAddressSearchView) findViewById(R.id.searchField);
        searchPseudoHint = (TextView) findViewById(R.id.searchPseudoHint);
        clearSearchFieldButton = (ImageView) findViewById(R.id.clearSearchFieldButton);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(final Editable s) {
                // A non-empty field hides the pseudo-hint and shows the clear button; an empty one
                // reverses that and schedules no search.
                if (s.toString().length() > 0) {
                    searchPseudoHint.setVisibility(GONE);
                    clearSearchFieldButton.setVisibility(VISIBLE);

                    if (skipAddressSearch) {
                        skipAddressSearch = false;
                    } else {
                        // Cancelling drops any search still waiting from an earlier keystroke, so
                        // typing "a", "ab", "abc" within 500 ms searches only "abc". The task runs
                        // on the timer's own thread, and searchAddress then starts one more
                        // thread.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                searchAddress(s.toString());
                            }
                        }, DELAY);
                    }
                } else {
                    searchPseudoHint.setVisibility(VISIBLE);
                    clearSearchFieldButton.setVisibility(GONE);
                }
            }
        });

        // The clear button empties the text, and the watcher above then restores the hint.
        clearSearchFieldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchString();
            }
        });
    }

    public String getText() {
        return searchField.getText().toString();
    }

    /**
     * Returns at once; the lookup happens off the UI thread and the field changes only later, and
     * only if an address was found.
     */
    public void setAddress(LatLng latlng) {
        new GetAddressTask(getContext()).execute(latlng);
    }

    /*
      * When the task finishes, onPostExecute() displays the address.
  */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        // Store the context passed to the AsyncTask when the system instantiates it.
        Context mContext;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the worker thread's
         * write visible to the UI thread.
         */
        boolean successful;

        private GetAddressTask(Context context) {
            // Set the Context for the Task
            mContext = context;
        }

        // Executed before the task is launched in a worker thread. Runs in the UI thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Executes the request and returns the result. Runs in a worker thread.
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the current location from the input parameter list
            LatLng loc = params[0];
            // Create a list to contain the result address
            List <Address> addresses = null;
            try {
                // Asks for at most one result. On an IOException, addresses stays null and the
                // task falls through to the "No address found" branch.
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = "";

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                output = String.format("%s, %s, %s",
                        address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", // address
                        address.getLocality() != null ? address.getLocality() : "", // city
                        address.getCountryName() != null ? address.getCountryName() : "" // country
                );

                successful = true;
            } else {
                // This text is returned but never displayed, because onPostExecute only writes to
                // the field when successful is true.
                output = "No address found";
                successful = false;
            }

            return output;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String address) {
            // Call the super method
            super.onPostExecute(address);

            // Raising skipAddressSearch first stops the reverse-geocoded text from immediately
            // starting a forward search of itself.
            if (successful) {
                skipAddressSearch = true;
                Log.d("******** called me", "*******");
                searchField.setText(address); // Update the UI text view with the address
            }
        }
    }

    /**
     * Runs on a new thread for each call, and searchFailed is invoked on that worker thread rather
     * than the UI thread. Only a non-empty result list reaches setSearchResult, and that method
     * moves the work to the UI thread.
     */
    public void searchAddress(final String locationName) {
        new Thread() {
            public void run() {
                Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());
                try {
                    // Returns up to 5 candidate addresses for the free-text name.
                    List <Address> address = geoCoder.getFromLocationName(locationName, 5); // get at most 5 addresses
                    if (address.size() > 0) {
                        setSearchResult(address);
                    } else {
                        if (searchListener != null) {
                            searchListener.searchFailed("Address not found");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    if (searchListener != null) {
                        searchListener.searchFailed("Error searching for address");
                    }
                }
            }
        }.start();
    }

    public void setSearchListener(OnSearchPlaceListener listener) {
        this.searchListener = listener;
    }

    /**
     * May be called from any thread, since all view work is posted to uiHandler. Each call builds
     * a fresh AddressAdapter and click listener around the new list.
     */
    public void setSearchResult(final List<Address> address) {
        uiHandler.post(new Runnable() {
            public void run() {
                results = address;
                resultAdapter = new AddressAdapter(getContext(), results);
                searchField.setAdapter(resultAdapter);

                searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Without a listener, a click on a suggestion changes nothing. With one,
                        // the flag is raised before setText so the chosen address text is not
                        // searched again.
                        if (searchListener != null) {
                            skipAddressSearch = true;
                            searchField.setText(getAddress(((AddressAdapter)parent.getAdapter()).getItem(position)));
                            searchListener.onSelectSuggestedAddress(((AddressAdapter)parent.getAdapter()).getItem(position));
                        }
                    }
                });

                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a display string from the filled-in parts of the address, and returns "" for null.
     * Feature name, thoroughfare, locality and admin area each get a trailing ", ". The postal
     * code follows with no separator, the country and phone each get a leading space, and the URL
     * is appended directly. For example, "12", "King St", "Toronto", "Ontario", "M5H" and "Canada"
     * give "12, King St, Toronto, Ontario, M5H Canada".
     */
    public String getAddress(Address address) {
        StringBuilder addressBuilder = new StringBuilder();

        if (address == null) {
            return addressBuilder.toString();
        }

        String thisFeatureName = address.getFeatureName();
        String property = thisFeatureName;
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(property).append(", ");
        }

        property = address.getThoroughfare();
        if (!TextUtils.isEmpty(property)) {
            // Only add the thoroughfare when it differs from a present feature name
            if (TextUtils.isEmpty(thisFeatureName) || !thisFeatureName.equals(property)) {
                addressBuilder.append(property).append(", ");
            }
        }

        property = address.getLocality();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(property).append(", ");
        }

        property = address.getAdminArea();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(property).append(", ");
        }

        property = address.getPostalCode();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(property);
        }

        property = address.getCountryName();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(" " + property);
        }

        property = address.getPhone();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(" " + property);
        }

        property = address.getUrl();
        if (!TextUtils.isEmpty(property)) {
            addressBuilder.append(property);
        }

        Log.d("getFeatureName", address.getFeatureName() + "");
        Log.d("getThoroughfare", address.getThoroughfare() + "");
        Log.d("getLocality", address.getLocality() + "");
        Log.d("getAdminArea", address.getAdminArea() + "");
        Log.d("getPostalCode", address.getPostalCode() + "");
        Log.d("getCountryName", address.getCountryName() + "");
        Log.d("getPhone", address.getPhone() + "");
        Log.d("getUrl", address.getUrl() + "");

        return addressBuilder.toString();
    }

    public interface OnSearchPlaceListener {
        void onSelectSuggestedAddress(Address selectedPlace);

        /**
        * @param reason Can be "Address not found" or "Error searching for address"
        */
        void searchFailed(String reason);
    }

    /**
     * setText runs the text watcher, so non-empty text here also schedules a search 500 ms later.
     */
    public void setSearchString(String searchString) {
        searchField.setText(searchString);
        searchPseudoHint.setVisibility(GONE);
        clearSearchFieldButton.setVisibility(VISIBLE);
    }

    /**
     * The watcher fires during setText(""), so the visibility calls after it repeat the state the
     * watcher has just set.
     */
    public void clearSearchString() {
        searchField.setText("");
        searchPseudoHint.setVisibility(VISIBLE);
        clearSearchFieldButton.setVisibility(GONE);
    }
}
