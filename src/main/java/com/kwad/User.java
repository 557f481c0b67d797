/*
 * Offers static entry points that forward social-channel work to the SocialChannelsManager
 * singleton: fetching a friend list, sending message text through a channel, and passing activity
 * results back. onNewIntent turns a callback URI delivered to an activity into an onActivityResult
 * call. As a result, redirects arriving as new intents reach the same manager path as ordinary
 * activity results.
 */
package com.kwad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.InstagramSnsApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;

public class User {
    public static void getFriendsFromSocialChannel(AbstractSocialChannelApi.SocialChannel socialChannel, Activity context, SNSCallback callback) {
        SocialChannelsManager.getInstance().getFriendsList(socialChannel, context, callback);
    }

    /**
     * This method is identical to sendMessageToEmailFriends. Both pass the channel and both
     * message strings to the same getFriendsList overload, so only the channel a caller supplies
     * differs.
     */
    public static void sendMessageToFacebookFriends(AbstractSocialChannelApi.SocialChannel socialChannel, Activity context, SNSCallback callback, String message, String message1) {
        SocialChannelsManager.getInstance().getFriendsList(socialChannel, context, callback, message, message1);
    }

    public static void sendMessageToEmailFriends(AbstractSocialChannelApi.SocialChannel socialChannel, Activity context, SNSCallback callback, String message, String message1) {
        SocialChannelsManager.getInstance().getFriendsList(socialChannel, context, callback, message, message1);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialChannelsManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Hands OAuth and Instagram callback URIs to the manager, with the receiving activity (the
     * channel APIs keep their tokens through it) and -1 for both codes.
     */
    public static void onNewIntent(Activity activity, Intent intent) {

        if (intent.getData() != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.toString().startsWith("oauth://kwad1")) {
                    onActivityResult(activity, -1, -1, intent);
                } else if (uri.toString().startsWith("oauth://kwad2")) {
                    onActivityResult(activity, -1, -1, intent);
                } else if (uri.toString().startsWith("oauth://kwad")) {
                    onActivityResult(activity, -1, -1, intent);
                } else if (uri.toString().startsWith(InstagramSnsApi.INSTAGRAM_CALLBACK_URL)) {
                    onActivityResult(activity, -1, -1, intent);
                }

            }
        }

    }

}
