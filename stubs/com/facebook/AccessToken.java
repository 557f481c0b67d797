/*
 * Stand-in for the Facebook SDK's AccessToken: the real SDK is not served and Facebook login is
 * not rebuilt here, so no token is ever issued.
 */
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    /**
     * The token of the user signed in with Facebook; null, as nobody can sign in here.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
