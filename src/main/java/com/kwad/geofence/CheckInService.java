/*
 * Each start connects a LocationHelper's Google API client. It then checks in through DataManager,
 * at the last known location or, if there is none, at the latitude and longitude saved in
 * PrefsManager. The onCheckIn callback supplies the fence radius, and createCurrentLocationGefence
 * registers an exit fence whose PendingIntent points back at this service. Each check-in also
 * fetches the profile so it can log an Answers event tagged with the college and the user role. A
 * FORCE_UPDATE status from the server only shows a toast. The saved coordinates carry the position
 * across runs for the fallback cases.
 */
package com.kwad.geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.kwad.geofence.model.SimpleGeofence;
import com.kwad.model.KwadProfile;
import com.kwad.models.CheckInResponse;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks in at the current or last stored position, then re-arms an exit fence around it. Its own
 * exit fence targets this service, so leaving the area starts it again. At a live position it also
 * starts TransitionServiceCurrentLocation, which rebuilds the place fences around it.
 */
public class CheckInService extends Service implements DataManager.CheckInCallbacks {
    public static final int REQUEST_ENABLE_LOCATION = 2010;

    /**
     * Created on the first start and kept for the life of the instance; it supplies both the
     * Google API client and the last location.
     */
    private LocationHelper mLocationHelper;
    /**
     * Written only in createCurrentLocationGefence; it holds the fix the latest exit fence was
     * built around, or null when none was available.
     */
    private Location mLastKnownLocation;



    /**
     * The service is only started, never bound; returning null refuses any binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // One LocationHelper per service instance; later starts reconnect the existing client, or
        // check in at once when it is still connected (as when its exit fence starts it again).
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(this, new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // The usual path checks in at once. The reconnect branch only runs if the
                    // client reports itself disconnected inside its own connected callback.
                    if (!mLocationHelper.getGoogleApiClient().isConnected()) {
                        mLocationHelper.getGoogleApiClient().connect();
                    } else {
                      startLocationServices(mLocationHelper.getLastLocation());
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        } else {
            if (!mLocationHelper.getGoogleApiClient().isConnected()) {
                mLocationHelper.getGoogleApiClient().connect();
            } else {
                startLocationServices(mLocationHelper.getLastLocation());
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * With a live fix, the position is saved as floats for later fallbacks, a check-in is sent and
     * the place fences are rebuilt. With a null fix, the check-in uses the saved pair. Near 40
     * degrees a float step is about 4e-6 degrees, so the saved value stays within a metre of the
     * fix.
     */
    private void startLocationServices(final Location location) {
        PrefsManager pm = PrefsManager.getInstance(CheckInService.this);

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            pm.setValue("latitude", (float) latitude);
            pm.setValue("longitude", (float) longitude);
            // The result comes back through onCheckIn or onFailure on this service.
            DataManager.getInstance(this).checkIn(new LatLng(latitude, longitude), this);
            // A live position also rebuilds the place fences around it (GeofenceService).
            startService(new Intent(this, TransitionServiceCurrentLocation.class));
            // The analytics event needs a separate profile request, which runs alongside the
            // check-in rather than after it.
            logCheckInEvent();
        }
        else {
            // make checkin with last lat lng.
            if (pm.getFloat("latitude") != 0 && pm.getFloat("longitude") != 0) {
                DataManager.getInstance(this).checkIn(new LatLng(pm.getFloat("latitude"), pm.getFloat("longitude")), this);
                logCheckInEvent();
            }
        }
    }

    /**
     * The profile arrives asynchronously. Only a SUCCESS status leads to the Answers event,
     * FORCE_UPDATE shows a toast, and any other status is dropped.
     */
    private void logCheckInEvent() {


        DataManager dm = DataManager.getInstance(this);
        dm.getMyProfile(new DataManager.ProfileCallbacks() {

            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if (profile.getStatus().equals("SUCCESS")) {
                    logCheckInEvent(profile);
                } else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(getApplicationContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(getApplicationContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void logCheckInEvent(KwadProfile profile) {
        CustomEvent customEvent = new CustomEvent("GPS Checkin");
        customEvent.putCustomAttribute("University", profile.getCollege());

        // The returned instance is discarded; getUserRole is read statically right after. A role
        // matching none of the cases leaves out the User Role attribute.
        DataManager.getInstance(this);
        switch (DataManager.getUserRole()) {
            case LAUNCHSQUAD:
                customEvent.putCustomAttribute("User Role", "Launch Squad");
                break;
            case REGULAR:
                customEvent.putCustomAttribute("User Role", "Regular");
                break;
            case ANONYMOUS:
                customEvent.putCustomAttribute("User Role", "Anonymous");
                break;
            case ADMIN:
                customEvent.putCustomAttribute("User Role", "Admin");
                break;
        }

        Answers.getInstance().logCustom(customEvent);
    }

    /**
     * A failed check-in keeps the default of 250 m, while a successful one uses the server's
     * accuracy as the radius in metres. Either way an exit fence is re-armed, so leaving the area
     * still starts the service again.
     */
    @Override
    public void onCheckIn(boolean success, CheckInResponse response) {
        // THE CHECK IN RADIUS COME FROM THE SERVER
        int radius = 250;

        if (success) {
            radius = response.getAccuracy();
            int interval = response.getInterval();
        }

        log("radius " + radius);
        createCurrentLocationGefence(radius);
    }

    @Override
    public void onFailure(String status) {
        if (status.equals("FORCE_UPDATE")) {
            Toast.makeText(getApplicationContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The last location is read again rather than reusing the check-in position, so the fence
     * centre follows any newer fix. The order of fallbacks is the live fix, then the saved pair,
     * then 0,0.
     */
    private void createCurrentLocationGefence(final int radius) {
        PrefsManager pm = PrefsManager.getInstance(CheckInService.this);


        try {
            mLastKnownLocation = mLocationHelper.getLastLocation();
            double latitude, longitude;

            if (mLastKnownLocation != null) {
                latitude = mLastKnownLocation.getLatitude();
                longitude = mLastKnownLocation.getLongitude();
                pm.setValue("latitude", (float) latitude);
                pm.setValue("longitude", (float) longitude);
            } else if (pm.getFloat("latitude") != 0 && pm.getFloat("longitude") != 0) {
                latitude = pm.getFloat("latitude");
                longitude = pm.getFloat("longitude");
            } else {
                latitude = 0;
                longitude = 0;
            }

            // The request id is fixed, so each check-in replaces the previous fence. It differs from
            // GeofenceService's "current_location", which would otherwise replace this one (or be
            // replaced). Exit-only and never expiring.
            SimpleGeofence currentLocFence = new SimpleGeofence("check_in_location", "check_in_location", latitude, longitude, radius, Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_EXIT);

            final List<Geofence> list = new ArrayList<>();
            list.add(currentLocFence.toGeofence());

            Intent intent = new Intent(getApplicationContext(), CheckInService.class);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across check-ins.
            // GeofenceService also uses code 1, but its intent targets another class, so the two
            // intents do not match and stay separate.
            PendingIntent pi = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            log("creating fence for the current location " + latitude + "," + longitude);
            // The result is only logged. A failed registration leaves no exit fence, and nothing
            // retries it.
            LocationServices.GeofencingApi
                    .addGeofences(mLocationHelper.getGoogleApiClient(), list, pi)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                log("fence created: " + list.toString());
                            } else {
                                log("fence not created :" + list.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same log tag as the other geofence services, so all their messages appear together.
     */
    private void log(String msg) {
        KwadLog.log("geofence_service", msg);
    }
}
