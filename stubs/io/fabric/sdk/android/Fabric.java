/*
 * Stand-in for Fabric: Fabric and its services are not served or rebuilt. with() only records
 * the kits the app starts; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (Kit kit : kits) {
                Log.i(TAG, "Started " + kit.getIdentifier() + " (stand-in, reports nothing)");
            }
        }
        return singleton;
    }
}
