package com.kwad.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that leave the app.
 */
public class IntentUtils {

    /**
     * Opens the url in the browser. Nothing happens when no app can show it.
     */
    public static void launchUrlToExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KwadLog.log("IntentUtils", "no browser for " + url);
        }
    }
}
