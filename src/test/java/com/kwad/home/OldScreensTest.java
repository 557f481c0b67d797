/*
 * Starts three list activities directly with explicit intents and checks what each puts into its
 * fragment's list after the stub backend answers. Shared setup creates a place with two upcoming
 * events under a throwaway creator, then signs up Ned, who answers YES to one and MAYBE to the
 * other. The who tag keeps names and emails distinct per test.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.ui.adapters.MyThingsToDoAdapter;
import com.kwad.models.RespondToInviteRequest.Attending;
import com.kwad.ui.KwadThingsToDoFragment;
import com.kwad.ui.MyEventsAndPlacesActivity;
import com.kwad.ui.MyEventsPlacesInvitesActivity;
import com.kwad.ui.MyThingsToDoActivity;
import com.kwad.ui.MyThingsToDoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older list screens nothing in the app starts, started as Android would (an explicit intent). */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Returns the two event titles, the YES one first, so tests can assert against them.
     */
    private static String[] attended(String who) {
        LatLng here = Home.deviceAt(66.0, -100.0);
        Home.signUp("Old", "old-creator-" + who + "@asu.edu");
        String hall = Home.place("Old Hall " + who, Home.MUSIC, here);
        // Going runs 20 to 21 hours ahead and Perhaps 22 to 23, so both are upcoming.
        String yes = Home.event("Going " + who, Home.MUSIC, hall, Home.inHours(20), Home.inHours(21));
        String maybe = Home.event("Perhaps " + who, Home.MUSIC, hall, Home.inHours(22), Home.inHours(23));
        Home.signUp("Ned", "old-" + who + "@asu.edu");
        Home.attend(yes, Attending.YES);
        Home.attend(maybe, Attending.MAYBE);
        return new String[] {"Going " + who, "Perhaps " + who};
    }

    private static <T extends FragmentActivity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Reads adapter rows directly: a real entry gives its item's title and anything else, such as
     * a section header, becomes #; a null list or adapter yields an empty list, so waits can poll
     * before the screen is ready.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            rows.add(row instanceof MyThingsToDoAdapter.ListItem ? ((MyThingsToDoAdapter.ListItem) row).getItem().getTitle() : "#");
        }
        return rows;
    }

    @Test
    public void myThingsToDoActivity() {
        TestApp.backend();
        String[] titles = attended("todo");
        MyThingsToDoActivity screen = start(MyThingsToDoActivity.class);
        TestApp.waitFor("my things to do", () -> !rows(Home.listIn(screen, MyThingsToDoFragment.class)).isEmpty());
        assertEquals(List.of("#", titles[0], "#", titles[1]), rows(Home.listIn(screen, MyThingsToDoFragment.class)));
    }

    @Test
    public void myEventsAndPlacesActivity() {
        TestApp.backend();
        attended("mine");
        // Created after Ned's sign-up, so the list must include this place as one of his own.
        String mine = Home.place("Ned's Den", Home.MUSIC, new LatLng(66.0, -100.0));
        MyEventsAndPlacesActivity screen = start(MyEventsAndPlacesActivity.class);
        TestApp.waitFor("my events and places", () -> Home.titles(Home.listIn(screen, KwadThingsToDoFragment.class)).contains("Ned's Den"));
    }

    @Test
    public void myEventsPlacesInvitesActivity() {
        TestApp.backend();
        String[] titles = attended("invites");
        MyEventsPlacesInvitesActivity screen = start(MyEventsPlacesInvitesActivity.class);
        TestApp.waitFor("I'm in", () -> Home.titles(Home.listIn(screen, KwadThingsToDoFragment.class)).contains(titles[0]));
        // Only the YES answer shows on this screen; the MAYBE event must stay out.
        assertFalse(Home.titles(Home.listIn(screen, KwadThingsToDoFragment.class)).contains(titles[1]));
    }
}
