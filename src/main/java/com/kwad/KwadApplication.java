package com.kwad;

import android.app.Application;
import android.content.Context;

import com.kwad.sns.InstagramSnsApi;

/**
 * The application object. It keeps the application context in a static field so code without a
 * context of its own (DataManager's failure handlers) can still show a toast.
 */
public class KwadApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The Instagram endpoint is a setting: the system property "kwad.instagramEndpoint"
        // replaces it, otherwise the code's value stays. It is read before any screen runs.
        InstagramSnsApi.INSTAGRAM_ENDPOINT = System.getProperty("kwad.instagramEndpoint",
                InstagramSnsApi.INSTAGRAM_ENDPOINT);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
