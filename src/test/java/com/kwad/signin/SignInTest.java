/*
 * Drives the sign-in screens under Robolectric against the backend from TestApp, then checks what
 * the screens show, what lands in the shared PrefsManager and what the backend records as sent
 * mail. Each test starts from the activity Screens.launch returns. It types and clicks through the
 * Screens helpers, and uses TestApp.waitFor where the app answers asynchronously. The saved
 * "token" preference marks the session: an empty string means signed out, and registered() empties
 * it so login tests start signed out. dialogMessage reads whichever dialog was shown last, so it
 * is only called after the awaited dialog has appeared.
 */
package com.kwad.signin;

import static com.kwad.signin.Screens.click;
import static com.kwad.signin.Screens.next;
import static com.kwad.signin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.models.RegistrationRequest;
import com.kwad.ui.CreateProfileActivity;
import com.kwad.ui.FinalRegistrationActivity;
import com.kwad.ui.ForgotPasswordActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.RegisterActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kwadstub.backend.KwadStubServer;

/** Log in, resume, forgot password, help mail, sign out; and the sign-up form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Backend handed out by TestApp.backend(); the password-reset test reads its list of sent
     * messages to find the mail the app caused.
     */
    private KwadStubServer backend;
    /**
     * The same preferences instance the app reads, taken from the Robolectric application, so
     * values written here change what the app does on its next launch.
     */
    private PrefsManager prefs;

    @Before
    public void setUp() {
        backend = TestApp.backend();
        prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Registers a user and signs the app out again, as after a reinstall. */
    private void registered(String email) {
        // The account stays in the backend while the token is emptied, which the sign-out test
        // shows makes the launcher open the login form.
        TestApp.signUp("Grace", "Hopper", email, "navy1906");
        prefs.setValue("token", "");
    }

    private static String dialogMessage() {
        // Asserts that some dialog exists, then reads its standard android.R.id.message view; an
        // older dialog is ignored once a newer one is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logInWithAWrongPasswordThenTheRightOne() {
        registered("grace@asu.edu");
        LoginActivity login = Screens.launch();
        type(login, R.id.usernameField, "grace@asu.edu");
        type(login, R.id.passwordField, "army1906");
        click(login, R.id.loginButton);
        // The refusal comes back asynchronously, so the test waits for the error fragment tagged
        // "tag_error" before reading its message.
        TestApp.waitFor("refusal", () -> login.getSupportFragmentManager().findFragmentByTag("tag_error") != null);
        assertEquals("Incorrect e-mail or password", dialogMessage());
        // A failed attempt must leave the token as registered() set it, the empty string.
        assertEquals("", prefs.getString("token"));

        // The same activity is reused and only the password is retyped; the username field keeps
        // its earlier text.
        type(login, R.id.passwordField, "navy1906");
        click(login, R.id.loginButton);
        Screens.await(login, MainKwadActivity.class);
        assertFalse(prefs.getString("token").isEmpty());
    }

    @Test
    public void resumeASessionWithAndWithoutTheStartupScreen() {
        TestApp.signUp("Alan", "Turing", "alan@asu.edu", "enigma42");
        // With a token saved and the startup flag unset, launching goes straight on to
        // MainKwadActivity.
        assertEquals(MainKwadActivity.class.getName(),
                shadowOf(Screens.launch()).getNextStartedActivity().getComponent().getClassName());
        // Setting the flag sends the same launch to the welcome screen, whose checkbox then shows
        // the flag as ticked.
        prefs.setValue(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP, true);
        FinalRegistrationActivity welcome = next(Screens.launch(), FinalRegistrationActivity.class);
        assertTrue(((CheckBox) welcome.findViewById(R.id.alwaysShowAtStartupCheckbox)).isChecked());
    }

    @Test
    public void signOutFromTheStartupScreen() {
        TestApp.signUp("Edsger", "Dijkstra", "edsger@asu.edu", "goto4ever");
        prefs.setValue(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP, true);
        FinalRegistrationActivity welcome = next(Screens.launch(), FinalRegistrationActivity.class);
        click(welcome, R.id.signOutButton);
        // Signing out leads to the landing page and empties the token, which is why the next
        // launch shows the login button.
        Screens.await(welcome, RegisterActivity.class);
        assertEquals("", prefs.getString("token"));
        // The launcher now shows the login form.
        assertNotNull(Screens.launch().findViewById(R.id.loginButton));
    }

    @Test
    public void forgotPasswordForAKnownAndAnUnknownEmail() {
        registered("barbara@asu.edu");
        LoginActivity login = Screens.launch();
        click(login, R.id.forgotPasswordButton);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // One TextView carries both the refusal and the success text, so the second wait below
        // watches for the text to change rather than for visibility.
        TextView result = (TextView) forgot.findViewById(R.id.textview_reset_password_error_msg);

        type(forgot, R.id.usernameField, "nobody@asu.edu");
        click(forgot, R.id.submitButton);
        TestApp.waitFor("refusal", () -> result.isShown());
        assertEquals("UNKNOWN_USER", result.getText().toString());

        // The OK button is pressed before the second address is typed, with the same form and
        // result view reused.
        click(forgot, R.id.button_ok);
        type(forgot, R.id.usernameField, "barbara@asu.edu");
        click(forgot, R.id.submitButton);
        TestApp.waitFor("reset mail", () -> !"UNKNOWN_USER".equals(result.getText().toString()));
        assertEquals("An email will be sent to you for the steps to reset your password.", result.getText().toString());
        // The last entry is the newest message; the prefix check expects the recipient, then " |
        // ", then the subject.
        String mail = backend.getSentMessages().get(backend.getSentMessages().size() - 1);
        assertTrue(mail, mail.startsWith("barbara@asu.edu | Reset your password"));
    }

    @Test
    public void helpMailFromTheLoginForm() {
        LoginActivity login = Screens.launch();
        type(login, R.id.usernameField, "lost@asu.edu");
        click(login, R.id.needHelpButton);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position and the id are both passed as 2 for the chosen list row.
        choice.getListView().performItemClick(choice.getListView(), 2, 2); // "Twitter"
        TestApp.waitFor("help mail", () -> login.getSupportFragmentManager().findFragmentByTag("tag_error") != null);
        assertEquals("We have sent you an e-mail with help to log in.", dialogMessage());
        // The expected message joins the support recipient, the chosen item in upper case and the
        // address typed into the username field.
        assertTrue(backend.getSentMessages().contains("support@kwad | Login problem: TWITTER | From lost@asu.edu"));
    }

    /**
     * FORCE_UPDATE: the backend stand-in never sends it (no request of the app's can produce it), so
     * the login screen's own handling is driven with the status as DataManager passes it on.
     */
    @Test
    public void forceUpdateWipesTheSavedDataAndOpensTheLandingPage() {
        LoginActivity login = Screens.launch();
        prefs.setValue("email", "old@asu.edu");
        // The failure callback is called directly with the status as its first argument and an
        // empty RegistrationRequest, so no network call is involved.
        login.onLoginFailed("FORCE_UPDATE", null, "PASSWORD", new RegistrationRequest());
        next(login, RegisterActivity.class);
        assertTrue(login.isFinishing());
        // The e-mail saved just before the call must be reset to the empty string.
        assertEquals("", prefs.getString("email"));
    }

    /** The sign-up form's checks: an empty field, passwords that differ, a bad e-mail; nothing is sent. */
    @Test
    public void signUpFormRefusesMistakes() {
        LoginActivity login = Screens.launch();
        click(login, R.id.signUpButton);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.signUpWithEmailButton);
        CreateProfileActivity create = next(register, CreateProfileActivity.class);
        ((CheckBox) create.findViewById(R.id.alwaysShowAtStartupCheckbox)).setChecked(true);
        type(create, R.id.lastNameField, "Hamilton");
        type(create, R.id.eduAddressField, "margaret@asu.edu");
        type(create, R.id.eduPassword, "apollo11");
        type(create, R.id.eduARepeatPassword, "apollo12");
        click(create, R.id.createAnAccountButton);
        // The first name is left empty while the passwords already differ; the first submit
        // reports only the missing first name on its field.
        assertEquals("first name required", Screens.error(create, R.id.firstNameField));

        type(create, R.id.firstNameField, "Margaret");
        click(create, R.id.createAnAccountButton);
        assertEquals("Password and Repeat Password not match", Screens.error(create, R.id.eduARepeatPassword));

        type(create, R.id.eduARepeatPassword, "apollo11");
        // The repeat password is corrected and the e-mail loses its "@", so the next refusal can
        // come only from the address format.
        type(create, R.id.eduAddressField, "margaret.asu.edu");
        click(create, R.id.createAnAccountButton);
        assertEquals("valid email required", Screens.error(create, R.id.eduAddressField));
        // Runs the pending main-looper work so that any activity start or request queued by the
        // submits has happened before the two negative checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(create).peekNextStartedActivity());
        // Nothing sent from this form may reach the backend's messages, so none of them contains
        // the typed name.
        assertFalse(backend.getSentMessages().toString().contains("margaret"));
    }
}
