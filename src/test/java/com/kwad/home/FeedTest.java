/*
 * Robolectric tests of the home feed, each seeding a place and events through the Home helpers,
 * starting the home screen the way the launcher does and waiting until a tab's list shows the
 * expected titles. The first test clicks through the tab RadioGroup to reach the now, later,
 * weekend and next-week tabs. The second test calls the Now tab's refresh listener and watches the
 * SwipeRefreshLayout spinner. The third test types into the search field and fires the keyboard's
 * search action. Home.waitForTitles lets outstanding requests finish before it returns, so checks
 * that a title is absent run against the final list.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.ThingsToDoLaterFragment;
import com.kwad.ui.ThingsToDoNextWeekFragment;
import com.kwad.ui.ThingsToDoNowFragment;
import com.kwad.ui.ThingsToDoWeekendFragment;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The home feed, by time frame, refreshed and searched. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The instant is computed in the JVM's default zone, so inside the first test, where that zone
     * is replaced, the same day and hour give a different instant; at(saturday, 12) is Saturday
     * 12:00 on the device's clock.
     */
    private static Date at(LocalDate day, int hour) {
        return Date.from(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void tabsShowTheEventsOfTheirTimeFrame() {
        // The device's clock stands at midday, so that "later today" fits in the day at any hour of the run
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time becomes UTC plus that offset,
        // which is 12:xx. At 20:xx UTC the offset is -8, and at 03:xx UTC it is +9. The offset
        // always stays between -11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // The finally block puts the old zone back even when an assertion fails, so tests that run
        // later in the same JVM see the normal clock.
        try {
            showTimeFrames();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void showTimeFrames() {
        TestApp.backend();
        LatLng here = Home.deviceAt(40.0, -100.0);
        // Cora signs up first and creates the place and events, and Nora signs up afterwards.
        // Because signing up hands the session to the new user, the feed is viewed by Nora.
        Home.signUp("Cora", "feed-tabs-creator@asu.edu");
        String cafe = Home.place("Tumble Cafe", Home.MUSIC, here);
        LocalDate today = LocalDate.now();
        // On a Sunday this picks yesterday. On any other day it moves ahead 6 minus the ISO day
        // number: Monday (1) gives +5, and Saturday (6) gives today.
        LocalDate saturday = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1) : today.plusDays(6 - today.getDayOfWeek().getValue());
        // If Saturday noon has already passed, which happens on a Saturday after 12:00 or on a
        // Sunday, the weekend event starts half an hour from now instead.
        Date weekend = at(saturday, 12).after(new Date()) ? at(saturday, 12) : Home.inHours(0.5);
        // This event began 30 minutes ago and is still running, so it belongs in Now. The next
        // event starts 1.5 hours from about midday, so it still falls today and goes to the Later
        // tab.
        Home.event("Open mic", Home.MUSIC, cafe, Home.inHours(-0.5), Home.inHours(1));
        Home.event("Evening talk", Home.MUSIC, cafe, Home.inHours(1.5), Home.inHours(2));
        Home.event("Saturday jam", Home.MUSIC, cafe, weekend, new Date(weekend.getTime() + 3600_000L));
        // today.with(MONDAY) gives this ISO week's Monday, and one week is added to it. On a
        // Sunday that comes to tomorrow.
        Home.event("Monday run", Home.MUSIC, cafe, at(today.with(DayOfWeek.MONDAY).plusWeeks(1), 12), at(today.with(DayOfWeek.MONDAY).plusWeeks(1), 13));

        Home.signUp("Nora", "feed-tabs@asu.edu");
        MainKwadActivity home = Home.goHome();
        List<String> now = Home.waitForTitles(home, ThingsToDoNowFragment.class, "Open mic", "Tumble Cafe");
        assertFalse(now.contains("Monday run"));

        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tabs);
        // Child positions 1, 2 and 3 open the Later, Weekend and Next-week fragments that the
        // following waits expect.
        tabs.getChildAt(1).performClick();
        List<String> later = Home.waitForTitles(home, ThingsToDoLaterFragment.class, "Evening talk");
        assertFalse(later.contains("Open mic"));
        tabs.getChildAt(2).performClick();
        List<String> sat = Home.waitForTitles(home, ThingsToDoWeekendFragment.class, "Saturday jam");
        assertFalse(sat.contains("Monday run"));
        tabs.getChildAt(3).performClick();
        List<String> next = Home.waitForTitles(home, ThingsToDoNextWeekFragment.class, "Monday run");
        // The tab must hold exactly one row, so no header row or place row may appear beside the
        // event.
        assertEquals(1, next.size());
    }

    @Test
    public void pullToRefreshShowsWhatWasAddedMeanwhile() {
        TestApp.backend();
        LatLng here = Home.deviceAt(42.0, -100.0);
        Home.signUp("Rita", "feed-refresh@asu.edu");
        String hall = Home.place("Refresh Hall", Home.MUSIC, here);
        MainKwadActivity home = Home.goHome();
        // Only the place is awaited here, because the event is created after the feed has loaded.
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Refresh Hall");

        Home.event("Pop-up show", Home.MUSIC, hall, Home.inHours(-0.2), Home.inHours(1));
        // The cast relies on the Now list sitting directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) Home.listOf(home, ThingsToDoNowFragment.class).getParent();
        ((SwipeRefreshLayout.OnRefreshListener) Home.fragmentOf(home, ThingsToDoNowFragment.class)).onRefresh();
        // Calling onRefresh directly stands in for a pull. The spinner must be on right away and
        // off once the new event has arrived.
        assertTrue(swipe.isRefreshing());
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Pop-up show", "Refresh Hall");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchByKeywordAndAnEmptySearch() {
        TestApp.backend();
        LatLng here = Home.deviceAt(44.0, -100.0);
        Home.signUp("Sam", "feed-search-creator@asu.edu");
        String park = Home.place("Search Park", Home.SPORTS, here);
        Home.event("Frisbee golf", Home.SPORTS, park, Home.inHours(-0.5), Home.inHours(1));
        // This event is nine days ahead, so it can only show up through a search, not through the
        // Now feed.
        Home.event("Chess night", Home.SPORTS, park, at(LocalDate.now().plusDays(9), 12), at(LocalDate.now().plusDays(9), 14));

        Home.signUp("Sue", "feed-search@asu.edu");
        MainKwadActivity home = Home.goHome();
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Frisbee golf");
        EditText field = (EditText) home.findViewById(R.id.searchWidget).findViewById(R.id.searchField);
        field.setText("chess");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword search must replace the Now list with exactly the one matching event.
        TestApp.waitFor("search", () -> Home.titles(Home.listOf(home, ThingsToDoNowFragment.class)).equals(List.of("Chess night")));

        // Emptying the box brings the Now feed back; a search with the box empty sends no keyword:
        // everything near, at any time
        field.setText("");
        TestApp.waitFor("feed back", () -> !Home.titles(Home.listOf(home, ThingsToDoNowFragment.class)).contains("Chess night"));
        // Letting late replies land first keeps them from overwriting the result of the empty
        // search.
        TestApp.settle();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> all = Home.waitForTitles(home, ThingsToDoNowFragment.class, "Chess night", "Frisbee golf", "Search Park");
        // The expected three rows are both events and the place, with no header rows.
        assertEquals(3, all.size());
    }
}
