package com.kwad.ui;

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
import com.kwad.whatsbumpin.R;

import java.util.List;

/**
 * The Upcoming tab of My things to do: header rows ("I'm in", "Maybe") and the events under them,
 * as MyThingsToDoFragmentV2Ui hands them over. The rows can arrive before the view exists, so
 * they are kept and shown once it is created. Loading is done by the parent, so the pull to
 * refresh is off.
 */
public class MyThingsToDoUpcomingFragmentV2Ui extends Fragment {

    private ListView list;
    private List<EventListHeaderItemBean> eventListItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_events_v2_ui, container, false);
        ((SwipeRefreshLayout) v.findViewById(R.id.swipe_container)).setEnabled(false);
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows are not clickable. A detail row opens the details screen, with the
                // event passed as a Gson JSON string.
                EventListHeaderItemBean bean = ((ThingsToDoAdapterV2Ui) adapterView.getAdapter()).getItem(i);
                if (bean.getEventType() == EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW) {
                    Intent showEventPlaceDetailsIntent = new Intent(getActivity(), EventDetailsScreen.class);
                    showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(bean.getPlace()));
                    startActivity(showEventPlaceDetailsIntent);
                }
            }
        });
        showItems();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
    }

    public void setEventListItems(List<EventListHeaderItemBean> eventListItems) {
        this.eventListItems = eventListItems;
        showItems();
    }

    /**
     * An empty keyword shows every row again. Does nothing before the rows are shown.
     */
    public void applyFilter(String keyWord) {
        if (list != null && list.getAdapter() != null) {
            ((ThingsToDoAdapterV2Ui) list.getAdapter()).getFilter().filter(keyWord);
        }
    }

    private void showItems() {
        if (list == null || eventListItems == null) {
            return;
        }
        if (list.getAdapter() != null) {
            ThingsToDoAdapterV2Ui adapter = (ThingsToDoAdapterV2Ui) list.getAdapter();
            adapter.setItems(eventListItems);
            adapter.notifyDataSetChanged();
        } else {
            list.setAdapter(new ThingsToDoAdapterV2Ui(getActivity(), eventListItems));
        }
    }
}
