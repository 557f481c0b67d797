/*
 * Checks, against a Twitter server reached through twitter4j, that a signed-up user can list their
 * Twitter followers and invite one by direct message. signIn plays the browser's part of OAuth,
 * and account uses it to give each extra person a signed-in Twitter client. The test creates the
 * user's account and two followers' accounts, opens the followers screen from the invite screen,
 * and hands the sign-in redirect back to that screen as a browser would. It then selects the first
 * row and checks that follower's inbox.
 */
package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.kwad.TestApp;
import com.kwad.ui.AddAFriendV2UiActivity;
import com.kwad.ui.SocialChannelTwitterFriendsListActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/** Twitter followers, listed through twitter4j against the Twitter stand-in, and invited. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    /** The browser step: opens Twitter's sign-in page as this account and returns where it redirects. */
    static String signIn(String authenticationUrl, String screenName) throws IOException {
        // The & assumes a query string is already present, as twitter4j's authentication URL
        // carries oauth_token.
        HttpURLConnection c = (HttpURLConnection) new URL(authenticationUrl + "&screen_name=" + screenName).openConnection();
        // Not following the 302 keeps its Location header readable without fetching the callback
        // host; that header is the callback URL holding oauth_verifier.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** A Twitter account of someone else, signed in with twitter4j. */
    static Twitter account(String screenName) throws Exception {
        Twitter t = new TwitterFactory().getInstance();
        t.setOAuthConsumer("test-key", "test-secret");
        RequestToken rt = t.getOAuthRequestToken("http://localhost/callback");
        String verifier = Uri.parse(signIn(rt.getAuthenticationURL(), screenName)).getQueryParameter("oauth_verifier");
        // twitter4j stores the access token in t, so later calls such as createFriendship act as
        // this account.
        t.getOAuthAccessToken(rt, verifier);
        return t;
    }

    @Test
    public void listTwitterFollowersAndInvite() throws Exception {
        TestApp.signUp("Tina", "Tweeter", "tina.tweeter@asu.edu", "secret12");
        // The user's own Twitter account must exist before the two accounts below can follow it.
        account("tina_tweets");
        Twitter ann = account("ann_follows");
        ann.createFriendship("tina_tweets");
        account("ben_follows").createFriendship("tina_tweets");

        AddAFriendV2UiActivity invite = InviteTest.inviteScreen();
        invite.findViewById(R.id.inviteFromTwitterButton).performClick();
        Intent open = shadowOf(invite).getNextStartedActivity();
        ActivityController<SocialChannelTwitterFriendsListActivity> controller =
                Robolectric.buildActivity(SocialChannelTwitterFriendsListActivity.class, open).setup();
        SocialChannelTwitterFriendsListActivity followers = controller.get();

        // The sign-in page is started asynchronously; peek leaves the intent in place for the next
        // line to take.
        TestApp.waitFor("the sign-in page", () -> shadowOf(followers).peekNextStartedActivity() != null);
        Intent browser = shadowOf(followers).getNextStartedActivity();
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn(browser.getDataString(), "tina_tweets")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms that the manifest routes the redirect to the followers screen and to no other
        // activity, so handing it over with newIntent matches what a browser would cause.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(callback, 0);
        assertEquals(1, receivers.size());
        assertEquals(SocialChannelTwitterFriendsListActivity.class.getName(), receivers.get(0).activityInfo.name);
        controller.newIntent(callback);

        ListView list = (ListView) followers.findViewById(R.id.friendsList);
        // The list fills after a background load, and exactly two rows are expected, one for each
        // follower created above.
        TestApp.waitFor("followers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("ann_follows", FriendsTest.name(list, 0));
        list.performItemClick(Social.row(list, 0), 0, 0);
        // Tapping the right action item is what should send ann the direct message awaited below.
        followers.findViewById(R.id.actionItemRight).performClick();
        TestApp.waitFor("direct message", () -> {
            try {
                return !ann.getDirectMessages(20).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        DirectMessage dm = ann.getDirectMessages(20).get(0);
        assertEquals(followers.getString(R.string.invite_message), dm.getText());
    }
}
