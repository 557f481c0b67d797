package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.models.SearchResponse;
import com.kwad.ui.adapters.EventPlaceListAdapter;
import com.kwad.ui.adapters.FeedListAdapter;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of events and places, e.g. one time frame of the home feed (the Now,
 * Later, Weekend and Next-week tabs are its subclasses). The list arrives through
 * updateThingsToDoList; a pull asks the ThingsToDoFragment set with setThingsToDo to load the
 * list again. A tap opens the event or place.
 */
public class KwadThingsToDoFragment extends Fragment implements
        KwadFragmentCallbacks,
        SwipeRefreshLayout.OnRefreshListener {

    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first list arrives. The adapters keep this same instance, so it is refilled
     * in place.
     */
    private List<SearchResponse> eventPlaceList;
    private boolean isFeed = false;
    private boolean isRefreshing = false;
    private ThingsToDoFragment thingsToDo;

    /**
     * true shows the rows as feed cards (FeedListAdapter), false as plain rows
     * (EventPlaceListAdapter). Set before the view is created.
     */
    public void showAsFeed(boolean isFeed) {
        this.isFeed = isFeed;
    }

    public void setThingsToDo(ThingsToDoFragment thingsToDo) {
        this.thingsToDo = thingsToDo;
    }

    /**
     * Can be called before the view exists; the state is applied when it is created.
     */
    public void setRefreshingState(boolean state) {
        isRefreshing = state;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(state);
        }
    }

    /**
     * The shown items as EventPlace objects (for the map), or null before the first list arrived.
     */
    public List<EventPlace> getEventList() {
        if (eventPlaceList == null) {
            return null;
        }
        Gson gson = new Gson();
        List<EventPlace> events = new ArrayList<EventPlace>();
        for (SearchResponse item : eventPlaceList) {
            if (item instanceof EventPlace) {
                events.add((EventPlace) item);
            } else {
                // Same JSON keys, so a round trip gives the EventPlace of the item.
                events.add(gson.fromJson(gson.toJson(item), EventPlace.class));
            }
        }
        return events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_events_v2_ui, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        swipeRefreshLayout.setRefreshing(isRefreshing);
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchResponse item = (SearchResponse) adapterView.getItemAtPosition(i);
                Intent showEventPlaceDetailsIntent = new Intent(getActivity(), EventDetailsScreen.class);
                showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(item));
                startActivity(showEventPlaceDetailsIntent);
            }
        });

        // A list that arrived before the view was created (or while it was gone) is shown now.
        if (eventPlaceList != null) {
            list.setAdapter(createAdapter());
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
        swipeRefreshLayout = null;
    }

    @Override
    public void updateThingsToDoList(List<SearchResponse> items, boolean isLoadMore) {
        if (eventPlaceList == null) {
            eventPlaceList = new ArrayList<SearchResponse>();
        }
        eventPlaceList.clear();
        if (items != null) {
            eventPlaceList.addAll(items);
        }

        if (list != null) {
            if (list.getAdapter() != null) {
                ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
            } else {
                list.setAdapter(createAdapter());
            }
        }
        setRefreshingState(false);
    }

    private ArrayAdapter<SearchResponse> createAdapter() {
        if (isFeed) {
            return new FeedListAdapter(getActivity(), eventPlaceList);
        }
        return new EventPlaceListAdapter(getActivity(), eventPlaceList);
    }

    @Override
    public void onRefresh() {
        // Outside the home feed nobody reloads on a pull, so the spinner stops at once.
        if (thingsToDo != null) {
            thingsToDo.RefreshList();
        } else {
            setRefreshingState(false);
        }
    }
}
