/*
 * A Robolectric test that flips the home feed to its map view and opens an event from a pin. A
 * second user, signed up last, creates the event and befriends the viewer before the viewer's
 * session is restored and home is started. The test reads the map's markers and the wrapper's info
 * window through reflection and taps inside the window with synthetic touch events. It then checks
 * that the event page is launched with the event serialized as JSON, and flips back to the list.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.model.EventPlace;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.ThingsToDoMapsFragment;
import com.kwad.ui.ThingsToDoNowFragment;
import com.kwad.ui.view.MapWrapperLayout;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The feed flipped to its map; a friend's event pin opens the event page. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Looks up the field only among those declared on the object's own runtime class, so a field
     * declared on a superclass throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void flipToTheMapAndOpenAPin() throws Exception {
        TestApp.backend();
        LatLng here = Home.deviceAt(52.0, -100.0);
        String viewer = Home.signUp("Mia", "map-viewer@asu.edu");
        String friend = Home.signUp("Max", "map-friend@asu.edu");
        String field = Home.place("Map Field", Home.SPORTS, here);
        Home.event("Kickball", Home.SPORTS, field, Home.inHours(-0.5), Home.inHours(1));
        // Max is signed in last, so Kickball and its place belong to him. Befriending runs Max's
        // request first and the viewer's request second.
        Home.befriend(friend, "map-friend@asu.edu", viewer, "map-viewer@asu.edu");

        Home.useSession(viewer);
        MainKwadActivity home = Home.goHome();
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Kickball");
        home.findViewById(R.id.btn_map).performClick();
        // The main looper's clock is moved forward 400 ms so the work posted for the flip gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container).getVisibility());

        ThingsToDoMapsFragment maps = (ThingsToDoMapsFragment) Home.fragmentOf(home, ThingsToDoMapsFragment.class);
        GoogleMap map = ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> pins = field(map, "markers");
        // The map holds exactly one marker, for the event, with no marker for the place.
        assertEquals(1, pins.size()); // events only: the place has no pin
        assertEquals(here.latitude, pins.get(0).getPosition().latitude, 1e-6);

        // a tap on the pin shows its window (with the friend going); a tap on its top row opens the event
        pins.get(0).showInfoWindow();
        MapWrapperLayout wrapper = (MapWrapperLayout) home.findViewById(R.id.map_relative_layout);
        View window = field(wrapper, "infoWindow");
        assertNotNull(window);
        Point pin = map.getProjection().toScreenLocation(pins.get(0).getPosition());
        // This aims at a point 30 dp below the top of the window above the pin. With the pin at
        // y=500, a window 200 px tall and 30 dp equal to 90 px, y comes to 210.
        float y = pin.y - window.getHeight() - maps.getPixelsFromDp(30);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap, which goes to the wrapper
        // that intercepts touches on the info window.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, pin.x, y, 0);
            wrapper.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailsScreen.class.getName(), page.getComponent().getClassName());
        // The event page receives the event as Gson JSON under KEY_EVENT_PLACE, and its title is
        // checked.
        assertEquals("Kickball", new Gson().fromJson(page.getStringExtra(Constants.KEY_EVENT_PLACE), EventPlace.class).getTitle());

        // and back to the list
        home.findViewById(R.id.btn_map).performClick();
        // The same button flips back, and after the same delay the pager is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());
    }
}
