/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver: the library is not served and GCM
 * itself has been shut down. Declared in the manifest for the com.google.android.c2dm.intent
 * RECEIVE and REGISTRATION actions, it passes the intent on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.runIntentInService(context, new Intent(intent));
    }
}
