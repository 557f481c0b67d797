/*
 * Declares the Retrofit 1 client for the server's HTTP API. Retrofit builds an implementation from
 * these annotations: each @Body object goes through its converter into the request body, each
 * @Header("Authorization") argument becomes that header, and the reply is converted into the
 * callback's type. Every method except version() returns void and reports asynchronously through
 * Callback.success or Callback.failure; version() blocks instead. Several methods share one path
 * and differ only in the body and response types they declare.
 */
package com.kwad.server;

import com.kwad.model.EventPlace;
import com.kwad.model.Interests;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.model.Major;
import com.kwad.model.PhoneContact;
import com.kwad.model.Residence;
import com.kwad.model.University;
import com.kwad.models.AddAssetRequest;
import com.kwad.models.AddAssetResponse;
import com.kwad.models.AddCommentRequest;
import com.kwad.models.AddFriendRequest;
import com.kwad.models.AddFriendResponse;
import com.kwad.models.AddResidenceRequest;
import com.kwad.models.AddUniversity;
import com.kwad.models.AddUniversityRequest;
import com.kwad.models.CheckInRequest;
import com.kwad.models.CheckInResponse;
import com.kwad.models.CreateEventPlaceResponse;
import com.kwad.models.CreateEventRequest;
import com.kwad.models.CreatePlaceRequest;
import com.kwad.models.DeleteAssetRequest;
import com.kwad.models.DeleteAssetResponse;
import com.kwad.models.DeleteGroupRequest;
import com.kwad.models.DeleteGroupResponse;
import com.kwad.models.EditEventRequest;
import com.kwad.models.EditEventResponse;
import com.kwad.models.EditPlaceRequest;
import com.kwad.models.EditPlaceResponse;
import com.kwad.models.EditProfileRequest;
import com.kwad.models.Empty;
import com.kwad.models.EventPlaceDetailsRequest;
import com.kwad.models.ExternalContactInviteRequest;
import com.kwad.models.ExternalContactInviteResponse;
import com.kwad.models.ExternalInviteRequest;
import com.kwad.models.ExternalInviteResponse;
import com.kwad.models.ForgotPasswordRequest;
import com.kwad.models.ForgotPasswordResponse;
import com.kwad.models.FriendRequestActionRequest;
import com.kwad.models.FriendRequestActionResponse;
import com.kwad.models.GetAssetRequest;
import com.kwad.models.GetCommentsRequest;
import com.kwad.models.GetEventPlacePhotosRequest;
import com.kwad.models.GetNotificationResponse;
import com.kwad.models.GroupRequest;
import com.kwad.models.InviteFriendsRequest;
import com.kwad.models.InvitePhoneContactRequest;
import com.kwad.models.InvitePhoneContactResponse;
import com.kwad.models.InviteStatusRequest;
import com.kwad.models.LoginRequest;
import com.kwad.models.LoginResponse;
import com.kwad.models.NotificationBadgeResponse;
import com.kwad.models.NotificationSettingsResponse;
import com.kwad.models.PhoneContactRequest;
import com.kwad.models.ProfileRequest;
import com.kwad.models.RateAppRequest;
import com.kwad.models.RatingRequest;
import com.kwad.models.RatingResponse;
import com.kwad.models.RegistrationRequest;
import com.kwad.models.RegistrationResponse;
import com.kwad.models.RemoveFriendRequest;
import com.kwad.models.RemoveFriendResponse;
import com.kwad.models.ReportAbuseRequest;
import com.kwad.models.ReportAbuseResponse;
import com.kwad.models.ResetPasswordRequest;
import com.kwad.models.ResetPasswordResponse;
import com.kwad.models.ResidencesRequest;
import com.kwad.models.RespondToInviteRequest;
import com.kwad.models.SearchRequest;
import com.kwad.models.SendSupportEmailRequest;
import com.kwad.models.SendSupportEmailResponse;
import com.kwad.models.SuggestEditEventRequest;
import com.kwad.models.SuggestedFriendsSearchRequest;
import com.kwad.models.UniversityRequest;
import com.kwad.models.UniversitySearchRequest;
import com.kwad.models.UpdateNotificationResponse;
import com.kwad.models.UpdatePushTokenRequest;
import com.kwad.models.UserSearchRequest;
import com.kwad.models.ValidateCredentialsRequest;
import com.kwad.models.ValidateCredentialsResponse;
import com.kwad.models.ValidationRequest;
import com.kwad.models.ValidationResponse;
import com.kwad.models.Version;
import com.kwad.models.test.AssetsResponseStatus;
import com.kwad.models.test.CommentResponseStatus;
import com.kwad.models.test.InviteStatusResponseStatus;
import com.kwad.models.test.KwadGroupStatus;
import com.kwad.models.test.KwadProfileStatus;
import com.kwad.models.test.KwadSuggestedProfileStatus;
import com.kwad.models.test.LogoutStatus;
import com.kwad.models.test.PhoneContactResponseStatus;
import com.kwad.models.test.SearchRequestWithCreator;
import com.kwad.models.test.SearchRes;
import com.kwad.models.test.attendStatus;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The Authorization value is sent exactly as passed; no prefix or formatting is added here.
 */
public interface KwadApiInterface {
    /**
     * Blocking twin of getVersion on the same path: it returns the parsed Version on the calling
     * thread, or throws RetrofitError on failure.
     */
    @GET("/api/version")
    Version version();

    //Version
    @GET("/api/version")
    void getVersion(Callback<Version> callback);

    //Auth
    @POST("/api/v5/auth/iregister")
    void registerAccount(@Body RegistrationRequest body, Callback<RegistrationResponse> cb);

    /**
     * Sends no Authorization header, so it can be called before any session exists.
     */
    @POST("/api/v5/auth/ilogin")
    void logInUser(@Body LoginRequest body, Callback<LoginResponse> cb);

    /**
     * Uses the unversioned /api/auth prefix, as forgotPassword and resetPassword do, while the
     * other auth calls sit under /api/v5/auth.
     */
    @POST("/api/auth/logout")
    void logOutUser(@Header("Authorization") String authorization,
                    @Body Empty body,
                    Callback<LogoutStatus> cb);

    /**
     * Takes no Authorization header, so it can be called before login.
     */
    @POST("/api/auth/forgotpassword")
    void forgotPassword(@Body ForgotPasswordRequest body,
                        Callback<ForgotPasswordResponse> cb);

    /**
     * Named resetPassword, but posts to the changepassword path and, unlike forgotPassword, needs
     * the Authorization header.
     */
    @POST("/api/auth/changepassword")
    void resetPassword(@Header("Authorization") String authorization,
                       @Body ResetPasswordRequest body,
                       Callback<ResetPasswordResponse> cb);

    /**
     * Unlike validateAccount below, this call requires the Authorization header.
     */
    @POST("/api/v5/auth/validateuser")
    void validateCredentials(@Header("Authorization") String authorization,
                             @Body ValidateCredentialsRequest body,
                             Callback<ValidateCredentialsResponse> cb);

    /**
     * Has no Authorization header, so like registerAccount it can run before login.
     */
    @POST("/api/v5/auth/irvalidate")
    void validateAccount(@Body ValidationRequest body,
                         Callback<ValidationResponse> cb);

    /**
     * Callback<Response> makes Retrofit skip conversion: the callback gets the raw HTTP response
     * and must read the body itself if needed.
     */
    @POST("/api/v5/auth/upush")
    void updatePushToken(@Header("Authorization") String authorization,
                         @Body UpdatePushTokenRequest updatePushTokenRequest,
                         Callback<Response> cb);

    /**
     * Sends no Authorization header, so support mail can be sent without a session.
     */
    @POST("/api/v5/auth/sendsupportemail")
    void sendSupportMail(@Body SendSupportEmailRequest sendSupportEmailRequest,
                         Callback<SendSupportEmailResponse> cb);

    //assets top 3 methods
    @POST("/api/v5/assets/fetch")
    void getAsset (@Header("Authorization") String authorization,
                   @Body GetAssetRequest getAssetRequest,
                   Callback<AssetsResponseStatus> cb);

    /**
     * The List body is serialized as a JSON array, so several assets go in one request.
     */
    @POST("/api/v5/assets/add")
    void addAsset (@Header("Authorization") String authorization,
                   @Body List<AddAssetRequest> addAssetRequest,
                   Callback<AddAssetResponse> cb);

    /**
     * Also posts a JSON array, one element per asset; an empty list still makes a request, with
     * "[]" as the body.
     */
    @POST("/api/v5/assets/delete")
    void deleteAsset (@Header("Authorization") String authorization,
                      @Body List<DeleteAssetRequest> deleteAssetRequest,
                      Callback<DeleteAssetResponse> cb);


    //Profile Methods
    @POST("/api/v5/ics/profile")
    void getProfile(@Header("Authorization") String authorization,
                    @Body ProfileRequest body,
                    Callback<KwadProfile> cb);

    @POST("/api/v5/ics/confirmfriendrequest")
    void sendFriendRequestConfirmation(@Header("Authorization") String authorization,
                                       @Body FriendRequestActionRequest request,
                                       Callback<FriendRequestActionResponse> cb);

    /**
     * The reply is a KwadProfileStatus envelope (status, count, profiles), unlike
     * getFriendRequests, which gets a bare JSON array.
     */
    @POST("/api/v5/ics/friends")
    void getFriends(@Header("Authorization") String authorization,
                    @Body Empty body,
                    Callback<KwadProfileStatus> cb);

    /**
     * Same Empty-body pattern as getFriends; getSuggestedFriendsBySearch returns the same
     * KwadSuggestedProfileStatus type from the usersearch path.
     */
    @POST("/api/v5/ics/suggestfriends")
    void getSuggestedFriends(@Header("Authorization") String authorization,
                             @Body Empty body,
                             Callback<KwadSuggestedProfileStatus> cb);


    /**
     * Returns a full KwadProfile, the same type that getProfile yields.
     */
    @POST("/api/v5/ics/profile/edit")
    void editMyProfile(@Header("Authorization") String authorization,
                       @Body EditProfileRequest request,
                       Callback<KwadProfile> cb);

    /**
     * Posts to disconnect; addFriend below uses the matching connect path.
     */
    @POST("/api/v5/ics/disconnect")
    void removeFriend(@Header("Authorization") String authorization,
                      @Body RemoveFriendRequest request,
                      Callback<RemoveFriendResponse> cb);

    @POST("/api/v5/ics/connect")
    void addFriend(@Header("Authorization") String authorization,
                   @Body AddFriendRequest request,
                   Callback<AddFriendResponse> cb);

    /**
     * Expects the response body to be a top-level JSON array of profiles, with no status wrapper.
     */
    @POST("/api/v5/ics/pcon")
    void getFriendRequests(@Header("Authorization") String authorization,
                           @Body Empty body,
                           Callback<List<KwadProfile>> cb);

    /**
     * Reuses attendStatus, which holds only a status string, as attend below does.
     */
    @POST("/api/v5/ics/invite")
    void inviteFriends(@Header("Authorization") String authorization,
                       @Body InviteFriendsRequest request,
                       Callback<attendStatus> cb);

    /**
     * The response is a bare JSON array of Residence objects.
     */
    @POST("/api/v5/ics/residences")
    void getResidences(@Header("Authorization") String authorization,
                       @Body ResidencesRequest request,
                       Callback<List<Residence>> cb);

    /**
     * Returns one Residence, the element type of the list that getResidences returns.
     */
    @POST("/api/v5/ics/residences/add")
    void addResidence(@Header("Authorization") String authorization,
                      @Body AddResidenceRequest body,
                      Callback<Residence> cb);

    /**
     * Posts to the university path under ics, while getUniversity and getUniversityList use the
     * s/university path.
     */
    @POST("/api/v5/ics/university")
    void addUniversity(@Header("Authorization") String auth,
                       @Body AddUniversityRequest request,
                       Callback<AddUniversity> cb);

    @GET("/api/v5/ics/interests")
    void getInterests(@Header("Authorization") String string, Callback<Interests> cb);

    /**
     * The callback type is a single Major object, not a list.
     */
    @GET("/api/v5/ics/majors")
    void getMajors(@Header("Authorization") String authorization,
                   Callback<Major> cb);

    /**
     * Posts a RespondToInviteRequest to ep/attend and gets back only a status string.
     */
    @POST("/api/v5/ep/attend")
    void attend(@Header("Authorization") String authorization,
                @Body RespondToInviteRequest request,
                Callback<attendStatus> cb);

    /**
     * Posts a JSON array of PhoneContact and expects an array of the same type back.
     */
    @POST("/api/v5/ics/isextinvited")
    void isExternalInvited(@Header("Authorization") String authorization,
                           @Body List<PhoneContact> request,
                           Callback<List<PhoneContact>> cb);

    /**
     * Posts PhoneContactRequest entries to arefriends and gets a PhoneContactResponseStatus whose
     * data list holds PhoneContactResponse items.
     */
    @POST("/api/v5/ics/arefriends")
    void isExternalInvitedFriendCheck(@Header("Authorization") String auth,
                                      @Body List<PhoneContactRequest> request,
                                      Callback<PhoneContactResponseStatus> cb);

    /**
     * Shares the usersearch path with getSuggestedFriendsBySearch; the two differ only in their
     * body and response types.
     */
    @POST("/api/v5/s/usersearch")
    void searchUser(@Header("Authorization") String authorization,
                    @Body UserSearchRequest request,
                    Callback<KwadProfileStatus> cb);

    /**
     * Same path as searchUser, but it sends a SuggestedFriendsSearchRequest and expects
     * KwadSuggestedProfileStatus.
     */
    @POST("/api/v5/s/usersearch")
    void getSuggestedFriendsBySearch(@Header("Authorization") String authorization,
                                     @Body SuggestedFriendsSearchRequest request,
                                     Callback<KwadSuggestedProfileStatus> cb);

    //Kwad API
    @POST("/api/v5/ics/extinvite")
    void sendExternalContactCheckInvite(@Header("Authorization") String authorization,
                                        @Body ExternalContactInviteRequest request,
                                        Callback<ExternalContactInviteResponse> cb);

    /**
     * The second of three methods on extinvite; this one posts a JSON array of
     * ExternalInviteRequest instead of a single object.
     */
    @POST("/api/v5/ics/extinvite")
    void sendExternalInvite(@Header("Authorization") String authorization,
                            @Body List<ExternalInviteRequest> request,
                            Callback<ExternalInviteResponse> cb);

    /**
     * The third method on extinvite posts a single InvitePhoneContactRequest; callers pick the
     * method that matches the body shape they hold.
     */
    @POST("/api/v5/ics/extinvite")
    void sendExternalContactInvite(@Header("Authorization") String authorization,
                                   @Body InvitePhoneContactRequest request,
                                   Callback<InvitePhoneContactResponse> cb);

    /**
     * Searches with the base SearchRequest body; searchWithCreator posts to the same path and
     * returns the same SearchRes type.
     */
    @POST("/api/v5/s/search")
    void search(@Header("Authorization") String auth,
                @Body SearchRequest request,
                Callback<SearchRes> cb);

    /**
     * Sends a SearchRequestWithCreator, which adds is_creator and its other exposed keys; the
     * reply shape is the same SearchRes as for search.
     */
    @POST("/api/v5/s/search")
    void searchWithCreator(@Header("Authorization") String auth,
                           @Body SearchRequestWithCreator request,
                           Callback<SearchRes> cb);

    @POST("/api/v5/ics/checkin")
    void checkIn(@Header("Authorization") String auth,
                 @Body CheckInRequest request,
                 Callback<CheckInResponse> cb);

    /**
     * Shares ep/event with addEvent: this one sends an EditEventRequest and addEvent a
     * CreateEventRequest, and their response types differ.
     */
    @POST("/api/v5/ep/event")
    void updateEvent(@Header("Authorization") String auth,
                     @Body EditEventRequest editEventRequest,
                     Callback<EditEventResponse> cb);

    /**
     * Shares ep/place with addPlace, differing in request type EditPlaceRequest and response type
     * EditPlaceResponse.
     */
    @POST("/api/v5/ep/place")
    void updatePlace(@Header("Authorization") String auth,
                     @Body EditPlaceRequest editEventRequest,
                     Callback<EditPlaceResponse> cb);

    /**
     * addEvent and addPlace both expect CreateEventPlaceResponse.
     */
    @POST("/api/v5/ep/event")
    void addEvent(@Header("Authorization") String auth,
                  @Body CreateEventRequest createEventRequest,
                  Callback<CreateEventPlaceResponse> cb);

    @POST("/api/v5/ep/place")
    void addPlace(@Header("Authorization") String auth,
                  @Body CreatePlaceRequest createEventRequest,
                  Callback<CreateEventPlaceResponse> cb);

    /**
     * Returns EditEventResponse, the same type as updateEvent, but posts to suggestedit.
     */
    @POST("/api/v5/ep/suggestedit")
    void suggestEventEdit(@Header("Authorization") String auth,
                          @Body SuggestEditEventRequest request,
                          Callback<EditEventResponse> cb);

    /**
     * The raw Response callback means no converter runs on the reply; callers read the status and
     * body directly.
     */
    @POST("/api/v5/cora/comment")
    void addComment(@Header("Authorization") String auth,
                    @Body AddCommentRequest request,
                    Callback<Response> cb);

    /**
     * Comments come back wrapped in CommentResponseStatus from cora/comments, the plural of
     * addComment's path.
     */
    @POST("/api/v5/cora/comments")
    void getComments(@Header("Authorization") String auth,
                     @Body GetCommentsRequest request,
                     Callback<CommentResponseStatus> cb);

    /**
     * Photos arrive as a raw Response, so the caller must parse the body itself.
     */
    @POST("/api/v5/ep/photos")
    void getEventPlacePhotos(@Header("Authorization") String auth,
                             @Body GetEventPlacePhotosRequest request,
                             Callback<Response> cb);

    /**
     * sendRating and checkMyRating share RatingResponse, but post to cora/rating and app/rate
     * respectively.
     */
    @POST("/api/v5/cora/rating")
    void sendRating(@Header("Authorization") String auth,
                    @Body RatingRequest request,
                    Callback<RatingResponse> cb);

    @POST("/api/v5/app/rate")
    void checkMyRating(@Header("Authorization") String auth,
                       @Body RateAppRequest request,
                       Callback<RatingResponse> cb);

    @POST("/api/v5/cora/reportabuse")
    void reportAbuse(@Header("Authorization") String auth,
                     @Body ReportAbuseRequest request,
                     Callback<ReportAbuseResponse> cb);

    /**
     * Posts to ics/epinvitestatus, and the reply comes wrapped in InviteStatusResponseStatus.
     */
    @POST("/api/v5/ics/epinvitestatus")
    void getInviteStatus(@Header("Authorization") String auth,
                         @Body InviteStatusRequest request,
                         Callback<InviteStatusResponseStatus> cb);

    /**
     * Returns a single EventPlace converted straight from the response body.
     */
    @POST("/api/v5/ep/details")
    void details(@Header("Authorization") String auth,
                 @Body EventPlaceDetailsRequest request,
                 Callback<EventPlace> cb);

    /**
     * Another Empty body; groups come back in a KwadGroupStatus that holds a status and the
     * KwadGroup list.
     */
    @POST("/api/v5/ics/groups")
    void getGroups(@Header("Authorization") String auth,
                   @Body Empty request,
                   Callback<KwadGroupStatus> cb);

    /**
     * Returns one KwadGroup; getGroups returns the list form.
     */
    @POST("/api/v5/ics/group")
    void sendGroupRequest(@Header("Authorization") String auth,
                          @Body GroupRequest request,
                          Callback<KwadGroup> cb);

    @POST("/api/v5/ics/group/delete")
    void deleteGroup(@Header("Authorization") String auth,
                     @Body DeleteGroupRequest request,
                     Callback<DeleteGroupResponse> cb);

    /**
     * Shares s/university with getUniversityList: this one sends UniversitySearchRequest and the
     * other UniversityRequest, and both expect one University object.
     */
    @POST("/api/v5/s/university")
    void getUniversity(@Header("Authorization") String auth,
                       @Body UniversitySearchRequest request,
                       Callback<University> cb);

    @POST("/api/v5/s/university")
    void getUniversityList(@Header("Authorization") String auth,
                       @Body UniversityRequest request,
                       Callback<University> cb);

    /**
     * The three notification fetches below all post an Empty body, so only the header and the path
     * vary between them.
     */
    @POST("/api/v5/notification/fetchusernotifications")
    void fetchUserNotification(@Header("Authorization") String auth,
                        @Body Empty request,
                        Callback<GetNotificationResponse> cb);

    @POST("/api/v5/notification/fetchbadgecount")
    void fetchBadgeCounts(@Header("Authorization") String auth,
                               @Body Empty request,
                               Callback<NotificationBadgeResponse> cb);

    @POST("/api/v5/notification/fetchsettings")
    void fetchNotificationSettings(@Header("Authorization") String auth,
                           @Body Empty request,
                           Callback<NotificationSettingsResponse> cb);

    /**
     * Posts a NotificationSettingsResponse as the request body, the same type
     * fetchNotificationSettings returns, so a fetched settings object can be edited and sent back.
     */
    @POST("/api/v5/notification/togglesettings")
    void changeNotificationSettings(@Header("Authorization") String auth,
                    @Body NotificationSettingsResponse request,
                    Callback<UpdateNotificationResponse> cb);
}
