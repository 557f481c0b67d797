/*
 * Robolectric tests that drive the "+" flow end to end. Each test signs a user up through TestApp
 * and sets the device's last GPS fix, then walks login, home and the add screen. From there the
 * event or place screens are built by hand from each recorded start Intent, since Robolectric
 * records a started activity but does not launch it. The helpers build on one another:
 * openAddScreen or launchAddScreen, then pickType, then eventFormAtExistingPlace or placeFormAt,
 * and finally save, which decodes the saved EventPlace from the JSON extra of the details page.
 * Dialogs are found through ShadowAlertDialog's global "latest dialog", so helpers reset it after
 * use to keep the next wait from seeing an old dialog.
 */
package com.kwad.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.kwad.TestApp;
import com.kwad.model.EventPlace;
import com.kwad.models.SearchRequest;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.kwad.ui.AddActivity;
import com.kwad.ui.widget.MapAddressSearchField;
import com.kwad.ui.widget.SimpleLabelEditText;
import com.kwad.ui.AddPlaceNewUiActivity;
import com.kwad.ui.ChangeLocationActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import it.sephiroth.android.library.widget.HListView;
import kankan.wheel.widget.WheelView;

/** Adding events and places from the launcher through the "+" button. */
@RunWith(RobolectricTestRunner.class)
public class AddEventPlaceTest {

    /**
     * Used both as the device's location and as the location of seeded places, so a place added
     * here is the nearest one in "Where is it?".
     */
    static final LatLng CAMPUS = new LatLng(33.4242, -111.9281);

    /** Signs up, sets the device's location, starts the launcher and taps "+" on the home screen. */
    static AddActivity openAddScreen(String email) {
        TestApp.backend();
        TestApp.signUp("Ada", "Lovelace", email, "secret123");
        return launchAddScreen();
    }

    /**
     * Does not sign up, so a second call reuses the session of whoever signed up last;
     * theSameEventTwiceIsAnsweredAlreadyExists relies on this to tap "+" again as the same user.
     */
    static AddActivity launchAddScreen() {
        // Set before any activity is built, so screens that read the last known location on start
        // find this point.
        setDeviceLocation(CAMPUS);
        // Started as the launcher entry; the test expects the already signed-in login screen to
        // start the home screen, and builds that screen from the recorded Intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        MainKwadActivity main = Robolectric.buildActivity(MainKwadActivity.class, home).setup().get();
        // Taps "+" only after the signed-in profile has loaded and the role is no longer
        // ANONYMOUS; anAdminBumpsWhatTheyAdd depends on the ADMIN role being known before the add
        // screen is built.
        TestApp.waitFor("own profile", () -> DataManager.getUserRole() != DataManager.UserRole.ANONYMOUS);
        main.findViewById(R.id.addButton).performClick();
        return Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Only the GPS provider's last known fix is set, stamped with the current time.
     */
    static void setDeviceLocation(LatLng at) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(at.latitude);
        here.setLongitude(at.longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Picks the first category of the list the type button opened. */
    static Intent pickType(AddActivity add, int typeButton) {
        add.findViewById(typeButton).performClick();
        HListView options = (HListView) add.findViewById(R.id.optionsListView);
        // Clicks position Integer.MAX_VALUE / 2 rather than 0; per the comment above, the test
        // relies on that position mapping to the first category.
        options.performItemClick(null, Integer.MAX_VALUE / 2, 0);
        return shadowOf(add).getNextStartedActivity();
    }

    static EventPlace addPlace(String title, LatLng at) {
        // A one-slot array lets the anonymous callback hand the created place out of its method;
        // the other two callbacks are ignored, so a failed create shows up only as the wait below
        // timing out.
        final EventPlace[] made = new EventPlace[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addPlace(title, "1", "", "", "", null, at, false,
                new ArrayList<String>(), new DataManager.CreateEventPlaceCallbacks() {
                    @Override public void onEventPlaceCreateSuccess(EventPlace ep) { made[0] = ep; }
                    @Override public void onEventPlaceUpdated(EventPlace ep) { }
                    @Override public void onEventPlaceCreateFailed(String status, EventPlace ep) { }
                }, null, "1 Campus Way");
        // The create is asynchronous, so this polls until the success callback has filled the
        // slot.
        TestApp.waitFor("place", () -> made[0] != null);
        return made[0];
    }

    /** Event, first category, the nearest place in "Where is it?", Next, confirm: the event form. */
    static Activity eventFormAtExistingPlace(AddActivity add) {
        Intent whereIsIt = pickType(add, R.id.eventButton);
        Activity where = Robolectric.buildActivity(com.kwad.ui.WhereIsItActivity.class, whereIsIt).setup().get();
        ListView places = (ListView) where.findViewById(android.R.id.list);
        // Waits for at least one row, which the place added beforehand supplies; without it item 0
        // would not exist.
        TestApp.waitFor("nearby places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        where.findViewById(R.id.actionItemRight).performClick();
        // Next opens a confirmation dialog; its positive button starts the event form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper, so the start of the event form is recorded
        // before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so a later wait on getLatestAlertDialog() does not match this confirmation
        // dialog straight away.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(com.kwad.ui.AddEventActivity.class,
                shadowOf(where).getNextStartedActivity()).setup().get();
    }

    @Test
    public void addEventAtAnExistingPlace() {
        AddActivity add = openAddScreen("event.place@asu.edu");
        addPlace("Hayden Library", CAMPUS);
        Activity form = eventFormAtExistingPlace(add);
        // Description and tags are edited on the event's page, not on this form.
        assertEquals(View.GONE, form.findViewById(R.id.eventPlaceTags).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.eventPlaceDescription).getVisibility());
        // Done without a name: the field says so and nothing is sent.
        form.findViewById(R.id.actionItemRight).performClick();
        // Done with an empty name sets the error text on the name field instead of saving.
        assertEquals("input place name", ((EditText) form.findViewById(R.id.labelEditTextEventName)).getError().toString());
        // peek does not consume, so this only shows that nothing was started.
        assertNull(shadowOf(form).peekNextStartedActivity());
        EventPlace event = save(form, "Study night");
        assertEquals("Hayden Library", event.getPlaceName());
    }

    @Test
    public void theSameEventTwiceIsAnsweredAlreadyExists() {
        AddActivity add = openAddScreen("twice@asu.edu");
        addPlace("Student Pavilion", CAMPUS);
        EventPlace first = save(eventFormAtExistingPlace(add), "Trivia night");
        // Runs the whole flow a second time with the same name; the server's duplicate check
        // answers with a dialog instead of a new page.
        Activity again = eventFormAtExistingPlace(launchAddScreen());   // "+" again
        ((EditText) again.findViewById(R.id.labelEditTextEventName)).setText("Trivia night");
        again.findViewById(R.id.actionItemRight).performClick();
        // Waits because the duplicate answer arrives asynchronously; this works only because
        // eventFormAtExistingPlace reset the earlier dialog.
        TestApp.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // "No" opens the event that already exists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(again).getNextStartedActivity();
        // The page opened is the first event's, matched by epId after Gson decodes the JSON extra.
        assertEquals(first.getEpId(), new com.google.gson.Gson().fromJson(
                page.getStringExtra(com.kwad.Constants.KEY_EVENT_PLACE), EventPlace.class).getEpId());
    }

    @Test
    public void addAWeeklyEvent() {
        AddActivity add = openAddScreen("weekly@asu.edu");
        addPlace("Rec Center", CAMPUS);
        Activity form = eventFormAtExistingPlace(add);
        ((EditText) form.findViewById(R.id.labelEditTextEventName)).setText("Pickup soccer");
        form.findViewById(R.id.rl_recurrence).performClick();
        form.findViewById(R.id.view_row_weekly).performClick();
        ((EditText) form.findViewById(R.id.view_row_weekly).findViewById(R.id.et_for_what)).setText("3");
        // A null name keeps the "Pickup soccer" typed above.
        EventPlace event = save(form, null);
        // It comes up again next week.
        final SearchRes[] nextWeek = new SearchRes[1];
        DataManager.getInstance(form).getThingsToDo(SearchRequest.TimeFrame.NEXTWEEK, SearchRequest.Type.EVENTS, CAMPUS,
                SearchRequest.InviteStatus.ANY, "Pickup", null, 0, false, new DataManager.EventPlaceCallbacks() {
                    // Ignores the cached answer, so only the server's reply for next week can fill
                    // the slot.
                    @Override public void onEventsPlacesDownloaded(SearchRequest.TimeFrame t, SearchRes r, boolean cached) { if (!cached) nextWeek[0] = r; }
                    @Override public void onEventsPlacesDownloadFailed() { }
                }, null);
        TestApp.waitFor("next week's events", () -> nextWeek[0] != null);
        // Searching next week's events for "Pickup" near campus must return the saved event first,
        // which shows the weekly recurrence took effect.
        assertEquals(event.getEpId(), nextWeek[0].getData().get(0).getEpId());
    }

    /** Types the name, taps Done, and returns the event the new page opens with. */
    static EventPlace save(Activity form, String name) {
        // Null leaves the name field untouched, so callers can fill it themselves, or use a form
        // where that field is absent.
        if (name != null) {
            ((EditText) form.findViewById(R.id.labelEditTextEventName)).setText(name);
        }
        form.findViewById(R.id.actionItemRight).performClick();
        // peek waits without consuming; the Intent is then taken once with getNextStartedActivity.
        TestApp.waitFor("the new page", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent page = shadowOf(form).getNextStartedActivity();
        // Every save must land on the event details screen, whatever kind of form was used.
        assertEquals(EventDetailsScreen.class.getName(), page.getComponent().getClassName());
        EventPlace ep = new com.google.gson.Gson().fromJson(page.getStringExtra(com.kwad.Constants.KEY_EVENT_PLACE), EventPlace.class);
        return ep;
    }

    /** The device's geocoding service, which Robolectric does not have: one address for any point. */
    @Implements(Geocoder.class)
    public static class CampusGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setFeatureName("300");
            address.setThoroughfare("E Orange St");
            address.setLocality("Tempe");
            return Collections.singletonList(address);
        }
    }

    /** Moves the picker's map to the point, taps "What's bumpin here", confirms, and hands the result back. */
    static void pickPoint(Activity caller, Intent changeLocation, LatLng point) {
        ChangeLocationActivity picker = Robolectric.buildActivity(ChangeLocationActivity.class, changeLocation).setup().get();
        // The Google Map lives in a child fragment of the picker's fragment_map fragment, so two
        // fragment managers are walked.
        Fragment maps = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        // The picker works from the map's camera position, moved above to the chosen point.
        picker.findViewById(R.id.whatsBumpinHereButton).performClick();
        // The address dialog appears asynchronously, after the geocoder has answered.
        TestApp.waitFor("address dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker must have finished with result code 10001 before that result is passed on.
        assertEquals(10001, shadowOf(picker).getResultCode());
        // Hands the picker's result to the caller's onActivityResult, as if it had started the
        // picker for a result; the caller can be the add screen or a place form.
        shadowOf(caller).receiveResult(changeLocation, 10001, shadowOf(picker).getResultIntent());
        ShadowAlertDialog.reset();
    }

    /** Place, first category, a point on the map; then the place form. */
    static Activity placeFormAt(AddActivity add, LatLng point) {
        pickPoint(add, pickType(add, R.id.placeButton), point);
        // After the point is delivered, the add screen starts the place form; its Intent is built
        // by hand.
        return Robolectric.buildActivity(AddPlaceNewUiActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
    }

    static EventPlace savePlace(Activity form, String name) {
        ((EditText) form.findViewById(R.id.placeNameEditText)).setText(name);
        // The name goes into placeNameEditText, so save is given null and does not write into the
        // event-name field.
        return save(form, null);
    }

    @Test
    @Config(shadows = CampusGeocoder.class)
    public void addPlaceAtAPointOnTheMap() {
        AddActivity add = openAddScreen("map.point@asu.edu");
        EventPlace place = savePlace(placeFormAt(add, new LatLng(33.4255, -111.9400)), "Orange Street Studio");
        assertEquals("Orange Street Studio", place.getTitle());
        // Coordinates come back in latitude, longitude order, equal to the map point chosen.
        assertEquals(Arrays.asList(33.4255, -111.9400), place.getLocation().getCoordinates());
        // The address starts with the shadow geocoder's feature name, thoroughfare and locality,
        // joined by ", ".
        assertTrue(place.getAddress().startsWith("300, E Orange St, Tempe"));
    }

    @Test
    @Config(shadows = CampusGeocoder.class)
    public void anAdminBumpsWhatTheyAdd() {
        TestApp.backend();
        TestApp.signUp("Bea", "Bumper", "bump.admin@asu.edu", "secret123");
        // The role is set after sign-up but before the add screen is built, so the screen shows
        // the bump box.
        TestApp.backend().setRole("bump.admin@asu.edu", "ADMIN");
        AddActivity add = launchAddScreen();
        CheckBox bump = (CheckBox) add.findViewById(R.id.bumpView);
        assertEquals(View.VISIBLE, bump.getVisibility());
        bump.performClick();
        EventPlace place = savePlace(placeFormAt(add, new LatLng(33.4265, -111.9325)), "Sun Devil Stadium");
        // The checked box makes the saved place's bump type "BUMP".
        assertEquals("BUMP", place.getBumpType());
    }

    @Test
    @Config(shadows = CampusGeocoder.class)
    public void addEventAtANewPlace() {
        AddActivity add = openAddScreen("new.place@asu.edu");
        Activity where = Robolectric.buildActivity(com.kwad.ui.WhereIsItActivity.class, pickType(add, R.id.eventButton)).setup().get();
        // The screen's search for nearby places answers first: none, "No places found nearby"; OK.
        ListView places = (ListView) where.findViewById(android.R.id.list);
        // Only waits for an adapter, not for rows; here no place exists, so the list stays empty
        // and a dialog says so.
        TestApp.waitFor("nearby places", () -> places.getAdapter() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        where.findViewById(R.id.imageAddPlace).performClick();
        Activity placeForm = Robolectric.buildActivity(AddPlaceNewUiActivity.class, shadowOf(where).getNextStartedActivity()).setup().get();
        ((EditText) placeForm.findViewById(R.id.placeNameEditText)).setText("Rooftop Garden");
        placeForm.findViewById(R.id.locationRelative).performClick();
        // The place form is the caller here, so the picked point goes to it rather than to the add
        // screen.
        pickPoint(placeForm, shadowOf(placeForm).getNextStartedActivity(), new LatLng(33.4190, -111.9350));
        placeForm.findViewById(R.id.actionItemRight).performClick();
        // Done on the place form saves the new place and then starts the event form for it.
        TestApp.waitFor("the event form", () -> shadowOf(placeForm).peekNextStartedActivity() != null);
        Activity eventForm = Robolectric.buildActivity(com.kwad.ui.AddEventActivity.class,
                shadowOf(placeForm).getNextStartedActivity()).setup().get();
        EventPlace event = save(eventForm, "Sunset yoga");
        assertEquals("Rooftop Garden", event.getPlaceName());
    }

    /** The gallery app's provider: the picked picture's name (its bytes are registered with the resolver). */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Serves only the query and type that picking needs; the picture's bytes come from the
         * resolver's registered stream, not from this provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row with just the display name, whatever the query asks for.
            MatrixCursor row = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            row.addRow(new Object[] {"red.png"});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a red picture from the gallery app for the form (its "Choose from gallery"). */
    private static void pickPhoto(Activity form) {
        // The gallery's picture, as its content provider serves it.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A solid red 64×48 bitmap, encoded as PNG; PNG ignores the quality value of 100.
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // Registers the provider under the authority of the picked Uri, so name lookups for that
        // Uri reach it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // The supplier builds a new stream for each open, so the form can read the picture more
        // than once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The camera button opens a list dialog; after idle, item 0 is its gallery choice.
        form.findViewById(R.id.imgCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // "Choose from gallery"
        Intent gallery = shadowOf(form).getNextStartedActivity();
        // The gallery pick comes back as RESULT_OK with the content Uri as its data.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The banner asset the server holds for the item, once the form's upload has set it. */
    private static String bannerOf(Activity form, String epId) {
        final EventPlace[] details = new EventPlace[1];
        // The outer wait repeats the details request until the server reports a banner, since the
        // upload finishes after the save.
        TestApp.waitFor("banner", () -> {
            DataManager.getInstance(form).getEventPlaceDetails(epId, 0, ep -> details[0] = ep, null);
            TestApp.waitFor("details", () -> details[0] != null);
            // The assignment inside the test clears the slot and is always false, so when there is
            // no banner yet the inner wait can wait again for a fresh reply.
            return details[0].getBannerAsset() != null || (details[0] = null) != null;
        });
        return details[0].getBannerAsset();
    }

    @Test
    @Config(shadows = CampusGeocoder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAPlaceWithAPhotoAsItsBanner() throws Exception {
        AddActivity add = openAddScreen("place.photo@asu.edu");
        Activity form = placeFormAt(add, new LatLng(33.4255, -111.9400));
        // Like the event form, the place form hides tags and description.
        assertEquals(View.GONE, form.findViewById(R.id.eventPlaceTags).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.eventPlaceDescription).getVisibility());
        pickPhoto(form);
        EventPlace place = savePlace(form, "Photo Studio");
        // The banner asset must resolve to non-empty bytes through FilesAndCheckInTest's fetch
        // helper.
        byte[] jpeg = FilesAndCheckInTest.fetch(bannerOf(form, place.getEpId()));
        assertTrue(jpeg.length > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAnEventWithAPhoto() throws Exception {
        AddActivity add = openAddScreen("with.photo@asu.edu");
        addPlace("Art Museum", CAMPUS);
        Activity form = eventFormAtExistingPlace(add);
        ((EditText) form.findViewById(R.id.labelEditTextEventName)).setText("Gallery night");
        pickPhoto(form);
        EventPlace event = save(form, null);

        // The photo is the event's banner on the server, and comes back from S3.
        String bannerAsset = bannerOf(form, event.getEpId());
        byte[] jpeg = FilesAndCheckInTest.fetch(bannerAsset);
        // The same bytes as the resized copy the screen uploaded.
        File[] uploaded = form.getCacheDir().listFiles((dir, name) -> name.startsWith("upload_"));
        assertEquals(1, uploaded.length);
        // The server returns the same bytes that were uploaded, byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(uploaded[0].toPath()), jpeg);
        Bitmap shown = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The full-size viewer reads the same cached file (setImageAsset).
        SubsamplingScaleImageView full = new SubsamplingScaleImageView(form);
        DataManager.getInstance(form).setImageAsset(bannerAsset, full);
        TestApp.waitFor("the full-size photo", () -> full.getSWidth() > 0);
        // The full-size viewer loads the image for this asset and reports the same width as the
        // decoded bytes.
        assertEquals(shown.getWidth(), full.getSWidth());
    }

    @Test
    @Config(shadows = CampusGeocoder.class)
    public void olderPlaceFormAddsThePlaceUnderTheMap() {
        TestApp.backend();
        TestApp.signUp("Old", "Form", "old.form@asu.edu", "secret123");
        setDeviceLocation(CAMPUS);
        // This older place form is opened straight from an Intent instead of through "+".
        Activity form = Robolectric.buildActivity(com.kwad.ui.AddPlaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.kwad.ui.AddPlaceActivity.class)).setup().get();
        LatLng point = new LatLng(33.4170, -111.9340);   // drag the map there
        ((com.google.android.gms.maps.MapFragment) form.getFragmentManager().findFragmentByTag("map")).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        // That form fills its address field from the map's centre; the wait ends once the shadow
        // geocoder's locality shows up there.
        TestApp.waitFor("the address of the map centre",
                () -> ((MapAddressSearchField) form.findViewById(R.id.addressField)).getText().contains("Tempe"));
        ((SimpleLabelEditText) form.findViewById(R.id.nameField)).setText("Campus Bookstore");
        ((SimpleLabelEditText) form.findViewById(R.id.phoneNumberField)).setText("4805550100");
        // save gives null, because the name went into nameField above.
        EventPlace place = save(form, null);
        assertEquals("Campus Bookstore", place.getTitle());
        // The saved place keeps the map centre, in latitude, longitude order.
        assertEquals(Arrays.asList(point.latitude, point.longitude), place.getLocation().getCoordinates());
    }

    @Test
    public void eventTimeWheelsGiveTheChosenRange() {
        TestApp.backend();
        Activity wheels = Robolectric.buildActivity(com.kwad.ui.EventTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.kwad.ui.EventTimeActivity.class)).setup().get();
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(1);     // tomorrow; the end follows
        wheels.findViewById(R.id.actionItemRight).performClick();
        // Done finishes with RESULT_OK and start and end dates as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(wheels).getResultCode());
        Date start = (Date) shadowOf(wheels).getResultIntent().getSerializableExtra("time_start");
        Date end = (Date) shadowOf(wheels).getResultIntent().getSerializableExtra("time_end");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        java.util.Calendar chosen = java.util.Calendar.getInstance();
        chosen.setTime(start);
        // The start falls on tomorrow's day of the year, both worked out from the current clock.
        assertEquals(tomorrow.get(java.util.Calendar.DAY_OF_YEAR), chosen.get(java.util.Calendar.DAY_OF_YEAR));
        // The end must come strictly after the start.
        assertTrue(end.after(start));
    }
}
