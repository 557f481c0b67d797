package com.kwad.models;

import java.util.ArrayList;

/**
 * the data type that is passed in if the request to get followers
 * does not fail;
 * the data array consists individual instagram followers
 */
public class InstagramFollowersList {

    /**
     * This is null, not empty, when the response has no data key, so check it before iterating.
     */
    public ArrayList<InstagramFollower> data;

    public static class InstagramFollower {
        public String id;
        public String username;
        public String profile_picture;
        public String full_name;
        public String bio;
        public String website;
    }
}
