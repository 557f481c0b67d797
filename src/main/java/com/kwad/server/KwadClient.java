package com.kwad.server;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

/**
 * Holds the Retrofit proxy of the backend in a static field, shared across the whole process.
 *
 * The backend's address is a setting: the system property "kwad.endpoint" replaces the origin
 * below, and "kwad.s3Endpoint" replaces the S3 endpoint that asset transfers use.
 */
public class KwadClient {

    /**
     * Origin of the backend. Every path in KwadApiInterface already starts with "/api/", so the
     * RestAdapter endpoint is the origin alone.
     */
    public static final String ENDPOINT = System.getProperty("kwad.endpoint", "https://backend.example");

    /**
     * Base of the unversioned routes opened in a browser, e.g. BASE_URL + "/auth/resendlink?email=".
     */
    public static String BASE_URL = ENDPOINT + "/api";

    /**
     * S3 endpoint for asset uploads and downloads. The default is the one of the US_EAST_1 region
     * the asset code uses.
     */
    public static final String S3_ENDPOINT = System.getProperty("kwad.s3Endpoint", "https://s3.amazonaws.com");

    private static KwadApiInterface sKwadService;

    // On first request it is created and later returns the already made instance of Retrofit's RestAdapter
    public static synchronized KwadApiInterface getKwadApiClient() {
        if (sKwadService == null) {
            // Responses are parsed with Retrofit's default converter, a plain Gson: models without
            // @Expose are read and written too.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(new AndroidLog("LogLevel_FULL"))
                    .build();
            sKwadService = restAdapter.create(KwadApiInterface.class);
        }
        return sKwadService;
    }
}
