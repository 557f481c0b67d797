/*
 * Shows a four-tab feed of events and places (now, later, weekend, next week) with a map view that
 * flips in over it, a filter drawer and a search box. Every feed request goes through the private
 * getThingsToDo to DataManager. DataManager answers in onEventsPlacesDownloaded with the timeframe
 * that was asked for, and the nested pager adapter sends the data to the tab for that timeframe.
 * Shared fields hold the active timeframe, keyword, category, type and two sets of coordinates;
 * most requests prefer a picked location over the device location. Per-tab flags let a tab fetch
 * only the first time it is selected. The receiver and location listener registered in
 * onCreateView are removed in onDestroyView.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.animation.FlipAnimation;
import com.kwad.model.EventPlace;
import com.kwad.models.Location;
import com.kwad.models.SearchRequest;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.KwadLog;
import com.kwad.utils.LocationUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Implements the callback interfaces of the data layer, the location source, the filter drawer
 * pages and the search widget, so all of them report back to this one fragment.
 */
public class ThingsToDoFragment extends KwadFragment implements
        OnFragmentInteractionListener,
        DataManager.DataManagerCallbacks,
        DataManager.EventPlaceCallbacks,
        LocationUtils.LocationChangedListener,
        FilterFragmentCallbacks,
        SearchWidget.OnSearchFieldChangedListener {

    /**
     * The order of the constants matches pager positions 0 to 3: getItem turns a position into a
     * constant with Tabs.values()[i], and getCount returns the number of constants.
     */
    private enum Tabs {
        NOW,
        LATER,
        WEEKEND,
        NEXTWEEK
    }

    private SearchWidget searchWidget;
    private SlidingDrawer slidingDrawer;
    private ProgressDialog progressDialog;
    private ImageButton closeDrawerButton;
    private FilterDrawerOptionsListFragment filterDrawerOptionsListtFragment;
    private EventPlaceCategoryFilterFragment eventCategoryFilterFragment;
    private EventDateFilterFragment eventDateFilterFragment;

    private ViewPager viewPager;
    private ThingsToDoFragmentAdapter fragmentAdapter;
    private RelativeLayout mapRelativeLayout;
    private RadioGroup rg;
    /**
     * Created on first use by setUpcoming and only ever added to, so entries build up across
     * calls.
     */
    ArrayList<SearchResponse> eventPlaceEventUpcomingIAmIn;
    private ImageView mapImageButton;
    /**
     * Set once a tab's feed has been requested, so swiping back to that tab does not fetch again.
     * onResume and onStartSearch clear these flags.
     */
    private boolean bolNOW=false;
    private boolean bolLATER=false;
    private boolean bolWEEKEND=false;
    private boolean bolNEXTWEEK=false;


    private FrameLayout containerLayout;
    private ThingsToDoMapsFragment mapsFragment;

    private RelativeLayout mapParentRelativeLayout;
    /**
     * Device location, or the coordinates passed in the arguments. locationChanged overwrites it.
     */
    public LatLng locationProvidedCoordinates;


    // search params
    private volatile String searchKeyword = null;
    /**
     * Holds the category id, not its display name, as set by onCategorySelected. HitMainFeedNow
     * and onClearFilterPressed set it back to null.
     */
    private volatile String searchCategory = null;
    /**
     * HitMainFeedNow sets this to DEFAULT for the NOW tab and to EVENTS for the other tabs.
     * onCategorySelected may set it to any type the drawer passes.
     */
    private volatile SearchRequest.Type searchType = SearchRequest.Type.DEFAULT;
    /**
     * Non-null while the user browses a picked location. Most requests prefer it over
     * locationProvidedCoordinates, until clearChangedLocationFilter resets it.
     */
    public LatLng changedLocationCoordinates = null;
    /**
     * Set by getThingsToDoNearMe and used up by the next flip to the map, which then centres the
     * map once.
     */
    private boolean isNearMe=false;

    /**
     * Casts the host to MainKwadActivity, so this fragment must be attached to that activity or
     * the cast throws.
     */
    private void setFeedInFilterMode(boolean val) {
        ((MainKwadActivity)getActivity()).setFilterMode(val);
    }

   private View v;
    /**
     * True while typed search results are shown. It keeps a move to page 0 from loading the
     * default NOW feed. Tab clicks and pages 1 to 3 set it back to false.
     */
    public  boolean    search =false;
    /**
     * Timeframe of the tab selected last. Refreshes, location changes and onResume reuse it.
     */
    private SearchRequest.TimeFrame timeframe=SearchRequest.TimeFrame.NOW;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field v because setupSlidingDrawer looks up the drawer through it, so it
        // must be set before that call.
        v = (View)inflater.inflate(R.layout.activity_things_to_do, container, false);
        viewPager           = (ViewPager) v.findViewById(R.id.pager);
        searchWidget        = (SearchWidget) v.findViewById(R.id.searchWidget);
        mapParentRelativeLayout = (RelativeLayout)v.findViewById(R.id.rl_map_parent);

        searchWidget.setOnStartSearchListener(this);

        mapRelativeLayout = (RelativeLayout) v.findViewById(R.id.rl_map_title);

       containerLayout=(FrameLayout)v.findViewById(R.id.container);
        setupTabs(viewPager, v);
        setupSlidingDrawer();
        cleanUpActionbar();
        setTitle(R.string.title_things_to_do);

        /*flip map */
        mapImageButton=(ImageView)v.findViewById(R.id.btn_map);
        // A tap flips between the tab list and the map.
        mapImageButton.findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipMap();
            }
        });

        setActionItemRightImageResource(R.drawable.icon_overflow_menu);

        // One dialog is shared by the near-me search, the picked-location search, the date search
        // and all results.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Refreshing list");
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user. It closes when results arrive in
        // onEventsPlacesDownloaded or when the download fails.
        progressDialog.setCancelable(false);


        // register for location changes
        LocationUtils.registerLocationChangedListener(this);

        // Any local broadcast with this action reloads the active tab for as long as the view
        // exists.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(forceRefreshFeedReceiver,
                        new IntentFilter("action_force_update_feed"));
        // location check

        if(getArguments()!=null)
        {
             // getDouble returns the default 1 when "lat" is missing, so 1 acts as the "not given"
             // marker and the device location is used instead.
             if((getArguments().getDouble("lat", 1))!= 1)
             {
            locationProvidedCoordinates = new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("long"));
            }
            else
            {
                // If this gives null, getThingsToDo sends nothing until locationChanged provides
                // coordinates.
                locationProvidedCoordinates=LocationUtils.getInstance(getActivity()).getCurrentLocation(getActivity());
            }
        }
        else{
            locationProvidedCoordinates=LocationUtils.getInstance(getActivity()).getCurrentLocation(getActivity());
        }

        // Filter fragements
        filterDrawerOptionsListtFragment = new FilterDrawerOptionsListFragment();
        filterDrawerOptionsListtFragment.setFilterFragmentCallback(this);
        eventCategoryFilterFragment = new EventPlaceCategoryFilterFragment();
        eventCategoryFilterFragment.setFilterFragmentCallback(this);
        eventDateFilterFragment = new EventDateFilterFragment();
        eventDateFilterFragment.setFilterFragmentCallback(this);
        changeFilterDrawerFragment(filterDrawerOptionsListtFragment);


        // Adds the map fragment here, so mapsFragment is set before flipMap or a search in map
        // mode reads it.
        setUpMapFragment();
        // Starts with an empty search box. If this reaches onSearchFieldCleared, nothing is
        // fetched, because search is still false.
        searchWidget.clearSearchString();
        return v;
    }
    /**
     * Adds the map into the container frame through the host's fragment manager. commit is
     * asynchronous, so setForHome is called on the fragment object before the transaction has run.
     */
    private void setUpMapFragment()
    {
        mapsFragment =new ThingsToDoMapsFragment();
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, mapsFragment);
        ft.commit();
        mapsFragment.setForHome();

    }
    /**
     * Switches between the tab pager and the map. The flip animation runs on the parent layout,
     * and the visibility swap is posted 350 ms later so the change happens partway through the
     * flip. Going to the map passes it only the EVENT items of the NOW tab.
     */
    private void flipMap()
    {
        // A new animation is built for each flip. Going back to the list, reverse() runs it in the
        // opposite direction.
        FlipAnimation flipAnimation = new FlipAnimation(viewPager, containerLayout);

        // A GONE pager means the map is showing, so this branch goes back to the list.
        if (viewPager.getVisibility() == View.GONE)
        {
            mapImageButton.setImageResource(R.drawable.nav);
            flipAnimation.reverse();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rg.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    mapRelativeLayout.setVisibility(View.GONE);
                    containerLayout.setVisibility(View.GONE);
                }
            }, 350);
        }

        else
        {
            // Going from the list to the map.
            mapImageButton.setImageResource(R.drawable.map_view);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    rg.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    mapRelativeLayout.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.VISIBLE);
                    if (fragmentAdapter.getNowEventList() != null)
                    {
                        mapsFragment.setEvents(fragmentAdapter.getNowEventList());
                        // After a near-me search the map centres once, on the picked location if
                        // one is set and otherwise on the device location. The flag is then
                        // cleared, so later flips only centre the map for a picked location.
                        if(isNearMe==true)
                        {
                            mapsFragment.setOldLocation(new Location(changedLocationCoordinates!=null?changedLocationCoordinates:locationProvidedCoordinates));
                            isNearMe=false;
                        }
                        else if(changedLocationCoordinates!=null)
                        {
                            mapsFragment.setOldLocation(new Location(changedLocationCoordinates));
                        }
                    }
                }
            }, 350);

        }

        mapParentRelativeLayout.startAnimation(flipAnimation);
    }

    public void clearSearch()
    {
        searchWidget.clearSearchString();
    }

    /**
     * Reloads the active tab with keyword and category cleared. In map mode it only redraws the
     * pins from the NOW list.
     */
    public void RefreshList()
    {
         HitMainFeedNow(timeframe);
    }

    /**
     * Looks up the drawer through the field v, so onCreateView must have set v before this runs.
     */
    private void setupSlidingDrawer() {
        slidingDrawer       = (SlidingDrawer)v.findViewById(R.id.filterDrawer);
        closeDrawerButton   = (ImageButton)slidingDrawer.findViewById(R.id.closeDrawerButton);
        closeDrawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSlidingDrawer(false);
            }

        });
    }

    /**
     * true opens the filter drawer with animation, false closes it.
     */
    public void openSlidingDrawer(boolean state) {
        if (state) {
            slidingDrawer.animateOpen();
        } else {
            slidingDrawer.animateClose();
        }
    }

    @Override
    public void onLeftActionItemClick() {

    }
 /**
  * Removes both listeners added in onCreateView. Without this, broadcasts and location updates
  * would keep calling into a fragment that has no views.
  */
 @Override
    public void onDestroyView()
{
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(forceRefreshFeedReceiver);
    LocationUtils.unregisterLocationChangedListener(this);
}
    /**
     * The tab fragments live in the host's fragment manager, not in a child manager, so hiding
     * this fragment does not hide them. Each tab is hidden or shown in its own transaction.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            fragmentAdapter.hideAllSubFragments();
        } else {
            fragmentAdapter.showAllSubFragments();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Links the four-button radio group to the pager. Selecting a page decides the timeframe and
     * whether to fetch; the buttons only move the pager.
     */
    private void setupTabs(ViewPager viewPager, View v) {

        rg = (RadioGroup) v.findViewById(R.id.tabs);

        // The adapter uses the host's fragment manager, the same one that hosts the map and the
        // drawer pages.
        fragmentAdapter = new ThingsToDoFragmentAdapter(getFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public  void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int item) {
                // Page 0 does not clear search, so a search that moves the pager to NOW keeps its
                // results instead of loading the default feed.
                if (item == 0) {
                    timeframe=SearchRequest.TimeFrame.NOW;

                    if(bolNOW==false && search==false)
                    {
                        HitMainFeedNow(SearchRequest.TimeFrame.NOW);
                        bolNOW=true;
                    }


                }
                else if (item == 1) {

                    // Pages 1 to 3 end a search before they check their fetch flag.
                    search=false;
                    timeframe=SearchRequest.TimeFrame.LATER;
                    if(bolLATER==false)
                    {
                        HitMainFeedNow(SearchRequest.TimeFrame.LATER);
                        bolLATER=true;
                    }

                }
                else if (item == 2) {
                    search=false;
                    timeframe=SearchRequest.TimeFrame.WEEKEND;
                    if(bolWEEKEND==false)
                    {
                        HitMainFeedNow(SearchRequest.TimeFrame.WEEKEND);
                        bolWEEKEND=true;
                    }

                }
                else if (item == 3) {
                    search=false;
                    timeframe=SearchRequest.TimeFrame.NEXTWEEK;
                    if(bolNEXTWEEK==false)
                    {
                        HitMainFeedNow(SearchRequest.TimeFrame.NEXTWEEK);
                        bolNEXTWEEK=true;
                    }
                }
                // When the page change is not part of a search, leftover search text is cleared
                // and the matching radio button is checked. The code casts the child at the page
                // index straight to RadioButton, so the group's children must be the four buttons
                // in tab order.
                if(search==false)
                {
                    if (!searchWidget.getText().equals("")) {
                        clearSearch();
                    }
                    RadioButton rb=((RadioButton) rg.getChildAt(item));
                    if(rb.isChecked()==false)
                    {
                        rb.setChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        (((RadioButton) rg.getChildAt(0))).setChecked(true);
        // Each radio button gets the Arial typeface and a click handler that only moves the pager.
        // The page listener then does any fetching.
        for (int i = 0; i < rg.getChildCount(); i++) {

            if (rg.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = ((RadioButton) rg.getChildAt(i));
                FontsUtil.getInstance(getActivity()).setTypeface(rb,FontsUtil.Font.ARIAL);
                final int finalI = i;
                rb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        search=false;
                        if (finalI == 0) {
                        ((RadioButton) rg.getChildAt(0)).setChecked(true);
                            viewPager.setCurrentItem(0);
                        } else
                            viewPager.setCurrentItem(finalI);
                    }
                });
            }
         }




        }


    /**
     * Clears the fetched flags of every tab except the active one, so each other tab fetches again
     * when next selected, then reloads the active tab. Keyword and category are sent here as empty
     * strings, not null.
     */
    public void onResume() {
        super.onResume();
        if(timeframe.equals(SearchRequest.TimeFrame.NOW))
            {
            bolLATER=false;
            bolWEEKEND=false;
            bolNEXTWEEK=false;

            }
        else  if(timeframe.equals(SearchRequest.TimeFrame.LATER))
         {
                bolNOW=false;
                bolWEEKEND=false;
                bolNEXTWEEK=false;
         }
       else  if(timeframe.equals(SearchRequest.TimeFrame.WEEKEND))
         {
             bolNOW=false;
               bolLATER=false;
               bolNEXTWEEK=false;
         }
       else  if(timeframe.equals(SearchRequest.TimeFrame.NEXTWEEK))
         {
               bolNOW=false;
               bolLATER=false;
               bolWEEKEND=false;
        }
        getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, "","", timeframe, SearchRequest.InviteStatus.ANY,false);
    }

    /**
     * Public entry for a plain reload at the given coordinates: DEFAULT type, no keyword or
     * category, the current timeframe. It does not apply changedLocationCoordinates.
     */
    public void getThingsToDo(LatLng coords) {
        getThingsToDo(SearchRequest.Type.DEFAULT, coords, null, null,  timeframe, SearchRequest.InviteStatus.ANY,false);
    }

    /**
     * The only path from this fragment to DataManager.getThingsToDo. Null coordinates drop the
     * request. Otherwise every tab created so far is marked as refreshing, and page 1 is requested
     * with this fragment passed for both callback interfaces, so the answer arrives in
     * onEventsPlacesDownloaded or onEventsPlacesDownloadFailed.
     */
    private void getThingsToDo(SearchRequest.Type type, LatLng coords, String keyword, String category, SearchRequest.TimeFrame timeframe, SearchRequest.InviteStatus attendingtype,Boolean myEvents) {
        if (coords != null) {
            KwadLog.log("Location", "Location changed. Refreshing events list for coordinates: " + coords.toString() + ". Type: " + type.toString());
            this.fragmentAdapter.setRefreshingState(true);
           DataManager.getInstance(getActivity()).getThingsToDo(timeframe, type, coords, attendingtype, keyword, category, 1,myEvents,this,this);
        }
    }

    /**
     * A two-step flow. Request 1000 is the options screen opened by the CHANGELOCATION filter:
     * result 1002 means near me, and 1003 opens the location picker as request 10000. The picker's
     * result 10001 carries the chosen LatLng under "key_location".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1000:
                if (resultCode == 1002) {
                    // Near me is the device's location, not a place picked before.
                    getThingsToDoNearMe(locationProvidedCoordinates);
                    slidingDrawer.animateClose();
                }
                else if(resultCode == 1003)
                {
                    Intent changeLocationIntent = new Intent(getActivity(), ChangeLocationActivity.class);
                    startActivityForResult(changeLocationIntent, 10000);
                }
                break;
            case 10000:
                if (resultCode == 10001) {
                    // The intent is only read after result 10001, when the picker has returned
                    // data.
                    LatLng location = intent.getParcelableExtra("key_location");
                    getThingsToDoFromChangedLocation(location);
                    slidingDrawer.animateClose();
                }
                break;
        }
    }

    /**
     * The picked location is cleared before the move to NOW and the fetch, so this request and
     * later ones use device coordinates. The dialog is shown only for non-null coordinates,
     * because getThingsToDo sends nothing for null.
     */
    public void getThingsToDoNearMe(LatLng coordinates) {
        isNearMe=true;
        KwadLog.log("location", "Searching NEAR ME");
        if (coordinates != null) {
            progressDialog.show();
        }
        clearChangedLocationFilter();
        flipToNowFragment();
        getThingsToDo(coordinates);
    }

    /**
     * Stores the picked location, so later reloads, tab loads, searches and date picks use it
     * until clearChangedLocationFilter runs.
     */
    public void getThingsToDoFromChangedLocation(LatLng coordinates) {
        KwadLog.log("location", "Searching IN DIFFERENT LOCATION");
        progressDialog.show();
        setFeedInFilterMode(true);
        changedLocationCoordinates = coordinates;
        getThingsToDo(SearchRequest.Type.DEFAULT, changedLocationCoordinates, null, null,  timeframe, SearchRequest.InviteStatus.ANY,false);
    }

    /**
     * Returns requests to the device location and turns off the filter bar.
     */
    public void clearChangedLocationFilter() {
        changedLocationCoordinates = null;
        setFeedInFilterMode(false);
    }

    /**
     * Moves to page 0 with animation. onPageSelected then loads NOW if bolNOW is false and no
     * search is active.
     */
    public void flipToNowFragment() {
        viewPager.setCurrentItem(0, true);
    }
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /*
    * Callback for refreshing the feed
    **/
    private BroadcastReceiver forceRefreshFeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Puts every created tab into the refreshing state before the reload starts.
            ThingsToDoFragment.this.fragmentAdapter.setRefreshingState(true);
            // Goes through locationChanged with the stored device location, so the current
            // keyword, category and type are kept.
            locationChanged(locationProvidedCoordinates);
        }
    };

    // DataManager callbacks
    @Override
    public void onError(RetrofitError retrofitError) {

    }

    /**
     * Results of every request arrive here, tagged with the timeframe that was asked for.
     * FORCE_UPDATE wipes the saved preferences, opens registration and finishes the host. SUCCESS
     * gives the data to the adapter, which picks the tab.
     */
    @Override
    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeFrame, SearchRes eventsPlaces, boolean isCached) {
        progressDialog.dismiss();

        if(eventsPlaces.getStatus().equalsIgnoreCase("FORCE_UPDATE") )
        {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();

            Intent i=new Intent(getActivity(),RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
        else if (eventsPlaces.getStatus().equalsIgnoreCase("SUCCESS"))
        {
            // The "no data" toast appears only for NOW, so empty results in other tabs show
            // nothing.
            if(eventsPlaces.getData().size()==0 && SearchRequest.TimeFrame.NOW.equals(timeFrame) && getActivity() != null)
            {
                Toast.makeText(getActivity(), "No data found.", Toast.LENGTH_SHORT).show();
            }
            // Skips the UI update if the host is gone or finishing, since the answer can arrive
            // after the user has left the screen.
            if (this.getActivity() != null && !this.getActivity().isFinishing()) {
                fragmentAdapter.refreshFragment(timeFrame,eventsPlaces,isCached);
                fragmentAdapter.setRefreshingState(false);

            }
        }
    }

    /**
     * Ends the dialog and the tabs' refreshing state, with the same host check as a successful
     * result.
     */
    @Override
    public void onEventsPlacesDownloadFailed() {
        progressDialog.dismiss();
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            fragmentAdapter.setRefreshingState(false);
        }
    }

    /**
     * Stores the new device location, but a picked location, if set, still decides where the
     * request is made. The active keyword, category and type are reused.
     */
    @Override
    public void locationChanged(LatLng coordinates) {
        locationProvidedCoordinates=coordinates;
        getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, searchKeyword,searchCategory, timeframe, SearchRequest.InviteStatus.ANY,false);
    }




    /**
     * Drops every word that contains "category:" and joins the rest with spaces; for example "jazz
     * category:Music live" becomes "jazz live", while the category goes in through searchCategory.
     * In list mode the search uses timeframe ANY, whose result refreshFragment sends to page 0. In
     * map mode it keeps the NOW events whose title contains the full text, case-sensitive, and
     * redraws the pins.
     */
    @Override
    public void onStartSearch(String searchString) {
        search=true;

        StringBuffer sb = new StringBuffer("");
        String[] words = searchString.split(" ");
        for (String word : words) {
            if (!word.contains("category:")) {
                // Until sb holds visible text, words are added with no separator, so empty pieces
                // from leading spaces add nothing: " jazz" becomes "jazz".
                if(sb.toString().trim().length()==0)
                {
                    sb.append(word);
                }
                else
                {
                    sb.append(" "+word);
                }

            }
        }
        if(viewPager.getVisibility() == View.VISIBLE) {
            // A "date:" text comes from onDateSelected, which fetches that day itself.
            if (!searchString.startsWith("date:"))
            getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, sb.toString(), searchCategory, SearchRequest.TimeFrame.ANY,SearchRequest.InviteStatus.ANY, false);
            // Shows the filter bar for the search.
            setFeedInFilterMode(true);
            // Clearing bolNOW lets page 0 load its default feed again once the search has ended.
            bolNOW =false;
            // Checking the first button and then unchecking it leaves no tab marked while search
            // results are shown.
            if(search==true) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
                (((RadioButton) rg.getChildAt(0))).setChecked(false);
                // search is still true, so onPageSelected for page 0 neither fetches nor checks a
                // button again.
                viewPager.setCurrentItem(0);
            }
        }
        else{
            // Map mode: filters in memory, without a request.
            List<EventPlace> places=new ArrayList<EventPlace>();
            List<EventPlace> placeList= fragmentAdapter.getNowEventList();
            for(EventPlace eventPlace: placeList)
            {
                if(eventPlace.getTitle().contains(searchString))
                {
                    places.add(eventPlace);
                }
            }
            mapsFragment.refreshPins(places);
        }

    }

    /**
     * Acts only after a search: it checks the first button again, reloads the active timeframe's
     * default feed, and only then clears search.
     */
    @Override
    public void onSearchFieldCleared() {
        if(search==true)
        {
            ((RadioButton) rg.getChildAt(0)).setChecked(true);
            HitMainFeedNow(timeframe);
            search=false;
        }

    }
    /**
     * Casts the host to KwadToolbarActivity and passes the click to it.
     */
    public void onRightActionItemClick() {
        ((KwadToolbarActivity)getActivity()).onRightActionItemClick();
    }

    /**
     * Replaces the page shown in the drawer. The same page objects are reused, so a page keeps its
     * fields between visits.
     */
    public void changeFilterDrawerFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();

        // Begin the transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(R.id.slidingDrawerContainer, fragment);

        // Complete the changes added above
        ft.commit();
    }

    @Override
    public void onBackButtonPressed() {
        changeFilterDrawerFragment(filterDrawerOptionsListtFragment);
    }

    /**
     * Clears keyword, category and type before the reload, so the request goes out without
     * filters. The picked location, if any, is kept; only the filter bar is turned off.
     */
    @Override
    public void onClearFilterPressed() {
        changeFilterDrawerFragment(filterDrawerOptionsListtFragment);

        // clear filters
        searchKeyword = null;
        searchCategory = null;
        searchType = SearchRequest.Type.DEFAULT;

        // refresh things to do
        getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, searchKeyword, searchCategory, timeframe, SearchRequest.InviteStatus.ANY,false);

        // clear filter text in search box
        searchWidget.clearSearchString();

        // turn off actionbar
        setFeedInFilterMode(false);

        // close slider
        slidingDrawer.animateClose();
    }


    /**
     * EVENT and PLACE share one category page, switched by setPlaceFilterMode. CHANGELOCATION
     * opens the options activity, whose result onActivityResult handles under request 1000.
     */
    @Override
    public void onSelectFilterOption(FilterFragmentCallbacks.Filter filterOption) {
        switch (filterOption) {
            case EVENT: {
                eventCategoryFilterFragment.setPlaceFilterMode(false);
                changeFilterDrawerFragment(eventCategoryFilterFragment);
                break;
            }
            case PLACE: {
                eventCategoryFilterFragment.setPlaceFilterMode(true);
                changeFilterDrawerFragment(eventCategoryFilterFragment);
                break;
            }
            case DATE: {
                changeFilterDrawerFragment(eventDateFilterFragment);
                break;
            }
            case CHANGELOCATION: {
                Intent intent  = new Intent(getActivity(),WhatsBumpinOptionsActivity.class);
                intent.putExtra("for_what", "filter");
                startActivityForResult(intent, 1000);
                break;
            }
        }
    }
    /**
     * Sends no request itself. The category id and type apply from the next request that reads
     * searchCategory and searchType.
     */
    @Override
    public void onCategorySelected(SearchRequest.Type type, String category, String categoryId) {
        this.searchCategory = categoryId;
        this.searchType = type;
        searchWidget.setSearchString("category:" + category);
        setFeedInFilterMode(true);
        slidingDrawer.animateClose();
    }

    /**
     * Shows the date as dd-MMM-yyyy in the search box but sends it as yyyy-MM-dd. The request goes
     * to getThingsToDoOnDateBase with timeframe DATE and type EVENTS, and refreshFragment puts
     * that result on the page currently shown.
     */
    @Override
    public void onDateSelected(Date dt) {
        progressDialog.show();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        String dateString = format.format(dt);
        searchWidget.setSearchString("date:" + dateString);
        slidingDrawer.animateClose();
        SimpleDateFormat searchFormat = new SimpleDateFormat("yyyy-MM-dd");
        DataManager.getInstance(getActivity()).getThingsToDoOnDateBase(SearchRequest.TimeFrame.DATE, SearchRequest.Type.EVENTS,
                SearchRequest.InviteStatus.ANY, searchFormat.format(dt), changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, this, this);
    }

    /**
     * Loads the unfiltered feed of a timeframe: NOW uses DEFAULT type and the other tabs use
     * EVENTS. Keyword and category are cleared first, even in map mode, so later location reloads
     * stay unfiltered. While the map is showing, it only redraws pins from the NOW tab's events.
     */
    public void HitMainFeedNow(SearchRequest.TimeFrame timeFrame)
    {
        searchKeyword = null;
        searchCategory = null;
     if(viewPager.getVisibility() == View.VISIBLE) {
         if (SearchRequest.TimeFrame.NOW == timeFrame) {
             searchType = SearchRequest.Type.DEFAULT;
             getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, searchKeyword, searchCategory, timeFrame, SearchRequest.InviteStatus.ANY, false);
         } else {
             searchType = SearchRequest.Type.EVENTS;
             getThingsToDo(searchType, changedLocationCoordinates != null ? changedLocationCoordinates : locationProvidedCoordinates, searchKeyword, searchCategory, timeFrame, SearchRequest.InviteStatus.ANY, false);
         }
         // turn off actionbar
         setFeedInFilterMode(false);
     }

         else{
         mapsFragment.refreshPins(fragmentAdapter.getNowEventList());
     }
    }


    /**
     * Adds entries whose timeline equals "UPCOMING" to the shared field and returns that same
     * list. Nothing is removed, so calling twice with the same input adds those entries twice.
     */
    public ArrayList<SearchResponse> setUpcoming(ArrayList<SearchResponse> eventPlace)
    {
       if(eventPlaceEventUpcomingIAmIn==null)
        {
            eventPlaceEventUpcomingIAmIn=new ArrayList<SearchResponse>();
        }
        for (int i = 0; i < eventPlace.size(); i++) {
            if (eventPlace.get(i).getEventTimeLine().equals("UPCOMING")) {
                eventPlaceEventUpcomingIAmIn.add(eventPlace.get(i));
            }
        }

        return  eventPlaceEventUpcomingIAmIn;
    }


    /**
     * Nested class
     * Internal to ThingsToDoFragment
     */
    public class ThingsToDoFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Each tab fragment is cached here once created. getItem returns the cached one, and
         * refreshFragment reaches tabs through getItem.
         */
        private ThingsToDoNowFragment thingsToDoNowFragment = null;
        private ThingsToDoLaterFragment thingsToDoLaterFragment = null;
        private ThingsToDoWeekendFragment thingsToDoWeekendFragment = null;
        private ThingsToDoNextWeekFragment thingsToDoNextWeekFragment = null;

        /**
         * Kept because the hide and show methods run their own transactions on this manager.
         */
        private FragmentManager fm = null;


        public ThingsToDoFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Only tabs that already exist get the state.
         */
        public void setRefreshingState(boolean state) {

            if (thingsToDoNowFragment != null) {
                thingsToDoNowFragment.setRefreshingState(state);
            }

            if (thingsToDoLaterFragment != null) {
                thingsToDoLaterFragment.setRefreshingState(state);
            }

            if (thingsToDoWeekendFragment != null) {
                thingsToDoWeekendFragment.setRefreshingState(state);
            }

            if (thingsToDoNextWeekFragment != null) {
                thingsToDoNextWeekFragment.setRefreshingState(state);
            }

        }

        /**
         * Skips tabs not yet created.
         */
        public void hideAllSubFragments() {
            if (thingsToDoNowFragment != null) {
                fm.beginTransaction().hide(thingsToDoNowFragment).commit();
            }
            if (thingsToDoLaterFragment != null) {
                fm.beginTransaction().hide(thingsToDoLaterFragment).commit();
            }
            if (thingsToDoWeekendFragment != null) {
                fm.beginTransaction().hide(thingsToDoWeekendFragment).commit();
            }
            if (thingsToDoNextWeekFragment != null) {
                fm.beginTransaction().hide(thingsToDoNextWeekFragment).commit();
            }
        }

        public void showAllSubFragments() {
            if (thingsToDoNowFragment != null) {
                fm.beginTransaction().show(thingsToDoNowFragment).commit();
            }

            if (thingsToDoLaterFragment != null) {
                fm.beginTransaction().show(thingsToDoLaterFragment).commit();
            }

            if (thingsToDoWeekendFragment != null) {
                fm.beginTransaction().show(thingsToDoWeekendFragment).commit();
            }

            if (thingsToDoNextWeekFragment != null) {
                fm.beginTransaction().show(thingsToDoNextWeekFragment).commit();
            }
        }

        /**
         * Creates each tab once and returns the cached instance after that. Creating NOW also
         * requests its feed when bolNOW is false, so the first page loads without a page-change
         * event. A position outside 0 to 3 throws at the values() index.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            Tabs t = Tabs.values()[i];
            switch (t) {


                case NOW:
                    if (this.thingsToDoNowFragment == null) {
                        if(bolNOW==false)
                        {
                            HitMainFeedNow(SearchRequest.TimeFrame.NOW);
                            bolNOW=true;
                        }
                        this.thingsToDoNowFragment = new ThingsToDoNowFragment();
                        this.thingsToDoNowFragment.showAsFeed(true);
                        this.thingsToDoNowFragment.setThingsToDo(ThingsToDoFragment.this);
                    }
                    f = this.thingsToDoNowFragment;
                    break;

                case LATER:
                    if (this.thingsToDoLaterFragment == null) {
                        this.thingsToDoLaterFragment = new ThingsToDoLaterFragment();
                        this.thingsToDoLaterFragment.showAsFeed(true);
                        this.thingsToDoLaterFragment.setThingsToDo(ThingsToDoFragment.this);
                    }
                    f = this.thingsToDoLaterFragment;
                    break;

                case WEEKEND:
                    if (this.thingsToDoWeekendFragment == null) {
                        this.thingsToDoWeekendFragment = new ThingsToDoWeekendFragment();
                        this.thingsToDoWeekendFragment.showAsFeed(true);
                        this.thingsToDoWeekendFragment.setThingsToDo(ThingsToDoFragment.this);
                    }
                    f = this.thingsToDoWeekendFragment;
                    break;

                case NEXTWEEK:
                    if (this.thingsToDoNextWeekFragment == null) {
                        this.thingsToDoNextWeekFragment = new ThingsToDoNextWeekFragment();
                        this.thingsToDoNextWeekFragment.showAsFeed(true);
                        this.thingsToDoNextWeekFragment.setThingsToDo(ThingsToDoFragment.this);
                    }
                    f = this.thingsToDoNextWeekFragment;
                    break;

                default:
                    break;

            }
            return f;
        }

        /**
         * Builds a new list on each call that holds only the EVENT items of the NOW tab. It is
         * empty, not null, when that tab does not exist yet or has no list.
         */
        public List<EventPlace> getNowEventList() {
            List<EventPlace> events = new ArrayList<EventPlace>();
            List<EventPlace> eventPlaceList = this.thingsToDoNowFragment != null ? this.thingsToDoNowFragment.getEventList() : null;
            if (eventPlaceList != null) {
                for (EventPlace event : eventPlaceList) {
                    if (event.getType() == SearchResponse.EventPlaceType.EVENT)
                        events.add(event);
                }
            }
            return events;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE makes notifyDataSetChanged treat every page as changed.
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            // Four pages, one for each Tabs constant.
            return Tabs.values().length;
        }

        /**
         * Maps a timeframe to a page: NOW and ANY go to 0, LATER to 1, WEEKEND to 2, NEXTWEEK to
         * 3, and DATE to the page currently shown. Going through getItem creates the tab if
         * needed, so data for a tab never opened still has a place to go. Every tab fragment must
         * implement KwadFragmentCallbacks for the cast to succeed.
         */
        public void refreshFragment(SearchRequest.TimeFrame timeFrame, SearchRes eventPlaces, boolean isCached) {
            switch (timeFrame) {
                case NOW:
                        ((KwadFragmentCallbacks) getItem(0)).updateThingsToDoList(eventPlaces.getData(), isCached);

                    break;
                case LATER:
                    ((KwadFragmentCallbacks) getItem(1)).updateThingsToDoList(eventPlaces.getData(), isCached);
                    break;
                case WEEKEND:
                    ((KwadFragmentCallbacks) getItem(2)).updateThingsToDoList(eventPlaces.getData(), isCached);
                    break;
                case NEXTWEEK:
                    ((KwadFragmentCallbacks) getItem(3)).updateThingsToDoList(eventPlaces.getData(), isCached);
                    break;
                case ANY:
                    ((KwadFragmentCallbacks) getItem(0)).updateThingsToDoList(eventPlaces.getData(), isCached);
                    break;
                case DATE:
                    ((KwadFragmentCallbacks) getItem(viewPager.getCurrentItem())).updateThingsToDoList(eventPlaces.getData(), isCached);
                    break;
                default:
                    break;

            }

        }
    }

}
