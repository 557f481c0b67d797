/*
 * Shows a grid of categories and reports the user's choice to a FilterFragmentCallbacks listener,
 * in place mode or event mode. The mode must be set with setPlaceFilterMode before the view is
 * created, because onCreateView reads it to set up the adapter and header text. A tap on a
 * category sends the search type, category label and category ID to the listener and then asks it
 * to go back, while the back and clear buttons call their own callback methods. Nothing is sent
 * while no listener has been set.
 */
package com.kwad.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kwad.models.SearchRequest;
import com.kwad.ui.adapters.CategoryFilterAdapter;
import com.kwad.whatsbumpin.R;

public class EventPlaceCategoryFilterFragment extends Fragment implements View.OnClickListener{

	private TextView filterHeaderLabel;
	private ImageButton backButton;
	private ImageButton clearFilterButton;
	private GridView categoryGridView;

	private CategoryFilterAdapter categoriesAdapter;
	private FilterFragmentCallbacks callbacks;

	private static final int NUM_OF_COLUMNS = 3;
	/**
	 * Used both as the grid's padding on all four sides and as its vertical spacing, converted to
	 * pixels in initGridLayout.
	 */
	private static final int GRID_PADDING = 20; //dp
	private int columnWidth = 0;
	/**
	 * Read only in onCreateView and on item clicks, so changing it after the view exists does not
	 * change the adapter's mode.
	 */
	private boolean isPlaceMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_category_filter, container, false);
		backButton = (ImageButton)view.findViewById(R.id.backButton);
		clearFilterButton = (ImageButton)view.findViewById(R.id.clearFilterButton);
		categoryGridView = (GridView)view.findViewById(R.id.categoryGridView);

		categoriesAdapter = new CategoryFilterAdapter(getActivity());
		filterHeaderLabel = (TextView)view.findViewById(R.id.filterHeaderLabel);

		categoryGridView.setAdapter(categoriesAdapter);

		backButton.setOnClickListener(this);
		clearFilterButton.setOnClickListener(this);
		initGridLayout();

		// The adapter is switched to place or event categories and the header text is set to
		// match.
		if(isPlaceMode) {
			categoriesAdapter.enablePlaceMode();
			filterHeaderLabel.setText(R.string.label_select_a_place_category);
		} else {
			categoriesAdapter.enableEventMode();
			filterHeaderLabel.setText(R.string.label_select_an_event_category);
		}

		return view;
	}

	public void setPlaceFilterMode(boolean value) {
		isPlaceMode = value;
	}

	public void setFilterFragmentCallback(FilterFragmentCallbacks callback) {
		this.callbacks = callback;
	}

	private void initGridLayout() {
		Resources r = getResources();
		// Converts dp to pixels for the current screen; at a density of 2.0, 20 dp becomes 40 px
		// and the 80 dp column width becomes 160 px.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r.getDisplayMetrics());

		columnWidth  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());

		categoryGridView.setNumColumns(NUM_OF_COLUMNS);
		categoryGridView.setColumnWidth(columnWidth);
		// The stretch mode lets the three 80 dp columns widen to fill the remaining width.
		categoryGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		categoryGridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		categoryGridView.setVerticalSpacing((int)padding);
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(callbacks != null) {
					// The search type follows the mode, PLACES or EVENTS, and the label and ID
					// come from the adapter at the same position.
					callbacks.onCategorySelected(isPlaceMode ? SearchRequest.Type.PLACES : SearchRequest.Type.EVENTS, categoriesAdapter.getItem(position),
							categoriesAdapter.getCategoryId(position));
					// Choosing a category also asks the listener to go back, so the filter closes
					// after one choice.
					callbacks.onBackButtonPressed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while no listener is set.
		if(callbacks != null) {
			switch (v.getId()) {
				case R.id.backButton:
					callbacks.onBackButtonPressed();
					break;
				case R.id.clearFilterButton:
					callbacks.onClearFilterPressed();
			}
		}
	}
}
