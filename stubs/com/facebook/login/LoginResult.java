/*
 * Stand-in for the Facebook SDK's LoginResult: the real SDK is not served. A successful login's
 * result; the stand-in LoginManager never produces one.
 */
package com.facebook.login;

public class LoginResult {

    private LoginResult() {
    }
}
