/*
 * Drives the app's push path under Robolectric. A fake GCM broadcast goes to the receiver the
 * manifest declares, and that receiver asks for GCMIntentService to be started. Because
 * Robolectric does not run an IntentService by itself, the test runs the service by hand and reads
 * the result from the shadow NotificationManager. The tests check each notificationType's text,
 * buttons and body target, then fire the buttons' PendingIntents and check which activity starts,
 * what PrefsManager holds and what the backend records. All helpers share one Application and the
 * main looper, so every broadcast or PendingIntent has to be followed by idling that looper before
 * its effects can be seen.
 */
package com.kwad.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.kwad.TestApp;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.ui.ViewProfileFragment;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.GCMIntentService;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kwadstub.backend.KwadStubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every helper: shadowOf(app) queues the services and activities the app starts, and
     * each getNext call consumes one entry from that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service that the app last asked Android to start, as Android runs an IntentService. */
    private void runStartedService() {
        // Takes the oldest start request still queued, so each call handles exactly one
        // startService made by the app and fails when there is none.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so any notification or pref the
        // service writes already exists when this returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * A message from GCM, broadcast to the GCM receiver the manifest declares; returns what the
     * notification shade shows (or null).
     */
    private Notification push(String dataObject) {
        // Carries the GCM receive action plus the app's package as category; the payload goes in
        // the data_object extra, and a null payload leaves the extra out entirely, which is how
        // the test checks a message with no data.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        if (dataObject != null) {
            message.putExtra("data_object", dataObject);
        }
        app.sendBroadcast(message);
        // Idling delivers the broadcast to the receiver, which queues the service start that
        // runStartedService then consumes.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Returns the first posted notification, or null. Earlier notifications stay posted, so a
        // null here only proves nothing was posted if the shade was empty beforehand.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Joins the action titles in their order, e.g. two actions give "View, Ignore", which is the
     * same format as the last column of the cases table.
     */
    private static String titles(Notification n) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : n.actions) {
            titles.add(String.valueOf(a.title));
        }
        return String.join(", ", titles);
    }

    /** Taps a button of the notification and lets the broadcast reach NotificationReciever. */
    private void tap(Notification n, String title) throws Exception {
        for (Notification.Action a : n.actions) {
            if (title.equals(String.valueOf(a.title))) {
                // Fires the button's saved intent the way a real tap would; the idle that follows
                // lets its broadcast reach the receiver before the caller asserts.
                a.actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the titles that do exist, e.g. "no button Later in View, Ignore".
        throw new AssertionError("no button " + title + " in " + titles(n));
    }

    private String target(Intent intent) {
        // An explicit intent becomes its class name with "com.kwad" removed, so
        // com.kwad.ui.EventDetailsScreen gives ".ui.EventDetailsScreen". An intent without a
        // component, such as a web link or a market URI, gives its data URI instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName().replace("com.kwad", "") : intent.getData().toString();
    }

    @Test
    public void launcherRegistersWithGcmAndTheIdBecomesTheDeviceToken() {
        TestApp.backend();
        // Setting up the launcher queues GCM registration through startService. Running that
        // service is what turns the registration id into the stored deviceToken.
        Robolectric.buildActivity(LoginActivity.class).setup();
        runStartedService();
        String id = GCMRegistrar.getRegistrationId(app);
        assertTrue(id.length() > 0);
        assertEquals(id, PrefsManager.getInstance(app).getString("deviceToken"));
    }

    @Test
    public void eachMessageTypeBecomesItsNotification() {
        TestApp.backend();
        // Each row pairs a type with its extra JSON, its body target and its buttons.
        // SUGGEST_FRIEND_ELASTICITY opens a profile when it has an id and the connections list
        // when it has none. TOP_3_WEEKEND_ELASTICITY gets one button per place name it carries,
        // followed by Ignore.
        String[][] cases = {
            // notificationType, extra fields, what a tap on the body opens, its buttons
            {"EVENT_INVITE", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"PLACE_INVITE", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"EDIT_EVENT", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"EDIT_PLACE", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"EVENT_ELASTICITY", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"EVENT_REMINDER", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"COMMENT_NOTIFICATION", ",'id':'e1'", ".ui.EventDetailsScreen", "View, Ignore"},
            {"VALIDATE_EMAIL", "", backendUrl() + "/api/auth/resendlink?email=", "View, Ignore"},
            {"FRIEND_REQUEST", ",'id':'u1'", ".ui.ViewProfileActivity", "View, Ignore"},
            {"ACCEPT_FRIEND_REQUEST", ",'id':'u1'", ".ui.ViewProfileActivity", "View, Ignore"},
            {"SUGGEST_FRIEND_ELASTICITY", ",'id':'u1'", ".ui.ViewProfileActivity", "View, Ignore"},
            {"SUGGEST_FRIEND_ELASTICITY", "", ".ui.ConnectionsActivity", "View, Ignore"},
            {"UNIVERSITY_INVITE", "", ".ui.AddAFriendV2UiActivity", "Invite Some Friends, Ignore"},
            {"UNIVERSITY_ASU_INVITE", "", ".ui.MainKwadActivity", "View ASU Events, Ignore"},
            {"TOP_3_WEEKEND_ELASTICITY", ",'eventPlaceId1':'e1','eventPlaceName1':'Jazz'", ".ui.EventDetailsScreen",
                "Jazz, Ignore"},
            {"TOP_3_WEEKEND_ELASTICITY", ",'eventPlaceId1':'e1','eventPlaceName1':'Jazz','eventPlaceId2':'e2',"
                + "'eventPlaceName2':'Food','eventPlaceId3':'e3','eventPlaceName3':'Game'", ".ui.EventDetailsScreen",
                "Jazz, Food, Game, Ignore"},
            {"RATE_APP", "", "market://details?id=com.kwad.whatsbumpin", "Rate Now, Remind Me Later, Never"},
        };
        for (String[] c : cases) {
            // Because c[1] starts with a comma, an empty extra still gives valid JSON: for example
            // {'message':'Hello RATE_APP','notificationType':'RATE_APP'}.
            Notification n = push("{'message':'Hello " + c[0] + "','notificationType':'" + c[0] + "'" + c[1] + "}");
            assertNotNull(c[0], n);
            assertEquals(c[0], "Hello " + c[0], n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(c[0], c[3], titles(n));
            // The content intent's saved intent is what a tap on the notification's body would
            // start.
            assertEquals(c[0], c[2], target(shadowOf(n.contentIntent).getSavedIntent()));
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // messages the code drops: an unknown type, no type, no data_object
        assertNull(push("{'message':'Hi','notificationType':'SOMETHING_NEW'}"));
        // The shade was cleared just above, so these nulls show that nothing new was posted for a
        // type-less message or a missing data_object.
        assertNull(push("{'message':'Hi'}"));
        assertNull(push(null));
    }

    @Test
    public void buttonsOpenWhatTheReceiverSaysOrCloseTheNotification() throws Exception {
        TestApp.backend();
        NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PrefsManager prefs = PrefsManager.getInstance(app);

        // View on an invite starts the details screen with the event id and
        // isFromNotification=true. It also stores the id under ep_id and clears the shade.
        tap(push("{'message':'Party','notificationType':'EVENT_INVITE','id':'e1'}"), "View");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(".ui.EventDetailsScreen e1 true", target(opened) + " " + opened.getStringExtra("id") + " "
                + opened.getBooleanExtra("isFromNotification", false));
        assertEquals("e1", prefs.getString("ep_id"));
        assertEquals(0, shadowOf(shade).size());

        // The resend link takes its email from this pref, URL-encoded, so '@' arrives as %40.
        prefs.setValue("userEmail", "ann@asu.edu");
        tap(push("{'message':'Check your mail','notificationType':'VALIDATE_EMAIL'}"), "View");
        assertEquals(backendUrl() + "/api/auth/resendlink?email=ann%40asu.edu",
                target(shadowOf(app).getNextStartedActivity()));

        // Tapping the second place button opens e2, which shows that each button maps to the
        // eventPlaceId with the same index.
        tap(push("{'message':'Top 3','notificationType':'TOP_3_WEEKEND_ELASTICITY','eventPlaceId1':'e1',"
                + "'eventPlaceName1':'Jazz','eventPlaceId2':'e2','eventPlaceName2':'Food','eventPlaceId3':'e3',"
                + "'eventPlaceName3':'Game'}"), "Food");
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(".ui.EventDetailsScreen e2", target(opened) + " " + opened.getStringExtra("id"));
        assertEquals(0, shadowOf(shade).size());

        // Ignore only clears the notification; the null below confirms that no activity was
        // started.
        tap(push("{'message':'Bob wants to be friends','notificationType':'FRIEND_REQUEST','id':'u1'}"), "Ignore");
        assertEquals(0, shadowOf(shade).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The page a started intent opens, once its details have arrived (its title shown). */
    private static EventDetailsScreen page(Intent intent, String title) {
        assertEquals(EventDetailsScreen.class.getName(), intent.getComponent().getClassName());
        EventDetailsScreen screen = Robolectric.buildActivity(EventDetailsScreen.class, intent).setup().get();
        TextView shown = (TextView) screen.findViewById(R.id.eventPlaceTitle);
        // Event details load asynchronously, so the page only counts as shown once its title view
        // holds the expected text.
        TestApp.waitFor(title, () -> shown.getText().toString().equals(title));
        return screen;
    }

    @Test
    public void eachPushOpensItsOwnPage() throws Exception {
        OtherUser bob = OtherUser.actsOn("npush");
        tap(push("{'message':'Come along','notificationType':'PLACE_INVITE','id':'" + bob.bobPlace + "'}"), "View");
        page(shadowOf(app).getNextStartedActivity(), "Bob's cafe npush");

        // This fires the body's content intent rather than a button, so it checks the body tap
        // path.
        push("{'message':'Bob commented','notificationType':'COMMENT_NOTIFICATION','id':'" + bob.annPlace + "'}")
                .contentIntent.send();
        EventDetailsScreen commented = page(shadowOf(app).getNextStartedActivity(), "Ann's garden npush");
        View comment = commented.findViewById(R.id.commentItem1);
        // The comment rows fill in after the details arrive, so the test waits for the first row
        // to become visible before reading its text.
        TestApp.waitFor("the comment", () -> comment.getVisibility() == View.VISIBLE);
        assertEquals("Lovely garden", ((TextView) comment.findViewById(R.id.comment)).getText().toString());

        // A second friend request's notification opens its own sender.
        push("{'message':'Bob wants to be friends','notificationType':'FRIEND_REQUEST','id':'u1'}");
        // Two notifications of the same type are posted one after the other, and the later one's
        // body must open its own id (u2), not the earlier one's.
        push("{'message':'Cy wants to be friends','notificationType':'FRIEND_REQUEST','id':'u2'}").contentIntent.send();
        assertEquals("u2", shadowOf(app).getNextStartedActivity().getStringExtra("id"));

        // Bob's request opens his profile, shown once, also after the device turns.
        String bobId = userField("npush.bob@asu.edu", "id");
        push("{'message':'Bob wants to be friends','notificationType':'FRIEND_REQUEST','id':'" + bobId + "'}").contentIntent.send();
        ActivityController<ViewProfileActivity> profile =
                Robolectric.buildActivity(ViewProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestApp.waitFor("Bob's profile", () -> profile.get().findViewById(R.id.nameText) != null);
        // recreate simulates a rotation. Waiting for the backend and idling lets any reload
        // finish, and exactly one ViewProfileFragment must remain, so re-creation must not stack a
        // second copy.
        profile.recreate();
        TestApp.backend().awaitQuiet();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, profile.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ViewProfileFragment).count());
    }

    /** The app-rating state the backend keeps for a user (the stand-in has no call that reads it back). */
    private static String appRating(String email) throws Exception {
        return userField(email, "appRating");
    }

    /**
     * Reaches the backend's private api object and its private userByEmail method by reflection,
     * then reads the named String field of the user it returns. The field's value is null while it
     * is unset.
     */
    private static String userField(String email, String name) throws Exception {
        Field apiField = KwadStubServer.class.getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(TestApp.backend());
        Method userByEmail = api.getClass().getDeclaredMethod("userByEmail", String.class);
        userByEmail.setAccessible(true);
        // Lookup and read run while holding api's monitor, so they cannot interleave with other
        // code that locks the same object.
        synchronized (api) {
            Object user = userByEmail.invoke(api, email);
            Field field = user.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(user);
        }
    }

    @Test
    public void rateTheAppNowLaterOrNever() throws Exception {
        TestApp.backend();
        TestApp.signUp("Rae", "Rater", "rae@asu.edu", "secret123");
        // The apostrophe is escaped with a backslash because the JSON string itself is
        // single-quoted.
        String rate = "{'message':'Enjoying What\\'s Bumpin?','notificationType':'RATE_APP'}";

        // The push itself tells the backend nothing; only the button pressed does.
        Notification n = push(rate);
        // The test waits for the backend to go idle first, so the null rating proves that posting
        // the notification sent nothing.
        TestApp.backend().awaitQuiet();
        assertTrue(call(() -> appRating("rae@asu.edu") == null));
        // The answers run LATER, then NEVER, then RATED. Each new push must leave the previous
        // answer unchanged until a button is pressed.
        tap(n, "Remind Me Later");
        TestApp.waitFor("LATER", () -> call(() -> "LATER".equals(appRating("rae@asu.edu"))));

        n = push(rate);
        TestApp.backend().awaitQuiet();
        assertTrue(call(() -> "LATER".equals(appRating("rae@asu.edu"))));
        tap(n, "Never");
        TestApp.waitFor("NEVER", () -> call(() -> "NEVER".equals(appRating("rae@asu.edu"))));

        n = push(rate);
        TestApp.backend().awaitQuiet();
        assertTrue(call(() -> "NEVER".equals(appRating("rae@asu.edu"))));
        tap(n, "Rate Now");
        TestApp.waitFor("RATED", () -> call(() -> "RATED".equals(appRating("rae@asu.edu"))));
        // Rate Now also opens the store's market URI and clears the shade.
        assertEquals("market://details?id=com.kwad.whatsbumpin", target(shadowOf(app).getNextStartedActivity()));
        NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(shade).size());
    }

    /**
     * Lets the check lambdas throw the checked exceptions that come from reflection.
     */
    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Wraps any checked failure in IllegalStateException, so a check can be used as a plain
     * boolean condition inside waitFor.
     */
    private static boolean call(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theOlderUiServiceRegistersAndShowsItsCustomNotification() {
        TestApp.backend();
        // The older service is reached with explicit intents and no receiver. Its REGISTRATION
        // handling must store registration_id as deviceToken.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClassName(app, com.kwad.ui.GCMIntentService.class.getName()).putExtra("registration_id", "reg-42");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, com.kwad.ui.GCMIntentService.class.getName())
                .putExtra("data_object", "{'message':'Bob invited you','notificationType':'EVENT_INVITE','id':'e7'}");
        for (Intent intent : new Intent[] {registration, message}) {
            Robolectric.buildService(com.kwad.ui.GCMIntentService.class, intent).create().get().onHandleIntent(intent);
        }
        assertEquals("reg-42", PrefsManager.getInstance(app).getString("deviceToken"));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The notification uses a custom RemoteViews layout, so it has to be inflated before its
        // TextViews can be read.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Bob invited you", ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("View", ((TextView) shown.findViewById(R.id.tv_view1)).getText().toString());
        assertEquals("Ignore", ((TextView) shown.findViewById(R.id.tv_view2)).getText().toString());
        Intent body = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(".ui.EventDetailsScreen e7", target(body) + " " + body.getStringExtra("id"));

        // Its rating buttons send their answer when pressed, not when the notification is made.
        TestApp.signUp("Uma", "Rater", "uma@asu.edu", "secret123");
        Intent rate = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, com.kwad.ui.GCMIntentService.class.getName())
                .putExtra("data_object", "{'message':'Enjoying What\\'s Bumpin?','notificationType':'RATE_APP'}");
        // The RATE_APP message is handled directly here. The backend must still have no rating
        // once it goes quiet, because only a button press should send one.
        Robolectric.buildService(com.kwad.ui.GCMIntentService.class, rate).create().get().onHandleIntent(rate);
        TestApp.backend().awaitQuiet();
        assertTrue(call(() -> appRating("uma@asu.edu") == null));
        View buttons = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("Never", ((TextView) buttons.findViewById(R.id.tv_view3)).getText().toString());
        // Clicking the inflated third button, then idling, must be what records NEVER on the
        // backend.
        buttons.findViewById(R.id.tv_view3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.waitFor("NEVER", () -> call(() -> "NEVER".equals(appRating("uma@asu.edu"))));
    }

    /**
     * Base URL of the running backend, used to build the expected resend-link target.
     */
    private static String backendUrl() {
        return TestApp.backend().getBaseUrl();
    }
}
