/*
 * Callback giving a screen a things-to-do result list and a load-more flag.
 */
package com.kwad.ui;

import com.kwad.models.SearchResponse;

import java.util.List;

public interface KwadFragmentCallbacks {

	void updateThingsToDoList(List<SearchResponse> list, boolean isLoadMore);
}
