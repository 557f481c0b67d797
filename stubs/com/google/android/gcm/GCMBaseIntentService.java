/*
 * Stand-in for the GCM client library's GCMBaseIntentService: the library is not served and GCM
 * itself has been shut down. The app's GCMIntentService (named "GCMIntentService" in the app's
 * package) extends it; intents reach it the way GCM delivers them: a REGISTRATION intent (from
 * GCMRegistrar.register) goes to onRegistered, onUnregistered or onError, a RECEIVE intent (a
 * pushed message, through GCMBroadcastReceiver) goes to onMessage with the message's data as
 * extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SPECIAL_MESSAGE = "message_type";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /**
     * The project ids allowed to send messages to the app.
     */
    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("sender id(s) not set on constructor");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldRegistrationId);
            } else {
                onError(context, intent.getStringExtra(EXTRA_ERROR));
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra(EXTRA_SPECIAL_MESSAGE);
            if (messageType == null) {
                onMessage(context, intent);
            } else {
                Log.w(TAG, "Ignoring special message of type " + messageType);
            }
        }
    }

    /**
     * Starts the app's GCM service with the intent, as the library's receiver does.
     */
    static void runIntentInService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
