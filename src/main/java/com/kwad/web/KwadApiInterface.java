/*
 * Retrofit 1 declarations for the app's backend version and authentication endpoints. getVersion
 * is synchronous and returns its result on the calling thread, while the other methods are
 * asynchronous and report through their Callback.
 */
package com.kwad.web;

import com.kwad.models.Empty;
import com.kwad.models.LoginRequest;
import com.kwad.models.LoginResponse;
import com.kwad.models.RegistrationRequest;
import com.kwad.models.RegistrationResponse;
import com.kwad.models.ValidationRequest;
import com.kwad.models.Version;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

public interface KwadApiInterface {

    /**
     * A failure comes back as a thrown Retrofit error rather than through a callback.
     */
    @GET("/api/version")
    Version getVersion();

    @POST("/api/v1/auth/ilogin")
    void logIn(@Body LoginRequest body, Callback<LoginResponse> cb);

    /**
     * The token is placed verbatim in the Authorization header, so any scheme prefix must already
     * be in the string.
     */
    @POST("/api/v1/auth/logout")
    void logOut(@Header("Authorization") String accessToken, @Body Empty request, Callback<Empty> cb);

    /**
     * The reply is parsed into the same ValidationRequest type that was sent.
     */
    @POST("/api/v1/auth/irvalidate")
    void validate(@Body ValidationRequest body, Callback<ValidationRequest> cb);

    @POST("/api/v1/auth/iregister")
    void register(@Body RegistrationRequest body, Callback<RegistrationResponse> cb);
}
