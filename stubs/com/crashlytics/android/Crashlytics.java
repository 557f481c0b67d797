/*
 * Stand-in for the Crashlytics kit: Crashlytics is not served and crash reporting is not
 * rebuilt; crashes stay in the device log.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }
}
