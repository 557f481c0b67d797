/*
 * Each start connects a LocationHelper's client and, once it is connected, asks DataManager for
 * places near the last known location in the NOW time frame. The download callback turns up to 19
 * PLACE results into JSON strings, starts GeofenceService with the CREATE action and then stops.
 * An error, a failed download or a missing location also ends the service, and onDestroy
 * disconnects the client.
 */
package com.kwad.geofence;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.models.SearchRequest;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Started by a check-in at a live position (CheckInService) and by an exit from the current-location
 * fence. Fetches nearby places and hands them to GeofenceService, which rebuilds all fences.
 */
public class TransitionServiceCurrentLocation extends Service implements DataManager.DataManagerCallbacks, DataManager.EventPlaceCallbacks {

	/**
	 * Created on the first start and reused by later starts of the same instance.
	 */
	private LocationHelper mLocationHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
        // Places are requested only from onConnected, or directly when a later start finds the
        // client already connected.
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(this, new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    KwadLog.log("geofence_service", "location client connected (current loc)");
                    requestPlacesNearLastLocation();
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        } else {
            if (!mLocationHelper.getGoogleApiClient().isConnected()) {
                mLocationHelper.getGoogleApiClient().connect();
            } else {
                requestPlacesNearLastLocation();
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onError(RetrofitError error) {
        // A network error ends the service without touching the existing fences.
        this.stopSelf();
    }

    @Override
    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeFrame, SearchRes eventsPlaces, boolean cachedResponse) {
        // A cached response or a FORCE_UPDATE status does nothing here, not even stopSelf, so the
        // service stays running.
        if(!cachedResponse && !eventsPlaces.getStatus().equals("FORCE_UPDATE")) {
            ArrayList<String> listPlaces = new ArrayList<>();
            Gson gson = new Gson();
            for(SearchResponse ep : eventsPlaces.getData()) {
                if(ep.getType() == SearchResponse.EventPlaceType.PLACE) {
                    listPlaces.add(gson.toJson(ep));
                }
                // The list is capped at 19 place fences; with the current-location fence,
                // GeofenceService registers 20 in all. The check runs after each entry, so entries
                // that are not places do not count toward the cap.
                if(listPlaces.size() == 19) {
                    break;
                }
            }
            
            Intent geoService = new Intent(getApplicationContext(), GeofenceService.class);
            geoService.setAction("com.kwad.CREATE_GEOFENCES");
            geoService.putStringArrayListExtra("places", listPlaces);
            startService(geoService);
            stopSelf();
        }
    }

    @Override
    public void onEventsPlacesDownloadFailed() {
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mLocationHelper != null) {
            mLocationHelper.getGoogleApiClient().disconnect();
        }
        super.onDestroy();
    }

    /**
     * Stops the service if no last location is available.
     */
    private void requestPlacesNearLastLocation() {
        Location loc = mLocationHelper.getLastLocation();
        if (loc == null) {
            stopSelf();
            return;
        }
        KwadLog.log("geofence_service", "requesting places near the current location");
        // This service is passed as both listeners, so onError and the download callbacks both
        // arrive here.
        DataManager.getInstance(this)
                .getThingsToDo(SearchRequest.TimeFrame.NOW, SearchRequest.Type.PLACES, new LatLng(loc.getLatitude(), loc.getLongitude()), SearchRequest.InviteStatus.ANY, null, null, 0, false, this, this);
    }
}
