/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: the real SDK is not served.
 * Reported when the user closes a Facebook dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
