package com.kwad.utils;

import android.util.Log;

/**
 * Debug logging for the whole app, one call shape: a tag and a message.
 */
public class KwadLog {

    /**
     * Writes at debug level. A null message is logged as "null" instead of throwing.
     */
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
