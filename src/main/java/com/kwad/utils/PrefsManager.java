package com.kwad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app. Keys in use:
 * <ul>
 * <li>String: "token", "validation_key", "deviceToken", "userEmail", "email", "password", "type"
 * (LoginType name), "facebook", "twitter", "gplus", "key_at", "key_ats",
 * "key_instagram_access_token", "key_visibility", "ep_id", "from_where"</li>
 * <li>float: "latitude", "longitude"</li>
 * <li>boolean: Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP</li>
 * </ul>
 * Missing keys read as "", 0 and false.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "kwad_prefs";

    /**
     * The GCM registration id. It survives clearSavedData, because registration needs it and the
     * device is not registered again after a logout.
     */
    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    private static PrefsManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any context will do; the application context is kept. A new application (a new process)
     * gets a new instance.
     */
    public static synchronized PrefsManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PrefsManager(appContext);
        }
        return instance;
    }

    /**
     * Never null: a missing key gives "".
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key gives 0, which callers treat as "not set".
     */
    public float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setValue(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes everything stored for the signed-in user (on logout and FORCE_UPDATE). Only the
     * device's push registration id is kept.
     */
    public void clearSavedData() {
        String deviceToken = getString(KEY_DEVICE_TOKEN);
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (deviceToken.length() > 0) {
            editor.putString(KEY_DEVICE_TOKEN, deviceToken);
        }
        editor.apply();
    }
}
