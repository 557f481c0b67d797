/*
 * Stand-in for the Facebook SDK's WebDialog: the real SDK is not served and Facebook's web
 * dialogs ("feed", "sendRequests") are not rebuilt. Showing one posts nothing: its listener is
 * told, on the main thread, that the dialog could not be shown.
 */
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

public class WebDialog {

    public interface OnCompleteListener {
        /**
         * @param values the dialog's result, or null on error
         * @param error  null on success
         */
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private OnCompleteListener onCompleteListener;

    private WebDialog(String action, Bundle parameters) {
        this.action = action;
        this.parameters = parameters;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(null,
                            new FacebookException("The Facebook \"" + action + "\" dialog is not available in this build"));
                }
            }
        });
    }

    public static class Builder {

        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle parameters) {
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(action, parameters);
            dialog.setOnCompleteListener(listener);
            return dialog;
        }
    }
}
