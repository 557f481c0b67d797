/*
 * Opens the event details screen with the intent the feed builds for a title, then checks its
 * fields, RSVP, ratings and the calendar and share menus. open drives the activity lifecycle by
 * hand so the feed's copy of the item is captured before onResume requests the details, then waits
 * until that object is replaced. Users are switched with EventFixture.as, so one test sees the
 * same event as creator and as guest.
 */
package com.kwad.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The event page opened from the feed: what it shows, RSVP and ratings. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    static EventDetailsScreen open(String title) {
        // Only create runs first, so currentEventPlaceItem still holds the feed's copy when it is
        // read below.
        ActivityController<EventDetailsScreen> page = Robolectric.buildActivity(EventDetailsScreen.class,
                EventFixture.feedIntent(title)).create();
        // the feed's copy shows at once; the details request of onResume replaces it
        Object fromFeed = page.get().currentEventPlaceItem;
        // The remaining lifecycle steps run here, and resume sends the details request.
        EventDetailsScreen screen = page.start().postCreate(null).resume().visible().get();
        // Compares references: any new object ends the wait, even one with equal contents.
        TestApp.waitFor("details", () -> screen.currentEventPlaceItem != fromFeed);
        return screen;
    }

    static String text(android.app.Activity screen, int id) {
        // Searches from the window's decor view so the id is found anywhere in the activity.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // The view must be a TextView; any other type makes the cast throw ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheFeedItem() {
        TestApp.backend();
        EventFixture.user("Dana", "dana.details@asu.edu");
        EventFixture.addEvent("Details Jam", EventFixture.addPlace("Details Cafe"));
        EventDetailsScreen screen = open("Details Jam");
        assertEquals("Details Jam", text(screen, R.id.eventPlaceTitle));
        assertEquals("Details Cafe", text(screen, R.id.textviewLocationView));
        // "Bring a friend" is the description EventFixture.addEvent passes.
        assertEquals("Bring a friend", text(screen, R.id.descriptionView));
        // The time text depends on the current clock, so only its presence is checked; the text
        // itself is the failure message.
        assertTrue(text(screen, R.id.textTime), text(screen, R.id.textTime).length() > 0);
    }

    @Test
    public void rsvpYesMaybeNoAndTheCreatorSeesTheAttendee() {
        TestApp.backend();
        String ann = EventFixture.user("Ann", "ann.rsvp@asu.edu");
        String bo = EventFixture.user("Bo", "bo.rsvp@asu.edu");
        // Ann creates the event; befriend then leaves the app signed in as Bo, who opens it next.
        EventFixture.as(ann);
        EventFixture.addEvent("Rsvp Party", EventFixture.addPlace("Rsvp Hall"));
        EventFixture.befriend(ann, "ann.rsvp@asu.edu", bo, "bo.rsvp@asu.edu");

        EventDetailsScreen screen = open("Rsvp Party");
        screen.findViewById(R.id.imInButton).performClick();
        TestApp.waitFor("calendar/share menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add to calendar", menu.getListView().getAdapter().getItem(0).toString());

        EventFixture.as(ann);
        EventDetailsScreen mine = open("Rsvp Party");
        // As the creator, Ann waits for a second profile slot to show an attendee.
        TestApp.waitFor("attendee", () -> mine.findViewById(R.id.profile2).getVisibility() == View.VISIBLE);
        assertEquals("2 others are going", text(mine, R.id.othersInCommon));

        EventFixture.as(bo);
        screen.findViewById(R.id.maybeButton).performClick();
        // refreshUntil pulls to refresh at most every 300 ms until the invite status reads MAYBE.
        EventFixture.refreshUntil(screen, "maybe", () -> "MAYBE".equals(String.valueOf(screen.currentEventPlaceItem.getInviteStatus())));
        // Pressing maybe a second time moves the status to NO.
        screen.findViewById(R.id.maybeButton).performClick();
        EventFixture.refreshUntil(screen, "no", () -> "NO".equals(String.valueOf(screen.currentEventPlaceItem.getInviteStatus())));
    }

    @Test
    public void thumbsUpAndDownShowTheCountsThatComeBack() {
        TestApp.backend();
        EventFixture.user("Cy", "cy.rate@asu.edu");
        EventFixture.addPlace("Rate Diner");
        EventDetailsScreen screen = open("Rate Diner");
        screen.findViewById(R.id.positiveRatingCounter).performClick();
        // The counters show the counts the server returns.
        TestApp.waitFor("thumbs up", () -> text(screen, R.id.positiveRatingCounter).equals("1"));
        screen.findViewById(R.id.negativeRatingCounter).performClick();
        // A down vote after an up vote moves it: negative becomes 1 and positive drops back to 0.
        TestApp.waitFor("thumbs down", () -> text(screen, R.id.negativeRatingCounter).equals("1")
                && text(screen, R.id.positiveRatingCounter).equals("0"));
    }

    @Test
    public void afterImInAddToCalendarAndShareByEmail() {
        TestApp.backend();
        EventFixture.user("Cal", "cal.share@asu.edu");
        EventFixture.addEvent("Share Fair", EventFixture.addPlace("Share Square"));
        EventDetailsScreen screen = open("Share Fair");
        // the creator is in already: out, then in again
        screen.findViewById(R.id.imInButton).performClick();
        // The creator starts as going, so the first click leaves and this one joins again, which
        // opens the menu.
        screen.findViewById(R.id.imInButton).performClick();
        TestApp.waitFor("calendar/share menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 starts an ACTION_INSERT calendar intent that carries the event title and the
        // place name.
        shadowOf(menu).clickOnItem(0);
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Share Fair", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Share Square", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // Item 1 opens the Share via dialog; its item 3 starts a chooser wrapping the mail intent.
        shadowOf(menu).clickOnItem(1);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share via", shadowOf(share).getTitle().toString());
        shadowOf(share).clickOnItem(3);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The invitation text begins with the inviter's full name, Cal plus the Tester last name
        // from EventFixture.user, then the title.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Cal Tester would like to invite you to Share Fair on "));
    }
}
