package com.kwad.models;

/**
 * the access token which is obtained after authentication;
 * the user who logged in
 */
public class InstagramAccessToken {

    /**
     * The public field names are the JSON keys verbatim, so renaming one stops it being parsed.
     */
    public String access_token;
    public User user;

    public static class User {
        public String id;
        public String username;
        public String full_name;
        public String profile_picture;
    }
}
