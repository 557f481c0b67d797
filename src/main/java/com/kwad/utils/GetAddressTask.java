package com.kwad.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the street address of a point on a worker thread and hands it to the listener on the
 * UI thread.
 */
public class GetAddressTask extends AsyncTask<LatLng, Void, String> {

    /**
     * Results of a lookup. On failure the text says why, e.g. "No address found".
     */
    public interface AddressTaskLister {
        void onGetAddressSuccess(String address);

        void onGetAddressFail(String message);
    }

    // Store the context passed to the AsyncTask when the system instantiates it.
    private Context mContext;
    private AddressTaskLister listener;
    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private boolean successful;

    public GetAddressTask(Context context) {
        this(context, null);
    }

    public GetAddressTask(Context context, AddressTaskLister listener) {
        mContext = context;
        this.listener = listener;
    }

    // Executes the request and returns the result. Runs in a worker thread.
    @Override
    protected String doInBackground(LatLng... params) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        // Get the current location from the input parameter list
        LatLng loc = params[0];
        List<Address> addresses = null;
        try {
            // Blocking lookup, hence the worker thread. A failure leaves addresses null, which is
            // handled as no result.
            addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
        } catch (IOException e) {
            KwadLog.log("GetAddressTask", "geocoder: " + e.toString());
        } catch (IllegalArgumentException e) {
            KwadLog.log("GetAddressTask", "geocoder: " + e.toString());
        }

        String output;
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // Joins the first address line, city and country, for example "1 Main St,
            // Springfield, Country".
            output = String.format("%s, %s, %s",
                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", // address
                    address.getLocality() != null ? address.getLocality() : "", // city
                    address.getCountryName() != null ? address.getCountryName() : "" // country
            );
            successful = true;
        } else {
            output = "No address found";
            successful = false;
        }
        return output;
    }

    // Executed after the complete execution of doInBackground() method
    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        if (listener == null) {
            return;
        }
        if (successful) {
            listener.onGetAddressSuccess(address);
        } else {
            listener.onGetAddressFail(address);
        }
    }
}
