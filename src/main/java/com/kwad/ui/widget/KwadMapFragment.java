/*
 * A map fragment that passes its map object to the activity it is attached to, once that activity
 * has been created. The attaching activity must implement MapCallBack.
 */
package com.kwad.ui.widget;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

/**
 * Map fragment that hands its map to the attaching activity once created.
 */
public class KwadMapFragment extends MapFragment {
	    public interface MapCallBack{
	    	public void onMapReady(GoogleMap map);
	    }
	    private MapCallBack callback;   

	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Throws ClassCastException if the activity does not implement MapCallBack.
	        callback = (MapCallBack) activity;
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Runs after the activity is created, so the callback gets the map from getMap at that
	        // point.
	        callback.onMapReady(getMap());
	    }   
}
