package com.kwad.signin;

import static com.kwad.signin.Screens.click;
import static com.kwad.signin.Screens.clickRow;
import static com.kwad.signin.Screens.next;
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
import com.kwad.server.DataManager;
import com.kwad.ui.CreateYourProfileWithSocialActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.MyProfileActivity;
import com.kwad.ui.RegisterActivity;
import com.kwad.ui.SelectGradYearActivity;
import com.kwad.ui.SelectMajor;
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

/** Job 3: sign up through Twitter (twitter4j against the Twitter API stand-in), Facebook and Google+. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest {

    private final PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());

    private ActivityController<CreateYourProfileWithSocialActivity> socialScreen() {
        TestApp.backend();
        LoginActivity login = Screens.launch();
        Screens.runGcmService();
        click(login, R.id.signUpButton);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.signUpWithSocialButton);
        Intent intent = shadowOf(register).getNextStartedActivity();
        return Robolectric.buildActivity(CreateYourProfileWithSocialActivity.class, intent).setup();
    }

    /** The browser: Twitter's sign-in page with the account name given signs in at once and redirects to the app. */
    private static String signInAtTwitter(Uri page, String screenName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page + "&screen_name=" + screenName).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void twitterSignUpThroughTheProfileStepsReachesHome() throws Exception {
        ActivityController<CreateYourProfileWithSocialActivity> controller = socialScreen();
        CreateYourProfileWithSocialActivity social = controller.get();
        click(social, R.id.registrationThroughTwitterButton);
        TestApp.waitFor("Twitter's sign-in page", () -> shadowOf(social).peekNextStartedActivity() != null);
        Intent browser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String callback = signInAtTwitter(browser.getData(), "ada_tweets");
        assertTrue(callback, callback.startsWith("oauth://kwad"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        TestApp.waitFor("Twitter account", () -> prefs.getString("twitter").length() > 0);
        // The screen looks for the Twitter id every five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        SelectMajor major = next(social, SelectMajor.class);
        assertEquals(WebServiceEnum.LoginType.TWITTER, major.getIntent().getSerializableExtra("key_registration_type"));
        ListView majors = (ListView) major.findViewById(android.R.id.list);
        TestApp.waitFor("majors", () -> majors.getAdapter() != null && majors.getAdapter().getCount() > 0);
        clickRow(majors, "Physics");
        Screens.next(major);
        SelectGradYearActivity year = next(major, SelectGradYearActivity.class);
        Screens.next(year);
        MyProfileActivity profile = next(year, MyProfileActivity.class);
        click(profile, R.id.startBumpinButton);
        next(Screens.await(profile, LoginActivity.class), MainKwadActivity.class);

        KwadProfile[] me = new KwadProfile[1];
        TestApp.backend(); // forgets DataManager's cached profile
        DataManager.getInstance(profile).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile p) {
                me[0] = p;
            }

            @Override
            public void onProfileUpdated(KwadProfile p) {
            }
        });
        TestApp.waitFor("profile", () -> me[0] != null);
        assertEquals("Physics", me[0].getMajor());
    }

    /** Facebook and Google+ are stand-ins that cannot sign in: the screen stays, nothing is registered. */
    @Test
    public void facebookAndGooglePlusCannotSignIn() {
        CreateYourProfileWithSocialActivity social = socialScreen().get();
        // An installed app is always signed; the Facebook code logs the signature's hash.
        shadowOf(social.getPackageManager()).getInternalMutablePackageInfo(social.getPackageName()).signatures =
                new Signature[] {new Signature("cafe")};
        click(social, R.id.registrationThroughFacebookButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(social).getNextStartedActivity());
        assertEquals("", prefs.getString("facebook"));

        click(social, R.id.registrationThroughGoogleButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("error", message.getText().toString());
        assertNull(shadowOf(social).getNextStartedActivity());
        assertEquals("", prefs.getString("token"));
    }
}
