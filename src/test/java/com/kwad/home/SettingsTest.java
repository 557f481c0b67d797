/*
 * Exercises the settings screens reached from the home drawer: privacy visibility, the about page
 * with its version check, and password change. Each test signs up a user, goes home, and uses open
 * to tap the drawer, take the intent home started and build the target activity from it. Screens
 * therefore start with exactly the extras the app sends. State set on one screen is checked by
 * opening it again from the same home activity.
 */
package com.kwad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.ui.AboutAnAppPageActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.PrivacySettingsActivity;
import com.kwad.ui.ResetPasswordActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Privacy, about (with the version check) and change password, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the drawer with the right action item, taps the menu item, and asserts that the next
     * started activity names the expected class before setting it up; the controller is returned
     * so callers can drive later lifecycle steps.
     */
    private static <T extends Activity> ActivityController<T> open(MainKwadActivity home, int item, Class<T> screen) {
        home.findViewById(R.id.actionItemRight).performClick();
        home.findViewById(item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void privacyChoiceIsKept() {
        TestApp.backend();
        Home.deviceAt(60.0, -100.0);
        Home.signUp("Pia", "privacy@asu.edu");
        MainKwadActivity home = Home.goHome();
        ActivityController<PrivacySettingsActivity> privacy = open(home, R.id.privacyItem, PrivacySettingsActivity.class);
        // A new user starts with public visibility.
        assertTrue(((RadioButton) privacy.get().findViewById(R.id.optionPublicVisibility)).isChecked());
        privacy.get().findViewById(R.id.optionPrivateVisibility).performClick();
        // Back is pressed and the activity torn down before reopening, so the choice must come
        // back from stored state, not from the old views.
        privacy.get().onBackPressed();
        privacy.pause().stop().destroy();

        privacy = open(home, R.id.privacyItem, PrivacySettingsActivity.class);
        assertTrue(((RadioButton) privacy.get().findViewById(R.id.optionPrivateVisibility)).isChecked());
    }

    @Test
    public void aboutChecksForANewerVersion() throws Exception {
        TestApp.backend();
        Home.deviceAt(62.0, -100.0);
        Home.signUp("Abe", "about@asu.edu");
        MainKwadActivity home = Home.goHome();

        // installed as the server's version: nothing newer
        Activity about = open(home, R.id.aboutItem, AboutAnAppPageActivity.class).get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
        // The check shows a dialog while it runs; waiting for it to close means the answer has
        // been handled before the button is inspected.
        TestApp.waitFor("version check", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, about.findViewById(R.id.newVersionButton).getVisibility());

        // an older install: the newer version is offered, and leads to the store
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // The shadow package manager now reports versionName 0.9, older than the server's, so a
        // freshly opened about page offers the update.
        Activity older = open(home, R.id.aboutItem, AboutAnAppPageActivity.class).get();
        TestApp.waitFor("newer version", () -> older.findViewById(R.id.newVersionButton).getVisibility() == View.VISIBLE);
        older.findViewById(R.id.newVersionButton).performClick();
        // The button opens the store entry through a market URI for the app's own package.
        assertEquals("market://details?id=com.kwad.whatsbumpin", shadowOf(older).getNextStartedActivity().getData().toString());
    }

    /**
     * Each labelled field wraps an EditText, and the text goes into that inner field.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field).findViewById(R.id.labelEditText_TextField)).setText(text);
    }

    /**
     * Fills the old password, the new one and the confirmation (same as the new one), submits, and
     * returns the screen for inspection.
     */
    private static ResetPasswordActivity submit(MainKwadActivity home, String old, String now) {
        ResetPasswordActivity reset = open(home, R.id.resetPasswordItem, ResetPasswordActivity.class).get();
        type(reset, R.id.label_edittext_oldpassword, old);
        type(reset, R.id.label_edittext_newpassword, now);
        type(reset, R.id.label_edittext_confirmpassword, now);
        reset.findViewById(R.id.submitButton).performClick();
        return reset;
    }

    @Test
    public void changePasswordThenAWrongOldOneThenAnEmptyNewOne() {
        TestApp.backend();
        Home.deviceAt(64.0, -100.0);
        Home.signUp("Cai", "password@asu.edu");
        MainKwadActivity home = Home.goHome();

        // secret123 is taken as the freshly signed-up user's current password, and the change is
        // expected to succeed.
        ResetPasswordActivity reset = submit(home, "secret123", "newpass456");
        TestApp.waitFor("changed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Success!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Your password has been changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the old password no longer counts
        submit(home, "secret123", "another789");
        // The server's error code reaches the user unchanged as the toast text.
        TestApp.waitFor("refused", () -> "INCORRECT_OLD_PASSWORD".equals(ShadowToast.getTextOfLatestToast()));

        // an empty new password is stopped on the screen
        ShadowToast.reset();
        // Both shadows are cleared, so the null check below refers only to what this third
        // submission shows.
        ShadowDialog.reset();
        ResetPasswordActivity empty = submit(home, "newpass456", "");
        TestApp.waitFor("a moment", () -> true);
        assertEquals("Error, All entries should not be empty.",
                ((EditText) empty.findViewById(R.id.label_edittext_newpassword).findViewById(R.id.labelEditText_TextField)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog()); // no request was sent
        // Failed validation keeps the user on the screen.
        assertFalse(empty.isFinishing());
    }
}
