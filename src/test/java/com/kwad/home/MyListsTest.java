/*
 * Drives the drawer's personal list screens under Robolectric against the stub backend. Each test
 * signs up a creator, builds places and events at chosen hour offsets, and signs up a second user
 * who answers some of them. It then opens the screen from home and waits for the fragment lists to
 * fill. Lists are read through Home helpers as title strings, so headers and rows compare as one
 * list. Searching goes through the same editor action a keyboard sends, and each test ends by
 * reopening the screen and leaving it before the backend replies.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.models.RespondToInviteRequest.Attending;
import com.kwad.ui.KwadMyEventFragmentV2UiFragment;
import com.kwad.ui.KwadMyPlaceFragmentV2UiFragment;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.MyPlaceAndEventV2UiActivity;
import com.kwad.ui.MyThingsToDoActivityV2Ui;
import com.kwad.ui.MyThingsToDoPastFragmentV2Ui;
import com.kwad.ui.MyThingsToDoUpcomingFragmentV2Ui;
import com.kwad.whatsbumpin.R;

import kwadstub.backend.KwadStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** My things to do, my events and my places, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    /**
     * Puts the text in the screen's search field and fires IME_ACTION_SEARCH on it, as the
     * keyboard's search key would, so the screen's own editor-action handling does the filtering.
     */
    private static void search(android.app.Activity screen, String text) {
        EditText field = (EditText) screen.findViewById(R.id.searchField);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void myThingsToDoUpcomingPastAndSearch() throws Exception {
        TestApp.backend();
        LatLng here = Home.deviceAt(56.0, -100.0);
        Home.signUp("Ava", "todo-creator@asu.edu");
        String club = Home.place("Todo Club", Home.MUSIC, here);
        // Worked case: Future gig runs 48 to 50 hours ahead, Maybe brunch 30 to 31, and Past gig
        // ended 70 hours ago; Skipped show gets no answer, so it should appear on neither tab.
        String gig = Home.event("Future gig", Home.MUSIC, club, Home.inHours(48), Home.inHours(50));
        String brunch = Home.event("Maybe brunch", Home.MUSIC, club, Home.inHours(30), Home.inHours(31));
        String old = Home.event("Past gig", Home.MUSIC, club, Home.inHours(-72), Home.inHours(-70));
        Home.event("Skipped show", Home.MUSIC, club, Home.inHours(40), Home.inHours(41));
        // The three answers below are made after Tod signs up; the screen later lists them by
        // attendance.
        Home.signUp("Tod", "todo@asu.edu");
        Home.attend(gig, Attending.YES);
        Home.attend(brunch, Attending.MAYBE);
        Home.attend(old, Attending.YES);

        MainKwadActivity home = Home.goHome();
        MyThingsToDoActivityV2Ui mine = Home.fromDrawer(home, R.id.thingsToDoItem, MyThingsToDoActivityV2Ui.class);
        TestApp.waitFor("upcoming", () -> !Home.titles(Home.listIn(mine, MyThingsToDoUpcomingFragmentV2Ui.class)).isEmpty());
        assertEquals(List.of("# I'm In", "Future gig", "# Maybe", "Maybe brunch"),
                Home.titles(Home.listIn(mine, MyThingsToDoUpcomingFragmentV2Ui.class)));

        search(mine, "brunch");
        // Filtering drops the headers as well: only the matching row is left, not its Maybe
        // header.
        TestApp.waitFor("filtered", () -> Home.titles(Home.listIn(mine, MyThingsToDoUpcomingFragmentV2Ui.class)).equals(List.of("Maybe brunch")));
        search(mine, "");
        ((EditText) mine.findViewById(R.id.searchField)).setText("");

        ((RadioGroup) mine.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The second child of the tab group shows the past fragment; the gig that ended 70 hours
        // ago must appear there.
        TestApp.waitFor("past", () -> Home.titles(Home.listIn(mine, MyThingsToDoPastFragmentV2Ui.class)).contains("Past gig"));
        search(mine, "future");
        // A query typed on the past tab filters that tab too; no past title contains future, so
        // the list empties.
        TestApp.waitFor("past filtered", () -> Home.titles(Home.listIn(mine, MyThingsToDoPastFragmentV2Ui.class)).isEmpty());

        // Turning the device makes the screen anew: its restored tab pages get the lists and the search.
        ActivityController<MyThingsToDoActivityV2Ui> turned =
                Robolectric.buildActivity(MyThingsToDoActivityV2Ui.class, mine.getIntent()).setup().recreate();
        // The recreated controller is a fresh activity built from the same intent; its fragments
        // must load again rather than keep the old screen's views.
        TestApp.waitFor("upcoming after turning", () -> Home.titles(Home.listIn(turned.get(), MyThingsToDoUpcomingFragmentV2Ui.class)).contains("Maybe brunch"));
        search(turned.get(), "brunch");
        TestApp.waitFor("filtered after turning", () -> Home.titles(Home.listIn(turned.get(), MyThingsToDoUpcomingFragmentV2Ui.class)).equals(List.of("Maybe brunch")));

        leaveWhileLoading(MyThingsToDoActivityV2Ui.class, mine.getIntent());
    }

    /** The screen is closed before its lists come: its progress dialog goes with it, and the late answer is let be. */
    private static void leaveWhileLoading(Class<? extends android.app.Activity> screen, android.content.Intent intent) throws Exception {
        // The stub server's api field is read by reflection; synchronizing on the object it holds
        // is what keeps replies back, as the comment below says.
        Field api = KwadStubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        synchronized (api.get(TestApp.backend())) { // the backend answers nothing until the screen is gone
            // The whole create-to-destroy lifecycle runs while the lock is held, so the list
            // request is still outstanding when the activity is destroyed.
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
            // The latest dialog is the one the screen opened while loading; teardown must have
            // dismissed it.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the pending reply is sent; awaiting quiet and idling the main
        // looper deliver it to the destroyed screen within this test, so an exception while
        // handling it fails the test.
        TestApp.backend().awaitQuiet();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myEventsAndMyPlaces() throws Exception {
        TestApp.backend();
        LatLng here = Home.deviceAt(58.0, -100.0);
        Home.signUp("Oli", "mine-other@asu.edu");
        String theirs = Home.place("Their Gym", Home.SPORTS, here);
        Home.event("Their class", Home.SPORTS, theirs, Home.inHours(5), Home.inHours(6));
        Home.signUp("Pat", "mine@asu.edu");
        String studio = Home.place("My Studio", Home.MUSIC, here);
        Home.place("My Garden", Home.SPORTS, here);
        Home.event("My recital", Home.MUSIC, studio, Home.inHours(5), Home.inHours(6));
        Home.event("My jam", Home.MUSIC, studio, Home.inHours(-50), Home.inHours(-49));

        MainKwadActivity home = Home.goHome();
        MyPlaceAndEventV2UiActivity mine = Home.fromDrawer(home, R.id.eventsAndPlacesItem, MyPlaceAndEventV2UiActivity.class);
        // Only Pat's events should appear: Their class belongs to Oli, and the past My jam still
        // counts as one of Pat's events.
        TestApp.waitFor("my events", () -> Home.titles(Home.listIn(mine, KwadMyEventFragmentV2UiFragment.class)).containsAll(List.of("My recital", "My jam")));
        List<String> events = Home.titles(Home.listIn(mine, KwadMyEventFragmentV2UiFragment.class));
        // Guards against another user's event and against places leaking into the events tab; the
        // list itself is the failure message.
        assertFalse(events.toString(), events.contains("Their class") || events.contains("My Studio"));

        ((RadioGroup) mine.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The second tab shows the places Pat created, without Their Gym and without events.
        TestApp.waitFor("my places", () -> Home.titles(Home.listIn(mine, KwadMyPlaceFragmentV2UiFragment.class)).containsAll(List.of("My Studio", "My Garden")));
        List<String> places = Home.titles(Home.listIn(mine, KwadMyPlaceFragmentV2UiFragment.class));
        assertFalse(places.toString(), places.contains("Their Gym") || places.contains("My recital"));
        search(mine, "garden");
        // The query matches regardless of case: garden finds My Garden.
        TestApp.waitFor("garden", () -> Home.titles(Home.listIn(mine, KwadMyPlaceFragmentV2UiFragment.class)).equals(List.of("My Garden")));

        leaveWhileLoading(MyPlaceAndEventV2UiActivity.class, mine.getIntent());
    }
}
