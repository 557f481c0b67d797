/*
 * Connects the app to Twitter through twitter4j. It signs in with OAuth, keeps the access token in
 * preferences, turns the signed-in user's followers into Friend objects and sends them direct
 * messages. authenticate works on a new thread and either reuses a stored token or opens the
 * browser with a request token. The browser's return reaches onActivityResult, which trades the
 * verifier for an access token. Both paths end in initTwitterInstance, which rebuilds the shared
 * twitter client and calls the callback, so setCallback must come first; only the stored-token
 * path then fetches followers.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwad.model.Friend;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSnsApi implements AbstractSocialChannelApi
{
    /**
     * Callback URLs for getOAuthRequestToken; TwitterAuthRunnable picks one from channel.
     */
    public static final String TWITTER_CALLBACK_URL = "oauth://kwad";
    public static final String TWITTER_CALLBACK_URL1 = "oauth://kwad1";
    public static final String TWITTER_CALLBACK_URL2 = "oauth://kwad2";
    /**
     * Query parameter read from the callback URI in onActivityResult.
     */
    public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    private SNSCallback callback;

    /**
     * Shared client, replaced by an authorized instance in initTwitterInstance and captured by
     * each invite runnable when it is built.
     */
    private Twitter twitter;

    /**
     * Kept from authenticate until onActivityResult, because the verifier must be exchanged
     * together with this same token.
     */
    private RequestToken requestToken;

    private PrefsManager prefsManager;
    private Configuration configuration;

    /**
     * One worker thread, so invites go out one at a time in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Compared in TwitterAuthRunnable to choose the callback URL; the no-argument constructor
     * leaves it empty, which falls to the default branch.
     */
    private String channel = "";

    public TwitterSnsApi()
    {
        this.configuration = new ConfigurationBuilder()
            .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
            .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET").build();
    }

    public TwitterSnsApi(String channel)
    {
        this.configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET").build();

        this.channel = channel;
    }


    @Override
    public void authenticate(Activity activity) {
        Thread authThread = new Thread(new TwitterAuthRunnable(activity));
        authThread.start();
    }

    private class TwitterAuthRunnable implements Runnable
    {
        private Activity activity;

        public TwitterAuthRunnable(Activity act)
        {
            activity = act;
            // Runs on the caller's thread and resets the shared client to an unauthorized instance
            // before run starts.
            twitter = new TwitterFactory(configuration).getInstance();
        }

        @Override
        public void run()
        {

            try {
                // A stored token is checked by loading the user; with none, the browser sign-in
                // starts.
                if (getCachedAccessToken(activity) != null) {
                    try {
                        initTwitterInstance(activity, null, null);
                    } catch (TwitterException e) {
                        // Only 401 means the stored token was rejected; other errors are rethrown
                        // to the outer catch.
                        if (e.getStatusCode() != 401) {
                            throw e;
                        }
                        // Clearing both keys makes getCachedAccessToken return null, so the retry
                        // with a fresh client takes the browser branch.
                        PrefsManager.getInstance(activity).setValue("key_at", "");
                        PrefsManager.getInstance(activity).setValue("key_ats", "");
                        twitter = new TwitterFactory(configuration).getInstance();
                        run();
                        return;
                    }
                    executeGetFriendsList();
                } else {
                    // LoginActivity gets URL, the three registration and friend screens get URL2,
                    // any other channel or null gets URL1.
                    if (channel != null && channel.equals("LoginActivity")) {

                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);

                    } else if (channel != null && channel.equals("FinalRegistrationActivity")) {

                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL2);

                    } else if (channel != null && channel.equals("AddAFriendV2UiActivity")) {

                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL2);
                    } else if (channel != null && channel.equals("AddAFriendActivity")) {

                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL2);
                    } else {

                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL1);
                    }

                    // Open the Twitter authentication page in the browser
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                }

            } catch (TwitterException e) {
                // Failures are only printed; the callback is not told.
                e.printStackTrace();
            }
        }
    }

    private void executeGetFriendsList()
    {
        Thread getFriendsListThread = new Thread(new GetTwitterFollowersRunnable());
        getFriendsListThread.start();
    }

    @Override
    public void getFriendsList(Activity activity) {
        // Goes through the full authenticate flow; the list arrives only when a stored token was
        // valid.
        authenticate(activity);
    }

    private class GetTwitterFollowersRunnable implements Runnable
    {
        @Override
        public void run()
        {

            // If fetching failed, the null result becomes an empty list, so the listener still
            // gets a call.
            PagableResponseList<User> twitterFollowersList = getTwitterFollowersList();
            ArrayList<Friend> friendsList = populateFriendsListWithTwitterFollowers(twitterFollowersList);
            sendFriendsListToListener(friendsList);
        }
    }

    /**
     * With a token, exchanges the verifier and stores the result; with null, reuses the stored
     * token, so callers pass null only after getCachedAccessToken returned non-null.
     */
    private void initTwitterInstance(Activity activity, RequestToken token, String verifier) throws TwitterException
    {
        AccessToken accessToken;
        if (token != null)
        {
            accessToken = twitter.getOAuthAccessToken(token, verifier);
            PrefsManager.getInstance(activity).setValue("key_at", accessToken.getToken());
            PrefsManager.getInstance(activity).setValue("key_ats", accessToken.getTokenSecret());
        }
        else
        {
            accessToken = getCachedAccessToken(activity);
        }

        // Rebuilt with the access token so later calls act as this user.
        twitter = new TwitterFactory(configuration).getInstance(accessToken);

        long userId = accessToken.getUserId();
        // Network call that proves the token works; a rejection surfaces as TwitterException with
        // status 401.
        User user = twitter.showUser(userId);

        user.getName();
        prefsManager = PrefsManager.getInstance(activity);
        // Stores the numeric user id as text under "twitter".
        PrefsManager.getInstance(activity).setValue("twitter", String.valueOf(userId));
        callback.onPostAuthentication(AbstractSocialChannelApi.SocialChannel.TWITTER, 0, null);
    }

    private AccessToken getCachedAccessToken(Context context)
    {
        // Same keys written by initTwitterInstance and cleared by the 401 handling; an empty token
        // means none is stored.
        String sAccessToken = PrefsManager.getInstance(context).getString("key_at");
        String sAccessTokenSecret = PrefsManager.getInstance(context).getString("key_ats");
        return TextUtils.isEmpty(sAccessToken) ? null : new AccessToken(sAccessToken, sAccessTokenSecret);
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data)
    {
        // The returned intent's data URI carries the verifier, which is held in oauthToken.
        Uri uri = data.getData();

        final String oauthToken = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
        // The exchange is network I/O, so it runs on its own thread using the requestToken set
        // during authenticate.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try {
                    initTwitterInstance(activity, requestToken, oauthToken);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private PagableResponseList<User> getTwitterFollowersList()
    {
        PagableResponseList<User> userList = null;
        try
        {
            // -1 asks for the first page; the loop follows getNextCursor until it is 0, e.g. -1,
            // then c1, then c2, then 0 for three pages.
            long cursor = -1;
            do {
                PagableResponseList<User> resList = twitter.getFollowersList(twitter.getId(), cursor);
                // The first page becomes the result list and later pages are appended to it.
                if (userList == null)
                {
                    userList = resList;
                }
                else
                {
                    userList.addAll(resList);
                }
                cursor = resList.getNextCursor();
            }while(cursor != 0);
        } catch (Exception e)
        {
            // Returns the pages gathered so far, or null if the first request failed.
            e.printStackTrace();
            KwadLog.log("Twitter", "Error: " + e.getMessage());
        }
        return userList;
    }

    private ArrayList<Friend> populateFriendsListWithTwitterFollowers(PagableResponseList<User> twitterFollowersList)
    {
        ArrayList<Friend> friendsList = new ArrayList<Friend>();
        // A null input yields an empty list.
        if (twitterFollowersList != null) {
            for(User u : twitterFollowersList)
            {
                KwadLog.log("Twitter", "User: " + u.toString());
                Friend f = new Friend();
                f.name = u.getName();
                // Stored as a decimal string; SendTwitterInviteRunnable parses it back with
                // Long.parseLong.
                f.id = Long.toString(u.getId());
                f.photoUri = u.getBiggerProfileImageURL();
                f.username = u.getScreenName();
                friendsList.add(f);
            }
        }
        return friendsList;
    }

    private void sendFriendsListToListener(final ArrayList<Friend> friendsList)
    {
        // Posted so the listener runs on the handler's thread, not the fetch thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel.TWITTER, friendsList);
            }
        });
    }

    @Override
    public void setCallback(SNSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendInvite(Context context, List<Friend> friendList, String message)
    {
        // One task per friend, queued on the single-thread executor.
        for(Friend f: friendList)
        {
            Runnable sendThread = new SendTwitterInviteRunnable(f.id, message);
            executorService.submit(sendThread);
        }
    }

    @Override
    public void setAuthenticate(Activity activity) {
        this.authenticate(activity);
    }

    private class SendTwitterInviteRunnable implements Runnable{
        private long userId;
        private String message;
        private Twitter sender;

        private SendTwitterInviteRunnable(String id, String msg)
        {
            // A non-numeric id throws NumberFormatException here, on the caller's thread, so
            // friends later in the list are not queued.
            userId = Long.parseLong(id);
            message = msg;
            // Captures the client at construction; later replacement of twitter does not affect
            // queued tasks.
            sender = twitter;
        }

        @Override
        public void run()
        {
            try {
                // A failed message is only printed and later tasks still run.
                sender.sendDirectMessage(userId, message);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
    }
}
