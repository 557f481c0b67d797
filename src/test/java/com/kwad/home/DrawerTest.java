/*
 * Tests the home screen's right drawer in one pass. It signs up two users, places a pub and an
 * event at the device's position, and sends a friend request. It then opens the drawer, checks its
 * badges and profile name, taps each item and checks which activity that item starts, and finally
 * logs out. `opened` taps one item, waits until home has started something, and consumes that
 * intent, so each call sees only its own screen. Logging out is confirmed through the alert dialog
 * and must finish home and start registration.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.ui.AboutAnAppPageActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.MyPlaceAndEventV2UiActivity;
import com.kwad.ui.MyThingsToDoActivityV2Ui;
import com.kwad.ui.NotificationActivity;
import com.kwad.ui.PrivacySettingsActivity;
import com.kwad.ui.RegisterActivity;
import com.kwad.ui.ResetPasswordActivity;
import com.kwad.ui.ThingsToDoNowFragment;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The right drawer, its badges, its screens, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static String opened(MainKwadActivity home, int item) {
        home.findViewById(item).performClick();
        // peek is used in the wait so the intent stays queued until getNextStartedActivity removes
        // it.
        TestApp.waitFor("a screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void drawerBadgesScreensAndLogout() {
        TestApp.backend();
        // The place is put at the device's own position, and the wait below needs it to appear in
        // the things-to-do-now list.
        LatLng here = Home.deviceAt(54.0, -100.0);
        String other = Home.signUp("Ola", "drawer-other@asu.edu");
        String me = Home.signUp("Dru", "drawer@asu.edu");
        String pub = Home.place("Drawer Pub", Home.MUSIC, here);
        Home.event("My trivia", Home.MUSIC, pub, Home.inHours(2), Home.inHours(3)); // I go (yes), within a day
        Home.askFriend(other, "drawer@asu.edu"); // a friend request: one notification
        // Home is opened as `me`, the second user signed up, so the drawer shows that user and
        // their badges.
        Home.useSession(me);
        MainKwadActivity home = Home.goHome();
        Home.waitForTitles(home, ThingsToDoNowFragment.class, "Drawer Pub");

        home.findViewById(R.id.actionItemRight).performClick();
        // An off-screen 480×800 bitmap gives the view tree a canvas to draw into.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty steps of 40 ms advance the main looper by 800 ms in all, and each frame is drawn
        // so the drawer's slide runs to its end before isDrawerOpen is checked.
        for (int frame = 0; frame < 20; frame++) { // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            home.getWindow().getDecorView().draw(screen);
        }
        // The DrawerLayout is reached as the parent of the drawer view itself.
        assertTrue(((DrawerLayout) home.findViewById(R.id.right_drawer).getParent()).isDrawerOpen(home.findViewById(R.id.right_drawer)));
        // Badges fill in after backend replies, so the notification badge is polled until it is
        // shown.
        TestApp.waitFor("badges", () -> home.findViewById(R.id.notification).findViewById(R.id.navDrawerNotifCount).isShown());
        assertEquals("1", ((TextView) home.findViewById(R.id.notification).findViewById(R.id.navDrawerNotifCount)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.thingsToDoItem).findViewById(R.id.navDrawerNotifCount)).getText().toString());
        assertEquals("Dru Tester", ((TextView) home.findViewById(R.id.profileName)).getText().toString());

        assertEquals(ViewProfileActivity.class.getName(), opened(home, R.id.userProfileItem));
        assertEquals(MyThingsToDoActivityV2Ui.class.getName(), opened(home, R.id.thingsToDoItem));
        assertEquals(MyPlaceAndEventV2UiActivity.class.getName(), opened(home, R.id.eventsAndPlacesItem));
        assertEquals(NotificationActivity.class.getName(), opened(home, R.id.notification));
        assertEquals(PrivacySettingsActivity.class.getName(), opened(home, R.id.privacyItem));
        assertEquals(AboutAnAppPageActivity.class.getName(), opened(home, R.id.aboutItem));
        assertEquals(ResetPasswordActivity.class.getName(), opened(home, R.id.resetPasswordItem));

        // log out, confirmed
        home.findViewById(R.id.logoutItem).performClick();
        // The confirmation dialog is awaited, then its positive button is pressed.
        TestApp.waitFor("confirm", () -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out finishes the home screen, and the next started screen must be registration.
        TestApp.waitFor("logged out", home::isFinishing);
        assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getString("token"));
    }
}
