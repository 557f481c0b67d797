/*
 * Shows the photos of one EventPlace, received as JSON in the launching intent, as a four-column
 * grid of square thumbnails. initGridLayout sizes the columns from the screen width first, because
 * onEvent hands that width to the adapter. The adapter loads each thumbnail through DataManager. A
 * tap opens PreviewImageActivity with the tapped index and the same EventPlace re-serialized as
 * JSON.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.utils.DimensUtils;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridActivity extends KwadToolbarActivity {

	private GridView photoGridView;
	
	//Keep reference to showing EventItem
	// to pass to preview activity
	private EventPlace eventPlaceItem;
	
	/**
	 * Stays 0 until initGridLayout runs, and the adapter uses it as the side length of each square
	 * image.
	 */
	private int columnWidth = 0;
	
	private static final int NUM_OF_COLUMNS = 4;
	// Gridview image padding
	private static final int GRID_PADDING = 5; // in dp
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);
		
		setTitle(R.string.title_photos);
		
		photoGridView = (GridView) findViewById(R.id.grid_view);
		
		//Initialize gridview layout
		initGridLayout();
		
	    String jsonStr = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
		// An empty or missing extra leaves the grid without an adapter.
		if ( !TextUtils.isEmpty(jsonStr)) {
			EventPlace item = new Gson().fromJson(jsonStr,
					EventPlace.class);
			onEvent(item);
		}
	}
	
	/**
	 * Shows the photos of the given EventPlace in the grid
	 */
	public void onEvent(EventPlace item ) {
		eventPlaceItem = item;
		photoGridView.setAdapter(new GridViewImageAdapter(PhotoGridActivity.this,
				item.getPhotos(), columnWidth));
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
	}
	
	/**
	 * GridView initialize
	 * */
	private void initGridLayout(){
		Resources r = PhotoGridActivity.this.getResources();
		float padding = TypedValue.applyDimension(
		                                TypedValue.COMPLEX_UNIT_DIP,
		                                GRID_PADDING,
		                                r.getDisplayMetrics());
		// The five gaps are two outer paddings and three inner spacings. For example, at density 2
		// the padding is 10px, and on a 1080px screen the width is (1080 − 5 × 10) / 4 = 257.5,
		// which truncates to 257.
		columnWidth = (int)((DimensUtils.getScreenWidth(this)-( GRID_PADDING * padding)) / NUM_OF_COLUMNS);
		
		photoGridView.setNumColumns(NUM_OF_COLUMNS);
		photoGridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the columns at the computed width rather than expanding them to fill
		// spare space.
		photoGridView.setStretchMode(GridView.NO_STRETCH);
		photoGridView.setPadding((int) padding, (int) padding,
						(int) padding, (int) padding);
		photoGridView.setHorizontalSpacing((int) padding);
		photoGridView.setVerticalSpacing((int) padding);
	}
	
	/**
	 * GridView Image adapter
	 * */
	private class GridViewImageAdapter extends BaseAdapter {
	
		private Activity activity;
		private List<String> filePaths = new ArrayList<String>();
		private int imageWidth;
	
		public GridViewImageAdapter(Activity activity, List<String> paths,
				int width) {
			this.activity = activity;
			this.filePaths = paths;
			this.imageWidth = width;
		}
	
		@Override
		public int getCount() {
			return this.filePaths.size();
		}
	
		@Override
		public String getItem(int position) {
			return this.filePaths.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are square and show the launcher icon until the asset loads. Recycled
			// cells are reused as they are.
			if (convertView == null) {
				imageView = new ImageView(PhotoGridActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						imageWidth,
						imageWidth));
				imageView.setImageResource(R.drawable.ic_launcher);
			} else {
				imageView = (ImageView) convertView;
			}
	
			// The asset id at this position is loaded into the cell, whether the cell is new or
			// recycled.
			DataManager.getInstance(getApplicationContext()).getAsset(
					getItem(position), imageView, null, false);
			
			// A new listener is attached every time, so a recycled cell always reports its current
			// position.
			imageView.setOnClickListener(new OnImageClickListener(position));
			return imageView;
		}
	
		class OnImageClickListener implements View.OnClickListener {
	
		    int _postion;
	
		    // constructor
		    public OnImageClickListener(int position) {
		        this._postion = position;
		    }
	
		    @Override
		    public void onClick(View v) {
		        // on selecting grid view image
		        // launch full screen activity
		        Intent i = new Intent(activity, PreviewImageActivity.class);
		        // The index lets the preview open on the tapped photo.
		        i.putExtra(PreviewImageActivity.KEY_SELECTED_ITEM_INDEX, _postion);
				i.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlaceItem));
		        activity.startActivity(i);
		    }
		}
	}
}
