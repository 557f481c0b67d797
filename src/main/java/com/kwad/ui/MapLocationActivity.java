/*
 * Shows a map centred on an event place that arrives as JSON in the launch intent. onCreate adds
 * the map fragment under the tag "map" and parses the place, and the fragment later calls
 * onMapReady, which sets up the map and moves the camera to the place's coordinates. Camera
 * changes start reverse-geocoding of the map centre, and the first successful address becomes the
 * title of a marker placed there. The Done action closes the screen.
 */
package com.kwad.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.kwad.model.EventPlace;
import com.kwad.ui.widget.KwadMapFragment;
import com.kwad.utils.GetAddressTask;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class MapLocationActivity extends KwadToolbarActivity implements KwadMapFragment.MapCallBack{
    public static final String ACTION_MAP_PLACE = "com.kwad.action.viewmap";
    /**
     * Zoom level used for the first camera move onto the place.
     */
    private static final int DEFAULT_MAP_ZOOM = 16;
    private GoogleMap mMap;
    private MarkerOptions markerOptions ;
    private Marker placeMarker;

    private EventPlace eventPlace = null;
    private KwadMapFragment mapFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        setTitle("Map Location");
        setActionItemRight("Done");
        setUpMapIfNeeded();

        // Presence is tested with the ACTION_MAP_PLACE key, but the JSON is read from the
        // "eventPlace" extra; setUpMap relies on eventPlace having been set here.
        if (getIntent().hasExtra(ACTION_MAP_PLACE)) {
            String jsonString = getIntent().getStringExtra("eventPlace");
            eventPlace = new Gson().fromJson(jsonString, EventPlace.class);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (mMap != null) {
            setUpMap();
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Looking the fragment up by its "map" tag first keeps a recreated activity from
            // adding a second map fragment.
            mapFragment = (KwadMapFragment) getFragmentManager().findFragmentByTag("map");
            if (mapFragment == null) {
                mapFragment = new KwadMapFragment( );

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.add(R.id.contMap, mapFragment, "map");

                ft.commit();
            }
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Index 0 is used as latitude and index 1 as longitude when building the LatLng.
        List<Double> coordinates = eventPlace.getLocation().getCoordinates();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(coordinates.get(0), coordinates.get(1)),
                DEFAULT_MAP_ZOOM));

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Look up the address of the new map center.
                LatLng center = mMap.getCameraPosition().target;
                // A new lookup task is started on each camera change, so several can be running at
                // once.
                new GetAddressTask(getApplicationContext(), getAddressListener).execute(center);

            }
        });
    }

    private GetAddressTask.AddressTaskLister getAddressListener = new GetAddressTask.AddressTaskLister() {

        @Override
        public void onGetAddressSuccess(String result) {
            // Only the first successful address creates a marker; once placeMarker is set, later
            // results are dropped.
            if (placeMarker == null) {
                addPlaceMarker(result);
            }

        }

        @Override
        public void onGetAddressFail(String result) {

        }

    };

    private void addPlaceMarker(String locTitle) {
        // The marker goes at the camera target at the time of the call, not at the place
        // coordinates from the intent.
        markerOptions = new MarkerOptions().position(mMap.getCameraPosition().target).title(locTitle);
        placeMarker = mMap.addMarker(markerOptions);
        placeMarker.showInfoWindow();
    }
    
    
    @Override
    public void onRightActionItemClick() {
    	// Done simply closes the screen and sets no result for the caller.
    	super.onRightActionItemClick();
    	finish();
    }
}
