package com.kwad.ui;

import com.kwad.models.SearchRequest;

import java.util.Date;

/**
 * This interface contains declarations as callback methods to drawer fragments.
 */
public interface FilterFragmentCallbacks {

  /**
   * Called with the filter option the user tapped in the drawer.
   */
  public void onSelectFilterOption(Filter filter);

  public void onCategorySelected(SearchRequest.Type type, String id, String name);

  public void onDateSelected(Date date);

  public void onClearFilterPressed();

  public void onBackButtonPressed();

  /**
   * This enum represents the different types of Filters.
   */
  enum Filter {
    EVENT,
    PLACE,
    CHANGELOCATION,
    /**
     * Not sent by FilterDrawerOptionsListFragment, which only sends EVENT, PLACE, CHANGELOCATION
     * and DATE.
     */
    TIME,
    DATE;
  }
}
