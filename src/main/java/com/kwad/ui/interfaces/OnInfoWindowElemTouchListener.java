package com.kwad.ui.interfaces;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a map info window. It maps the touch's vertical position to one of five
 * stacked buttons and confirms the click 150 ms after release.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	/**
	 * Screen reference
	 */
	private final View view;
	
	/**
	 * Handler for the delayed click confirmation
	 */
	private final Handler handler = new Handler();
	/**
	 * touch variables
	 */
	private boolean pressed = false;
	private int button = 0;
	
	/**
	 * Marker reference
	 */
	private Marker marker;
	
	/***
	 * touch variables
	 */
	private int firstButtonHeight;
	private int otherButtonHeight;

	/**
	 * 
	 * Returns the convert between dp and pixels
	 * 
	 * @param dp
	 * 
	 * @return pixel
	 * 
	 */
	public int getPixelsFromDp(float dp) {
        final float scale = view.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 55 dp at density 1.5
        // gives 82.5 + 0.5 = 83.
        return (int) (dp * scale + 0.5f);
	}
	
	public OnInfoWindowElemTouchListener(final View view) {
		this.view = view;
		
		/* Converts the dp into pixels */
		this.firstButtonHeight = getPixelsFromDp(70.0f);
		this.otherButtonHeight = getPixelsFromDp(55);
	}
	
	public void setMarker(final Marker marker) {
		this.marker = marker;
	}
	
	/**
	 * Touch listener
	 */
	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		/* Touch position, shifted vertically by a fixed offset */
	    final float x = event.getX();
	    // The 65 is added in raw pixels, not converted from dp. The bounds check and the button
	    // bands both use this shifted value.
	    final float y = event.getY() + 65;
	    
	    /* Touch inside the view bounds */
	    if ((0 <= x && x <= view.getWidth()) && (0 <= y && y <= view.getHeight())) {
	        /* User action */
	    	switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
	                /* Show info window */
	            	startPress();
	                break;
	                
	            case MotionEvent.ACTION_UP:
	            	/* Calculate the pressed button */
	            	if (y < firstButtonHeight) {
	            		button = 1;
	                } else if (y < (firstButtonHeight + otherButtonHeight)) {
	                	button = 2;
	                } else if (y < (firstButtonHeight + otherButtonHeight*2)) {
	                	button = 3;
	                } else if (y < (firstButtonHeight + otherButtonHeight*3)) {
	                	button = 4;
	                } else if (y < (firstButtonHeight + otherButtonHeight*4)) {
	                	button = 5;
	                }
	            	
	                /* Confirm touch */
	            	handler.postDelayed(confirmClickRunnable, 150);
	            	break;
	                
	            case MotionEvent.ACTION_CANCEL:
	                endPress();
	            	break;
	            
	            default: 
	            	break;
	    	}
	    } else {
	        /* Otherwise, end the press and return false */
	    	endPress();
	        return false;
	    }
	    
	    // Always returns false, so the event is never consumed here.
	    return false;
	}

	protected abstract void onClickConfirmed(View v, Marker marker, int button);

	/**
	 * 
	 * Start touching
	 * 
	 */
	private void startPress() {
	    if (!pressed) {
	        pressed = true;
	        handler.removeCallbacks(confirmClickRunnable);
	        if (marker != null) {
	        	marker.showInfoWindow();
	        }
	    }
	}

	/**
	 * Stop touching
	 * 
	 * @return true if a press was in progress
	 */
	private boolean endPress() {
		if (pressed) {
	        pressed = false;
	        handler.removeCallbacks(confirmClickRunnable);
	        if (marker != null) {
	        	// The info window is drawn as a snapshot, so showing it again redraws it after the
	        	// press state changes.
	        	marker.showInfoWindow();
	        }
	        return true;
	    }
	    else {
	        return false;
	    }
	}

	private final Runnable confirmClickRunnable = new Runnable() {
	    public void run() {
	        // endPress returns false once the press has already ended, so a click is confirmed at
	        // most once per press.
	        if (endPress()) {
	            onClickConfirmed(view, marker, button);
	        }
	    }
	};
}
