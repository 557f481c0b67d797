package com.kwad;

import android.app.Application;
import android.content.Context;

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
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
