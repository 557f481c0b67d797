/*
 * Handles the transitions of the place fences that GeofenceService registers. It reads the
 * GeofencingEvent from the start intent, takes the first triggering fence's request id as the
 * place id, and asks DataManager for that place's details. The details callback logs them as JSON
 * and stops the service, and an error also stops it. A FORCE_UPDATE status only shows a toast and
 * leaves the service running.
 */
package com.kwad.geofence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;

import java.util.List;

import retrofit.RetrofitError;

public class TransitionServiceSmallFence extends Service implements DataManager.EventPlaceDetailsCallbacks,
		DataManager.DataManagerCallbacks {

	/**
	 * Replaced on every start, so only the latest event is kept.
	 */
	private GeofencingEvent mGeoFencingEvent;

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		KwadLog.log("geofence_service", "transition service started");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mGeoFencingEvent = GeofencingEvent.fromIntent(intent);

		// A geofencing error stops the service before any request is made.
		if (mGeoFencingEvent.hasError()) {
			KwadLog.log("geofence_service", "geofencing error " + mGeoFencingEvent.getErrorCode());
			stopSelf();
			return START_NOT_STICKY;
		}

		List<Geofence> listFences = mGeoFencingEvent.getTriggeringGeofences();

		if (listFences != null) {
            // When several fences trigger together, only the first is looked up; its request id is
            // passed on as the place id.
            String placeId = listFences.get(0).getRequestId();
            KwadLog.log("geofence_service", placeId);

            DataManager.getInstance(this).getEventPlaceDetails(
                    placeId,
                    5,
                    this,
                    this);
		}

		return START_NOT_STICKY;
	}

    @Override
    public void onDestroy() {
        KwadLog.log("geofence_service", "transition service destroyed");
        super.onDestroy();
    }

    @Override
	public void onError(RetrofitError error) {
		KwadLog.log("geofence_service", "details download failed: " + error.getMessage());
		stopSelf();
	}

	@Override
	public void onDetailsDownloaded(EventPlace evenPlace) {
		// The status is compared without regard to case here, unlike the other services.
		if (evenPlace.getStatus().equalsIgnoreCase("FORCE_UPDATE")) {
			Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
		} else {


			KwadLog.log("geofence_service", (new Gson()).toJson(evenPlace));

			for (EventPlace sub : evenPlace.getSubEvents()) {
			}
			
			this.stopSelf();
		}
	}

}
