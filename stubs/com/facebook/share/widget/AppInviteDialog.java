/*
 * Stand-in for the Facebook SDK's AppInviteDialog: the real SDK is not served and Facebook's App
 * Invites service has been shut down, so canShow is false and show sends no invite.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    /**
     * The outcome of an invite.
     */
    public static final class Result {

        private Result() {
        }
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.w(TAG, "App Invites are not available; nothing was sent");
    }

    public void show(AppInviteContent content) {
        show(null, content);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }
}
