/*
 * Tests sign-up from the social-network screen. socialScreen drives the launcher, the profile form
 * and the university picker, then builds CreateYourProfileWithSocialActivity from the intent the
 * picker started, so the test holds a controller that can deliver new intents. In the Twitter test
 * the app opens a browser intent. signInAtTwitter requests that page over HTTP with an account
 * name and returns its redirect, which is passed back through newIntent. finish walks major, year
 * and My Profile to home and compares the saved profile with the name, e-mail, university and
 * major.
 */
package com.kwad.signin;

import static com.kwad.signin.Screens.click;
import static com.kwad.signin.Screens.clickRow;
import static com.kwad.signin.Screens.next;
import static com.kwad.signin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.ui.AlmostDoneActivity;
import com.kwad.ui.CreateProfileActivity;
import com.kwad.ui.CreateYourProfileWithSocialActivity;
import com.kwad.ui.FinalRegistrationActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.MyProfileActivity;
import com.kwad.ui.RegisterActivity;
import com.kwad.ui.SelectGradYearActivity;
import com.kwad.ui.SelectMajor;
import com.kwad.ui.SelectUniversityActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Sign up through Twitter (twitter4j against the Twitter API stand-in), Facebook and Google+. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest {

    /**
     * The preferences the app reads, used here to see which social account or token the app
     * stored.
     */
    private final PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());

    /** Landing page, "sign up with a social network": the profile form's Next, the university, then the social screen. */
    private ActivityController<CreateYourProfileWithSocialActivity> socialScreen(String email) {
        TestApp.backend();
        LoginActivity login = Screens.launch();
        Screens.runGcmService();
        click(login, R.id.signUpButton);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.signUpWithSocialButton);
        CreateProfileActivity create = next(register, CreateProfileActivity.class);
        type(create, R.id.firstNameField, "Ada");
        type(create, R.id.lastNameField, "Lovelace");
        type(create, R.id.eduAddressField, email);
        // Next on the form is used instead of the create-account button, since this route goes on
        // without passwords; await follows because the next screen is started asynchronously.
        Screens.next(create);
        AlmostDoneActivity almostDone = Screens.await(create, AlmostDoneActivity.class);
        click(almostDone, R.id.nextButton);
        SelectUniversityActivity university = next(almostDone, SelectUniversityActivity.class);
        ListView universities = (ListView) university.findViewById(android.R.id.list);
        TestApp.waitFor("universities", () -> universities.getAdapter() != null && universities.getAdapter().getCount() > 0);
        Screens.next(university); // the e-mail's domain (asu.edu) has chosen the university
        // The intent is taken from the shadow rather than through Screens.next so the activity can
        // be built with a controller; setup() runs it through create, start and resume.
        Intent intent = shadowOf(university).getNextStartedActivity();
        return Robolectric.buildActivity(CreateYourProfileWithSocialActivity.class, intent).setup();
    }

    /** The major and year, then My Profile shows the name, e-mail and university; Start bumpin reaches home; what the stand-in holds. */
    private void finish(CreateYourProfileWithSocialActivity social, String email) {
        // finish expects the caller to have just opened the major picker, through the Twitter poll
        // or the selectYourMajor click.
        SelectMajor major = next(social, SelectMajor.class);
        ListView majors = (ListView) major.findViewById(android.R.id.list);
        TestApp.waitFor("majors", () -> majors.getAdapter() != null && majors.getAdapter().getCount() > 0);
        clickRow(majors, "Physics");
        Screens.next(major);
        SelectGradYearActivity year = next(major, SelectGradYearActivity.class);
        // No year row is chosen here; the picker's Next is pressed with whatever it has
        // preselected.
        Screens.next(year);
        MyProfileActivity profile = next(year, MyProfileActivity.class);
        assertEquals("Ada Lovelace", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals(email, ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("Arizona State University", ((TextView) profile.findViewById(R.id.tvSchoolName)).getText().toString());
        click(profile, R.id.startBumpinButton);
        // As in the e-mail sign-up, Start bumpin goes back through LoginActivity, which then opens
        // the welcome screen.
        FinalRegistrationActivity welcome = next(Screens.await(profile, LoginActivity.class), FinalRegistrationActivity.class);
        click(welcome, R.id.findOutWhatsGoingOnButton);
        next(welcome, MainKwadActivity.class);

        KwadProfile me = Screens.savedProfile();
        assertEquals("Ada", me.getFirstName());
        assertEquals("Lovelace", me.getLastName());
        assertEquals(email, me.getEmail());
        assertEquals("Arizona State University", me.getCollege());
        assertEquals("Physics", me.getMajor());
    }

    /** The browser: Twitter's sign-in page with the account name given signs in at once and redirects to the app. */
    private static String signInAtTwitter(Uri page, String screenName) throws Exception {
        // The page URI already carries a query, hence "&" before screen_name.
        HttpURLConnection c = (HttpURLConnection) new URL(page + "&screen_name=" + screenName).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read; the
        // location uses the app's own oauth scheme.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void twitterSignUpThroughTheProfileStepsReachesHome() throws Exception {
        ActivityController<CreateYourProfileWithSocialActivity> controller = socialScreen("ada@asu.edu");
        CreateYourProfileWithSocialActivity social = controller.get();
        click(social, R.id.registrationThroughTwitterButton);
        // Starting the browser waits on an asynchronous token request, so the test polls until an
        // activity start is recorded.
        TestApp.waitFor("Twitter's sign-in page", () -> shadowOf(social).peekNextStartedActivity() != null);
        Intent browser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String callback = signInAtTwitter(browser.getData(), "ada_tweets");
        // The redirect must target the app's callback scheme for the activity to accept it.
        assertTrue(callback, callback.startsWith("oauth://kwad"));
        // Delivers the callback as a new intent to the running activity, as happens when the
        // browser hands the redirect back.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // A non-empty "twitter" preference shows the callback was processed and the account saved.
        TestApp.waitFor("Twitter account", () -> prefs.getString("twitter").length() > 0);
        // The screen looks for the Twitter id every five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // After the five-second tick the screen has started the next step with the registration
        // type set to TWITTER.
        assertEquals(WebServiceEnum.LoginType.TWITTER, shadowOf(social).peekNextStartedActivity().getSerializableExtra("key_registration_type"));
        finish(social, "ada@asu.edu");
    }

    /** The social screen's own route: a password, then the same steps; the new account logs in with it. */
    @Test
    public void passwordSignUpThroughTheSocialScreenReachesHome() {
        CreateYourProfileWithSocialActivity social = socialScreen("ada.l@asu.edu").get();
        type(social, R.id.passwordField, "engine42");
        type(social, R.id.repeatPasswordField, "engine42");
        // Clicking selectYourMajor opens the major picker that finish expects as the next started
        // activity.
        click(social, R.id.selectYourMajor);
        finish(social, "ada.l@asu.edu");
        // The token is emptied so the launch shows the login form and the password set on the
        // social screen is what signs in.
        prefs.setValue("token", "");
        LoginActivity login = Screens.launch();
        type(login, R.id.usernameField, "ada.l@asu.edu");
        type(login, R.id.passwordField, "engine42");
        click(login, R.id.loginButton);
        // finish never unticks the startup checkbox, so a successful login lands on
        // FinalRegistrationActivity.
        Screens.await(login, FinalRegistrationActivity.class); // still shown at startup
    }

    /** Facebook and Google+ are stand-ins that cannot sign in: the screen stays, nothing is registered. */
    @Test
    public void facebookAndGooglePlusCannotSignIn() {
        CreateYourProfileWithSocialActivity social = socialScreen("ada.f@asu.edu").get();
        // An installed app is always signed; the Facebook code logs the signature's hash.
        shadowOf(social.getPackageManager()).getInternalMutablePackageInfo(social.getPackageName()).signatures =
                new Signature[] {new Signature("cafe")};
        click(social, R.id.registrationThroughFacebookButton);
        // Six seconds covers one full five-second poll, so any navigation a sign-in would trigger
        // would already have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(social).getNextStartedActivity());
        // The "facebook" preference stays empty, meaning no account was stored.
        assertEquals("", prefs.getString("facebook"));

        click(social, R.id.registrationThroughGoogleButton);
        // The Google button shows its dialog at once, so no waiting is needed before reading it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("error", message.getText().toString());
        assertNull(shadowOf(social).getNextStartedActivity());
        // No activity was started and the token is still empty: no account was created or signed
        // in.
        assertEquals("", prefs.getString("token"));
    }
}
