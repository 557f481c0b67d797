/*
 * Keeps Retrofit service proxies in static fields so that every caller shares one instance per
 * API. Only the Instagram proxy has a getter here; it is built on the first call and reused
 * afterward.
 */
package com.kwad.web;

import com.kwad.sns.InstagramSnsApi;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class KwadClient {

    private static KwadApiInterface sKwadService;
    private static InstagramApiInterface instagramApiInterface;

    private static String BASE_URL = "https://backend.example/api/v1";

    // On first request it is created and later returns the already made instance of Retrofit's RestAdapter
    public static InstagramApiInterface getInstagramApiClient() {
        // A null field means no proxy has been built yet; once it is assigned, later calls skip
        // the build and return the same instance.
        if (instagramApiInterface == null) {
            // With the log level set to NONE, the AndroidLog tag is supplied but nothing is
            // written.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(InstagramSnsApi.INSTAGRAM_ENDPOINT)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(new AndroidLog("LogLevel_FULL"))
                    .build();
            instagramApiInterface = restAdapter.create(InstagramApiInterface.class);
        }
        return instagramApiInterface;
    }
}
