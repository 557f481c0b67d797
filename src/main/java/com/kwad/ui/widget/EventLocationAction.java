/*
 * A location panel for the event details screen that shows a place name and address for an event
 * or place. When no stored address exists, it reverse-geocodes the record's coordinates on a
 * background task and writes the tidied result back into the address label. The arrow expands or
 * collapses the address text. Tapping the panel does one of three things: nothing in report mode,
 * opens a location edit in edit mode, or otherwise opens map directions from the device location
 * captured when the view was built. It also implements the report-checkbox slide and shows a toast
 * for profile callbacks whose status is FORCE_UPDATE.
 */
package com.kwad.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.Location;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.LocationUtils;
import com.kwad.whatsbumpin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventLocationAction extends RelativeLayout implements Reportable,
        DataManager.ProfileCallbacks, OnClickListener {

    private Context context;
    /**
     * Must be set through setEventActivity to an EventDetailsScreen before the panel is tapped,
     * because onClick casts it to that type.
     */
    private Activity eventDetailsScreen;
    protected LocationListener locationListener;
    protected LocationManager locationManager;
    private TextView textviewLocationView;
    private TextView textviewLocationViewAddress;
    private ImageView arrow;
    /**
     * Tracks whether the address is expanded to 40 lines or collapsed to 2. It starts collapsed.
     */
    private boolean isOpen = false;
    /**
     * The device location, read once in the constructor. When it is null, tapping the panel
     * outside edit mode does nothing.
     */
    private LatLng latlngs;
    private EventPlace eventPlace;
    private RelativeLayout rootView;
    private CheckBox checkBox;

    /**
     * The context must be an Activity, since it is cast to one to ask LocationUtils for the
     * current location.
     */
    public EventLocationAction(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_event_location_action, this, true);

        // The location helper is connected before getCurrentLocation is called on the next lines.
        LocationUtils.getInstance(context).connect();

        FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);
        latlngs = LocationUtils.getInstance(context).getCurrentLocation(
                (Activity) context);

        textviewLocationView = (TextView) findViewById(R.id.textviewLocationView);
        textviewLocationViewAddress = (TextView) findViewById(R.id.textviewLocationViewAddress);
        arrow = (ImageView) findViewById(R.id.arrow);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        
        // Both views share this single listener, and onClick tells them apart by view id.
        arrow.setOnClickListener(this);
        rootView.setOnClickListener(this);

      
    }
    
    public void setEventActivity(Activity activity){
        eventDetailsScreen = activity;
    }

    /**
     * Keeps the record for later taps. For an EVENT with an empty place name nothing is shown or
     * changed. Other types always hide the name label and show the stored address, or geocode one
     * if none is stored.
     */
    public void setEventPlaceLocationLabel(EventPlace eventPlace) {
        this.eventPlace = eventPlace;
        if (eventPlace.getType() == SearchResponse.EventPlaceType.EVENT) {
            if (!TextUtils.isEmpty(eventPlace.getPlaceName())) {
                setEventPlaceLocation(eventPlace);
            }
        } else {
            textviewLocationView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(eventPlace.getAddress())) {
                textviewLocationViewAddress.setText(eventPlace.getAddress());
            } else {

                setEventPlaceAddress(eventPlace);
            }
        }

    }

    /**
     * Sets the address line directly, without touching the name label or the stored record.
     */
    public void setEventPlaceLocationLabel(String label) {
        textviewLocationViewAddress.setText(label);

    }

    /**
     * Hides the name label when the place name is empty. The address comes from the record when
     * present; otherwise it is filled in asynchronously by reverse geocoding.
     */
    public void setEventPlaceLocation(EventPlace eventPlace) {

        if (TextUtils.isEmpty(eventPlace.getPlaceName())) {
            textviewLocationView.setVisibility(View.GONE);
        } else {
            textviewLocationView.setText(eventPlace.getPlaceName());
        }
        if (!TextUtils.isEmpty(eventPlace.getAddress())) {
            textviewLocationViewAddress.setText(eventPlace.getAddress());
        } else {
            setEventPlaceAddress(eventPlace);
        }

    }

    /**
     * The address must be non-null because trim is called on it. A blank or whitespace-only value
     * makes the label INVISIBLE, so it keeps its layout space.
     */
    public void setEventPlaceLocationAddress(String address) {
        if (TextUtils.isEmpty(address.trim())) {
            textviewLocationViewAddress.setVisibility(View.INVISIBLE);
        } else {
            textviewLocationViewAddress.setText(address);
        }

    }

    private void setEventPlaceAddress(EventPlace eventPlace) {

        // Coordinate index 0 is passed as latitude and index 1 as longitude. The same order is
        // used when building the directions link in onClick.
        LatLng parse = new LatLng((Double) eventPlace.getLocation().getCoordinates()
                .get(0), (Double) eventPlace.getLocation().getCoordinates().get(1));

        // Each call starts a new task, and the result is applied to the address label whenever
        // that task finishes.
        EventLocationAction.GetAddressTask getAddressTask = new EventLocationAction.GetAddressTask(
                context);
        getAddressTask.execute(parse);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.arrow:
            // Animates the TextView's maxLines property over 200 ms and swaps the arrow image to
            // match the new state.
            if (!isOpen) {
                ObjectAnimator animation = ObjectAnimator.ofInt(
                        textviewLocationViewAddress, "maxLines", 40);
                animation.setDuration(200).start();
                arrow.setImageResource(R.drawable.ic_arrow_up);
                isOpen = true;

            } else {
                ObjectAnimator animation = ObjectAnimator.ofInt(
                        textviewLocationViewAddress, "maxLines", 2);
                animation.setDuration(200).start();
                arrow.setImageResource(R.drawable.ic_arrow_down);
                isOpen = false;
            }

            break;
            case R.id.rootView:
            // Report mode takes priority over edit mode. Only when the screen is in neither mode
            // does a tap open directions.
            if(!(((EventDetailsScreen)eventDetailsScreen).isInReportMode())){
                if(((EventDetailsScreen)eventDetailsScreen).getIsInEditMode()){
                    // Edit the location of the event place
                    ((EventDetailsScreen)eventDetailsScreen).callEventPlaceEdit("LOCATION",eventPlace);
                }
                else {
                    if (latlngs != null) {

                        Location loc = eventPlace.getLocation();
                        List<Double> cor = loc.getCoordinates();
                        LatLng latlng = new LatLng(cor.get(0), cor.get(1));
                        // Builds a maps URL with saddr set to the device location and daddr set to
                        // the record's coordinates, then hands it to any app that handles
                        // ACTION_VIEW.
                        String url = "http://maps.google.com/maps?saddr="
                                + latlngs.latitude + "," + latlngs.longitude
                                + "&daddr=" + latlng.latitude + "," + latlng.longitude;
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        context.startActivity(intent);
                    }
                }
            }
            
            
            default:
                break;
        }

    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // The status must be non-null. Only an exact "FORCE_UPDATE" match shows the toast, and
        // onProfileUpdated below does the same.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Works the same way as the row widget's version: the content slides by the checkbox's width
     * plus paddings and margins after 100 ms, and calls must alternate to return it to its
     * starting place.
     */
    @Override
    public void showReportCheckbox(final boolean isVisible){

        int checkBoxWidth = checkBox.getMeasuredWidth()+checkBox.getPaddingLeft();
        int checkBoxEnd = checkBox.getPaddingRight()+checkBoxWidth
                + ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
        final float adjustX = checkBoxEnd + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
        checkBox.setVisibility(isVisible?VISIBLE:INVISIBLE);

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i<rootView.getChildCount(); i++) {
                    View v = rootView.getChildAt(i);
                    if(!(v instanceof CheckBox)) {
                        v.setTranslationX(isVisible?v.getTranslationX()+adjustX:v.getTranslationX()-adjustX);
                    }
                }
            }
        },100);

    }

    /**
     * Returns null rather than a list, so callers must handle a null result from this panel.
     */
    @Override
    public ArrayList<String> getIdsForReporting() {
        return null;
    }

    /**
     * An inner class, so onPostExecute can call setEventPlaceLocationAddress and getAddress on the
     * owning panel.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {

        Context mContext;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the UI thread.
         */
        boolean successful;

        private GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Asks the Geocoder for at most one address. An IOException is printed and then handled
         * the same way as an empty result.
         */
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the current location from the input parameter list
            LatLng loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;

            try {
                /*
                 * Return 1 address.
                 */
                addresses = geocoder.getFromLocation(loc.latitude,
                        loc.longitude, 1);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                String addressText = getAddress(address);

                successful = true;
                // Return the text
                return addressText;

            } else {
                successful = false;
                // This text never reaches the label, because a failed lookup clears successful and
                // onPostExecute then passes an empty string, which hides the address.
                return ("No address found");
            }
        }

        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            if (successful) {
                // Removes literal "null" pieces and the empty separators they leave behind. For
                // example, "A, null, C" becomes "A, , C" and then "A, C".
                address = address.replace("null", "").replace(", ,", ",")
                        .replace(",,", ",");
                setEventPlaceLocationAddress(address);
            } else {
                setEventPlaceLocationAddress("");
            }

        }
    }

    /**
     * Joins the non-empty address parts in a fixed order. With feature A, thoroughfare B, locality
     * C, admin area D, postal code E and country F, the result is "A, B, C, D, E F". A null
     * address gives an empty string.
     */
    public String getAddress(Address address) {
        StringBuilder addressText = new StringBuilder();

        if (address == null)
            return addressText.toString();

        String featureName = address.getFeatureName();
        if (!TextUtils.isEmpty(featureName)) {
            addressText.append(featureName).append(", ");
        }

        String thoroughfare = address.getThoroughfare();
        // The thoroughfare is added only when a feature name is also present and differs from it,
        // so a feature name that already holds the street is not repeated.
        if (!TextUtils.isEmpty(thoroughfare) && !TextUtils.isEmpty(featureName)
                && !TextUtils.isEmpty(thoroughfare)
                && !featureName.equals(thoroughfare)) {
            addressText.append(thoroughfare).append(", ");
        }

        String locality = address.getLocality();
        if (!TextUtils.isEmpty(locality)) {
            addressText.append(locality).append(", ");
        }

        String admin = address.getAdminArea();
        if (!TextUtils.isEmpty(admin)) {
            addressText.append(admin).append(", ");
        }

        String postalCode = address.getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            // The postal code gets no trailing comma. The country and phone that follow are each
            // joined with a single space instead.
            addressText.append(postalCode);
        }

        String countryName = address.getCountryName();
        if (!TextUtils.isEmpty(countryName)) {
            addressText.append(" " + countryName);
        }

        String phone = address.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            addressText.append(" " + phone);
        }

        String url = address.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // The URL is appended with no separator, directly after whatever text comes before it.
            addressText.append(url);
        }

        return addressText.toString();
    }
}
