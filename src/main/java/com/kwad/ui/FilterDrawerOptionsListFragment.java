/*
 * Shows four filter options as text views and turns a click on one into an onSelectFilterOption
 * call carrying the matching Filter value: EVENT, PLACE, CHANGELOCATION or DATE. The listener
 * comes from setFilterFragmentCallback; until one is set, clicks are dropped.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

/**
 * Lists the filter options of the filter drawer.
 */
public class FilterDrawerOptionsListFragment extends Fragment implements View.OnClickListener {

  private TextView eventCategoriesOption;
  private TextView placesCategoriesOption;
  private TextView changeYourLocationOption;
  private TextView filterByDateOption;
  /**
   * Read at click time, so it may be set before or after the view is created; null means clicks do
   * nothing.
   */
  private FilterFragmentCallbacks callbacks;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_filter_drawer_options_list, container, false);
    eventCategoriesOption = (TextView) v.findViewById(R.id.eventCategoriesOption);
    placesCategoriesOption = (TextView) v.findViewById(R.id.placesCategoriesOption);
    changeYourLocationOption = (TextView) v.findViewById(R.id.changeYourLocationOption);
    filterByDateOption = (TextView) v.findViewById(R.id.filterByDateOption);

    eventCategoriesOption.setOnClickListener(this);
    placesCategoriesOption.setOnClickListener(this);
    changeYourLocationOption.setOnClickListener(this);
    filterByDateOption.setOnClickListener(this);
    return v;
  }

  /**
   * Replaces any earlier listener. Passing null turns click forwarding off.
   */
  public void setFilterFragmentCallback(FilterFragmentCallbacks callback) {
    callbacks = callback;
  }

  @Override
  public void onClick(View v) {
    // Ignores clicks while no listener is set, so a click before wiring causes no failure.
    if (callbacks != null) {
      switch (v.getId()) {
        case R.id.eventCategoriesOption:
          callbacks.onSelectFilterOption(FilterFragmentCallbacks.Filter.EVENT);
          break;
        case R.id.placesCategoriesOption:
          callbacks.onSelectFilterOption(FilterFragmentCallbacks.Filter.PLACE);
          break;
        case R.id.changeYourLocationOption:
          callbacks.onSelectFilterOption(FilterFragmentCallbacks.Filter.CHANGELOCATION);
          break;
        // The last case needs no break because nothing follows it. The TIME value is never sent
        // from this fragment.
        case R.id.filterByDateOption:
          callbacks.onSelectFilterOption(FilterFragmentCallbacks.Filter.DATE);
      }
    }
  }
}
