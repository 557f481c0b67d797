/*
 * Stand-in for the Facebook SDK's GraphRequest: the real SDK is not served and the Graph API is
 * not rebuilt. A request needs the signed-in user's access token; without one (always, here) it
 * is not sent and its callback gets a response with no object, on the main thread, as the SDK
 * answers a failed request.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Request for the signed-in user's own profile ("me").
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(null, new FacebookException(accessToken == null
                ? "No Facebook access token: nobody is signed in with Facebook"
                : "The Graph API is not available in this build (" + graphPath + ")"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
