package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.server.DataManager;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;
import android.support.v4.app.Fragment;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/** What the home tests share: events and places created as the app creates them, the device's place, the way home. */
final class Home {

    static final String MUSIC = "54b83a2be4b06b211e892748";
    static final String SPORTS = "54b83a2be4b06b211e89274a";

    private Home() {
    }

    /** Puts the device at lat/lng, as its GPS would report it. */
    static LatLng deviceAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return new LatLng(lat, lng);
    }

    /** A place added as the add-place screen adds it; its id. */
    static String place(String title, String catId, LatLng at) {
        return TestApp.place(title, catId, title + " for all", at, new ArrayList<String>(), "1 Main St");
    }

    /** An event at a place, added as the add-event screen adds it; its id. */
    static String event(String title, String catId, String placeId, Date start, Date end) {
        return TestApp.event(title, catId, placeId, start, end, title + " for all", new ArrayList<String>());
    }

    static Date inHours(double hours) {
        return new Date(System.currentTimeMillis() + (long) (hours * 3600_000L));
    }

    /** Signs a password user up; the session is now theirs. */
    static String signUp(String first, String email) {
        return TestApp.signUp(first, "Tester", email, "secret123");
    }

    /** Makes the session the one of this token, as a stored token is. */
    static void useSession(String token) {
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setValue("token", token);
    }

    /** Two users become friends: one asks, the other asks back (which accepts), as AddAFriend does. */
    static void befriend(String token1, String email1, String token2, String email2) {
        askFriend(token1, email2);
        askFriend(token2, email1);
    }

    /** The token's user asks the one with this e-mail to be friends, as AddAFriend does. */
    static void askFriend(String token, String email) {
        useSession(token);
        final boolean[] done = new boolean[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addFriend(new String[] {email},
                new DataManager.AddFriendCallbacks() {
                    @Override
                    public void onPostAddFriends(java.util.List<String> results) {
                        done[0] = true;
                    }

                    @Override
                    public void onErrorAddingFriends(String error) {
                        throw new AssertionError(error);
                    }
                });
        TestApp.waitFor("friend request", () -> done[0]);
    }

    /** Starts the launcher, which resumes the stored session, and then the home screen it asks for. */
    static MainKwadActivity goHome() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainKwadActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainKwadActivity.class, next).setup().get();
    }

    /** The list of a feed tab, once it is showing. */
    static ListView listOf(MainKwadActivity home, Class<? extends Fragment> tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /**
     * Waits until the tab lists the titles, lets the other requests under way be answered (a late
     * answer would replace what the test does next), and returns what the tab lists.
     */
    static ArrayList<String> waitForTitles(MainKwadActivity home, Class<? extends Fragment> tab, String... titles) {
        TestApp.waitFor(tab.getSimpleName() + " " + Arrays.toString(titles),
                () -> titles(listOf(home, tab)).containsAll(Arrays.asList(titles)));
        TestApp.settle();
        return titles(listOf(home, tab));
    }

    /** Titles in a list as shown. */
    static ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<String>();
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.kwad.models.SearchResponse) {
                    titles.add(((com.kwad.models.SearchResponse) item).getTitle());
                } else if (item instanceof com.kwad.model.EventListHeaderItemBean) {
                    com.kwad.model.EventListHeaderItemBean row = (com.kwad.model.EventListHeaderItemBean) item;
                    titles.add(row.getEventType() == com.kwad.model.EventListHeaderItemBean.ITEM_TYPE.HEADER
                            ? "# " + row.getHeader() : row.getPlace().getTitle());
                }
            }
        }
        return titles;
    }

    /** Clicks the shown view whose text is this, as a finger would. */
    static void clickText(android.app.Activity activity, String text) {
        android.view.View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, v);
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())
                && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The signed-in user answers an event (I'm in / Maybe), as the event page does. */
    static void attend(String epId, com.kwad.models.RespondToInviteRequest.Attending answer) {
        final boolean[] done = new boolean[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).attend(epId, answer, new DataManager.AttendEventCallbacks() {
            @Override
            public void onPostAttendEventRequest(boolean success, com.kwad.models.RespondToInviteRequest.Attending status,
                    com.kwad.models.RespondToInviteRequest.AttendingError error) {
                done[0] = success;
            }

            @Override
            public void onPostAttendEventRequestFailure(String status) {
                throw new AssertionError(status);
            }
        }, error -> {
            throw new AssertionError(String.valueOf(error));
        });
        TestApp.waitFor("answer", () -> done[0]);
    }

    /** Opens the drawer's item on the home screen and starts the screen it asks for. */
    static <T extends android.app.Activity> T fromDrawer(MainKwadActivity home, int item, Class<T> screen) {
        home.findViewById(R.id.actionItemRight).performClick();
        home.findViewById(item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The list inside a shown fragment of this type. */
    static ListView listIn(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        return listIn(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** Also looks in the fragments' own managers, where a fragment keeps its tab pages. */
    private static ListView listIn(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments != null ? fragments : new ArrayList<Fragment>()) {
            if (f == null) {
                continue;
            }
            if (f.getClass() == type && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
            ListView inside = f.isAdded() ? listIn(f.getChildFragmentManager().getFragments(), type) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** The fragment of this type the screen holds. */
    static Fragment fragmentOf(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
