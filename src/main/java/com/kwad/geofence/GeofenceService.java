/*
 * Rebuilds the geofences from a list of places. Each accepted start reads the action and any JSON
 * place list from the intent and connects the Google API client; from onConnected, AsyncTasks then
 * run in a chain. DeleteFencesTask reads the stored fence ids from DBAdapter and removes them from
 * the geofencing API, ClearDatabaseTask empties the table, and CreateFencesTask registers a 50 m
 * exit fence at the current location plus an enter fence for each place. Every fence created is
 * also inserted into the database, so the next run knows what to remove. The DELETE action stops
 * once the table is cleared.
 */
package com.kwad.geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.kwad.geofence.database.DBAdapter;
import com.kwad.geofence.model.SimpleGeofence;
import com.kwad.model.EventPlace;
import com.kwad.utils.KwadLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofenceService extends Service {

    private LocationHelper mLocationHelper;
    /**
     * Holds the action of the start that began the current rebuild. DeleteFencesTask and its
     * removal callback read it to choose between recreating fences and stopping.
     */
    private String mAction;
    /**
     * Set only when a start carries the places extra. A later start without the extra leaves the
     * earlier list in place.
     */
    private List<EventPlace> mList;
    private DBAdapter dbAdapter;
    /**
     * Set by an accepted start and cleared only in onDestroy. While a rebuild runs, further starts
     * are dropped along with their place lists.
     */
    private boolean isAlreadyCreatingFences;


    @Override
    public void onCreate() {
        super.onCreate();
        log("geofence service created");
        dbAdapter = DBAdapter.getInstance(this);
        dbAdapter.open();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void log(String msg) {
        KwadLog.log("geofence_service", msg);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (isAlreadyCreatingFences) {
            log("service already creating fences");
        } else {
            isAlreadyCreatingFences = true;
            mAction = intent.getAction();
        /*
         * check if there is an extra in the extra intent
		 */
            if (intent.hasExtra("places")) {
                mList = new ArrayList<>();
                List<String> jsonList = intent.getStringArrayListExtra("places");
                Gson gson = new Gson();
                // Each entry is one EventPlace serialized to JSON by the sender, such as
                // TransitionServiceCurrentLocation.
                for (String json : jsonList) {
                    mList.add(gson.fromJson(json, EventPlace.class));
                }
            }

            // The delete, clear and create chain starts only from onConnected, and only when the
            // client reports connected.
            if (mLocationHelper == null) {
                mLocationHelper = new LocationHelper(this, new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (mLocationHelper.getGoogleApiClient().isConnected()) {
                            deleteGeoFences();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                });
            } else {
                if (!mLocationHelper.getGoogleApiClient().isConnected()) {
                    mLocationHelper.getGoogleApiClient().connect();

                }
            }
        }
        return START_NOT_STICKY;
    }

    private void deleteGeoFences() {
        new DeleteFencesTask().execute();
    }

    private void createGeofences() {
        new CreateFencesTask().execute();
    }


    /**
     * Without a last location no current-location fence is made. Runs on the AsyncTask worker
     * thread.
     */
    private void createCurrentLocationGefence() {
        if (mLocationHelper.getLastLocation() == null) {
            return;
        }
        double latitude = mLocationHelper.getLastLocation().getLatitude();
        double longitude = mLocationHelper.getLastLocation().getLongitude();

        // current location fence doesn't expire
        int radius = 50;
        SimpleGeofence currentLocFence = new SimpleGeofence("current_location", "current_location", latitude, longitude, radius, Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_EXIT);

        // The row is stored before registration so that the next DeleteFencesTask removes this
        // fence too.
        dbAdapter.insertGeofence(currentLocFence);


        final List<Geofence> list = new ArrayList<>();
		list.add(currentLocFence.toGeofence());

        Intent intent = new Intent(getApplicationContext(), TransitionServiceCurrentLocation.class);
        // Request code 1 matches CheckInService's, but the different target class keeps the two
        // PendingIntents distinct.
        PendingIntent pi = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        log("creating fence for the current location " + latitude + "," + longitude);
        LocationServices.GeofencingApi
                .addGeofences(mLocationHelper.getGoogleApiClient(), list, pi)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            KwadLog.log("geofence_service", "fence created: " + Arrays.asList(new List[]{list}).toString());
                        } else {
                            KwadLog.log("geofence_service", "failed to create fence: " + Arrays.asList(new List[]{list}).toString());
                            // On failure the whole fence table is emptied and the service then
                            // stops.
                            new ClearDatabaseTask(false).execute();
                        }
                    }
                });
    }

    /**
     * The database inserts and fence conversions run off the main thread. onPostExecute then
     * registers the place fences on the main thread.
     */
    private class CreateFencesTask extends AsyncTask<Void, Void, List<Geofence>> {

        @Override
        protected List<Geofence> doInBackground(Void... params) {
            // HERE WE CREATE THE REGULAR FENCES
            // previously, create current location fence
			createCurrentLocationGefence();
            // Stays null when no places were parsed; onPostExecute treats that the same as an
            // empty list.
            List<Geofence> list = null;
            if (mList != null) {
                list = new ArrayList<>();
                for (EventPlace ep : mList) {
                    SimpleGeofence sg = new SimpleGeofence(ep, Geofence.GEOFENCE_TRANSITION_ENTER);
                    dbAdapter.insertGeofence(sg);

                    // If a place fails to convert, it is left out of registration, but its row has
                    // already been inserted.
                    try {
                        list.add(sg.toGeofence());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Geofence> list) {
            super.onPostExecute(list);
            // With no places the service stops at once, while the current-location fence's own
            // callback may still be pending.
            if (list == null || list.size() == 0) {
                GeofenceService.this.stopSelf();
            } else {
                log("creating " + list.size() + " fence");

                Intent intent = new Intent(GeofenceService.this, TransitionServiceSmallFence.class);
                // Request code 0 targets TransitionServiceSmallFence, which receives the enter
                // transitions of the place fences.
                PendingIntent pi = PendingIntent.getService(GeofenceService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // If the client has disconnected by now, the place fences are not registered,
                // though their rows remain.
                if (mLocationHelper.getGoogleApiClient().isConnected()) {
                    LocationServices.GeofencingApi.addGeofences(mLocationHelper.getGoogleApiClient(), list, pi);
                }
                // The service stops once the place fences are handed over, not when the
                // current-location fence is made, which can come first.
                GeofenceService.this.stopSelf();
            }
        }
    }

    private class DeleteFencesTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            return dbAdapter.getAllFenceIds();
        }

        @Override
        protected void onPostExecute(final List<String> listIds) {

            // With an empty table, CREATE goes straight to building fences and DELETE stops. Any
            // other action matches neither branch.
            if (listIds.size() == 0) {
                if (mAction.equalsIgnoreCase("com.kwad.CREATE_GEOFENCES")) {
                    log("no fences on db");
                    createGeofences();
                } else if (mAction.equalsIgnoreCase("com.kwad.DELETE_GEOFENCES")) {
                    GeofenceService.this.stopSelf();
                }
            } else {

                if (mLocationHelper.getGoogleApiClient().isConnected()) {
                    log("removing from location client: " + listIds.toString());

                    LocationServices.GeofencingApi.removeGeofences(mLocationHelper.getGoogleApiClient(), listIds).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {

                        @Override
                        public void onResult(com.google.android.gms.common.api.Status status) {
                            if (status.isSuccess()) {
                                log("deleting on db: " + Arrays.asList(new List[]{listIds}).toString());
                                // The table is cleared only after the API confirms the removal.
                                // After a failure the rows stay, so the next run tries to remove
                                // those ids again.
                                if (mAction.equalsIgnoreCase("com.kwad.CREATE_GEOFENCES")) {

                                    new ClearDatabaseTask(true).execute();

                                } else if (mAction.equalsIgnoreCase("com.kwad.DELETE_GEOFENCES")) {
                                    new ClearDatabaseTask(false).execute();
                                }
                            } else {
                                GeofenceService.this.stopSelf();
                            }
                        }
                    });
                }
            }
        }
    }

    private class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {

        /**
         * True on the CREATE path, so fences are rebuilt after the wipe; false stops the service
         * instead.
         */
        private boolean shouldCreateFenceAfter;

        private ClearDatabaseTask(boolean shouldCreateFenceAfter) {
            this.shouldCreateFenceAfter = shouldCreateFenceAfter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            dbAdapter.deleteAllFences();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (shouldCreateFenceAfter) {
                createGeofences();
            } else {
                GeofenceService.this.stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        log("geofence service destroyed");
        // Disconnecting ends this client only; fences already registered stay with the location
        // service and keep firing their PendingIntents.
        if (mLocationHelper.getGoogleApiClient().isConnected()) {
            mLocationHelper.getGoogleApiClient().disconnect();
        }

        isAlreadyCreatingFences = false;
        super.onDestroy();
    }
}
