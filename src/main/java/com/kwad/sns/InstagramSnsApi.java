/*
 * Instagram channel: it opens Instagram's OAuth authorize page in a browser and trades the
 * returned code for an access token through KwadClient's Retrofit client. It then saves the token,
 * fetches the user's followers and delivers them to the SNSCallback as Friends on the main thread.
 * authenticate must run first, and the host activity must then pass the redirect intent to
 * onActivityResult. getFriendsList and setAuthenticate both just start authenticate, and invites
 * are handed to DataManager.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwad.model.Friend;
import com.kwad.models.InstagramAccessToken;
import com.kwad.models.InstagramFollowersList;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.web.KwadClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstagramSnsApi implements AbstractSocialChannelApi {

    /**
     * The endpoint is a setting: the system property "kwad.instagramEndpoint" replaces the code's
     * value, read when this class is first used.
     */
    public static String INSTAGRAM_ENDPOINT = System.getProperty("kwad.instagramEndpoint", "https://api.instagram.com");
    /**
     * Appended directly after the endpoint, so the endpoint must not end with a slash.
     */
    static String INSTAGRAM_OAUTH_PATH = "/oauth/authorize";
    /**
     * The client id and secret are used both in the authorize URL and in the token exchange, so
     * both must belong to the same registered Instagram app.
     */
    public static String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /** Its own host: oauth://kwad is Twitter's sign-in callback, which LoginActivity receives. */
    public static String INSTAGRAM_CALLBACK_URL = "oauth://kwad3?";

    private SNSCallback callback;

    @Override
    public void authenticate(final Activity activity) {
        final String loginUrl = new StringBuilder()
                .append(INSTAGRAM_ENDPOINT)
                .append(INSTAGRAM_OAUTH_PATH)
                .append("/?client_id=")
                .append(INSTAGRAM_CLIENT_ID)
                .append("&redirect_uri=")
                .append(INSTAGRAM_CALLBACK_URL)
                .append("&response_type=code")
                .toString();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(loginUrl));
        // Request code 0 plays no part later, because onActivityResult acts on any non-null
        // intent.
        activity.startActivityForResult(i, 0);
    }

    @Override
    public void getFriendsList(Activity activity) {
        authenticate(activity);
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // A null intent ends the flow silently. Otherwise the code is taken from the "code" query
        // parameter of the redirect URI carried in the intent's data.
        if (data != null) {
            KwadLog.log("cred", "instagram: " + data.toString());
            String code = data.getData().getQueryParameter("code");
            // Exchanges the code with grant type authorization_code and scope relationships; OAuth
            // requires the redirect URI to equal the one sent in authenticate. Failures here and
            // in getFollowers are only logged, so the SNSCallback is never told.
            KwadClient.getInstagramApiClient().logIn(INSTAGRAM_CLIENT_ID, INSTAGRAM_CLIENT_SECRET,
                    "authorization_code", INSTAGRAM_CALLBACK_URL, code, "relationships",
                    new Callback<InstagramAccessToken>() {
                        @Override
                        public void success(InstagramAccessToken instagramAccessToken, Response response) {
                            KwadLog.log("instagram", "response: " + response.toString());
                            // The token is stored under key_instagram_access_token and immediately
                            // reused to request this user's followers.
                            PrefsManager.getInstance(activity).setValue("key_instagram_access_token",
                                    instagramAccessToken.access_token);

                            KwadClient.getInstagramApiClient().getFollowers(instagramAccessToken.user.id,
                                    instagramAccessToken.access_token, new Callback<InstagramFollowersList>() {
                                        @Override
                                        public void success(InstagramFollowersList instagramFollowersList, Response response) {
                                            KwadLog.log("instagram", "number of followers: "
                                                    + (instagramFollowersList.data == null ? 0 : instagramFollowersList.data.size()));
                                            // A null data list is passed through as is and becomes
                                            // an empty friends list.
                                            processFollowersToFriendsList(instagramFollowersList.data);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            KwadLog.log("instagram", "error: " + error.toString());
                                        }
                                    });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            KwadLog.log("instagram", "response: " + error.toString());
                        }
                    });
        }
    }

    @Override
    public void setCallback(SNSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setAuthenticate(Activity activity) {
        this.authenticate(activity);
    }

    /**
     * Posts to the main thread.
     */
    private void sendFriendsListToListener(final ArrayList<Friend> friendsList) {
        // setCallback must have run earlier, because the callback field is read when the posted
        // task runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteGetFriendsList(SocialChannel.INSTAGRAM, friendsList);
            }
        });
    }

    private void processFollowersToFriendsList(final List<InstagramFollowersList.InstagramFollower> followers) {
        // Conversion runs on a new thread. The result always goes out through
        // sendFriendsListToListener, as an empty list when followers is null.
        new Thread() {

            @Override
            public void run() {
                ArrayList<Friend> friendsList = new ArrayList<Friend>();

                if (followers == null)
                    sendFriendsListToListener(friendsList);
                else {
                    Friend f;
                    for (InstagramFollowersList.InstagramFollower follower : followers) {
                        f = new Friend();
                        // The full name is used when non-empty, otherwise the username: a follower
                        // with full name "" and username "ann" gets the name "ann".
                        f.name = !TextUtils.isEmpty(follower.full_name) ? follower.full_name : follower.username;
                        f.username = follower.username;
                        f.id = follower.id;
                        friendsList.add(f);
                    }
                    sendFriendsListToListener(friendsList);
                }
            }
        }.start();
    }

    @Override
    public void sendInvite(Context context, List<Friend> friendList, String message) {
        // The Instagram API sends no messages: the app's backend invites the followers.
        DataManager.getInstance(context).sendExternalInvite(SocialChannel.INSTAGRAM, friendList, false);
    }
}
