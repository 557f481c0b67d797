/*
 * Runs the Instagram invitation path end to end against the stub server's Instagram endpoint.
 * signIn, post and account perform the OAuth browser step and token exchange over plain
 * HttpURLConnection, asserting status codes, so an unexpected status fails at that call. The test
 * then launches the app through its launcher intent, opens the followers screen from the welcome
 * screen, and feeds the OAuth redirect back as a VIEW intent. Finally it invites one follower and
 * checks the stub's sent messages.
 */
package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.model.Friend;
import com.kwad.models.InstagramAccessToken;
import com.kwad.ui.FinalRegistrationActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.SocialChannelFriendsListActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import kwadstub.backend.KwadStubServer;

/** Instagram followers, signed in through the Instagram stand-in from the start-up screen, and invited. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

    /**
     * Stub server from TestApp.backend; supplies the Instagram endpoint and the list of sent
     * messages.
     */
    private KwadStubServer backend;

    @Before
    public void setUp() {
        backend = TestApp.backend();
    }

    /** The browser step: Instagram's authorize page as this account; returns where it redirects. */
    static String signIn(String authorizeUrl, String username) throws IOException {
        // The username is appended with "&", so the authorize URL must already carry a query
        // string.
        HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl + "&username=" + username).openConnection();
        // Redirects are not followed so the 302 and its Location header, which carries the
        // authorization code, can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    static HttpURLConnection post(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The POST is sent with no body; all parameters travel in the query string.
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        return c;
    }

    /** An Instagram account of someone else, signed in: its access token and user. */
    static InstagramAccessToken account(String api, String username) throws IOException {
        // The token request repeats the same redirect_uri that was sent to authorize, as the
        // authorization-code exchange expects.
        String redirect = "&redirect_uri=http://localhost/cb";
        String code = Uri.parse(signIn(api + "/oauth/authorize?client_id=test&response_type=code" + redirect, username))
                .getQueryParameter("code");
        HttpURLConnection c = post(api + "/oauth/access_token?client_id=test&grant_type=authorization_code&code=" + code + redirect);
        // The JSON reply is mapped by Gson onto InstagramAccessToken, whose user.id and
        // access_token fields are used by the test.
        return new Gson().fromJson(new InputStreamReader(c.getInputStream()), InstagramAccessToken.class);
    }

    @Test
    public void listInstagramFollowersAndInvite() throws Exception {
        TestApp.signUp("Gina", "Gram", "gina.gram@asu.edu", "secret12");
        String api = backend.getInstagramEndpoint();
        String gina = account(api, "gina_gram").user.id;
        for (String follower : new String[] {"bob_gram", "ann_gram"}) {
            // Each follower signs in separately and uses its own token to follow the user, so the
            // user ends up with two followers.
            post(api + "/v1/users/" + gina + "/relationship?action=follow&access_token=" + account(api, follower).access_token);
        }
        Contacts.put();
        // With this preference set, launching LoginActivity as the launcher activity leads to the
        // FinalRegistrationActivity that Social.next returns.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setValue(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP, true);
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        FinalRegistrationActivity welcome = Social.next(login, FinalRegistrationActivity.class);

        welcome.findViewById(R.id.inviteFromInstagramButton).performClick();
        // The controller is kept so that newIntent can later deliver the OAuth callback to this
        // same activity instance.
        ActivityController<SocialChannelFriendsListActivity> controller = Robolectric.buildActivity(
                SocialChannelFriendsListActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        SocialChannelFriendsListActivity followers = controller.get();
        Intent browser = shadowOf(followers).getNextStartedActivity();
        // The followers screen starts a browser intent with the authorize URL; signing in as the
        // user yields the redirect, which becomes a BROWSABLE VIEW intent.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn(browser.getDataString(), "gina_gram")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes that redirect to exactly one activity, the followers
        // screen.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(callback, 0);
        assertEquals(1, receivers.size());
        assertEquals(SocialChannelFriendsListActivity.class.getName(), receivers.get(0).activityInfo.name);
        controller.newIntent(callback);

        ListView list = (ListView) followers.findViewById(R.id.friendsList);
        // Waits until both followers are listed as Friend items, not just until an adapter exists.
        TestApp.waitFor("followers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && list.getAdapter().getItem(0) instanceof Friend);
        // Row 0 is the second account to follow, so the list is not in follow order.
        assertEquals("ann_gram", FriendsTest.name(list, 0));
        list.performItemClick(Social.row(list, 0), 0, 0);
        followers.findViewById(R.id.actionItemRight).performClick();
        // Only the ticked follower receives an invitation in the "address | sender invites you to
        // join" form; the other gets none.
        TestApp.waitFor("invite", () -> backend.getSentMessages().stream()
                .anyMatch(m -> m.startsWith("ann_gram@instagram.message | Gina Gram invites you to join")));
        assertTrue(backend.getSentMessages().stream().noneMatch(m -> m.startsWith("bob_gram@")));
    }
}
