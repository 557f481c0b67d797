/*
 * Robolectric tests of the feed's filter drawer, opened with checkinButton: filtering by category
 * grid, by calendar date and by a changed location. Each test seeds places and events, opens home,
 * uses one drawer option and then waits until the Now list has narrowed to the expected titles.
 * The category and date tests also check the text the filter writes into the search field. The
 * date test reaches the calendar's listener through reflection. The location test installs
 * DeviceGeocoder so the map picker's reverse geocoding returns a prepared address. It also passes
 * each launched screen's result back to home by hand with receiveResult.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.CalendarView;
import android.widget.GridView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.ui.ChangeLocationActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.ThingsToDoMapsFragment;
import com.kwad.ui.ThingsToDoNowFragment;
import com.kwad.ui.WhatsBumpinOptionsActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The filter drawer of the feed (category, date, location). */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Returns noon, in the default zone, the given number of days from today.
     */
    private static Date noonIn(int days) {
        return Date.from(LocalDate.now().plusDays(days).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void filterByEventCategory() {
        TestApp.backend();
        LatLng here = Home.deviceAt(46.0, -100.0);
        Home.signUp("Cat", "filter-cat@asu.edu");
        String quad = Home.place("Category Quad", Home.SPORTS, here);
        Home.event("Drum circle", Home.MUSIC, quad, Home.inHours(-0.5), Home.inHours(1));
        // Both events are at the same SPORTS place and differ only in category.
        Home.event("Pickup soccer", Home.SPORTS, quad, Home.inHours(-0.5), Home.inHours(1));
        MainKwadActivity home = Home.goHome();
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Drum circle", "Pickup soccer");

        home.findViewById(R.id.checkinButton).performClick();
        home.findViewById(R.id.eventCategoriesOption).performClick();
        TestApp.waitFor("categories", () -> home.findViewById(R.id.categoryGridView) != null);
        GridView grid = (GridView) home.findViewById(R.id.categoryGridView);
        grid.performItemClick(null, 3, 3); // Music
        // Equality is required, so the place row must drop out as well as the sports event.
        TestApp.waitFor("music only", () -> Home.titles(Home.listOf(home, ThingsToDoNowFragment.class)).equals(List.of("Drum circle")));
        // The chosen filter shows up as text in the search field.
        assertEquals("category:Music", ((android.widget.EditText) home.findViewById(R.id.searchField)).getText().toString());
    }

    @Test
    public void filterByDate() throws Exception {
        TestApp.backend();
        LatLng here = Home.deviceAt(48.0, -100.0);
        Home.signUp("Dee", "filter-date@asu.edu");
        String hall = Home.place("Date Hall", Home.MUSIC, here);
        // Start and end are the same instant, so each event has zero length.
        Home.event("Concert in three days", Home.MUSIC, hall, noonIn(3), noonIn(3));
        Home.event("Concert in five days", Home.MUSIC, hall, noonIn(5), noonIn(5));
        MainKwadActivity home = Home.goHome();
        // The events are days away, so only the place can show up in Now.
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Date Hall");

        home.findViewById(R.id.checkinButton).performClick();
        home.findViewById(R.id.filterByDateOption).performClick();
        TestApp.waitFor("calendar", () -> home.findViewById(R.id.epDateView) != null);
        CalendarView calendar = (CalendarView) home.findViewById(R.id.epDateView);
        LocalDate day = LocalDate.now().plusDays(3);
        // CalendarView counts months from 0, so a March date is passed as month 2.
        dateChangeListener(calendar).onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TestApp.waitFor("that day", () -> Home.titles(Home.listOf(home, ThingsToDoNowFragment.class)).equals(List.of("Concert in three days")));
        assertTrue(((android.widget.EditText) home.findViewById(R.id.searchField)).getText().toString().startsWith("date:"));
    }

    /** The listener a tap on a day of the calendar reaches. */
    private static CalendarView.OnDateChangeListener dateChangeListener(CalendarView calendar) throws Exception {
        // Reads the CalendarView's private mDelegate and returns the value of the first field
        // found whose declared type is exactly OnDateChangeListener. If no such field exists, it
        // fails with an AssertionError.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object d = delegate.get(calendar);
        // The search walks up through the superclasses because getDeclaredFields only returns
        // fields declared on one class, and the listener may be declared on a base class of the
        // delegate.
        for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == CalendarView.OnDateChangeListener.class) {
                    f.setAccessible(true);
                    return (CalendarView.OnDateChangeListener) f.get(d);
                }
            }
        }
        throw new AssertionError("no date listener");
    }

    /** The device's geocoding service (Robolectric's answers per Geocoder object, which the app makes anew). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * This list is static, so it is shared by every Geocoder the app creates. It starts empty
         * and has to be set before the picker asks.
         */
        static List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, and the same list comes back on every
            // call.
            return addresses;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void changeLocationSomewhereElseThenNearMe() {
        TestApp.backend();
        // The far point lies 20 degrees of longitude east of the device.
        LatLng far = new LatLng(50.0, -80.0);
        Home.deviceAt(50.0, -100.0);
        Home.signUp("Lou", "filter-location@asu.edu");
        Home.place("Home Diner", Home.MUSIC, new LatLng(50.0, -100.0));
        String arena = Home.place("Far Arena", Home.SPORTS, far);
        Home.event("Far fest", Home.SPORTS, arena, Home.inHours(-0.5), Home.inHours(1));
        MainKwadActivity home = Home.goHome();
        // At the start, only the place next to the device is listed.
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Home Diner");

        // filter drawer → change location → "Somewhere else" → the map picker
        home.findViewById(R.id.checkinButton).performClick();
        home.findViewById(R.id.changeYourLocationOption).performClick();
        // The drawer option opens WhatsBumpinOptionsActivity for a result. The test builds that
        // screen itself from the intent home sent.
        ShadowActivity.IntentForResult options = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WhatsBumpinOptionsActivity.class.getName(), options.intent.getComponent().getClassName());
        WhatsBumpinOptionsActivity choice = Robolectric.buildActivity(WhatsBumpinOptionsActivity.class, options.intent).setup().get();
        Home.clickText(choice, "Somewhere else");
        // The choice screen's result code and intent are handed back to home, which is what lets
        // home go on to start the map picker.
        shadowOf(home).receiveResult(options.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        // After "Somewhere else" is chosen, home must start ChangeLocationActivity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChangeLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChangeLocationActivity picker = Robolectric.buildActivity(ChangeLocationActivity.class, pick.intent).setup().get();
        ThingsToDoMapsFragment mapScreen = (ThingsToDoMapsFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(far, 14f)); // the user pans the map there
        Address address = new Address(Locale.US);
        address.setFeatureName("Far Arena");
        address.setLocality("Farville");
        address.setLatitude(far.latitude);
        address.setLongitude(far.longitude);
        // The address is set before the button is pressed, so the picker's geocoder lookup returns
        // it.
        DeviceGeocoder.addresses = List.of(address);
        picker.findViewById(R.id.whatsBumpinHereButton).performClick();
        TestApp.waitFor("address dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("picked", picker::isFinishing);
        // The picker ends with result code 10001, and the same code is passed on to home
        // unchanged.
        assertEquals(10001, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(pick.intent, 10001, shadowOf(picker).getResultIntent());
        List<String> there = Home.waitForTitles(home, ThingsToDoNowFragment.class, "Far fest", "Far Arena");
        // Once the far location is in use, the diner next to the device must disappear from the
        // list.
        assertFalse(there.contains("Home Diner"));

        // and back: "Near me"
        home.findViewById(R.id.checkinButton).performClick();
        // The drawer's location option is opened a second time, this time to choose "Near me".
        home.findViewById(R.id.changeYourLocationOption).performClick();
        options = shadowOf(home).getNextStartedActivityForResult();
        choice = Robolectric.buildActivity(WhatsBumpinOptionsActivity.class, options.intent).setup().get();
        Home.clickText(choice, "Near me");
        shadowOf(home).receiveResult(options.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        // Going back to the device's position shows exactly the nearby place again.
        TestApp.waitFor("near me", () -> Home.titles(Home.listOf(home, ThingsToDoNowFragment.class)).equals(List.of("Home Diner")));
    }
}
