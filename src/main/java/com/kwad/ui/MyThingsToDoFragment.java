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
import com.kwad.ui.adapters.MyThingsToDoAdapter;
import com.kwad.ui.interfaces.MyThingsToDoItem;
import com.kwad.whatsbumpin.R;

import java.util.List;

/**
 * List of the things the user is in for or may attend, with their headers, as MyThingsToDoActivity
 * builds it. A pull to refresh goes to the host when it is a SwipeRefreshLayout.OnRefreshListener;
 * the next updateValues stops the spinner. A tap on an event opens it.
 */
public class MyThingsToDoFragment extends Fragment {

    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<MyThingsToDoItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_events_v2_ui, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        if (getActivity() instanceof SwipeRefreshLayout.OnRefreshListener) {
            swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Headers are disabled in the adapter, so only list items reach here.
                MyThingsToDoItem item = (MyThingsToDoItem) adapterView.getItemAtPosition(i);
                if (item instanceof MyThingsToDoAdapter.ListItem) {
                    Intent showEventPlaceDetailsIntent = new Intent(getActivity(), EventDetailsScreen.class);
                    showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE,
                            new Gson().toJson(((MyThingsToDoAdapter.ListItem) item).getItem()));
                    startActivity(showEventPlaceDetailsIntent);
                }
            }
        });
        if (items != null) {
            list.setAdapter(new MyThingsToDoAdapter(getActivity(), items));
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
        swipeRefreshLayout = null;
    }

    /**
     * The rows can arrive before the view exists; they are shown once it is created.
     */
    public void updateValues(List<MyThingsToDoItem> items) {
        this.items = items;
        if (list != null) {
            list.setAdapter(new MyThingsToDoAdapter(getActivity(), items));
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
