/*
 * Shows an event place's title, a summary of place and time, and its description, all read from a
 * JSON intent extra. onCreate parses the extra only when it is not empty and passes the result to
 * onEvent, which fills only the views whose source text is not empty.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.whatsbumpin.R;

/**
* This class show the full description of the event place.
* Incoming event place object as JSON
*/
public class EventPlaceDescriptionActivity extends KwadToolbarActivity{

	private TextView titleView;
	private TextView summaryView;
	private TextView descriptionView;
	private EventPlace item;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_place_description);
		titleView = (TextView) findViewById(R.id.eventPlaceTitle);
		summaryView = (TextView) findViewById(R.id.eventPlaceDetailsSummary);
		descriptionView = (TextView) findViewById(R.id.eventPlaceDetailsDescription);
		setTitle(R.string.title_description);
		
		
		String jsonStr = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE_DESCRIPTION);
		// With a missing or empty extra, item stays null and the views keep their layout defaults.
		if(!TextUtils.isEmpty(jsonStr)){
			item = new Gson().fromJson(jsonStr, EventPlace.class);
			onEvent(item);
		}
		
	}

	
	@Override
	public void onBackPressed() {
		// Runs the toolbar's left action handling before the normal back behavior.
		super.onLeftActionItemClick();
		super.onBackPressed();
	}


	public void onEvent(EventPlace item) {
		if(!TextUtils.isEmpty(item.getTitle())){
			titleView.setText(item.getTitle());
		}
		
		String placeName = item.getPlaceName();
		String startTime = item.getFormattedStartTime();
		String endTime = item.getFormattedEndTime();
		// Builds "start - end"; with only an end time the text starts with " - ".
		StringBuilder timeStringBuilder = new StringBuilder();
		if(!TextUtils.isEmpty(startTime)){
			timeStringBuilder.append(startTime);
		}
		if(!TextUtils.isEmpty(endTime)){
			timeStringBuilder.append(" - ");
			timeStringBuilder.append(endTime);
		}
		
		if(!TextUtils.isEmpty(placeName)){
			// The place name goes on the first line above the times; for example "Hall", "7 PM"
			// and "9 PM" give "Hall\n7 PM - 9 PM".
			timeStringBuilder = new StringBuilder(placeName).append("\n").append(timeStringBuilder.toString()); 
		}
		
		// Empty fields leave each view's existing text as it is instead of clearing it.
		if(!TextUtils.isEmpty(timeStringBuilder.toString())){
			summaryView.setText(timeStringBuilder.toString());
		}
		
		if(!TextUtils.isEmpty(item.getDescription())){
			descriptionView.setText(item.getDescription());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
