/*
 * Shows the user's saved places as one list under a single header, using the same layout and list
 * adapter as the events screen. onCreateView sends DataManager.getMyPlaces with this fragment as
 * both callbacks and shows a progress dialog. myEventsPlacesInvites stores the SearchRes, closes
 * the dialog and the spinner, rebuilds placeListItems and hands them to the adapter, creating it
 * on the first result. A swipe repeats the request, errors are logged and close the dialog and the
 * spinner, and tapping a place row opens EventDetailsScreen with that place as JSON.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.adapters.ThingsToDoAdapterV2Ui;
import com.kwad.model.EventListHeaderItemBean;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * <h1>My places fragment.</h1>
 */
public class KwadMyPlaceFragmentV2UiFragment extends Fragment
		implements
        KwadFragmentCallbacks,
		SwipeRefreshLayout.OnRefreshListener,
		DataManager.DataManagerCallbacks,
        DataManager.MyEventsPlacesInvitesCallBacks{
	private ListView list;
	/**
	 * The last SearchRes received. setListItems reads its data, so this must be set before any
	 * rows are built.
	 */
	private SearchRes eventPlaceList;
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Rows in display order with the header first. The same list instance is cleared and refilled
	 * on each result.
	 */
	private List<EventListHeaderItemBean> placeListItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This uses the same layout as the events screen, so the swipe_container and list ids are
		// shared.
		View v = inflater.inflate(R.layout.fragment_my_events_v2_ui, null);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
		list = (ListView) v.findViewById(R.id.list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				EventListHeaderItemBean bean = ((ThingsToDoAdapterV2Ui) adapterView.getAdapter()).getItem(i);
				// Only DETAIL_ROW items open details, and the header row is ignored.
				if (bean.getEventType() == EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW) {
					SearchResponse item = ((ThingsToDoAdapterV2Ui) adapterView.getAdapter()).getItem(i).getPlace();
					Gson gson = new Gson();
					Intent showEventPlaceDetailsIntent = new Intent(getActivity(), EventDetailsScreen.class);
					showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(item));
					startActivity(showEventPlaceDetailsIntent);
				}
			}
		});
		// The fragment can outlive its view, so rows built from an earlier result are shown right
		// away while the new request runs.
		if (placeListItems != null) {
			list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), placeListItems));
		}

		setUpProgressDialog();
		DataManager.getInstance(getActivity()).getMyPlaces(this, this);
		progressDialog.show();

		KwadLog.log("fragment", "fragment has been created. Is list null? " + (list == null));

		return v;
	}

	@Override
	public void onDestroyView() {
		progressDialog.dismiss();
		super.onDestroyView();
	}

	private void setUpProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.label_my_places));
		progressDialog.setMessage(getString(R.string.dialog_login_content));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * swipeRefreshLayout is null until onCreateView runs, so calls made before that do nothing.
	 */
	public void setRefreshingState(boolean isRefreshing) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(isRefreshing);
		}
	}

	public void applyFilter(String keyWord) {
		// The list has an adapter only once a result has arrived; before that there is nothing
		// to filter.
		ThingsToDoAdapterV2Ui adapter = (ThingsToDoAdapterV2Ui)list.getAdapter();
		if (adapter != null) {
			adapter.getFilter().filter(keyWord);
		}
	}

	@Override
	public void updateThingsToDoList(List<SearchResponse> items, boolean isCached) {
		// Rows are rebuilt from eventPlaceList, the SearchRes stored by myEventsPlacesInvites.
		setListItems();

		if (list != null) {
			if (list.getAdapter() != null) {
				ThingsToDoAdapterV2Ui adapter = ((ThingsToDoAdapterV2Ui) list.getAdapter());
				adapter.setItems(placeListItems);
				adapter.notifyDataSetChanged();
			} else {
				list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), placeListItems));
			}
		}
	}

	private void setListItems() {
		if (placeListItems == null) {
			placeListItems = new ArrayList<EventListHeaderItemBean>();
		} else {
			placeListItems.clear();
		}
		// The header is added even when there are no places, so an empty result still shows one
		// header row. For three places the list holds four items: the header, then the places in
		// the order the data gives them.
		EventListHeaderItemBean bean = new EventListHeaderItemBean();
		bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
		bean.setHeader(getString(R.string.label_my_places));
		placeListItems.add(bean);

		for (SearchResponse eventPlace : eventPlaceList.getData()) {
			EventListHeaderItemBean bean2 = new EventListHeaderItemBean();
			bean2.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
			bean2.setPlace(eventPlace);
			placeListItems.add(bean2);
		}

	}

	@Override
	public void onRefresh() {
		// The swipe spinner keeps running until myEventsPlacesInvites or onError turns it off.
		DataManager.getInstance(getActivity()).getMyPlaces(this, this);
	}

	@Override
	public void onError(RetrofitError error) {
		KwadLog.log("fragment", "my places request failed: " + error.getMessage());
		// progressDialog stays null until setUpProgressDialog runs in onCreateView.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		setRefreshingState(false);
	}

	@Override
	public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
		this.eventPlaceList = eventsPlaces;
		// The dialog is dismissed before the isAdded check, so it closes even when the fragment
		// has left its activity.
		progressDialog.dismiss();
		// An answer that comes after the screen is gone is let be.
		if (!isAdded()) return;
		swipeRefreshLayout.setRefreshing(false);
		setListItems();
		if (list != null) {
			if (list.getAdapter() != null) {
				ThingsToDoAdapterV2Ui adapter = ((ThingsToDoAdapterV2Ui) list.getAdapter());
				adapter.setItems(placeListItems);
				adapter.notifyDataSetChanged();
			} else {
				list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), placeListItems));
			}
		}
	}

	@Override
	public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {
		return;
	}
}
