package com.kwad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.ui.adapters.FullScreenImageAdapter;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

/**
 * Full-screen pager over an EventPlace's photos. It starts at KEY_SELECTED_ITEM_INDEX, which
 * defaults to 0.
 */
public class PreviewImageActivity extends Activity {
	public static final String KEY_SELECTED_ITEM_INDEX =
			"KEY_SELECTED_ITEM_INDEX";

	private TextView closeButton;

	private ViewPager pager;
	private int selectedIndex = 0;

	//Store eventPlace acquired from intent
	private EventPlace eventPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_fullscreen);

		pager = (ViewPager) findViewById(R.id.pager);
		closeButton = (TextView) findViewById(R.id.closeButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if ( getIntent().hasExtra(KEY_SELECTED_ITEM_INDEX)) {
			selectedIndex = getIntent().getIntExtra(KEY_SELECTED_ITEM_INDEX, 0);
		}
		//Get EventPlace object from intent
		String jsonStr = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
		// Without the event JSON no adapter is set, unless KEY_PREVIEW_FROM names the one asset to
		// show (a comment's picture).
		if (!TextUtils.isEmpty(jsonStr) || getIntent().hasExtra(Constants.KEY_PREVIEW_FROM)) {
			EventPlace item = new Gson().fromJson(jsonStr, EventPlace.class);
			onEvent(item);
		}
	}

	/**
	* Shows the photos of the given EventPlace in the pager
	*/
	public void onEvent ( EventPlace item ) {

		eventPlace = item;
		ArrayList<String> paths = new ArrayList<String>();
		//when KEY_PREVIEW_FROM is present only the asset in KEY_ASSETID is shown
		if ( getIntent().hasExtra(Constants.KEY_PREVIEW_FROM)) {
			paths.add(getIntent().getStringExtra(Constants.KEY_ASSETID));
		} else {
			for (String assetId : eventPlace.getPhotos()) {
				paths.add(assetId);
			}
	    }
		pager.setAdapter(new FullScreenImageAdapter(this,
				paths));
		// Called after setAdapter, because the pager can only move to an item its adapter
		// provides.
		pager.setCurrentItem(selectedIndex);
	}
		
}
