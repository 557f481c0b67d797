/*
 * Shows a two-page pager of the user's upcoming and past items, with a search box that filters
 * whichever page is selected. onCreateView builds the progress dialog and tabs, then asks
 * DataManager for the user's things to do. The answer arrives in myEventsPlacesInvites, which
 * sorts each item into one of four lists by invite status (YES or MAYBE) and by timeline.
 * setListItems then flattens those four lists into header-and-row lists and hands them to the two
 * child fragments. The field i tracks the selected page so a search reaches the right child, and
 * the adapter keeps the child fragment fields pointing at the live pages.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kwad.model.EventListHeaderItemBean;
import com.kwad.model.EventPlace;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.SearchWidget;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MyThingsToDoFragmentV2Ui extends Fragment implements SearchWidget.OnSearchFieldChangedListener, DataManager.DataManagerCallbacks, DataManager.MyEventsPlacesInvitesCallBacks {

    /**
     * The order of the constants gives the page order. Position 0 is EVENT, served by the upcoming
     * fragment, and position 1 is PLACE, served by the past fragment. getCount returns the number
     * of constants, so adding one adds a page.
     */
    private enum Tabs {EVENT, PLACE}

    private KwadMyThingsToDoFragmentAdapter fragmentAdapter;
    private ProgressDialog progressDialog;

    /**
     * Index of the selected page, updated in onPageSelected. A value of 0 sends searches to the
     * upcoming child and 1 to the past child. It starts at 0 to match the first radio button being
     * checked in setupTabs.
     */
    private int i = 0;

    /**
     * Four buckets, created lazily by setIAm, setMayBe and setCreatorIAmIn. They are only appended
     * to here, and setListItems reads them to build the display lists.
     */
    private ArrayList<SearchResponse> eventPlaceEventPastIAmIn;
    private ArrayList<SearchResponse> eventPlaceEventPastMayBe;
    private ArrayList<SearchResponse> eventPlaceEventUpcomingIAmIn;
    private ArrayList<SearchResponse> eventPlaceEventUpcomingMayBe;
    /**
     * Display lists that each setListItems call rebuilds from scratch and passes to the child
     * fragments.
     */
    private List<EventListHeaderItemBean> eventPlacePast;
    private List<EventListHeaderItemBean> eventPlaceUpComing;
    /**
     * Set when at least one YES or MAYBE item arrives. If both stay false, the dialog is only
     * dismissed and the children receive nothing.
     */
    private boolean hasIAmInLoaded = false;
    private boolean hasMayBeLoaded = false;

    /**
     * These are set by the adapter in getItem or instantiateItem, and stay null until the pager
     * has instantiated their page.
     */
    private MyThingsToDoUpcomingFragmentV2Ui myThingsToDoUpcomingFragment = null;
    private MyThingsToDoPastFragmentV2Ui myThingsToDoPastFragment = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_things_to_do_v2_ui, null);

        final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
        SearchWidget searchWidget = (SearchWidget) v.findViewById(R.id.searchWidget);

        searchWidget.setOnStartSearchListener(this);

        // The dialog must exist before it is shown below and before onDestroyView or a callback
        // dismisses it.
        setUpProgressDialog();

        setupTabs(radioGroup, viewPager);

        progressDialog.show();
        // This fragment is passed as both the error callback and the result callback. The dialog
        // stays up until onError or myEventsPlacesInvites dismisses it, or until the user cancels
        // it, since it is cancelable.
        DataManager.getInstance(getActivity()).getMyThingsToDoV2(this, this);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view while the request is still
        // pending.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.my_things_to_do));
        progressDialog.setMessage(getString(R.string.dialog_login_content));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Back cancels the dialog, but a touch outside it does not.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStartSearch(String searchKeyword) {
        // Only the selected page's child gets the keyword; the other page keeps whatever filter it
        // had before.
        if(i == 0) {
            myThingsToDoUpcomingFragment.applyFilter(searchKeyword);
        } else if( i == 1) {
            myThingsToDoPastFragment.applyFilter(searchKeyword);
        }
    }

    @Override
    public void onSearchFieldCleared() {
        // Clearing sends an empty keyword to the selected page's child, which removes its filter.
        if(i == 0) {
            myThingsToDoUpcomingFragment.applyFilter("");
        } else if ( i ==1) {
            if(myThingsToDoPastFragment != null)
                myThingsToDoPastFragment.applyFilter("");
        }
    }

    private void setupTabs(final RadioGroup radioGroup, final ViewPager viewPager) {
        // The child fragment manager nests the pages inside this fragment rather than the
        // activity.
        fragmentAdapter = new KwadMyThingsToDoFragmentAdapter(getChildFragmentManager());

        viewPager.setAdapter(fragmentAdapter);
        // Keeps the radio group and the field i in step when the user swipes. The button is
        // checked only if it is not already checked, so a tap that started the page change does
        // not check it twice.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i2) {

            }

            @Override
            public void onPageSelected(final int i) {
                // This assumes the radio group has one RadioButton child per page, at the same
                // index as the page.
                final RadioButton rb = ((RadioButton) radioGroup.getChildAt(i));
                if (!rb.isChecked()) {
                    rb.setChecked(true);
                }

                MyThingsToDoFragmentV2Ui.this.i = i;
            }

            @Override
            public void onPageScrollStateChanged(final int i) {
            }
        });

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        // Each RadioButton gets the font and a click listener that moves the pager to its index.
        // finalI is an effectively final copy that the anonymous listener can capture. For
        // example, tapping child 1 calls setCurrentItem(1), which fires onPageSelected(1) and sets
        // i to 1.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = ((RadioButton) radioGroup.getChildAt(i));
                FontsUtil.getInstance(getActivity()).setTypeface(rb, FontsUtil.Font.ARIAL);
                final int finalI = i;
                rb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(finalI);

                    }
                });
            }
        }
    }

    /**
     * Sorts a YES item into a bucket. Places always go to upcoming, whatever their timeline.
     * Events marked PAST, ONGOING or UNDETERMINED go to past, and UPCOMING events go to upcoming.
     * Any other timeline value is dropped. For example, an ONGOING event lands in the past list.
     */
    public void setIAm(SearchResponse eventPlace) {

        if (eventPlaceEventPastIAmIn == null)
            eventPlaceEventPastIAmIn = new ArrayList<SearchResponse>();

        if (eventPlaceEventUpcomingIAmIn == null)
            eventPlaceEventUpcomingIAmIn = new ArrayList<SearchResponse>();

        if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
            eventPlaceEventUpcomingIAmIn.add(eventPlace);
        } else if (eventPlace.getEventTimeLine().equals("PAST") || eventPlace.getEventTimeLine().equals("ONGOING") || eventPlace.getEventTimeLine().equals("UNDETERMINED")) {
            eventPlaceEventPastIAmIn.add(eventPlace);

        } else if (eventPlace.getEventTimeLine().equals("UPCOMING")) {
            eventPlaceEventUpcomingIAmIn.add(eventPlace);
        }
    }

    /**
     * Applies the same place and timeline rules as setIAm, but fills the two MAYBE buckets.
     */
    public void setMayBe(SearchResponse eventPlace) {

        if (eventPlaceEventPastMayBe == null)
            eventPlaceEventPastMayBe = new ArrayList<SearchResponse>();

        if (eventPlaceEventUpcomingMayBe == null)
            eventPlaceEventUpcomingMayBe = new ArrayList<SearchResponse>();

        if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
            eventPlaceEventUpcomingMayBe.add(eventPlace);
        } else if (eventPlace.getEventTimeLine().equals("PAST") || eventPlace.getEventTimeLine().equals("UNDETERMINED") || eventPlace.getEventTimeLine().equals("ONGOING")) {
            eventPlaceEventPastMayBe.add(eventPlace);
        } else if (eventPlace.getEventTimeLine().equals("UPCOMING")) {
            eventPlaceEventUpcomingMayBe.add(eventPlace);
        }

    }

    /**
     * Splits each EventPlace by its invite status string and then by the same place and timeline
     * rules. "YES" goes to an I-am-in bucket and "MAYBE" to a maybe bucket; any other status is
     * skipped. All four buckets are created first because any of them may be filled.
     */
    public void setCreatorIAmIn(List<EventPlace> eventPlaces) {
        if (eventPlaceEventPastMayBe == null)
            eventPlaceEventPastMayBe = new ArrayList<SearchResponse>();

        if (eventPlaceEventUpcomingMayBe == null)
            eventPlaceEventUpcomingMayBe = new ArrayList<SearchResponse>();

        if (eventPlaceEventUpcomingIAmIn == null)
            eventPlaceEventUpcomingIAmIn = new ArrayList<SearchResponse>();

        if (eventPlaceEventPastIAmIn == null)
            eventPlaceEventPastIAmIn = new ArrayList<SearchResponse>();


        for (EventPlace eventPlace : eventPlaces) {
            if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
                if (eventPlace.getInviteStatus().equals("YES"))
                    eventPlaceEventUpcomingIAmIn.add(eventPlace);
                else if (eventPlace.getInviteStatus().equals("MAYBE"))
                    eventPlaceEventUpcomingMayBe.add(eventPlace);
            } else if (eventPlace.getEventTimeLine().equals("PAST") || eventPlace.getEventTimeLine().equals("ONGOING") || eventPlace.getEventTimeLine().equals("UNDETERMINED")) {
                if (eventPlace.getInviteStatus().equals("YES"))
                    eventPlaceEventPastIAmIn.add(eventPlace);
                else if (eventPlace.getInviteStatus().equals("MAYBE"))
                    eventPlaceEventPastMayBe.add(eventPlace);

            } else if (eventPlace.getEventTimeLine().equals("UPCOMING")) {
                if (eventPlace.getInviteStatus().equals("YES"))
                    eventPlaceEventUpcomingIAmIn.add(eventPlace);
                else if (eventPlace.getInviteStatus().equals("MAYBE"))
                    eventPlaceEventUpcomingMayBe.add(eventPlace);
            }
        }
    }

    @Override
    public void onError(RetrofitError error) {
        progressDialog.dismiss();
    }

    @Override
    public void myEventsPlacesInvites(List<String> affiliation, SearchRes eventsPlaces) {
        // An answer that comes after the screen is gone is let be.
        if (!isAdded()) return;

        // Each data element is cast to SearchResponse and its status is compared with the
        // InviteStatus enum. Items that are neither YES nor MAYBE are skipped. The flags record
        // which kinds arrived.
        for (int j = 0; j < eventsPlaces.getData().size(); j++) {
            if (((SearchResponse) eventsPlaces.getData().get(j)).getInviteStatus().equals(SearchResponse.InviteStatus.YES)) {
                hasIAmInLoaded = true;
                setIAm((SearchResponse) eventsPlaces.getData().get(j));

            } else if (((SearchResponse) eventsPlaces.getData().get(j)).getInviteStatus().equals(SearchResponse.InviteStatus.MAYBE)) {
                hasMayBeLoaded = true;
                setMayBe((SearchResponse) eventsPlaces.getData().get(j));
            }

        }

        if (hasMayBeLoaded || hasIAmInLoaded) {

            // setListItems must run before the two setEventListItems calls, because it creates the
            // lists those calls pass on.
            setListItems();
            progressDialog.dismiss();
            // This needs both child fragments to exist already, which happens only once the
            // pager has instantiated both pages.
            myThingsToDoPastFragment.setEventListItems(eventPlacePast);
            myThingsToDoUpcomingFragment.setEventListItems(eventPlaceUpComing);
        } else
            progressDialog.dismiss();

    }

    @Override
    public void myEventsPlacesInvitesCount(SearchResponse.InviteStatus affiliation, int count) {

    }


    private void setListItems() {

        eventPlacePast = new ArrayList<EventListHeaderItemBean>();
        eventPlaceUpComing = new ArrayList<EventListHeaderItemBean>();

        if (eventPlaceEventPastIAmIn != null && eventPlaceEventPastIAmIn.size() > 0) {
            EventListHeaderItemBean bean1 = new EventListHeaderItemBean();
            bean1.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
            bean1.setHeader(getString(R.string.label_things_to_do_im_in));
            eventPlacePast.add(bean1);
            for (SearchResponse eventPlace : eventPlaceEventPastIAmIn) {
                EventListHeaderItemBean bean = new EventListHeaderItemBean();
                bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
                bean.setPlace(eventPlace);
                eventPlacePast.add(bean);
            }
        }
        if (eventPlaceEventPastMayBe != null && eventPlaceEventPastMayBe.size() > 0) {
            EventListHeaderItemBean bean1 = new EventListHeaderItemBean();
            bean1.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
            bean1.setHeader(getString(R.string.label_things_to_do_maybe));
            eventPlacePast.add(bean1);
            for (SearchResponse eventPlace : eventPlaceEventPastMayBe) {
                EventListHeaderItemBean bean = new EventListHeaderItemBean();
                bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
                bean.setPlace(eventPlace);
                eventPlacePast.add(bean);
            }
        }

        if (eventPlaceEventUpcomingIAmIn != null && eventPlaceEventUpcomingIAmIn.size() > 0) {
            EventListHeaderItemBean bean1 = new EventListHeaderItemBean();
            bean1.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
            bean1.setHeader(getString(R.string.label_things_to_do_im_in));
            eventPlaceUpComing.add(bean1);
            for (SearchResponse eventPlace : eventPlaceEventUpcomingIAmIn) {
                EventListHeaderItemBean bean = new EventListHeaderItemBean();
                bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
                bean.setPlace(eventPlace);
                eventPlaceUpComing.add(bean);
            }
        }
        if (eventPlaceEventUpcomingMayBe != null && eventPlaceEventUpcomingMayBe.size() > 0) {
            EventListHeaderItemBean bean1 = new EventListHeaderItemBean();
            bean1.setEventType(EventListHeaderItemBean.ITEM_TYPE.HEADER);
            bean1.setHeader(getString(R.string.label_things_to_do_maybe));
            eventPlaceUpComing.add(bean1);
            for (SearchResponse eventPlace : eventPlaceEventUpcomingMayBe) {
                EventListHeaderItemBean bean = new EventListHeaderItemBean();
                bean.setEventType(EventListHeaderItemBean.ITEM_TYPE.DETAIL_ROW);
                bean.setPlace(eventPlace);
                eventPlaceUpComing.add(bean);
            }
        }
    }


    public class KwadMyThingsToDoFragmentAdapter extends FragmentPagerAdapter {

        public KwadMyThingsToDoFragmentAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i) {
            // The position indexes Tabs.values() directly, so it must stay below getCount.
            final Tabs t = Tabs.values()[i];
            Fragment f = null;

            switch (t) {
                case EVENT:
                    // An existing child is reused so that the field and the pager's page stay the
                    // same instance.
                    if (myThingsToDoUpcomingFragment == null)
                        myThingsToDoUpcomingFragment = new MyThingsToDoUpcomingFragmentV2Ui();
                    f = myThingsToDoUpcomingFragment;
                    break;
                case PLACE:
                    if (myThingsToDoPastFragment == null)
                        myThingsToDoPastFragment = new MyThingsToDoPastFragmentV2Ui();
                    f = myThingsToDoPastFragment;
                    break;
            }

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored after a recreation come back without getItem, so the fields are
            // set from the page the pager shows.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // The casts rely on position 0 holding the upcoming fragment type and position 1 the
            // past one, as getItem creates them.
            switch (Tabs.values()[position]) {
                case EVENT:
                    myThingsToDoUpcomingFragment = (MyThingsToDoUpcomingFragmentV2Ui) f;
                    break;
                case PLACE:
                    myThingsToDoPastFragment = (MyThingsToDoPastFragmentV2Ui) f;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return Tabs.values().length;
        }
    }

}
