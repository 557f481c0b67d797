/*
 * Shows the user's events as a list split into an upcoming section and a past section, loaded
 * through DataManager.getMyEvents with this fragment as both the result callback and the error
 * callback. onCreateView starts the request and shows a progress dialog. myEventsPlacesInvites or
 * updateThingsToDoList then stores the data, dismisses the dialog, rebuilds eventListItems with
 * setListItems and gives those rows to the list adapter, creating the adapter on the first result.
 * A swipe sends the same request again through onRefresh, and onError stops both the dialog and
 * the swipe spinner.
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
 * <h1>My events fragment.</h1>
 */
public class KwadMyEventFragmentV2UiFragment extends Fragment
		implements
			KwadFragmentCallbacks,
			SwipeRefreshLayout.OnRefreshListener,
			DataManager.DataManagerCallbacks,
            DataManager.MyEventsPlacesInvitesCallBacks {
	private ListView list;
	/**
	 * Raw result of the last request. It is null until one arrives, and setListItems builds the
	 * rows from it.
	 */
	private List<SearchResponse> eventPlaceList;
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Rows fed to the adapter: header beans and detail-row beans in display order. The same list
	 * object is cleared and refilled on every result, so the adapter is always handed this one
	 * instance.
	 */
	private List<EventListHeaderItemBean> eventListItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
				// Headers are adapter items too, so only DETAIL_ROW positions open details. A tap
				// on a header does nothing.
				EventListHeaderItemBean bean = ((ThingsToDoAdapterV2Ui) adapterView.getAdapter()).getItem(i);
				if (bean.getEventType() == EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW) {
					EventListHeaderItemBean item = ((ThingsToDoAdapterV2Ui) adapterView.getAdapter()).getItem(i);
					Gson gson = new Gson();
					Intent showEventPlaceDetailsIntent = new Intent(getActivity(), EventDetailsScreen.class);
					// The place is passed to EventDetailsScreen as a Gson JSON string under
					// KEY_EVENT_PLACE.
					showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(item.getPlace()));
					startActivity(showEventPlaceDetailsIntent);
				}
			}
		});
		// The fragment object can outlive its view. When a result arrived before this view was
		// built, rows from that result are shown at once while the new request runs.
		if (eventPlaceList != null) {
			list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), eventListItems));
		}

		setUpProgressDialog();
		// The fragment is passed as both callback objects, and whichever answer comes back
		// dismisses the dialog shown on the next line.
		DataManager.getInstance(getActivity()).getMyEvents(this, this);
		progressDialog.show();

		KwadLog.log("fragment", "fragment has been created. Is list null? " + (list == null));

		return v;
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity window, so it is dismissed here to keep it from
		// staying up after this view is gone.
		progressDialog.dismiss();
		super.onDestroyView();
	}

	private void setUpProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.label_my_events));
		progressDialog.setMessage(getString(R.string.dialog_login_content));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void updateThingsToDoList(List<SearchResponse> items, boolean isCached) {
		progressDialog.dismiss();

		// This follows the same path as myEventsPlacesInvites: store the data, rebuild the rows,
		// then update the existing adapter in place or create one on the first result.
		this.eventPlaceList = items;

		setListItems();

		if (list != null) {
			if (list.getAdapter() != null) {
				ThingsToDoAdapterV2Ui adapter = ((ThingsToDoAdapterV2Ui) list.getAdapter());
				adapter.setItems(eventListItems);
				adapter.notifyDataSetChanged();
			} else {
				list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), eventListItems));
			}
		}
	}

	/**
	 * The list has an adapter only once a result has arrived; before that there is nothing to
	 * filter.
	 */
	public void applyFilter(String keyWord) {
		ThingsToDoAdapterV2Ui adapter = (ThingsToDoAdapterV2Ui)list.getAdapter();
		if (adapter != null) {
			adapter.getFilter().filter(keyWord);
		}
	}

	private void setListItems() {
		if (eventListItems == null) {
			eventListItems = new ArrayList<EventListHeaderItemBean>();
		} else {
			eventListItems.clear();
		}

		ArrayList<SearchResponse> pastEvents = new ArrayList<SearchResponse>();
		ArrayList<SearchResponse> futureEvents = new ArrayList<SearchResponse>();
		// Each event is sorted by its timeline string. PAST, UNDETERMINED and ONGOING go to the
		// past section, UPCOMING goes to the upcoming section, and any other value is left out.
		// For the timelines PAST, UPCOMING, ONGOING the rows come out as: upcoming header, the
		// UPCOMING event, past header, the PAST event, the ONGOING event.
		for (SearchResponse eventPlace : eventPlaceList) {
			if (eventPlace.getEventTimeLine().equals("PAST") ||
					eventPlace.getEventTimeLine().equals("UNDETERMINED") ||
					eventPlace.getEventTimeLine().equals("ONGOING")) {
				pastEvents.add(eventPlace);
			} else if (eventPlace.getEventTimeLine().equals("UPCOMING")) {
				futureEvents.add(eventPlace);
			}
		}
		// Upcoming is added first so it sits at the top. A section with no events gets no header.
		if (futureEvents.size() > 0) {
			EventListHeaderItemBean bean = new EventListHeaderItemBean();
			bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
			bean.setHeader(getString(R.string.label_my_events_upcoming));
			eventListItems.add(bean);
			for (SearchResponse eventPlace : futureEvents) {
				EventListHeaderItemBean bean2 = new EventListHeaderItemBean();
				bean2.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
				bean2.setPlace(eventPlace);
				eventListItems.add(bean2);
			}
		}
		if (pastEvents.size() > 0) {
			EventListHeaderItemBean bean = new EventListHeaderItemBean();
			bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
			bean.setHeader(getString(R.string.label_my_events_past));
			eventListItems.add(bean);
			for (SearchResponse eventPlace : pastEvents) {
				EventListHeaderItemBean bean2 = new EventListHeaderItemBean();
				bean2.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
				bean2.setPlace(eventPlace);
				eventListItems.add(bean2);
			}
		}
	}

	@Override
	public void onRefresh() {
		// The spinner started by the swipe is stopped in myEventsPlacesInvites, or in onError.
		DataManager.getInstance(getActivity()).getMyEvents(this, this);
	}

	@Override
	public void onError(RetrofitError error) {
		progressDialog.dismiss();
		// This also stops the swipe spinner, because onRefresh leaves it running until an answer
		// comes.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
		// The data is stored and the dialog dismissed before the isAdded check, so the dialog
		// closes even when the fragment has left its activity.
		eventPlaceList = eventsPlaces.getData();
		progressDialog.dismiss();
		// An answer that comes after the screen is gone is let be.
		if (!isAdded()) return;

		setListItems();

		swipeRefreshLayout.setRefreshing(false);
		if (list != null) {
			if (list.getAdapter() != null) {
				ThingsToDoAdapterV2Ui adapter = ((ThingsToDoAdapterV2Ui) list.getAdapter());
				adapter.setItems(eventListItems);
				adapter.notifyDataSetChanged();
			} else {
				list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), eventListItems));
			}
		}
	}

	@Override
	public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {
		return;
	}
}
