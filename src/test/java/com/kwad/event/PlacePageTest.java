/*
 * Checks the screens that the event page links to: the attendees grid and a profile, a maps link
 * from the device's last known position, and the list of events at a place. Each test sets up data
 * through `EventFixture` and opens the page. It then taps a row and builds the next screen from
 * the intent the page started, as read from Robolectric's shadow.
 */
package com.kwad.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.kwad.TestApp;
import com.kwad.ui.AttendeesGridActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.EventsListingActivity;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the page opens: attendees and their profiles, directions to the place, the events at a place. */
@RunWith(RobolectricTestRunner.class)
public class PlacePageTest {

    @Test
    public void attendeesGridOpensTheAttendeesProfile() {
        TestApp.backend();
        String ida = EventFixture.user("Ida", "ida.grid@asu.edu");
        String jo = EventFixture.user("Jo", "jo.grid@asu.edu");
        // `EventFixture.user` signed in the newest user, so the session switches back to `ida` to
        // create the event.
        EventFixture.as(ida);
        String event = EventFixture.addEvent("Grid Gala", EventFixture.addPlace("Grid Hall"));
        EventFixture.befriend(ida, "ida.grid@asu.edu", jo, "jo.grid@asu.edu");
        // The page is opened by `jo`, still signed in from the fixture calls above, who taps
        // going. `as(ida)` then returns to the creator.
        EventDetailsScreen joins = EventDetailsTest.open("Grid Gala");
        joins.findViewById(R.id.imInButton).performClick();
        EventFixture.as(ida);
        EventDetailsScreen screen = EventDetailsTest.open("Grid Gala");
        // The creator's page must hold exactly one connection entry, the friend who tapped going,
        // before the attendees row is opened.
        TestApp.waitFor("attendee", () -> screen.currentEventPlaceItem.getConnectionsData().size() == 1);

        screen.findViewById(R.id.eventPlaceAttendees).findViewById(R.id.arrow).performClick();
        AttendeesGridActivity grid = Robolectric.buildActivity(AttendeesGridActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView people = (GridView) grid.findViewById(R.id.grid_view);
        assertEquals(1, people.getAdapter().getCount());
        // performItemClick runs the grid's item listener, which starts the profile screen for that
        // attendee.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        // The profile name loads asynchronously, so it is polled for until it contains the
        // attendee's name.
        TestApp.waitFor("profile", () -> EventDetailsTest.text(profile, R.id.nameText).contains("Jo"));
    }

    @Test
    public void locationRowGivesDirectionsFromHere() {
        TestApp.backend();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.41);
        here.setLongitude(-111.94);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // This GPS fix is what the page reads as the current position. Its latitude and longitude
        // become the link's start address.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        EventFixture.user("Kim", "kim.map@asu.edu");
        EventFixture.addPlace("Map Museum");
        EventDetailsScreen screen = EventDetailsTest.open("Map Museum");
        screen.findViewById(R.id.eventLocationAction).findViewById(R.id.rootView).performClick();
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The start point is the device fix, 33.41,-111.94; the destination coordinates come from
        // the place the fixture created.
        assertEquals("http://maps.google.com/maps?saddr=33.41,-111.94&daddr=33.4242,-111.9281", maps.getDataString());
    }

    @Test
    public void eventsAtAPlaceListAndOpen() {
        TestApp.backend();
        EventFixture.user("Lou", "lou.listing@asu.edu");
        String place = EventFixture.addPlace("Busy Barn");
        for (String t : new String[] {"Barn Dance", "Barn Quiz", "Barn Brunch"}) {
            // All three events share the one place, so the place page has several events to list.
            EventFixture.addEvent(t, place);
        }
        EventDetailsScreen screen = EventDetailsTest.open("Busy Barn");
        View more = screen.findViewById(R.id.moreEventsButton);
        // The more-events button becomes visible only after the place's events have loaded, so it
        // is awaited before the tap.
        TestApp.waitFor("more events", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        EventsListingActivity listing = Robolectric.buildActivity(EventsListingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewGroup upcoming = (ViewGroup) listing.findViewById(R.id.linear_event_invite_view_parent);
        View row = null;
        // The listing keeps several kinds of rows in one container; the loop keeps the last child
        // with the upcoming-event id.
        for (int i = 0; i < upcoming.getChildCount(); i++) {
            if (upcoming.getChildAt(i).getId() == R.id.upcoming_event) {
                row = upcoming.getChildAt(i);
            }
        }
        row.performClick();
        Intent open = shadowOf(listing).getNextStartedActivity();
        EventDetailsScreen event = Robolectric.buildActivity(EventDetailsScreen.class, open).setup().get();
        // Which of the three events opens is not fixed here, so any title starting with "Barn"
        // passes.
        TestApp.waitFor("event page", () -> event.currentEventPlaceItem.getTitle().startsWith("Barn"));
    }
}
