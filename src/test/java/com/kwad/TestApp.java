package com.kwad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.ui.CreateYourProfileWithSocialActivity;
import com.kwad.ui.widget.SelectRecurrence;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.LocationUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kwadstub.backend.KwadStubServer;
import retrofit.RetrofitError;

/**
 * What every test shares: the backend stand-in, started once on 127.0.0.1 with the app's settings
 * pointed at it, and a wait that runs the main looper, where Retrofit delivers its callbacks.
 */
public final class TestApp {

    private static KwadStubServer server;
    /** The application of the test that last reset the stand-in: each test starts with an empty backend. */
    private static Object testApplication;
    /** The windows of the running test's screens, which the next test stops (see LeaveScreens). */
    private static WindowManagerGlobal windows;

    private TestApp() {
    }

    /** Starts the stand-in (once) and points the settings at it; call before the app's code runs. */
    public static synchronized KwadStubServer backend() {
        if (server == null) {
            try {
                server = KwadStubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (one per test configuration) holds its own copy of the app's
        // classes and of this one, and so its own stand-in; the settings lead to the one of the
        // sandbox now running, for the classes it initialises from here on.
        System.setProperty("kwad.endpoint", server.getBaseUrl());
        System.setProperty("kwad.s3Endpoint", server.getS3Endpoint());
        System.setProperty("kwad.instagramEndpoint", server.getInstagramEndpoint());
        for (Map.Entry<String, String> e : server.getTwitter4jProperties().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        windows = WindowManagerGlobal.getInstance();
        if (testApplication != RuntimeEnvironment.getApplication()) {
            testApplication = RuntimeEnvironment.getApplication();
            // The earlier test's screens may still have requests under way (or queued to send): they
            // are answered from its data first, or their 401 would sign this test out.
            settle();
            server.reset();
            forgetSession();
            forgetLocationListeners();
        }
        return server;
    }

    /**
     * Robolectric calls this (registered in META-INF/services) before each test sets up, while the
     * earlier test's application is still in place. The windows of the screens that test left open
     * are stopped, as Android stops a screen that is no longer shown: a late answer to one of them
     * (a university page, say) must not lay out its list while the next test is being set up,
     * before its application exists.
     */
    public static final class LeaveScreens implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (windows != null) {
                windows.setStoppedState(null, true);
                windows = null;
            }
        }
    }

    /** Lets the requests under way be answered and their callbacks run on the main looper. */
    public static void settle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            server.awaitQuiet();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DataManager keeps the signed-in user's profile and role in static fields; a new test starts without, as a new process would. */
    private static void forgetSession() {
        try {
            for (String name : new String[] {"instance", "myProfile", "myUniversity", "myAddUniversity"}) {
                Field f = DataManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            Field role = DataManager.class.getDeclaredField("userRole");
            role.setAccessible(true);
            role.set(null, DataManager.UserRole.ANONYMOUS);
            // The social sign-up screen keeps the network last tapped in static flags too.
            for (String name : new String[] {"isFb", "isTwitter", "isGplus"}) {
                Field f = CreateYourProfileWithSocialActivity.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LocationUtils tells the screens registered in a static list about each fix; a screen leaves it
     * in onDestroyView, which the earlier tests' screens never reach. A new process starts with none,
     * or those old screens would query the backend with their test's token and its 401 would log out
     * the running test.
     */
    private static void forgetLocationListeners() {
        try {
            Field f = LocationUtils.class.getDeclaredField("listeners");
            f.setAccessible(true);
            ((java.util.List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a password user with the backend through DataManager, as the last sign-up step does,
     * and keeps the session token where the app keeps it; returns the token. GCM's registration id is
     * set as the GCM service would store it.
     */
    public static String signUp(String firstName, String lastName, String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance(context);
        if (prefs.getString("deviceToken").length() == 0) {
            prefs.setValue("deviceToken", "device-" + email);
        }
        final String[] token = new String[1];
        DataManager.getInstance(context).registerAccount(email, password, null, WebServiceEnum.LoginType.PASSWORD,
                "555" + Math.abs(email.hashCode() % 10000000), firstName, lastName, "Biology", "Arizona State University",
                2027, "Manzanita Hall", new ArrayList<String>(), new DataManager.RegistrationCallbacks() {
                    @Override
                    public void onRegistrationSuccess(String tokenKey, String validationKey) {
                        token[0] = tokenKey;
                    }

                    @Override
                    public void onRegistrationFailed(String message) {
                        token[0] = "failed: " + message;
                    }
                }, new DataManager.DataManagerCallbacks() {
                    @Override
                    public void onError(RetrofitError error) {
                        token[0] = "failed: " + error;
                    }
                });
        waitFor("registration", () -> token[0] != null);
        assertFalse(token[0], token[0].startsWith("failed: "));
        prefs.setValue("token", token[0]);
        return token[0];
    }

    /** A place added through DataManager.addPlace, as the add-place screen calls it; its id. */
    public static String place(String title, String catId, String description, LatLng at, List<String> keywords, String address) {
        final EventPlace[] made = new EventPlace[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addPlace(title, catId, "", "", description, null, at,
                false, keywords, created(made), failed(), address);
        waitFor("place " + title, () -> made[0] != null);
        return made[0].getEpId();
    }

    /** An event at a place, added through DataManager.addEvent, as the add-event screen calls it; its id. */
    public static String event(String title, String catId, String placeId, Date start, Date end, String description, List<String> keywords) {
        final EventPlace[] made = new EventPlace[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addEvent(title, catId, placeId,
                DateTimeUtils.formatDate(start), DateTimeUtils.formatDate(end), description, "NON_BUMP", keywords, false,
                SelectRecurrence.RecurrenceOptions.NEVER, null, "", created(made), failed());
        waitFor("event " + title, () -> made[0] != null);
        return made[0].getEpId();
    }

    private static DataManager.CreateEventPlaceCallbacks created(final EventPlace[] made) {
        return new DataManager.CreateEventPlaceCallbacks() {
            @Override
            public void onEventPlaceCreateSuccess(EventPlace ep) {
                made[0] = ep;
            }

            @Override
            public void onEventPlaceCreateFailed(String status, EventPlace errorEp) {
                throw new AssertionError("create failed: " + status);
            }

            @Override
            public void onEventPlaceUpdated(EventPlace ep) {
            }
        };
    }

    private static DataManager.DataManagerCallbacks failed() {
        return error -> {
            throw new AssertionError("create failed: " + error);
        };
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (a loaded machine is slow). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
