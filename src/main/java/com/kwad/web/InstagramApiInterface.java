/*
 * Retrofit 1 declarations for Instagram: one exchanges an OAuth code for an access token by
 * posting form fields, and the other looks up a user's followers; both run asynchronously and
 * deliver results through the Callback, not a return value.
 */
package com.kwad.web;

import com.kwad.models.InstagramAccessToken;
import com.kwad.models.InstagramFollowersList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface InstagramApiInterface {

    /**
     * Each argument is sent as a url-encoded form field under its annotated name, and the parsed
     * token reaches cb on success.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    void logIn(@Field("client_id") String clientId,
               @Field("client_secret") String clientSecret,
               @Field("grant_type") String grantType,
               @Field("redirect_uri") String redirectUri,
               @Field("code") String code,
               @Field("scope") String scope,
               Callback<InstagramAccessToken> cb);

    /**
     * The id fills the {userid} path segment, and the token is added as the access_token query
     * parameter.
     */
    @GET("/v1/users/{userid}/followed-by")
    void getFollowers(@Path("userid") String id, @Query("access_token") String token, Callback<InstagramFollowersList> cb);
}
