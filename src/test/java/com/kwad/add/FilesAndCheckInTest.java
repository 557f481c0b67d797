/*
 * Drives the app's S3 file paths and its location check-in against the test backend, using
 * Robolectric shadows to fake the device position and to capture the services the code starts.
 * Each test triggers a step, then polls with TestApp.waitFor on one of these: view tags,
 * callbacks, log lines under the geofence_service and UploadModel tags, or the application's
 * started-service queue. Service intents are taken off that queue and run by hand with
 * Robolectric.buildService, so the check-in, transition and geofence services run in the order the
 * test feeds them. The check-in fence is removed after each test.
 */
package com.kwad.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.kwad.TestApp;
import com.kwad.geofence.CheckInService;
import com.kwad.geofence.GeofenceService;
import com.kwad.geofence.TransitionServiceCurrentLocation;
import com.kwad.geofence.TransitionServiceSmallFence;
import com.kwad.geofence.database.DBAdapter;
import com.kwad.ui.AmazonDownloadActivity;
import com.kwad.ui.MainActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.whatsbumpin.R;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Files on S3 through the real AWS SDK, and the check-in by location. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndCheckInTest {

    /** Play services keeps an app's fences; each test here is a fresh install, so the check-in's one goes. */
    @After
    public void forgetTheCheckInFence() {
        // The removal names the fence by request id, so only check_in_location is targeted; the
        // client is built here but not connected.
        LocationServices.GeofencingApi.removeGeofences(new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build(),
                Collections.singletonList("check_in_location"));
    }

    /**
     * Moves the device: the fix is stored as the GPS provider's last known location for code that
     * reads it once, and simulateLocation also delivers it to registered listeners, so both kinds
     * of reader see the new position; the time stamp is set to now so the fix is current.
     */
    static void setLocation(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(lm).simulateLocation(here);
    }

    /** Shows the asset in an image view as the screens do (getAsset); returns the bytes it came back with. */
    static byte[] fetch(String assetId) throws java.io.IOException {
        DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Holds the time of the last request in an array so the lambda can update it; starting at
        // 0 makes the first poll send a request at once.
        final long[] asked = {0};
        TestApp.waitFor("the photo back from S3", () -> {
            // getAsset leaves the path of the downloaded file in the view's tag; the wait ends
            // only when that file exists with at least one byte, so a missing or empty download
            // keeps polling.
            if (view.getTag() != null && new File(String.valueOf(view.getTag())).length() > 0) {
                return true;
            }
            if (System.currentTimeMillis() - asked[0] > 700) {   // the upload runs on a thread of its own
                asked[0] = System.currentTimeMillis();
                // Asks again at most once per 700 ms: if requests went out at 0 and 750 ms, a poll
                // at 1200 ms only checks the tag.
                dm.getAsset(assetId, view, null, false);
            }
            return false;
        });
        // Reads back the file the tag names, so the caller compares bytes rather than the view's
        // drawable.
        return Files.readAllBytes(new File(String.valueOf(view.getTag())).toPath());
    }

    @Test
    public void photoGoesUpToS3AndComesBackToTheView() throws Exception {
        TestApp.backend();
        TestApp.signUp("Grace", "Hopper", "photo.files@asu.edu", "secret123");
        Context app = RuntimeEnvironment.getApplication();
        // ISO-8859-1 turns each char below 256, the leading one included, into exactly one byte,
        // so the round trip can be compared byte for byte.
        byte[] photo = "\u0089PNG fake photo bytes".getBytes("ISO-8859-1");
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), photo);
        DataManager dm = DataManager.getInstance(app);
        final String[] assetId = new String[1];
        // The second argument is the event or place id, null here, and the content comes from a
        // file Uri in the cache dir. A failure is stored as "failed <status>" so it also ends the
        // wait below rather than leaving the id null.
        dm.addAsset(AddAssetRequest.AssetType.IMAGE, null, "picked.png", Uri.fromFile(file), null,
                new DataManager.AddAssetCallback() {
                    @Override public void onFetchAssetId(String id) { assetId[0] = id; }
                    @Override public void onAddAssetFailed(String status) { assetId[0] = "failed " + status; }
                });
        TestApp.waitFor("asset id", () -> assetId[0] != null);
        // Equality with the bytes written shows the upload and the download through getAsset keep
        // the content intact.
        assertArrayEquals(photo, fetch(assetId[0]));

        final String[] deleted = new String[1];
        // Deletes by a list of ids; the "failed " prefix keeps a failure distinct from success, so
        // assertEquals shows the server's message.
        dm.deleteAsset(Collections.singletonList(assetId[0]), new DataManager.DeleteCallbacks() {
            @Override public void onDeleteSuccess(String message) { deleted[0] = message; }
            @Override public void onDeleteFailed(String message) { deleted[0] = "failed " + message; }
        });
        TestApp.waitFor("delete", () -> deleted[0] != null);
        assertEquals("Asset delete success!", deleted[0]);
    }

    @Test
    public void checkInWhereTheDeviceIsThenLeavingStartsTheNext() {
        TestApp.backend();
        TestApp.signUp("Alan", "Turing", "check.in@asu.edu", "secret123");
        AddEventPlaceTest.addPlace("Memorial Union", AddEventPlaceTest.CAMPUS);
        setLocation(AddEventPlaceTest.CAMPUS.latitude, AddEventPlaceTest.CAMPUS.longitude);
        // The controller is kept so the same service instance, its client still connected, can
        // take the second command later.
        ServiceController<CheckInService> service = Robolectric.buildService(CheckInService.class, new Intent()).create().startCommand(0, 1);
        // The fence's centre is read back from the service's log line, whose prefix must match the
        // position set above.
        TestApp.waitFor("the exit fence", () -> ShadowLog.getLogsForTag("geofence_service").stream()
                .anyMatch(l -> l.msg.startsWith("fence created: [Geofence[check_in_location 33.4242,-111.9281")));
        // Leaving the exit fence (radius from the server's answer) sends the service's intent again.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Clearing the started-service queue just before this means the wait below only sees
        // intents caused by this move; 0.05 degrees of latitude is about 5.5 km north, far enough
        // that the test expects an exit.
        setLocation(AddEventPlaceTest.CAMPUS.latitude + 0.05, AddEventPlaceTest.CAMPUS.longitude);
        TestApp.waitFor("next check-in", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckInService.class.getName(), next.getComponent().getClassName());
        // The service still runs, its client connected: it checks in there and re-arms the fence.
        service.withIntent(next).startCommand(0, 2);
        // Worked number: the first fence logged 33.4242, and 0.05 further north is 33.4742, which
        // the prefix 33.47 matches, so the new fence is centred where the device went.
        TestApp.waitFor("the fence where the device went", () -> ShadowLog.getLogsForTag("geofence_service").stream()
                .anyMatch(l -> l.msg.startsWith("fence created: [Geofence[check_in_location 33.47")));
    }

    /** The next started service of the given class, skipping others (fence intents may come in any order). */
    static Intent startedService(Class<?> service) {
        // Intents of other classes at the head of the queue are consumed and dropped inside the
        // poll, so later calls never see them; the poll succeeds once a matching intent is at the
        // head.
        TestApp.waitFor(service.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            while (i != null && !i.getComponent().getClassName().equals(service.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            }
            return i != null;
        });
        // Pops that head, which the loop left as the wanted class.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void placeFencesAroundTheDeviceAndTheirTransitions() {
        TestApp.backend();
        TestApp.signUp("Edsger", "Dijkstra", "fences@asu.edu", "secret123");
        String placeId = AddEventPlaceTest.addPlace("Old Main", AddEventPlaceTest.CAMPUS).getEpId();
        // The device is set 0.002 degrees north of the place, so the place is near the device but
        // the device is not yet inside the place's fence.
        setLocation(AddEventPlaceTest.CAMPUS.latitude + 0.002, AddEventPlaceTest.CAMPUS.longitude);
        // Home starts the check-in, which at a live position starts the place fences around it.
        MainKwadActivity home = Robolectric.buildActivity(MainKwadActivity.class).setup().get();
        // The check-in intent queued by home's setup is kept and reused below for a second
        // check-in.
        Intent checkIn = startedService(CheckInService.class);
        Robolectric.buildService(CheckInService.class, checkIn).create().startCommand(0, 1);
        TransitionServiceCurrentLocation nearby = Robolectric.buildService(TransitionServiceCurrentLocation.class,
                startedService(TransitionServiceCurrentLocation.class)).create().startCommand(0, 1).get();
        // The nearby-places service asks GeofenceService to create fences and then stops itself;
        // both are checked here.
        Intent create = startedService(GeofenceService.class);
        assertEquals("com.kwad.CREATE_GEOFENCES", create.getAction());
        assertTrue(shadowOf(nearby).isStoppedBySelf());
        Robolectric.buildService(GeofenceService.class, create).create().startCommand(0, 1);
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        // Two stored ids are expected: the current_location fence around the device and one for
        // the single place added.
        TestApp.waitFor("fences stored", () -> db.getAllFenceIds().size() == 2);
        assertTrue(db.getAllFenceIds().containsAll(java.util.Arrays.asList("current_location", placeId)));
        // A check-in after that (as leaving its fence starts) leaves the current-location fence to the loop.
        Robolectric.buildService(CheckInService.class, checkIn).create().startCommand(0, 1);
        // The second check-in's work shows only in the log: the wait needs exactly two
        // fence-creation lines under the tag at one poll.
        TestApp.waitFor("check-in fences", () -> ShadowLog.getLogsForTag("geofence_service").stream()
                .filter(l -> l.msg.startsWith("fence created: [Geofence[")).count() == 2);
        // Clears the queue so that startedService below finds only intents caused by the walk.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        setLocation(AddEventPlaceTest.CAMPUS.latitude, AddEventPlaceTest.CAMPUS.longitude);   // walk into the place
        // Entering the place's fence starts TransitionServiceSmallFence, which is run by hand and
        // stops itself after fetching the place; its log line holds the place's JSON with the
        // title.
        Intent entered = startedService(TransitionServiceSmallFence.class);
        TransitionServiceSmallFence small = Robolectric.buildService(TransitionServiceSmallFence.class, entered)
                .create().startCommand(0, 1).get();
        TestApp.waitFor("the place's details", () -> shadowOf(small).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("geofence_service").stream().anyMatch(l -> l.msg.contains("\"title\":\"Old Main\"")));
        startedService(TransitionServiceCurrentLocation.class);   // and 222 m from the start: the next round

        // Logging out from the drawer removes the fences.
        home.onPositiveClick(0);
        // Logout queues GeofenceService with the delete action; running it empties the fence ids
        // in DBAdapter.
        Intent delete = startedService(GeofenceService.class);
        assertEquals("com.kwad.DELETE_GEOFENCES", delete.getAction());
        Robolectric.buildService(GeofenceService.class, delete).create().startCommand(0, 1);
        TestApp.waitFor("fences removed", () -> db.getAllFenceIds().isEmpty());
    }

    @Test
    public void withoutAKnownLocationTheNearbyPlacesServiceStops() {
        TestApp.backend();
        // No setLocation call here, so the shadow LocationManager has no last known fix to give
        // the service.
        TransitionServiceCurrentLocation nearby = Robolectric.buildService(TransitionServiceCurrentLocation.class)
                .create().startCommand(0, 1).get();
        TestApp.waitFor("the service to stop", () -> shadowOf(nearby).isStoppedBySelf());
    }

    @Test
    public void developerPageLogsInUploadsAndListsDownloads() throws Exception {
        TestApp.backend();
        Context app = RuntimeEnvironment.getApplication();
        // An installed app is signed; the Facebook code logs the key hash of the signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("30820122")};
        // The page is opened with an explicit intent; after the login click, idling the main
        // looper lets posted work run before the status field is read.
        MainActivity page = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        page.findViewById(R.id.facebookLoginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Facebook is never reached (stand-in), and FacebookSnsApi.authenticate calls no callback back.
        assertEquals("", ((TextView) page.findViewById(R.id.facebookLoginStatusField)).getText().toString());

        // Two files, with the deployment's own key pair (com.kwad.sns.aws.Constants).
        for (String name : new String[] {"notes.txt", "plan.txt"}) {
            // Each upload click starts a chooser; the test answers it with a file Uri written to
            // the cache dir, as a file picker would.
            page.findViewById(R.id.uploadFileButton).performClick();
            Intent chooser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), ("hello " + name).getBytes("UTF-8"));
            shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The wait ends on any UploadModel line ending with the name that is not the
            // "uploading" line, so a failure also stops it; the next assertion then requires the
            // success line.
            TestApp.waitFor("upload " + name, () -> ShadowLog.getLogsForTag("UploadModel").stream()
                    .anyMatch(l -> l.msg.endsWith(name) && !l.msg.startsWith("uploading")));
            assertTrue(ShadowLog.getLogsForTag("UploadModel").stream().anyMatch(l -> l.msg.equals("uploaded edc-poc/" + name)));
        }

        page.findViewById(R.id.downloadsButton).performClick();
        // The downloads button starts AmazonDownloadActivity, which is built from that started
        // intent.
        ListActivity downloads = Robolectric.buildActivity(AmazonDownloadActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        // An error toast also ends the wait, so a failed listing fails on the count check instead
        // of polling on; exactly the two uploaded files are expected.
        TestApp.waitFor("listing", () -> downloads.getListAdapter().getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(2, downloads.getListAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String name = (String) downloads.getListAdapter().getItem(i);
            // Clicking a row downloads that file into the activity's cache dir; the toast naming
            // the path marks completion, and the content must match what was uploaded.
            shadowOf(downloads.getListView()).performItemClick(i);
            File copy = new File(downloads.getCacheDir(), name);
            TestApp.waitFor("download " + name, () -> ("Downloaded to " + copy.getPath()).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("hello " + name, new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        }
    }
}
