/*
 * Stand-in for the Facebook SDK's CallbackManager: the real SDK is not served. The real manager
 * routes the results of the Facebook activities to the registered callbacks; the stand-ins never
 * start such an activity (they answer their callbacks directly), so no result is ever theirs.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return true if the result belonged to a Facebook activity and was handled
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
