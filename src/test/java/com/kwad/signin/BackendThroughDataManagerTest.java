/*
 * Calls DataManager against the in-process test backend to cover sign-up and login, reading the
 * own profile, account validation, creating a place and an event and finding the event by search,
 * and the app's reaction to an unknown session token. Each asynchronous call reports through
 * callbacks that fill a one-element array, and TestApp.waitFor polls until that slot is set.
 * failOnError turns any transport error into a test failure. The token stored in PrefsManager
 * decides which user each call acts as.
 */
package com.kwad.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.RegistrationRequest;
import com.kwad.models.SearchRequest;
import com.kwad.models.test.SearchRes;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.widget.SelectRecurrence;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import retrofit.RetrofitError;

/** The backend stand-in as DataManager calls it; a 401 sends the app back to the login. */
@RunWith(RobolectricTestRunner.class)
public class BackendThroughDataManagerTest {

    /**
     * Shared with the helpers, and the target whose started activities are inspected after a 401.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Passed wherever DataManager takes an error callback, so a RetrofitError fails the test
     * instead of being swallowed.
     */
    private final DataManager.DataManagerCallbacks failOnError = new DataManager.DataManagerCallbacks() {
        @Override
        public void onError(RetrofitError error) {
            throw new AssertionError(error);
        }
    };

    /** The login's outcome: "token:..." or "status: message". */
    private String logIn(String email, String password) {
        // A one-element array lets the anonymous callback hand back a result, since it can only
        // capture effectively final locals.
        String[] result = new String[1];
        DataManager.getInstance(app).loginUser(email, password, WebServiceEnum.LoginType.PASSWORD, new DataManager.LoginCallbacks() {
            @Override
            public void onLoginSuccess(String token) {
                result[0] = "token:" + token;
            }

            @Override
            public void onLoginFailed(String status, String message, String loginType, RegistrationRequest requests) {
                result[0] = status + ": " + message;
            }

            @Override
            public void onLoginSuccess(String token, DataManager.LoginCallbacks lcb) {
                // Forwards to the one-argument overload, so the token is recorded whichever
                // success overload DataManager calls.
                onLoginSuccess(token);
            }
        }, failOnError, null, new RegistrationRequest());
        // Returns either "token:..." or "status: message"; the test asserts on the exact string.
        TestApp.waitFor("login", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void registerLogInWrongPasswordAndOwnProfile() {
        TestApp.backend();
        String first = TestApp.signUp("Katherine", "Johnson", "katherine@asu.edu", "orbit1962");
        // A password that is wrong by one character must fail with INVALID_CREDENTIALS.
        assertEquals("INVALID_CREDENTIALS: Incorrect e-mail or password", logIn("katherine@asu.edu", "orbit1961"));
        // An upper-cased email still logs in, and the new session token must differ from the one
        // issued at sign-up.
        String login = logIn("KATHERINE@asu.edu", "orbit1962");
        assertTrue(login, login.startsWith("token:") && !login.equals("token:" + first));
        // Storing the token makes the following profile fetch act as this user.
        PrefsManager.getInstance(app).setValue("token", login.substring("token:".length()));

        KwadProfile me = Screens.savedProfile();
        assertEquals("Katherine", me.getFirstName());
        assertEquals("katherine@asu.edu", me.getEmail());
        assertEquals("Arizona State University", me.getCollege());

        String[] validation = new String[1];
        // Validation with a wrong key must report INVALID_VALIDATION_KEY rather than succeed.
        DataManager.getInstance(app).validateAccount(first, "not-the-key", new DataManager.ValidateAccountCallbacks() {
            @Override
            public void onValidateAccountSuccess() {
                validation[0] = "validated";
            }

            @Override
            public void onValidateAccountFailed(String status) {
                validation[0] = status;
            }
        });
        TestApp.waitFor("validation", () -> validation[0] != null);
        assertEquals("INVALID_VALIDATION_KEY", validation[0]);
    }

    @Test
    public void createAnEventAndFindItBySearch() {
        TestApp.backend();
        TestApp.signUp("Hedy", "Lamarr", "hedy@asu.edu", "spread55");
        DataManager dm = DataManager.getInstance(app);
        LatLng tempe = new LatLng(33.4242, -111.9281);
        EventPlace[] created = new EventPlace[2];
        // The first success fills slot 0 and the next fills slot 1. This only works because the
        // place callback is awaited before the event is added.
        DataManager.CreateEventPlaceCallbacks keep = new DataManager.CreateEventPlaceCallbacks() {
            @Override
            public void onEventPlaceCreateSuccess(EventPlace ep) {
                created[created[0] == null ? 0 : 1] = ep;
            }

            @Override
            public void onEventPlaceCreateFailed(String status, EventPlace errorEp) {
                throw new AssertionError(status);
            }

            @Override
            public void onEventPlaceUpdated(EventPlace ep) {
            }
        };
        dm.addPlace("Hayden Library", "2", "", "", "Books and quiet", "", tempe, false, new ArrayList<String>(), keep, failOnError,
                "300 E Orange Mall, Tempe");
        TestApp.waitFor("place", () -> created[0] != null);
        long now = System.currentTimeMillis();
        // The event runs from 10 minutes ago (600000 ms) to 2 hours ahead (7200000 ms), so the NOW
        // time frame includes the current moment.
        dm.addEvent("Radio frequency hopping talk", "3", created[0].getEpId(), DateTimeUtils.formatDate(new Date(now - 600000)),
                DateTimeUtils.formatDate(new Date(now + 7200000)), "How torpedoes steer", "", Arrays.asList("radio"), false,
                SelectRecurrence.RecurrenceOptions.NEVER, "", "", keep, failOnError);
        TestApp.waitFor("event", () -> created[1] != null);

        SearchRes[] found = new SearchRes[1];
        // "frequency" is a word from the event's title. Exactly one hit is expected, and its epId
        // must equal the created event's.
        dm.getThingsToDo(SearchRequest.TimeFrame.NOW, SearchRequest.Type.DEFAULT, tempe, SearchRequest.InviteStatus.ANY, "frequency",
                null, 0, false, new DataManager.EventPlaceCallbacks() {
                    @Override
                    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeframe, SearchRes eventPlaces, boolean aff) {
                        found[0] = eventPlaces;
                    }

                    @Override
                    public void onEventsPlacesDownloadFailed() {
                        throw new AssertionError("search failed");
                    }
                }, failOnError);
        TestApp.waitFor("search", () -> found[0] != null);
        assertEquals(1, found[0].getData().size());
        SearchResponse hit = found[0].getData().get(0);
        assertEquals("Radio frequency hopping talk", hit.getTitle());
        assertEquals(created[1].getEpId(), hit.getEpId());
    }

    /** A session the backend does not know answers 401: every screen closes and the login opens with for_what=logout. */
    @Test
    public void unknownTokenSendsTheAppToTheLogin() {
        TestApp.backend();
        PrefsManager prefs = PrefsManager.getInstance(app);
        // A token the backend never issued, so any authenticated call gets a 401 back.
        prefs.setValue("token", "a-session-the-server-forgot");
        DataManager.getInstance(app).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                throw new AssertionError("profile served to an unknown session");
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
            }
        });
        // The 401 handling clears the stored token to an empty string; that change is the signal
        // the test waits for.
        TestApp.waitFor("401", () -> prefs.getString("token").isEmpty());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", login.getStringExtra("for_what"));
        // Starting the login with for_what=logout must show the session-ended toast and the login
        // button.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(R.id.loginButton));
        assertEquals("Your session has ended, please log in again.", ShadowToast.getTextOfLatestToast());
    }
}
