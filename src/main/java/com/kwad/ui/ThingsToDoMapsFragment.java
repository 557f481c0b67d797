/*
 * Shows a Google map in a fragment that serves as a location picker, as a view of one given
 * location, or as a home-screen map of event pins. onCreateView builds the view once and reuses it
 * on later calls. It wires the address search field, the camera listener and the confirm button,
 * then hides the picking controls when setForHome was called first. Picking runs from the button
 * to a background reverse-geocode, then a confirmation dialog that returns the camera target and
 * an address to the host activity. Event pins come from setEvents or refreshPins, which add one
 * marker per event and keep a marker-to-event map for the info window adapter.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kwad.adapters.MarkerAdapterHomeScreenMap;
import com.kwad.model.EventPlace;
import com.kwad.models.Location;
import com.kwad.ui.view.MapWrapperLayout;
import com.kwad.ui.widget.MapAddressSearchFieldWithHint;
import com.kwad.utils.LocationUtils;
import com.kwad.whatsbumpin.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uses the Google Maps Android API v2, and therefore requires the Google
 * Play services package.
 */
public class ThingsToDoMapsFragment extends Fragment {

	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment.
	 * focusMapToLocation and showCannotFindYourLocation post through it so their map and toast
	 * work runs on that looper, whatever thread calls them.
	 */
	private Handler uiHandler = new Handler ();
    /**
     * Set from the host activity in onAttach and cleared in onDetach. onButtonPressed checks it
     * for null before forwarding.
     */
    private OnFragmentInteractionListener mListener;
    private Button whatsBumpinHereButton;
    /**
     * Fetched in onCreateView. Every method that moves the camera or adds markers relies on
     * onCreateView having run first.
     */
    private GoogleMap googleMap;
    private MapAddressSearchFieldWithHint addressSearchField;
    /**
     * Raised while the camera jumps to a chosen search suggestion, so the camera-change listener
     * does not clear the search text. setFocusFalse lowers it 100 ms after the move.
     */
    private boolean isFocusing;
    private Dialog dialog;
    /**
     * Zoom level used for every camera move in this class.
     */
    private static final int DEFAULT_MAP_ZOOM = 14;
    /**
     * The inflated layout, kept across onCreateView calls so the view and its child map fragment
     * are reused rather than rebuilt. The setUp methods read views from it, so they must not run
     * before onCreateView.
     */
    private View oldView;
    /**
     * Set only by setForHome and read at the end of onCreateView. It takes effect only if set
     * before the view is created.
     */
    private boolean isForMap;
    /**
     * The list the event markers are drawn from. setEvents and refreshPins replace it.
     */
    private List<EventPlace> events;
    /**
     * Rebuilt by setCustomAdpter on each non-empty draw. It links each added marker to its event
     * and is handed to the info window adapter.
     */
    private HashMap<Marker,EventPlace> markers;
    private MapWrapperLayout mapWrapperLayout;

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ThingsToDoMapsFragment.
     */
    public static ThingsToDoMapsFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments bundle rather than in fields. The framework restores
        // arguments when it recreates a fragment through the empty constructor.
        ThingsToDoMapsFragment fragment = new ThingsToDoMapsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Android needs a public no-argument constructor to re-create the fragment after process or
     * configuration changes.
     */
    public ThingsToDoMapsFragment() {
        // Required empty public constructor
    }
    /**
     * Turns the picker into a read-only view: it hides the four picking controls, animates to the
     * location and drops a default marker there. Coordinates are read as index 0 latitude and
     * index 1 longitude.
     */
    public void setUpForViewLocation(Location location){
        oldView.findViewById(R.id.btn_drag_map).setVisibility(View.GONE);
        oldView.findViewById(R.id.addressSearchField).setVisibility(View.GONE);
        oldView.findViewById(R.id.whatsBumpinHereContainer).setVisibility(View.GONE);
        oldView.findViewById(R.id.imgCenterbtn).setVisibility(View.GONE);
        List<Double> coordinate = location.getCoordinates();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(coordinate.get(0), coordinate.get(1))).zoom(DEFAULT_MAP_ZOOM).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(coordinate.get(0), coordinate.get(1))));
    }

    /**
     * Hides the same four controls as setUpForViewLocation but leaves the camera alone and adds no
     * marker; event pins arrive later through setEvents.
     */
    public void setUpForHomeScreen(){
        oldView.findViewById(R.id.addressSearchField).setVisibility(View.GONE);
        oldView.findViewById(R.id.whatsBumpinHereContainer).setVisibility(View.GONE);
        oldView.findViewById(R.id.btn_drag_map).setVisibility(View.GONE);
        oldView.findViewById(R.id.imgCenterbtn).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(oldView==null) {
            // Later calls skip inflation and detach the kept view from its old parent instead,
            // since a view that still has a parent cannot be added to the new container.
            oldView = inflater.inflate(R.layout.fragment_things_to_do_maps, container, false);
        } else if (oldView.getParent() != null) {
            ((ViewGroup)oldView.getParent()).removeView(oldView);
        }
        whatsBumpinHereButton = (Button) oldView.findViewById(R.id.whatsBumpinHereButton);
        // The map comes from the SupportMapFragment declared in the layout under the id map. It is
        // fetched again on every call, including when the view is reused.
        googleMap = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        addressSearchField = (MapAddressSearchFieldWithHint) oldView.findViewById(R.id.addressSearchField);



        // A failed search shows a short toast. A selected suggestion raises isFocusing before
        // moving the camera, so the camera change that follows keeps the search text.
        addressSearchField.setSearchListener(new MapAddressSearchFieldWithHint.OnSearchAddressLocationListener() {
            @Override
            public void searchFailed(String error) {
                showCannotFindYourLocation();
            }

            @Override
            public void onSelectSuggestedAddress(Address address) {
                isFocusing = true;
                focusMapToLocation(address.getLatitude(), address.getLongitude());


            }
        });

        // Centers on the device location if one is available.
        focusMapsToCurrentLocation();

        mapWrapperLayout = (MapWrapperLayout)oldView.findViewById(R.id.map_relative_layout);

        // The wrapper gets the map and an offset of 30 dp in pixels, which is 60 px at density
        // 2.0.
        mapWrapperLayout.init(googleMap,getPixelsFromDp(30));

        // Clear the search text when the map is moved, unless it is focusing on a selected address
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (!isFocusing) {
                    addressSearchField.clearSearchString();
                }
            }
        });


        // The camera target is the point at the center of the map. It is reverse-geocoded off the
        // main thread, and the dialog shown afterwards returns it to the host activity.
        whatsBumpinHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng locationLatLng = googleMap.getCameraPosition().target;
                if (locationLatLng != null) {
                    GetAddressTask task = new GetAddressTask(getActivity().getApplicationContext());
                    task.execute(locationLatLng);
                }
            }
        });
        // Runs after all the listeners are wired, so home-screen mode only hides controls and does
        // not undo any setup.
        if(isForMap){
            setUpForHomeScreen();
        }
        return oldView;
    }
    /**
     * Multiplies by the screen density and adds 0.5 before the int cast truncates, which rounds to
     * the nearest pixel. For example, 30 dp at density 2.625 is 78.75, plus 0.5 gives 79.25, which
     * truncates to 79.
     */
    public int getPixelsFromDp(float dp) {
        Resources r = getActivity().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }
    /**
     * Does nothing for an empty list, so the previous markers map stays in place; events must be
     * non-null. Otherwise it adds one marker per event, with coordinate index 0 as latitude and
     * index 1 as longitude, and records it in a fresh map. The info window adapter is installed,
     * with the same map object the loop keeps filling, only if at least one event has connections.
     * If no event has connections, this call leaves whatever adapter the map already had.
     */
    private void setCustomAdpter(){
        if(events.size()>0) {
            MarkerOptions markerOptions;

            Marker currentMarker;
            markers = new HashMap<>();
            for (EventPlace each : events) {
                markerOptions = new MarkerOptions().position(new LatLng(each.getLocation().getCoordinates().get(0), each.getLocation().getCoordinates().get(1)));
                markerOptions.icon(getEventIcon(each));
                currentMarker = googleMap.addMarker(markerOptions);
                markers.put(currentMarker,each);
                if(each.getConnectionsData().size()>0) {
                    googleMap.setInfoWindowAdapter(new MarkerAdapterHomeScreenMap(this.getActivity(), markers,mapWrapperLayout));
                }
            }

        }
    }

    /**
     * Maps an event to its marker bitmap from its category id, connection count and elasticity.
     */
    private BitmapDescriptor getEventIcon(EventPlace each){
        return BitmapDescriptorFactory.fromResource(getEventPlaceIconResource(each.getCatId(), each.getConnectionsData().size(), each.getEventElasticity()));
    }

    /**
     * Picks a drawable in three steps. The category id is matched case-insensitively against
     * hard-coded ids, several pairs of which share one icon family. A zero connection count picks
     * the plain icon and any other count the with_wedge icon. Elasticity HIGH gives blue, MEDIUM
     * dark gray, and any other string gray. For example, an unmatched id with 2 connections and
     * elasticity "medium" returns general_dark_gray_2_with_wedge. categoryId and elasticity must
     * be non-null.
     */
    public int getEventPlaceIconResource(String categoryId, int connections, String elasticity){
        int returnedPlaceIconResource;

        // The icon depends on the category, on whether there are connections (wedge icons) and on the elasticity
        if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.school_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.school_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.school_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.school_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.school_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.school_gray_1_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.party_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.party_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.party_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.party_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.party_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.party_gray_1_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.food_blue;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.food_darkgray;
                }
                else{
                    returnedPlaceIconResource = R.drawable.food_gray;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.food_blue_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.food_darkgray_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.food_gray_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.bar_blue;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.bar_dark_gray;
                }
                else{
                    returnedPlaceIconResource = R.drawable.bar_gray;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.bar_blue_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.bar_dark_gray_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.bar_gray_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.music_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.music_dark_gray_3;
                }
                else{
                    returnedPlaceIconResource = R.drawable.music_gray_3;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.music_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.music_dark_gray_3_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.music_gray_3_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.sports_blue;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.sports_darkgray;
                }
                else{
                    returnedPlaceIconResource = R.drawable.sports_gray;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.sports_blue_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.sports_darkgray_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.sports_gray_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.outdoor_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.outdoor_dark_gray_3;
                }
                else{
                    returnedPlaceIconResource = R.drawable.outdoor_gray_3;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.outdoor_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.outdoor_dark_gray_3_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.outdoor_gray_3_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.place_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.place_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.place_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.place_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.place_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.place_gray_1_with_wedge;
                }
            }
        }
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.group_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.group_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.group_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.group_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.group_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.group_gray_1_with_wedge;
                }
            }
        }
        else{ // for an uncategorized event, return general
            if(connections == 0){
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1;
                }
            }
            else{
                if(elasticity.equalsIgnoreCase("HIGH")){
                    returnedPlaceIconResource = R.drawable.general_blue_3_with_wedge;
                }
                else if(elasticity.equalsIgnoreCase("MEDIUM")){
                    returnedPlaceIconResource = R.drawable.general_dark_gray_2_with_wedge;
                }
                else{
                    returnedPlaceIconResource = R.drawable.general_gray_1_with_wedge;
                }
            }
        }
        return returnedPlaceIconResource;
    }
    /**
     * The message shows the reverse-geocoded address. Confirming ends the picker activity with a
     * result, and cancelling only closes the dialog, leaving the map as it was.
     */
    private void showDialog(final String address){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_location_change)
                .setMessage("Your selected location is\n" + address + "\nDo you want to continue?")
                .setPositiveButton(R.string.dialog_location_change_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera target is read again when the button is tapped, which gives
                        // the same point that was geocoded because the dialog covers the map.
                        LatLng locationLatLng = googleMap.getCameraPosition().target;
                        Intent intent = new Intent();
                        intent.putExtra("key_location", locationLatLng);
                        // Text left in the search field takes precedence over the reverse-geocoded
                        // address as the returned address.
                        if(!addressSearchField.getText().equals("")){
                            intent.putExtra("key_location_address", addressSearchField.getText());
                        }
                        else{
                            intent.putExtra("key_location_address", address);
                        }
                        // Finishes the host activity with result code 10001 and the intent
                        // carrying "key_location" and "key_location_address".
                        getActivity().setResult(10001, intent);
                        getActivity().finish();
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



    /**
     * Jumps to the coordinates at the default zoom without animation, posted through uiHandler.
     * The move fires the camera-change listener while isFocusing is still true. The flag reset is
     * only scheduled afterwards, so the search text survives that callback.
     */
    public void focusMapToLocation(final double latitude, final double longitude) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        latitude, longitude), DEFAULT_MAP_ZOOM));
                setFocusFalse();
                hideKeyboard();
            }
        });
    }

    /**
     * Delays the reset by 100 ms rather than doing it at once, so the camera-change callback
     * caused by the preceding moveCamera still sees isFocusing as true.
     */
    private void setFocusFalse() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isFocusing = false;
            }
        }, 100);
    }

    /**
     * Needs a view in the activity to hold focus, because the window token comes from
     * getCurrentFocus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The toast is posted through uiHandler so it is created on that handler's looper.
     */
    public void showCannotFindYourLocation() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.error_cannot_find_location, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // Map
    private void focusMapsToCurrentLocation() {
        // The location comes from the shared LocationUtils instance. If it returns null, the
        // camera stays where the map left it.
        LatLng location = LocationUtils.getInstance(getActivity()).getCurrentLocation(getActivity());
        if (location != null) {
            // Showing the current location in Google Map
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.latitude, location.longitude)).zoom(DEFAULT_MAP_ZOOM).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Forwards the uri to the host activity and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the activity if the activity does not
        // implement the listener, rather than failing later at first use.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }
    /**
     * Animates to a stored location without hiding controls or adding a marker. Index 0 is
     * latitude and index 1 is longitude; it needs onCreateView to have run.
     */
    public void setOldLocation(Location location){
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getCoordinates().get(0),location.getCoordinates().get(1))).zoom(DEFAULT_MAP_ZOOM).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    /**
     * Only records the mode. It must be called before onCreateView for setUpForHomeScreen to run.
     */
    public void setForHome(){
        isForMap = true;
    }
    /**
     * Adds markers on top of whatever the map already shows. refreshPins clears the map first
     * instead.
     */
    public void setEvents(List<EventPlace> events) {
        this.events = events;
        setCustomAdpter();
    }

    /**
     * Clears the map and adds a default marker per event from getLocationLatLng. It sets no icons,
     * creates no markers map and installs no adapter.
     */
    private void addPinsOnMap(List<EventPlace> events){
        googleMap.clear();
        for(EventPlace each : events){
            googleMap.addMarker(new MarkerOptions().position(each.getLocationLatLng()));
        }
    }
    /**
     * Expects setEvents to have run first. When a different list is passed, the old list is
     * emptied before being replaced, so anyone still holding it sees it cleared; passing the same
     * list keeps its contents. Clearing the map removes every marker, not just event pins, before
     * they are redrawn.
     */
    public void refreshPins(List<EventPlace> nowEvents) {
        if (this.events != nowEvents) this.events.clear();
        this.events = nowEvents;
        googleMap.clear();
        setCustomAdpter();
    }



    /**
     * Reverse-geocodes one LatLng into a display string in the background. The successful flag
     * carries the outcome from doInBackground to onPostExecute, and a failure shows nothing to the
     * user.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        boolean successful;

        private GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * When the task finishes, onPostExecute() displays the address.
         */
        @Override
        protected String doInBackground(LatLng... args) {
            // Asks the Geocoder for up to 5 matches and uses only the first. An IOException, for
            // example with no network, leaves addresses null and takes the failure path, as does
            // an empty list.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Only the first argument is used; the button handler passes exactly one.
            LatLng loc = args[0];
            // Call the synchronous getFromLocation() method with the latitude and
            // longitude of the current location.
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String addressString;

            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                addressString = getAddress(address);
                successful = true;

            } else {
                successful = false;
                // This text is returned, but onPostExecute ignores it because successful is false.
                addressString = "No address found";
            }
            return addressString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (successful) {
                // Removes the literal text "null" and collapses the leftover separators. For
                // example, "Main St, null, 62701" becomes "Main St, , 62701", and replacing ", ,"
                // gives "Main St, 62701".
                result = result.replace("null", "").replace(", ,", ",").replace(",,", ",");
                showDialog(result);
            }
        }

    }
    /**
     * Returns an empty string for a null address. Otherwise it joins the non-empty parts in order:
     * feature name, street, locality and admin area each followed by ", ", then the postal code,
     * then the country and phone each preceded by a space, then the url with no separator. For
     * example, 12 / Main St / Springfield / IL / 62701 / United States gives "12, Main St,
     * Springfield, IL, 62701 United States".
     */
    public String getAddress(Address address) {
        StringBuilder addressStringBuilder = new StringBuilder();

        if (address == null) {
            return addressStringBuilder.toString();
        }

        // featureName
        String featureName = address.getFeatureName();
        if (!TextUtils.isEmpty(featureName)) {
            addressStringBuilder.append(featureName).append(", ");
        }

        String thoroughfare = address.getThoroughfare();
        if (!TextUtils.isEmpty(thoroughfare)) {
            // The street is added only when a feature name exists and differs from it. A missing
            // feature name therefore drops the street too, and a feature name of "Main St" with
            // street "Main St" keeps just one copy.
            if (!TextUtils.isEmpty(featureName) && !TextUtils.isEmpty(thoroughfare) && !featureName.equals(thoroughfare)) {
                addressStringBuilder.append(thoroughfare).append(", ");
            }
        }

        // getLocality() ("locality" field) is usually the city.
        String locality = address.getLocality();
        if (!TextUtils.isEmpty(locality)) {
            addressStringBuilder.append(locality).append(", ");
        }


        String adminArea = address.getAdminArea();
        if (!TextUtils.isEmpty(adminArea)) {
            addressStringBuilder.append(adminArea).append(", ");
        }

        String postalCode = address.getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            addressStringBuilder.append(postalCode);
        }

        String countryName = address.getCountryName();
        if (!TextUtils.isEmpty(countryName)) {
            addressStringBuilder.append(" " + countryName);
        }

        String phone = address.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            addressStringBuilder.append(" " + phone);
        }

        String url = address.getUrl();
        if (!TextUtils.isEmpty(url)) {
            addressStringBuilder.append(url);
        }


        return addressStringBuilder.toString();
    }

}
