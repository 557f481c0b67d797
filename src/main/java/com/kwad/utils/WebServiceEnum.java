package com.kwad.utils;

/**
 * Enumerations shared with the web service.
 */
public class WebServiceEnum {

    /**
     * How an account signs in. The name is what is sent as the login type, and what is kept under
     * the "type" preference.
     */
    public enum LoginType {
        GOOGLE,
        PASSWORD,
        FACEBOOK,
        TWITTER
    }
}
