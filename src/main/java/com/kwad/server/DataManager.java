package com.kwad.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.KwadApplication;
import com.kwad.geofence.CheckInService;
import com.kwad.model.EventPlace;
import com.kwad.model.Friend;
import com.kwad.model.Interests;
import com.kwad.model.Invitee;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.model.Major;
import com.kwad.model.Residence;
import com.kwad.model.University;
import com.kwad.model.UniversitySingle;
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
import com.kwad.models.GetAssetResponse;
import com.kwad.models.GetCommentsRequest;
import com.kwad.models.GetEventPlacePhotosRequest;
import com.kwad.models.GetNotificationResponse;
import com.kwad.models.GroupRequest;
import com.kwad.models.InviteFriendsRequest;
import com.kwad.models.InvitePhoneContactRequest;
import com.kwad.models.InvitePhoneContactResponse;
import com.kwad.models.InviteStatusRequest;
import com.kwad.models.InviteStatusResponse;
import com.kwad.models.Location;
import com.kwad.models.LoginRequest;
import com.kwad.models.LoginResponse;
import com.kwad.models.NotificationBadgeResponse;
import com.kwad.models.NotificationSettingsResponse;
import com.kwad.models.PhoneContactRequest;
import com.kwad.models.PhoneContactResponse;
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
import com.kwad.models.SearchResponse;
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
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.aws.models.UploadModel;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.widget.SelectRecurrence;
import com.kwad.utils.AppUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Wrapper class to hold server API endpoints.
 */
public class DataManager {

	/**
	 * Callback for Residence
	 */
	public interface ResidencesCallbacks{
		/**
		 * getResidenceList passes the server's list here as it arrives, with no status check; this
		 * interface has no failure method, so a failed download only shows a toast or triggers the
		 * login redirect.
		 */
		void onResidencesDownloaded(List<Residence> res);
		/**
		 * addResidence calls this with the returned Residence on any HTTP success, whatever the
		 * body holds.
		 */
		void onResidenceAddSuccess(Residence res);
	}

	/**
	 * Callback for major
	 */
	public interface MajorsCallbacks{
		/**
		 * getMajorList calls this only when the reply's status is exactly "SUCCESS".
		 */
		void onMajorsDownloaded(Major majors);
		/**
		 * Only the "FORCE_UPDATE" status arrives here; transport failures and other statuses
		 * produce no call on this interface.
		 */
		void onMajorsDownloadedFailure(String status);
	}


    /**
     * Methods for interests
     *
     * 1) onInterestsDownloaded: this method is called once interests are downloaded
     *
     */
	public interface InterestsCallbacks{
        /**
         * Called by getInterestList when the status is exactly "SUCCESS"; the whole Interests
         * reply, status included, is passed on.
         */
        public void onInterestsDownloaded(Interests interests);
		/**
		 * Receives "FORCE_UPDATE" only; network and server errors are reported through a toast or
		 * the login redirect instead.
		 */
		public void onInterestsDownloadedFailure(String status);
	}

	/**
	 * Method for university
	 *
	 * 1) onUniversityDownloaded: this method is called once university are downloaded
	 *
	 */
	public interface UniversityCallbacks{
		/**
		 * Both getUniversity and getUniversityList call this after storing the same object in the
		 * static myUniversity field.
		 */
		public void onUniversityDownloaded(University university);
		/**
		 * Receives "FORCE_UPDATE" only; a null reply or any other status results in no call.
		 */
		public void onUniversityDownloadedFailure(String status);
	}

	/**
	 * Method for add university
	 *
	 * 1) onAddUniversityDownloaded: this method is called once the university is added
	 *
	 */
	public interface AddUniversityCallbacks{
		/**
		 * addUniversity builds the UniversitySingle from the name and university id of the reply's
		 * data before calling this.
		 */
		public void onAddUniversityDownloaded(UniversitySingle university);
		public void onAddUniversityDownloadedFailure(String status);
	}

	/**
	 * Callbacks for for login
	 *
	 * 1) onLoginSuccess: this method is called once a login is successful
	 *
	 */
	public interface LoginCallbacks {
		/**
		 * No method in this class calls this one-argument form; loginUser uses the two-argument
		 * overload below.
		 */
		void onLoginSuccess(String token);
		/**
		 * loginUser passes the server status and message, the login type string it sent (for
		 * example "GOOGLE"), and the same RegistrationRequest the caller supplied, now carrying
		 * that type.
		 */
		void onLoginFailed(String status, String message, String loginType, RegistrationRequest requests);
		/**
		 * loginUser passes the new token together with the callback object itself.
		 */
		void onLoginSuccess(String token, LoginCallbacks lcb);
	}

	/**
	 * getAppVersion calls onSuccess with whatever Version the server returns, without a status
	 * check; no method in this class calls onFailure, since transport errors go to
	 * DataManagerCallbacks.
	 */
	public interface GetVersionCallBack{
		void onSuccess(Version version);
		void onFailure(String message);
	}

	/**
	 * Callbacks for for logout
	 *
	 * 1) onLogoutSuccess: this method is called once a logout is successful
	 * 2) onLogoutFailed: this method is called if logout call fails
	 *
	 */
	public interface LogoutCallbacks {
		/**
		 * logoutUser calls this only when the status is exactly "SUCCESS".
		 */
		void onLogoutSuccess();
		/**
		 * Receives the raw RetrofitError for every failure except the 401 case, which goes to the
		 * login redirect instead.
		 */
		void onLogoutFailed(RetrofitError error);
		/**
		 * Receives the status string when it is "FORCE_UPDATE"; any other status leaves all three
		 * methods uncalled.
		 */
		void onLogoutStatus(String status);
	}

	/**
	 * Callbacks for for validating credentials
	 *
	 * 1) onValidateCredentials: this method is called once the call returns
	 *
	 */
	public interface ValidateCredentialsCallbacks {
		/**
		 * validateCredentials passes the server's status string here unchecked, so implementers
		 * must interpret every possible value themselves.
		 */
		void onValidateCredentials(String message);
		/**
		 * No method in this class calls this one.
		 */
		void onValidateUniversity(String filterdata);
	}

	/**
	 * Callbacks for personal profile pages methods
	 *
	 * 1) onProfileDownloaded: this method is called once the profile page is available
	 */
	public interface ProfileCallbacks{
		/**
		 * getProfile calls this for both "SUCCESS" and "FORCE_UPDATE" replies, so an
		 * implementation has to read the profile's status before trusting its fields.
		 */
		void onProfileDownloaded(KwadProfile profile);
		/**
		 * editMyProfile calls this for both "SUCCESS" and "FORCE_UPDATE", again leaving the status
		 * check to the implementer.
		 */
		void onProfileUpdated(KwadProfile profile);
	}

	/**
	 * Callbacks methods for registration methods
	 *
	 * 1)onRegistrationSuccess: this method is called once registration is successful
	 * 2)onRegistrationFailed: this method is called registration fails
	 */
	public interface RegistrationCallbacks  {
		/**
		 * registerAccount calls this for every reply status except "FORCE_UPDATE" and
		 * "ALREADY_REGISTERED", passing the token and validation key from the response.
		 */
		void onRegistrationSuccess(String tokenKey, String validationKey);
		/**
		 * Receives either "FORCE_UPDATE" or the fixed text "Account already registered"; transport
		 * errors go to DataManagerCallbacks instead.
		 */
		void onRegistrationFailed(String message);
	}

	/**
	 * Callbacks for account validation methods
	 *
	 * 1) onValidateAccountSuccess: this method is called once account validation is successful
	 * 2) onValidateAccountFailed: this method is called if account validation fails
	 */
	public interface ValidateAccountCallbacks  {
		/**
		 * validateAccount calls this only for the exact status "SUCCESS".
		 */
		void onValidateAccountSuccess();
		/**
		 * Receives "FORCE_UPDATE", any other server status as sent, or "Failed to validate your
		 * account" after a non-401 transport failure.
		 */
		void onValidateAccountFailed(String status);
	}

	/**
	 * Callbacks for Forgot password
	 *
	 * 1) onForgotPasswordCompleted(boolean result, String message)
	 */
	public interface ForgotPasswordCallback{
		/**
		 * forgotPassword sets result true only when the status equals "success" ignoring case, so
		 * "SUCCESS" gives true and "FORCE_UPDATE" gives false; message is the server's own text.
		 */
		void onForgotPasswordCompleted(boolean result, String message);
	}

	/**
	 * Callbacks for reset password
	 *
	 * 1) onresetPasswordCompleted(boolean result)
	 */
	public interface ResetPasswordCallback{
		/**
		 * resetPassword only reaches this on the exact status "SUCCESS", so result is true
		 * whenever it is called.
		 */
		void onresetPasswordCompleted(boolean result);
		/**
		 * Receives "FORCE_UPDATE" or "INCORRECT_OLD_PASSWORD"; any other status leaves both
		 * methods uncalled.
		 */
		void onresetPasswordFailed(String status);
	}

	/**
	 * Callbacks for send Login support email
	 *
	 * 1) onSendSupportMail(String result)
	 */
	public interface SendSupportMailCallBack{
		/**
		 * sendLoginSupportMail passes the reply's status here unchecked; transport failures
		 * produce no call.
		 */
		void onSendSupportMail(String result);
	}

	/**
	 * Callbacks methods for fetching friends
	 *
	 * 1) onFriendsDownloaded: this method is called when we have downloads the friends list
	 */
	public interface FriendCallbacks{
		/**
		 * getFriendList calls this with the profile list when the status is exactly "SUCCESS".
		 */
		void onFriendsDownloaded(List<KwadProfile> friends);
		/**
		 * Receives "FORCE_UPDATE" only; transport failures go to DataManagerCallbacks or the login
		 * redirect.
		 */
		void onFriendsDownloadesFailure(String status);
	}

    /**
     * Callbacks methods for fetching suggested friends
     *
     * 1) onSuggestedFriendsDownloaded: this method is called when we have downloads the suggested friends list
     */
    public interface SuggestedFriendsCallBacks{
        /**
         * Used by both getSuggestedFriendsList and getSuggestedFriendsBySearchList, which pass the
         * reply's data list on "SUCCESS".
         */
        void onSuggestedFriendsDownloaded(List<KwadProfile> friends);
        /**
         * Receives "FORCE_UPDATE" only from either suggested-friends method.
         */
        void onSuggestedFriendsDownloadedFailure(String status);
    }

	/**
	 * Callbacks methods for fetching the invite status of profiles
	 */
	public interface InvitedStatusCallBacks{
		/**
		 * getInvitedProfileList passes the reply data together with the status taken from its own
		 * request, so the implementer knows which invite status the list belongs to.
		 */
		void onInvitedStatusDownloaded(List<InviteStatusResponse> invitedProfiles, String status);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onInvitedStatusDownloadedFailure(String status);
	}

	/**
	 * Callbacks methods for fetching suggest an edit
	 *
	 * 1) onSuccess: this method is called when suggest an edit api call has sucedded
	 * 2) onFailure: this method is failure message
	 */
	public interface SuggestAnEditCallBack{
		/**
		 * suggestAnEdit passes "SUCCESS" here, the reply status itself.
		 */
		void onSuccess(String status);
		/**
		 * Receives "FORCE_UPDATE", or after a transport failure the text of the error body,
		 * falling back to the error message.
		 */
		void onFailure(String message);
	}

	/**
	 * Callbacks methods for fetching groups
	 *
	 * 1) onGroupsDownloaded: this method is called when we have downloads the groups list
	 * 2) onGroupsDownloadedFailure: this method is when there is failure in getting groups
	 *
	 */
	public interface GroupCallbacks{
		/**
		 * getGroupList calls this with the group list on the exact status "SUCCESS", and only when
		 * the callback is non-null.
		 */
		void onGroupsDownloaded(List<KwadGroup> groups);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onGroupsDownloadedFailure(String status);
	}

	/**
	 * Callback methods for an activity to get list of places
	 *
	 * 1) onEventsPlacesDownloaded: this method is called once we have downloaded the list
	 *
	 */
	public interface EventPlaceCallbacks {
		/**
		 * search echoes back the timeframe it was asked for, so one implementer can serve several
		 * timeframe requests at once; the third argument is false in every call this class makes.
		 */
		void onEventsPlacesDownloaded(SearchRequest.TimeFrame timeframe, SearchRes eventPlaces, boolean aff);
		/**
		 * Called after a non-401 transport failure when an EventPlaceCallbacks was supplied; a 401
		 * leads to the login redirect instead.
		 */
		void onEventsPlacesDownloadFailed();
	}

	/**
	 * Callback methods for an activity to get particular EventPlace details
	 *
	 * onDetailsDownloaded: this method is called once we have downloaded EventPlace object
	 *
	 */
	public interface EventPlaceDetailsCallbacks {
		/**
		 * getEventPlaceDetails calls this for "SUCCESS" and "FORCE_UPDATE" alike, so the
		 * implementer must check the EventPlace's status.
		 */
		void onDetailsDownloaded(EventPlace ep);
	}

	/**
	 * Callback methods for an activity to get list of my events and places
	 *
	 * 1) myEventsPlacesInvites: this method is called once we have downloaded the list
	 *
	 */
	public interface MyEventsPlacesInvitesCallBacks {
		/**
		 * Receives the invite-status list that was sent with the search (null for the creator
		 * searches), which lets an implementer tell apart replies such as the separate YES and
		 * MAYBE searches of getMyUpcomingEvents.
		 */
		void myEventsPlacesInvites(List<String> invies, SearchRes eventPlaces);
		/**
		 * No method in this class calls this one.
		 */
		void myEventsPlacesInvitesCount(SearchResponse.InviteStatus invites, int count);
	}

	/**
	 * Callback methods for an activity to get new Event/Place detailed
	 *
	 * 1) onEventPlaceCreateSuccess: this method is called once we have created an event place
	 *
	 */
	public interface CreateEventPlaceCallbacks {
		/**
		 * Called by addPlace and addEvent on a success status, and by updateEvent after
		 * onEventPlaceUpdated; the EventPlace is rebuilt from the reply through Gson.
		 */
		void onEventPlaceCreateSuccess(EventPlace ep);
		/**
		 * Receives "FORCE_UPDATE" or any other non-success status; errorEp is null when addPlace
		 * gets "FORCE_UPDATE", otherwise the EventPlace rebuilt from the reply.
		 */
		void onEventPlaceCreateFailed(String status,EventPlace errorEp);
		/**
		 * updatePlace and updateEvent call this on a success status.
		 */
		void onEventPlaceUpdated(EventPlace ep);
	}

	public interface RatingCallbacks {
		/**
		 * sendRating passes the reply for every returned text, and null after a non-401 transport
		 * failure.
		 */
		void onPostRating(RatingResponse rating);
	}

	/**
	 * Callback methods for an activity to get comments
	 *
	 * 1) onCommentsDownloaded: this method is called once we have downloaded the comments
	 *
	 */
	public interface EventPlaceDetailsGetCommentsCallbacks {
		/**
		 * getComment calls this only for the exact status "SUCCESS".
		 */
		void onCommentsDownloaded(CommentResponseStatus comments);
		/**
		 * Receives "FORCE_UPDATE" only; other statuses produce no call.
		 */
		void onCommentsDownloadedFailure(String status);
	}

	public interface GetRatingStatusCallbacks {
		/**
		 * getRatingStatus passes every reply here without looking at its status.
		 */
		void onGetRating(RatingResponse ratingResponse);
		/**
		 * Receives every transport failure, 401 included; getRatingStatus shows no toast and does
		 * not redirect to login.
		 */
		void onFailureGetRating(RetrofitError error);

	}

	/**
	 * Callback methods for an activity to post comment
	 *
	 * 1) onPostComment: this method is called once we have posted a comment
	 *
	 */
	public interface EventPlaceDetailsPostCommentsCallbacks {
		/**
		 * addComment calls this with true on any HTTP success; no method in this class passes
		 * false.
		 */
		void onPostComment(boolean success);
	}

	/**
	 * Callback methods for an activity to attend an event
	 *
	 * 1) onPostAttendEventRequest: this method is called once the attend request has succeeded
	 *
	 */
	public interface AttendEventCallbacks {
		/**
		 * attend calls this with true, the attending value the caller asked for, and a null error,
		 * when the status is exactly "SUCCESS".
		 */
		void onPostAttendEventRequest(boolean success, RespondToInviteRequest.Attending status, RespondToInviteRequest.AttendingError error);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onPostAttendEventRequestFailure(String status);
	}

	/**
	 * Callback methods for an activity to invite someone
	 *
	 * 1) onInviteSuccess: this method is called if we were successful in inviting onInviteFailed
	 */
	public interface InviteCallbacks{
		/**
		 * The three invite methods call this on the exact status "SUCCESS", and only when the
		 * callback is non-null.
		 */
		void onInviteSuccess();
		/**
		 * Receives "FORCE_UPDATE", or "Failed to send invite" after a non-401 transport failure.
		 */
		void onInviteFailed(String message);
	}

	/**
	 * Callback methods for adding a friend
	 *
	 * 1) onPostAddFriends: this method is called when we have added a friend
	 * 2) onErrorAddingFriends: this method is when there is failure in adding friend
	 */
	public interface AddFriendCallbacks {
		/**
		 * addFriend passes the reply's results list on "SUCCESS".
		 */
		void onPostAddFriends(List<String> results);
		/**
		 * Receives "FORCE_UPDATE" or one of two fixed "Cannot send invite right now" messages, the
		 * longer one when the error message mentions ENETUNREACH.
		 */
		void onErrorAddingFriends(String string);
	}

	/**
	 * Callback methods for adding or editing groups
	 *
	 * 1) onPostAddOrUpdateGroup: this method is called when we have created/updated a group
	 * 2) onErrorAddingOrUpdatingGroup: this method is when there is failure in creating/editing groups
	 */
	public interface GroupAddOrEditCallbacks {
		/**
		 * addOrUpdateEditGroup passes the group object the server returned, on the exact status
		 * "SUCCESS".
		 */
		void onPostAddOrUpdateGroup(KwadGroup group);
		/**
		 * Receives "FORCE_UPDATE" or "Failed to create or update group" after a non-401 transport
		 * failure.
		 */
		void onErrorAddingOrUpdatingGroup(String message);
	}

	/**
	 * Callback methods for getting friend requests
	 *
	 * 1) onGetFriendRequestListReceived: this method is called when we have got a list of all friend requests
	 * 2) onGetFriendRequestListFailed: this method is when there is failure in fetching friend request list
	 */
	public interface GetFriendRequestsListCallbacks {
		/**
		 * getFriendRequests passes the server's list here as returned, with no status check.
		 */
		void onGetFriendRequestListReceived(List<KwadProfile> result);
		/**
		 * Receives the fixed text "Failed to get friend request list" after a non-401 transport
		 * failure.
		 */
		void onGetFriendRequestListFailed(String string);
	}

	/**
	 * Callback methods for Fetching Notificatoons
	 *
	 * 1) onFetchNotificationSuccess: this method is called when we have got a list of all notification
	 * 2) onFetchNotificationFailure: this method is when there is failure in fetching notifications
	 */
	public interface FetchNotificationCallBack{
		/**
		 * fetchNotifications calls this for the exact status "SUCCESS".
		 */
		void onFetchNotificationSuccess(GetNotificationResponse result);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onFetchNotificationFailure(String error);
		/**
		 * Called for every transport failure, 401 included; fetchNotifications shows no toast and
		 * does not redirect.
		 */
		void onFetchNotificationError();

	}
	/**
	 * Callback methods for Change Notification settings
	 *
	 * 1) onNotificationChanged: this method is called when we have successfully changed the settings
	 * 2) onNotificationChangedFailure: this method is when there is failure
	 */
	public interface ChangeNotificationCallBack{
		/**
		 * changeNotificationSettings passes true on "SUCCESS", and false for any status other than
		 * "FORCE_UPDATE" and for every transport failure.
		 */
		void onNotificationChanged(Boolean change);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onNotificationChangedFailure(String status);
	}

	/**
	 * Callback methods for confirming friend request
	 *
	 * 1) onConfirmFriendRequestSucceeded: this method is called when we have confirmed a friend request
	 * 2) onConfirmFriendRequestFailed: this method is when there is failure in confirming friend request
	 */
	public interface ConfirmFriendRequestCallbacks {
		/**
		 * sendConfirmFriendRequest calls this on any HTTP success without reading the reply.
		 */
		void onConfirmFriendRequestSucceeded();
		/**
		 * Receives "Failed to confirm friend request" after a non-401 transport failure.
		 */
		void onConfirmFriendRequestFailed(String message);
	}

	/**
	 * Callback methods for adding assets
	 *
	 * 1) onFetchAssetId: this method is called when we have fetched an asset id
	 * 2) onAddAssetFailed: this method is when there is an error in fetching the asset id
	 */
	public interface AddAssetCallback{
		/**
		 * addAsset passes the asset id of the first entry in the reply's data on "SUCCESS".
		 */
		void onFetchAssetId(String assetId);
		/**
		 * Receives "FORCE_UPDATE" or "Failed to fetch asset id" after a non-401 transport failure.
		 */
		void onAddAssetFailed(String string);
	}

	/**
	 * Callback methods for group delete
	 *
	 * 1) onGroupDeleteSuccess: this method is called when we have deleted the group
	 * 2) onGroupDeleteFailure: this method is when there is a problem in deleting group
	 *
	 */
	public interface DeleteGroupCallbacks {
		/**
		 * deleteGroup passes the reply's per-id results on "SUCCESS".
		 */
		void onGroupDeleteSuccess(List<Boolean> result);
		/**
		 * Receives "FORCE_UPDATE" only.
		 */
		void onGroupDeleteFailure(String status);
	}

	/**
	 * Callback methods for asset delete
	 */
	public interface DeleteCallbacks {
		/**
		 * deleteAsset calls this with a fixed success text on any HTTP success.
		 */
		void onDeleteSuccess(String message);
		/**
		 * Receives the RetrofitError's message after a non-401 transport failure.
		 */
		void onDeleteFailed(String message);
	}

	/**
	 * Callback methods for UserSearch
	 *
	 * 1) onUserSearchResultReceived: this method is called when we have got results
	 * 2) onUserSearchFailed: this method is when there is failure in searching
	 */
	public interface UserSearchCallbacks {
		/**
		 * searchUser passes the matching profiles on "SUCCESS", at most the 50 it asks for.
		 */
		void onUserSearchResultReceived(List<KwadProfile> result);
		/**
		 * Receives "FORCE_UPDATE" or "User search failed" after a non-401 transport failure.
		 */
		void onUserSearchFailed(String string);
	}

	/**
	 * Callback methods for Remove Friend Request
	 *
	 * 1) onRemoveFriendSuccess: this method is called when we have deleted the friend
	 * 2) onRemoveFriendFailed: this method is when there is a problem in deleting the friend
	 *
	 */
	public interface RemoveFriendCallbacks {
		/**
		 * removeFriend passes the reply's results on any HTTP success, without a status check.
		 */
		void onRemoveFriendSuccess(List<Boolean> result);
		/**
		 * Receives "Failed to remove friend" after a non-401 transport failure.
		 */
		void onRemoveFriendFailed(String status);
	}

	/**
	 * Shared error sink for many request methods; most call onError only for failures other than
	 * the 401 case, but search and searchWithCreator call it before testing for 401, so there it
	 * fires on 401 as well.
	 */
	public interface DataManagerCallbacks {
		
		void onError(RetrofitError error);
	}

	/**
	 * Its constant name (ACCEPTED or REJECTED) is sent as the connection status in
	 * sendConfirmFriendRequest.
	 */
	public enum ConfirmFriendRequest {
		ACCEPTED, REJECTED
	}

	/**
	 * getProfile fills userRole from the profile's role string with valueOf, so the server's role
	 * names must match these constants exactly.
	 */
	public enum UserRole {
		ANONYMOUS, REGULAR, LAUNCHSQUAD, ADMIN;

		/**
		 * Returns the constant names in declaration order, giving "ANONYMOUS", "REGULAR",
		 * "LAUNCHSQUAD", "ADMIN"; a new array is built on every call.
		 */
		public static CharSequence[] getRoles() {
			CharSequence[] roles = new CharSequence[values().length];
			for (int i = 0; i < values().length; i++)
				roles[i] = values()[i].toString();
			return roles;
		}
	}

	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, the size limit passed to the image loader's disk cache
	 * in the constructor.
	 */
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;	// In bytes. Currently 50mb
	
	/**
	 * Set once by getInstance and returned on every later call; the null check there has no
	 * locking, so the first call should come from one thread.
	 */
	private static DataManager instance;
	
	public static final boolean isDebugMode = false;
	/**
	 * Assigned only inside getProfile; every other method fetches PrefsManager.getInstance
	 * directly.
	 */
	private static PrefsManager prefsManager;

    	/**
    	 * Cached profile of the signed-in user: set by getProfile when no user id was given and by
    	 * editMyProfile on "SUCCESS", cleared at the start of logoutUser, and returned by
    	 * getMyProfile without a network call while non-null.
    	 */
    	private static KwadProfile myProfile;

	/**
	 * Holds the latest "SUCCESS" reply of getUniversity or getUniversityList; each such reply
	 * replaces it.
	 */
	private static University myUniversity;

	/**
	 * Holds the latest "SUCCESS" reply of addUniversity.
	 */
	private static AddUniversity myAddUniversity;

	/**
	 * Starts as ANONYMOUS for each process and changes only through setUserRole, which getProfile
	 * calls after loading the user's own profile.
	 */
	private static UserRole userRole = UserRole.ANONYMOUS;
	/**
	 * Static and assigned in the constructor, so any request made before getInstance has run finds
	 * it null.
	 */
	private static KwadApiInterface apiClient;
	/**
	 * Set in the constructor to the application context getInstance passes, so services,
	 * activities and preferences are reached without holding an activity.
	 */
	private static Context mContext;
	
	/**
	 * Bound to the main looper so displayBitmapToImageView can touch views from the S3 download
	 * threads.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private DiskCache diskCache;
	/**
	 * Built in the constructor with the 50 MB disk cache limit and used to initialise the global
	 * ImageLoader.
	 */
	private ImageLoaderConfiguration config;
	/**
	 * Memory caching only; used by downloadImage for its loadImage calls.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Absolute path of the image loader's disk cache directory; asset files are written there
	 * under their bare asset id, so asset "abc" lives at diskCacheUri + "/abc".
	 */
	private String diskCacheUri;

	// keeps track of files being downloaded
	private CopyOnWriteArrayList<String> fileBeingDownloaded;
	
	/**
	 * The ImageLoader singleton must be initialised before getDiskCache is asked for, because the
	 * cache directory path comes from that configuration.
	 */
	private DataManager(Context context){
		apiClient = KwadClient.getKwadApiClient();
		mContext = context;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		fileBeingDownloaded = new CopyOnWriteArrayList<String>();
		
		config = new ImageLoaderConfiguration.Builder(mContext).diskCacheSize(DISK_CACHE_SIZE).build();
		ImageLoader.getInstance().init(config);
		diskCache = ImageLoader.getInstance().getDiskCache();
		diskCacheUri = diskCache.getDirectory().getAbsolutePath();
	}

	public static DataManager getInstance(Context context) {
		// The first call builds the DataManager and runs the constructor; later calls return the
		// same instance, so the API client lookup and ImageLoader.init happen once. Static state
		// (myProfile, userRole, myUniversity, apiClient, mContext) and the download-tracking list,
		// image options and UI handler are shared by every caller.
		if(instance == null)
			instance = new DataManager(context.getApplicationContext());
		return instance;
	}

	/*=============================**
	 * API Client Response Methods  *
	 *=============================*/
	
	public void getMyProfile(final ProfileCallbacks pc){
		// When the profile is cached the callback runs at once on the caller's thread; otherwise
		// it runs later from the network reply, and a null user id makes getProfile ask for the
		// signed-in user's own profile.
		if(myProfile == null)
			getProfile(null, pc);
		else
			pc.onProfileDownloaded(myProfile);
	}

	/**
	 * Passing a user id means getProfile will not store the result in myProfile or change the user
	 * role.
	 */
	public void getFriendProfile(final String userId,final ProfileCallbacks pc){
		getProfile(userId, pc);
	}

	/**
	 * Shared by both profile methods; a null userId asks for the caller's own profile, any other
	 * value for someone else's.
	 */
	private void getProfile(final String userId, final ProfileCallbacks pc){
		String tokenbase64 = encodebase64(getToken());


		ProfileRequest profileRequest = new ProfileRequest(userId);

		apiClient.getProfile(tokenbase64, profileRequest, new Callback<KwadProfile>() {			
			@Override
			public void success(KwadProfile profile, Response response) {
				// The reply's status must be non-null, since equals is called on it directly.
				if(profile.getStatus().equals("SUCCESS"))
				{
					pc.onProfileDownloaded(profile);

					// The callback runs before myProfile and userRole are updated, so code inside
					// onProfileDownloaded still sees the previous values.
					if(userId == null)
					{
						myProfile = profile;
						String userRole = myProfile.getRole();
						prefsManager = PrefsManager.getInstance(mContext);
						// The signed-in user's email is kept in preferences under "userEmail".
						prefsManager.setValue("userEmail",myProfile.getEmail());

						// An empty or null role counts as REGULAR; any other string goes through
						// valueOf, which throws IllegalArgumentException for a name outside
						// UserRole, for example "MODERATOR".
						if(TextUtils.isEmpty(userRole))
							setUserRole(UserRole.REGULAR);
						else
							setUserRole(UserRole.valueOf(myProfile.getRole()));
					}
				}
				else if(profile.getStatus().equals("FORCE_UPDATE"))
				{
					// A "FORCE_UPDATE" profile is passed through but not cached, and any other
					// status produces no callback.
					pc.onProfileDownloaded(profile);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				// pc is not told about failures; the user only sees a toast for network errors.
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				// The 401 test compares the error's whole toString text with this fixed string,
				// and only that exact text leads to startLoginActivity.
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
			}
		});
	}

	/**
	 * Unlike most methods, the token travels in the request body instead of a bearer header, and
	 * the client is fetched from KwadClient again rather than taken from apiClient.
	 */
	public void validateAccount(String token, String validationKey, final ValidateAccountCallbacks vc){
		ValidationRequest validationRequest = new ValidationRequest(token, validationKey);
		KwadClient.getKwadApiClient().validateAccount(validationRequest, new Callback<ValidationResponse>() {
			@Override
			public void success(ValidationResponse validationResponse, Response response) {
				if(vc!=null) {
					// Only SUCCESS validates; any other status is handed on as the failure.
					if(validationResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
						vc.onValidateAccountFailed("FORCE_UPDATE");
					else if(validationResponse.getStatus().equals("SUCCESS"))
						vc.onValidateAccountSuccess();
					else
						vc.onValidateAccountFailed(validationResponse.getStatus());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				// A 401 leads to the login redirect without calling vc; every other failure
				// reaches vc with a fixed message when vc is non-null.
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else if(vc!=null)
					vc.onValidateAccountFailed("Failed to validate your account");
			}
		});
	}

	/**
	 * On "SUCCESS" the callback runs first and then the returned profile replaces the cached one;
	 * "FORCE_UPDATE" is passed on without caching.
	 */
	public void editMyProfile(KwadProfile userProfile, final ProfileCallbacks pc)
	{
		String tokenbase64 = encodebase64(getToken());

        EditProfileRequest editRequest = new EditProfileRequest(userProfile);

		apiClient.editMyProfile(tokenbase64, editRequest, new Callback<KwadProfile>() {
			@Override
			public void success(KwadProfile profile, Response response) {
				if(profile.getStatus().equals("SUCCESS"))
				{
					pc.onProfileUpdated(profile);
					myProfile = profile;
				}
				else if(profile.getStatus().equals("FORCE_UPDATE"))
				{
					pc.onProfileUpdated(profile);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					startLoginActivity();
				}
			}
		});
	}	

	/**
	 * A null or empty uri returns at once; the requested size comes from the view's measured width
	 * and height, which are 0 before the view has been laid out.
	 */
	public void downloadImage(String uri, final ImageView iv)
	{
		if(TextUtils.isEmpty(uri))
			return;
		
		ImageLoader.getInstance().loadImage(uri, new ImageSize(iv.getMeasuredWidth(), iv.getMeasuredHeight()), imageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The bitmap is shown only if the view's tag still equals the loaded uri ignoring
				// case, so a view reused for another image keeps its new one; the caller must tag
				// the view with a String uri first, because a missing tag throws here.
				if(((String)iv.getTag()).equalsIgnoreCase(imageUri))
					iv.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});		
	}
	
	public void registerAccount(String email, String password, String socialLoginId, WebServiceEnum.LoginType loginType, String contactNumber, String firstName, String lastName, String major, String college, int year, String residence, List<String> attributes, final RegistrationCallbacks rcb, final DataManagerCallbacks dmc){
		// Each handled login type maps to its own constant name, for example FACEBOOK to
		// "FACEBOOK"; any other type leaves the string empty.
		String type = "";
		
		switch (loginType) {
			case GOOGLE:
				type = "GOOGLE";
				break;
			case PASSWORD:
				type = "PASSWORD";
				break;
			case FACEBOOK:
				type = "FACEBOOK";
				break;
			case TWITTER:
				type = "TWITTER";
				break;
			default:
				break;
		}
		RegistrationRequest registrationRequest = new RegistrationRequest();
		registrationRequest.setContactNumber(contactNumber);
		registrationRequest.setSocialLoginId(socialLoginId);
		registrationRequest.setLoginType(type);
		registrationRequest.setAttributes(attributes);
		registrationRequest.setCollege(college);
		registrationRequest.setFirstName(firstName);
		registrationRequest.setLastName(lastName);
		registrationRequest.setMajor(major);
		registrationRequest.setPasswd(password);
		registrationRequest.setResidence(residence);
		registrationRequest.setYear(year);
		registrationRequest.setEmail(email);
		// The device push token is read from preferences under "deviceToken" and registered with
		// the account.
		registrationRequest.setPushToken(PrefsManager.getInstance(mContext).getString("deviceToken"));

		apiClient.registerAccount(registrationRequest, new Callback<RegistrationResponse>() {
			@Override
			public void success(RegistrationResponse registrationResponse, Response response) {
				// "FORCE_UPDATE" is tested first; every status other than it and
				// "ALREADY_REGISTERED" is treated as a successful registration.
				if(registrationResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
					rcb.onRegistrationFailed("FORCE_UPDATE");
				else if(registrationResponse.getStatus().equalsIgnoreCase("ALREADY_REGISTERED"))
					rcb.onRegistrationFailed("Account already registered");
				else {
					// The login type is kept under "type"; the drawer's reset-password item reads it.
					PrefsManager.getInstance(mContext).setValue("type", loginType.toString());
					rcb.onRegistrationSuccess(registrationResponse.getToken(), registrationResponse.getValidationKey());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Transport failures other than 401 go to dmc, which must therefore be non-null.
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * requests must be non-null, because its login type is set before the call is made.
	 */
	public void loginUser(final String username, String password, final WebServiceEnum.LoginType loginType, final LoginCallbacks lcb, final DataManagerCallbacks dmc,String socialId, final RegistrationRequest requests){
		// The login request carries the username, password and the device push token from
		// preferences.
		final LoginRequest loginRequest = new LoginRequest(username, password, PrefsManager.getInstance(mContext).getString("deviceToken"));
		
		String type = "";
		// Only the social login types attach socialId; a PASSWORD login sends none.
		switch (loginType) {
		case GOOGLE:
			type = "GOOGLE";
            loginRequest.setSocialLoginId(socialId);
			break;
		case PASSWORD:
			type = "PASSWORD";
			break;
		case FACEBOOK:
			type = "FACEBOOK";
            loginRequest.setSocialLoginId(socialId);
			break;
		case TWITTER:
			type = "TWITTER";
            loginRequest.setSocialLoginId(socialId);
			break;
		default:
			break;
		}
		
		final String types = type;
		loginRequest.setLoginType(type);
		// The caller's RegistrationRequest is changed in place so that the object handed back
		// through onLoginFailed carries the login type that was tried.
		requests.setLoginType(type);
		apiClient.logInUser(loginRequest, new Callback<LoginResponse>() {
			
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				// Success is matched ignoring case, so "success" and "SUCCESS" both store the type
				// and pass the token on.
				if(loginResponse.getStatus().equalsIgnoreCase("success")) {
					// The login type is kept under "type"; the drawer's reset-password item reads it.
					PrefsManager.getInstance(mContext).setValue("type", types);
					lcb.onLoginSuccess(loginResponse.getToken(), lcb);
				}
				else {
					// Every other status, "FORCE_UPDATE" included, reaches onLoginFailed with the
					// same arguments.
					if (loginResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
						lcb.onLoginFailed(loginResponse.getStatus(), loginResponse.getMessage(), types, requests);
					else
						lcb.onLoginFailed(loginResponse.getStatus(), loginResponse.getMessage(), types, requests);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * Needs no token; the single parameter is sent as the email address of the account to recover.
	 */
	public void forgotPassword(String requestParamater, final ForgotPasswordCallback fpc, final DataManagerCallbacks dmc){
		ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
		forgotPasswordRequest.setEmail(requestParamater);
		
		apiClient.forgotPassword(forgotPasswordRequest, new Callback<ForgotPasswordResponse>() {
			
			@Override
			public void success(ForgotPasswordResponse forgotPasswordResponse, Response response) {
				String status = forgotPasswordResponse.getStatus();
				fpc.onForgotPasswordCompleted((status.equalsIgnoreCase("success") ? true : false), forgotPasswordResponse.getMessage());
			}
			
			@Override
			public void failure(RetrofitError error) {
				// A network failure both shows a toast and, being no 401, reaches dmc as well.
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * Sends the old and new passwords with the stored session token.
	 */
	public void resetPassword(String oldpwd, String newPwd, final ResetPasswordCallback rpc, final DataManagerCallbacks dmc){
		ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
		resetPasswordRequest.setOldPassword(oldpwd);
		resetPasswordRequest.setNewPassword(newPwd);

		String tokenbase64 = encodebase64(getToken());

		apiClient.resetPassword(tokenbase64, resetPasswordRequest, new Callback<ResetPasswordResponse>() {
			@Override
			public void success(ResetPasswordResponse resetPasswordResponse, Response response) {

				// Statuses are compared exactly; a status other than the three handled here
				// produces no callback.
				if(resetPasswordResponse.getStatus().equals("SUCCESS"))
				{
					String status = resetPasswordResponse.getStatus();
					rpc.onresetPasswordCompleted((status.equalsIgnoreCase("success") ? true : false));
				}
				else if(resetPasswordResponse.getStatus().equals("FORCE_UPDATE"))
				{
					rpc.onresetPasswordFailed(resetPasswordResponse.getStatus());
				}
				else if(resetPasswordResponse.getStatus().equals("INCORRECT_OLD_PASSWORD"))
				{
					rpc.onresetPasswordFailed(resetPasswordResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * The cached profile is dropped before the request, so the next getMyProfile reloads it even
	 * if this logout fails; the stored token is not touched here.
	 */
	public void logoutUser(final LogoutCallbacks lcb){
		String tokenbase64 = encodebase64(getToken());
		myProfile = null;
		apiClient.logOutUser(tokenbase64, new Empty(), new Callback<LogoutStatus>() {

			@Override
			public void success(LogoutStatus empty, Response response) {

				if(empty.getStatus().equals("SUCCESS"))
				{
					if(lcb != null)
						lcb.onLogoutSuccess();
				}
				else if(empty.getStatus().equals("FORCE_UPDATE"))
				{
					if(lcb != null)
						lcb.onLogoutStatus(empty.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					startLoginActivity();
				else if(lcb != null)
					lcb.onLogoutFailed(error);
			}
		});
	}
	
	/**
	 * Every getPlaces variant asks for places in any timeframe and any invite status; this one
	 * adds only a location.
	 */
	public void getPlaces(LatLng latlng, EventPlaceCallbacks epc, DataManagerCallbacks dmc){
        List<String> jArray = new ArrayList<String>();
        jArray.add(SearchRequest.InviteStatus.ANY.toString());
        search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.PLACES,jArray, latlng, null, null, 0, false, epc, null, dmc);
	}
	
	/**
	 * Same as the location variant, plus a keyword that search sends as the search keyword because
	 * the timeframe is ANY.
	 */
	public void getPlaces(String keyword, LatLng latlng, EventPlaceCallbacks epc, DataManagerCallbacks dmc){
		List<String> jArray = new ArrayList<String>();
        jArray.add(SearchRequest.InviteStatus.ANY.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.PLACES, jArray, latlng, keyword, null, 0, false, epc, null, dmc);
	}
	
	/**
	 * No location or keyword, so the search request carries a null location.
	 */
	public void getPlaces(EventPlaceCallbacks epc, DataManagerCallbacks dmc){
        List<String> jArray = new ArrayList<String>();
        jArray.add(SearchRequest.InviteStatus.ANY.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.PLACES,jArray, null, null, null, 0, false, epc, null, dmc);
	}
	
	/**
	 * Asks for events the user answered YES or MAYBE in one request; the reply goes to mepic.
	 */
	public void getMyThingsToDo(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
        List<String> jArray = new ArrayList<String>();
        jArray.add(SearchRequest.InviteStatus.YES.toString());
        jArray.add(SearchRequest.InviteStatus.MAYBE.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.EVENTS, jArray, null, null, null, 0, false, null, mepic, dmc);
	}

	/**
	 * Differs from getMyThingsToDo only in taking the status names from
	 * SearchResponse.InviteStatus.
	 */
	public void getMyThingsToDoV2(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		List<String> jArray = new ArrayList<String>();
		jArray.add(SearchResponse.InviteStatus.YES.toString());
		jArray.add(SearchResponse.InviteStatus.MAYBE.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.EVENTS, jArray, null, null, null, 0, false, null, mepic, dmc);
	}

	/**
	 * The one entry point that lets the caller choose timeframe, type, invite status, keyword,
	 * category and processSubsets together; replies go to epc.
	 */
	public void getThingsToDo(SearchRequest.TimeFrame timeframe, SearchRequest.Type type, LatLng latLng, SearchRequest.InviteStatus inviteStatus,String searchKeyword, String category, int processSubsets, boolean affiliated, EventPlaceCallbacks epc, DataManagerCallbacks dmc)
	{

        List<String> jArray = new ArrayList<String>();
        jArray.add(inviteStatus.toString());

		search(timeframe, type, jArray, latLng, searchKeyword, category, processSubsets, affiliated, epc, null, dmc);
	}

	/**
	 * Type DEFAULT with invite status ANY, replying to mepic.
	 */
	public void getMyEventsAndPlaces(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
        List<String> jArray = new ArrayList<String>();
        jArray.add(SearchRequest.InviteStatus.ANY.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.DEFAULT, jArray, null, null, null, 0, true, null, mepic, dmc);
	}

	/**
	 * Uses the creator search with Creator true, so the request carries creator 1 and no invite
	 * statuses.
	 */
	public void getMyEvents(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		searchWithCreator(  SearchRequestWithCreator.TimeFrame.ANY, SearchRequestWithCreator.Type.EVENTS, null, null, null, null, 0, true, null, mepic, dmc);
	}

	/**
	 * Same as getMyEvents but for places.
	 */
	public void getMyPlaces(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		searchWithCreator(  SearchRequestWithCreator.TimeFrame.ANY, SearchRequestWithCreator.Type.PLACES, null, null, null, null, 0, true, null, mepic, dmc);
	}

	/**
	 * Two searches, YES and then MAYBE, so mepic is called once for each answer.
	 */
	public void getMyUpcomingEvents(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		List<String> jArray = new ArrayList<String>();
		jArray.add(SearchRequest.InviteStatus.YES.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.EVENTS, jArray, null, null, null, 0, false, null, mepic, dmc);
		List<String> maybeArray = new ArrayList<String>();
		maybeArray.add(SearchRequest.InviteStatus.MAYBE.toString());
		// The two replies may arrive in either order; each is passed to mepic with its own
		// one-element status list, ["YES"] or ["MAYBE"], so the implementer can tell them apart.
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.EVENTS, maybeArray, null, null, null, 0, false, null, mepic, dmc);
	}

	/**
	 * Events the user is invited to and has not answered yet.
	 */
	public void getMyEventInvite(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		List<String> jArray = new ArrayList<String>();
		jArray.add(SearchRequest.InviteStatus.NEW.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.EVENTS, jArray, null, null, null, 0, false, null, mepic, dmc);
	}

	/**
	 * Places the user is invited to and has not answered yet.
	 */
	public void getMyPlaceInvite(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		List<String> jArray = new ArrayList<String>();
		jArray.add(SearchRequest.InviteStatus.NEW.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.PLACES, jArray, null, null, null, 0, false, null, mepic, dmc);
	}

	/**
	 * Type DEFAULT with status YES, so both events and places the user accepted can come back.
	 */
	public void getMyEventAndPlaceInvites(MyEventsPlacesInvitesCallBacks mepic, DataManagerCallbacks dmc) {
		List<String> jArray = new ArrayList<String>();
		jArray.add(SearchRequest.InviteStatus.YES.toString());
		search(SearchRequest.TimeFrame.ANY, SearchRequest.Type.DEFAULT, jArray, null, null, null, 0, false, null, mepic, dmc);
	}

    /**
     * The date string goes into the keyword slot; search sends it as the date when timeFrame is
     * DATE, and as a search keyword for any other timeframe.
     */
    public void getThingsToDoOnDateBase(SearchRequest.TimeFrame timeFrame, SearchRequest.Type eventPlaceType, SearchRequest.InviteStatus affiliation, String date, LatLng location, DataManagerCallbacks callBacks, EventPlaceCallbacks eventPlaceCallbacks) {

        List<String> jArray = new ArrayList<String>();
        jArray.add(affiliation.toString());
		search(timeFrame, eventPlaceType, jArray, location, date, null, 0, false, eventPlaceCallbacks, null, callBacks);
    }

	// With TimeFrame.DATE the search keyword is sent as the date
	private void search(SearchRequest.TimeFrame timeframe, SearchRequest.Type type, List<String> invitestatus, LatLng latLng, String searchKeyword,String category, int processSubset, boolean Creator, final EventPlaceCallbacks epc, final MyEventsPlacesInvitesCallBacks mepic, final DataManagerCallbacks dmc)
	{
		// The location is sent only when a LatLng was given; otherwise the request carries null.
		Location location = null;
		if(latLng != null)
			location = new Location(latLng);

		String tokenbase64 = encodebase64(getToken());

		SearchRequest searchRequest =  new SearchRequest(invitestatus, 100, location, 0, processSubset, "", timeframe, type);
		// processSubset goes to the constructor and is then set again through its setter.
		searchRequest.setProcessSubsets(processSubset);

		// A null or empty keyword sets neither the date nor the keyword.
		if(!TextUtils.isEmpty(searchKeyword)) {
			if (timeframe.equals(SearchRequest.TimeFrame.DATE)) {
				searchRequest.setDate(searchKeyword);
			} else {
				searchRequest.setSearchKeyword(searchKeyword);
			}
		}

		// Category is sent only when it is non-null and non-empty.
		if(category != null && !category.equalsIgnoreCase(""))
        {
            searchRequest.setCategory(category);
        }

		// The device's time zone id, for example "Europe/London", is sent with every search.
		searchRequest.setTimezone(TimeZone.getDefault().getID());

		apiClient.search(tokenbase64, searchRequest, new Callback<SearchRes>() {
			@Override
			public void success(SearchRes eventPlaces, Response response) {
				// When epc is given it takes the reply and mepic is ignored; with epc only
				// "SUCCESS" and "FORCE_UPDATE" produce a call, and any other status produces none.
				if (epc != null)
				{
					if(eventPlaces.getStatus().equalsIgnoreCase("SUCCESS"))
					{
						// For an unkeyworded DEFAULT feed the first result gets this search's
						// LatLng, which may be null, for each listed timeframe; any other
						// timeframe, DATE among them, falls to default and changes nothing, and
						// the step afterwards only writes a log line.
						if(type == SearchRequest.Type.DEFAULT && TextUtils.isEmpty(searchKeyword)){
							switch (timeframe) {
								case NOW:
									if(eventPlaces.getData().size() != 0)
										eventPlaces.getData().get(0).setLocationLatLng(latLng);
									break;
								case LATER:
									if(eventPlaces.getData().size() != 0)
										eventPlaces.getData().get(0).setLocationLatLng(latLng);
									break;
								case WEEKEND:
									if(eventPlaces.getData().size() != 0)
										eventPlaces.getData().get(0).setLocationLatLng(latLng);
									break;
								case NEXTWEEK:
									if(eventPlaces.getData().size() != 0)
										eventPlaces.getData().get(0).setLocationLatLng(latLng);
									break;
								case ANY:
									if(eventPlaces.getData().size() != 0)
										eventPlaces.getData().get(0).setLocationLatLng(latLng);
									break;
								default:
									break;
							}
							KwadLog.log("Search", "Caching unfiltered feed for" + timeframe);
						}
						// The third argument is false in every call made from here.
						epc.onEventsPlacesDownloaded(timeframe, eventPlaces, false);
                    }
					else if(eventPlaces.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
                    {
                        epc.onEventsPlacesDownloaded(timeframe, eventPlaces, false);
                    }
				}

				else if (mepic != null)
					mepic.myEventsPlacesInvites(invitestatus, eventPlaces);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				// dmc is called before the 401 test, so it must be non-null and it is told about
				// 401 failures too; epc is told only about the others.
				dmc.onError(error);
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else if (epc != null)
					epc.onEventsPlacesDownloadFailed();
			}
		});
	}



	/**
	 * Differs from search in having no date handling and in sending a creator flag; the reply goes
	 * only to mepic, whatever its status, and epc is used only on failure.
	 */
	private void searchWithCreator(SearchRequestWithCreator.TimeFrame timeframe, SearchRequestWithCreator.Type type, List<String> invitestatus, LatLng latLng, String searchKeyword,String category, int processSubset, boolean Creator, final EventPlaceCallbacks epc, final MyEventsPlacesInvitesCallBacks mepic, final DataManagerCallbacks dmc)
	{
		Location location = null;
		if(latLng != null)
			location = new Location(latLng);

		String tokenbase64 = encodebase64(getToken());

		SearchRequestWithCreator searchRequest =  new SearchRequestWithCreator(invitestatus, 100, location, 0, processSubset, "", timeframe, type);
		searchRequest.setProcessSubsets(processSubset);


		if(!TextUtils.isEmpty(searchKeyword)) {
				searchRequest.setSearchKeyword(searchKeyword);
		}

		if(category != null && !category.equalsIgnoreCase(""))
		{
			searchRequest.setCategory(category);
		}

		// The boolean is sent as an integer: true becomes 1 and false 0.
		if(Creator)
			searchRequest.setCreator(1);
		else
			searchRequest.setCreator(0);	
		
		searchRequest.setTimezone(TimeZone.getDefault().getID());

		apiClient.searchWithCreator(tokenbase64, searchRequest, new Callback<SearchRes>() {
			@Override
			public void success(SearchRes eventPlaces, Response response) {
				if (mepic != null)
					mepic.myEventsPlacesInvites(invitestatus, eventPlaces);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				// As in search, dmc hears about every failure, 401 included, and must be non-null.
				dmc.onError(error);
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else if (epc != null)
					epc.onEventsPlacesDownloadFailed();
			}
		});
	}

	public void getFriendList(FriendCallbacks fcb, DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		
		apiClient.getFriends(tokenbase64, new Empty(), new Callback<KwadProfileStatus>() {
			
			@Override
			public void success(KwadProfileStatus kwadprofiles, Response response) {
				// Statuses other than "SUCCESS" and "FORCE_UPDATE" produce no callback at all.
				if(kwadprofiles.getStatus().equals("SUCCESS"))
					fcb.onFriendsDownloaded(kwadprofiles.getProfiles());
				else if(kwadprofiles.getStatus().equals("FORCE_UPDATE"))
					fcb.onFriendsDownloadesFailure(kwadprofiles.getStatus());
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}

				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * Asks for suggested friends with an empty body; replies go to the suggested-friends
	 * callbacks.
	 */
	public void getSuggestedFriendsList(SuggestedFriendsCallBacks suggestedFriendsCallBacks, DataManagerCallbacks dataManagerCallbacks) {
		String tokenbase64 = encodebase64(getToken());

		apiClient.getSuggestedFriends(tokenbase64, new Empty(), new Callback<KwadSuggestedProfileStatus>() {
			@Override
			public void success(KwadSuggestedProfileStatus kwadProfiles, Response response) {
				if(kwadProfiles.getStatus().equals("SUCCESS"))
					suggestedFriendsCallBacks.onSuggestedFriendsDownloaded(kwadProfiles.getData());
				else if(kwadProfiles.getStatus().equals("FORCE_UPDATE"))
					suggestedFriendsCallBacks.onSuggestedFriendsDownloadedFailure(kwadProfiles.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dataManagerCallbacks.onError(error);
			}
		});
	}

	/**
	 * The request is final so its status can be echoed back to onInvitedStatusDownloaded; this
	 * method shows no toast for network errors.
	 */
	public void getInvitedProfileList(InvitedStatusCallBacks invitedStatusCallBacks, DataManagerCallbacks dataManagerCallbacks,final InviteStatusRequest request) {
		String tokenbase64 = encodebase64(getToken());

		apiClient.getInviteStatus(tokenbase64, request, new Callback<InviteStatusResponseStatus>() {
			@Override
			public void success(InviteStatusResponseStatus kwadProfiles, Response response) {
				if(kwadProfiles.getStatus().equals("SUCCESS"))
					invitedStatusCallBacks.onInvitedStatusDownloaded(kwadProfiles.getData(), request.getStatus());
				else if(kwadProfiles.getStatus().equals("FORCE_UPDATE"))
					invitedStatusCallBacks.onInvitedStatusDownloadedFailure(kwadProfiles.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dataManagerCallbacks.onError(error);
			}
		});
	}

	/**
	 * The search text is sent as the connection name; the reply handling matches
	 * getSuggestedFriendsList.
	 */
	public void getSuggestedFriendsBySearchList(SuggestedFriendsCallBacks suggestedFriendsCallBacks, DataManagerCallbacks dataManagerCallbacks, String searchParam) {
		String tokenbase64 = encodebase64(getToken());

		SuggestedFriendsSearchRequest suggestedFriendsSearchRequest = new SuggestedFriendsSearchRequest();
		suggestedFriendsSearchRequest.setConnectionName(searchParam);

		apiClient.getSuggestedFriendsBySearch(tokenbase64, suggestedFriendsSearchRequest, new Callback<KwadSuggestedProfileStatus>() {
			@Override
			public void success(KwadSuggestedProfileStatus kwadProfiles, Response response) {
				if(kwadProfiles.getStatus().equals("SUCCESS"))
					suggestedFriendsCallBacks.onSuggestedFriendsDownloaded(kwadProfiles.getData());
				else if(kwadProfiles.getStatus().equals("FORCE_UPDATE"))
					suggestedFriendsCallBacks.onSuggestedFriendsDownloadedFailure(kwadProfiles.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dataManagerCallbacks.onError(error);
			}
		});
	}
    /**
     * Sends no token, so it can run before login; a 401 is only logged here and does not redirect.
     */
    public void getAppVersion(GetVersionCallBack appVersionCallBacks, DataManagerCallbacks dataManagerCallbacks)
    {
        apiClient.getVersion(new Callback<Version>() {
            @Override
            public void success(Version version, Response response) {
                // The Version is passed on without a status check.
                appVersionCallBacks.onSuccess(version);
            }
            @Override
            public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
					}
				else
					dataManagerCallbacks.onError(error);
            }
        });
    }

	/**
	 * Sends the place and the user's message as a suggested edit; transport failures always reach
	 * suggestAnEditCallBack and never trigger the login redirect.
	 */
	public void suggestAnEdit(EventPlace place, String msg, DataManagerCallbacks dmc, SuggestAnEditCallBack suggestAnEditCallBack){
		String tokenbase64 = encodebase64(getToken());

		SuggestEditEventRequest request = new SuggestEditEventRequest(place, msg);

		apiClient.suggestEventEdit(tokenbase64, request, new Callback<EditEventResponse>() {
			@Override
			public void success(EditEventResponse editEventResponse, Response response) {
				if(editEventResponse.getStatus().equals("SUCCESS"))
				{
					suggestAnEditCallBack.onSuccess(editEventResponse.getStatus());
				}
				else if(editEventResponse.getStatus().equals("FORCE_UPDATE"))
				{
					suggestAnEditCallBack.onFailure(editEventResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				Response errorResponse = error.getResponse();
				// The error body is read as text when there is one; otherwise the message is used,
				// and appending "" turns a null message into the string "null".
				suggestAnEditCallBack.onFailure(errorResponse != null && errorResponse.getBody() != null ? getStringResponseBody(errorResponse) : error.getMessage() + "");
			}
		});
	}
	
	/**
	 * Both callbacks may be null here, since each is checked before use.
	 */
	public void getGroupList(final GroupCallbacks gcb, DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		
		apiClient.getGroups(tokenbase64, new Empty(), new Callback<KwadGroupStatus>() {
			
			@Override
			public void success(KwadGroupStatus kwadgroups, Response response) {
				if(gcb != null){
					if(kwadgroups.getStatus().equals("SUCCESS"))
						gcb.onGroupsDownloaded(kwadgroups.getGroups());
					else if(kwadgroups.getStatus().equals("FORCE_UPDATE"))
						gcb.onGroupsDownloadedFailure(kwadgroups.getStatus());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else if(dmc != null)
					dmc.onError(error);
			}
		});
	}
	
	/**
	 * isPrivate is sent as an integer, 1 for private and 0 for public, and the address is added
	 * after construction.
	 */
	public void addPlace(String name, String category, String phone, String website, String desc, String recurOption, LatLng latlng, boolean isPrivate, List<String> keywords, final CreateEventPlaceCallbacks cepc, final DataManagerCallbacks dmc, String address){
		String tokenbase64 = encodebase64(getToken());
		Location loc = new Location(latlng);
		CreatePlaceRequest createPlaceRequest = new CreatePlaceRequest(name, category, phone, website, desc, recurOption, loc, (isPrivate ? 1 : 0), keywords);
		createPlaceRequest.setAddress(address);

		apiClient.addPlace(tokenbase64, createPlaceRequest, new Callback<CreateEventPlaceResponse>() {

			@Override
			public void success(CreateEventPlaceResponse createEventPlaceResponse, Response response) {
				// The reply is turned into an EventPlace by writing it to JSON with Gson and
				// parsing that JSON back as EventPlace, so only fields whose JSON names match
				// carry over.
				Gson gson = new Gson();
				String response_string = gson.toJson(createEventPlaceResponse);
				EventPlace ep = null;
				// With "FORCE_UPDATE" the conversion is skipped and the failure callback gets a
				// null EventPlace.
				if(createEventPlaceResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
				{
					cepc.onEventPlaceCreateFailed(createEventPlaceResponse.getStatus(),ep);
				}
				else {

					ep = gson.fromJson(response_string, EventPlace.class);
					// Success is matched ignoring case; every other status goes to the failure
					// callback with the converted EventPlace.
					Boolean result = createEventPlaceResponse.getStatus().equalsIgnoreCase("success") ? true : false;
					if (result)
						cepc.onEventPlaceCreateSuccess(ep);
					else
						cepc.onEventPlaceCreateFailed(createEventPlaceResponse.getStatus(), ep);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	public void searchUser(String text, final UserSearchCallbacks usc) {
		String tokenbase64 = encodebase64(getToken());
		UserSearchRequest usr = new UserSearchRequest();
		usr.setName(text);
		// At most 50 users are requested per search.
		usr.setLimit(50);
		apiClient.searchUser(tokenbase64, usr, new Callback<KwadProfileStatus>() {
			@Override
			public void success(KwadProfileStatus kwadProfileStatus, Response response) {
				if(kwadProfileStatus.getStatus().equals("SUCCESS"))
				{
					if(usc != null)
						usc.onUserSearchResultReceived(kwadProfileStatus.getProfiles());
				}
				else if(kwadProfileStatus.getStatus().equals("FORCE_UPDATE"))
					usc.onUserSearchFailed(kwadProfileStatus.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else if(usc != null)
					usc.onUserSearchFailed("User search failed");
			}
		});
	}

	/**
	 * The place's address is copied into the request explicitly after construction.
	 */
	public void updatePlace(EventPlace place, final CreateEventPlaceCallbacks cepc, DataManagerCallbacks dmc)
	{
		String tokenbase64 = encodebase64(getToken());

		EditPlaceRequest editPlaceRequest = new EditPlaceRequest(place);
		editPlaceRequest.setAddress(place.getAddress());

		apiClient.updatePlace(tokenbase64, editPlaceRequest, new Callback<EditPlaceResponse>() {
			@Override
			public void success(EditPlaceResponse editPlaceResponse, Response response) {
				Gson gson = new Gson();
				String response_string = gson.toJson(editPlaceResponse);

				// The EventPlace is rebuilt through Gson before the status is looked at, so even a
				// failure callback receives the converted object.
				EventPlace ep  = gson.fromJson(response_string, EventPlace.class);

				if(editPlaceResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
				{
					cepc.onEventPlaceCreateFailed(editPlaceResponse.getStatus(),ep);
				}
				else if(editPlaceResponse.getStatus().equalsIgnoreCase("success"))
					cepc.onEventPlaceUpdated(ep);
				else
					cepc.onEventPlaceCreateFailed(editPlaceResponse.getStatus(), ep);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}
	/**
	 * selectedOption must be non-null since its name is sent as the recurrence type; the asset id
	 * goes into the request both through the constructor and, when non-empty, as the banner asset.
	 */
	public void addEvent(String name, String catId, String placeId, String startTime, String endTime, String desc, String bumpType, List<String> keywords, boolean isPrivate,  SelectRecurrence.RecurrenceOptions selectedOption, String recurrenceEndDate, String assetId, final CreateEventPlaceCallbacks ecb, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());

		CreateEventRequest createEvent = new CreateEventRequest(name, catId, placeId, startTime, endTime, desc, bumpType, keywords, assetId, isPrivate, true);
		createEvent.setRecurrenceEndDate(recurrenceEndDate);
		createEvent.setRecurrenceType(selectedOption.toString());

		if(!TextUtils.isEmpty(assetId)){
			createEvent.setBannerAsset(assetId);
		}

		apiClient.addEvent(tokenbase64, createEvent, new Callback<CreateEventPlaceResponse>() {

			@Override
			public void success(CreateEventPlaceResponse createEventPlaceResponse, Response response) {
				Gson gson = new Gson();
				String response_string = gson.toJson(createEventPlaceResponse);

				EventPlace ep  = gson.fromJson(response_string, EventPlace.class);

				if(createEventPlaceResponse.getStatus().equalsIgnoreCase("success"))
					ecb.onEventPlaceCreateSuccess(ep);
				else if(createEventPlaceResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
				{
					ecb.onEventPlaceCreateFailed(createEventPlaceResponse.getStatus(),ep);
				}
				else
					ecb.onEventPlaceCreateFailed(createEventPlaceResponse.getStatus(),ep);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * On success both onEventPlaceUpdated and then onEventPlaceCreateSuccess run, in that order,
	 * when cepc is non-null.
	 */
	public void updateEvent(EventPlace event, final DataManagerCallbacks dmc, final CreateEventPlaceCallbacks cepc){
		String tokenbase64 = encodebase64(getToken());
		EditEventRequest editEventRequest = new EditEventRequest(event);
		apiClient.updateEvent(tokenbase64, editEventRequest, new Callback<EditEventResponse>() {
			@Override
			public void success(EditEventResponse editEventResponse, Response response) {
				Gson gson = new Gson();
				String response_string = gson.toJson(editEventResponse);

				EventPlace ep  = gson.fromJson(response_string, EventPlace.class);

				// The "FORCE_UPDATE" branch calls cepc without a null check, unlike the other
				// branches.
				if(editEventResponse.getStatus().equalsIgnoreCase("FORCE_UPDATE"))
				{
					cepc.onEventPlaceCreateFailed(editEventResponse.getStatus(),ep);
				}
				else if(editEventResponse.getStatus().equalsIgnoreCase("success")) {
					if (cepc != null)
					{
						cepc.onEventPlaceUpdated(ep);
						cepc.onEventPlaceCreateSuccess(ep);
					}
				}
				else if (cepc != null)
					cepc.onEventPlaceCreateFailed(editEventResponse.getStatus(), ep);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * processSubsets is forwarded unchanged in the details request.
	 */
	public void getEventPlaceDetails(String epId, int processSubsets, final EventPlaceDetailsCallbacks epdc, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());

		EventPlaceDetailsRequest request = new EventPlaceDetailsRequest(epId, processSubsets);
		apiClient.details(tokenbase64, request, new Callback<EventPlace>() {
			
			@Override
			public void success(EventPlace eventPlace, Response response) {

				if(eventPlace.getStatus().equals("SUCCESS"))
				{
					epdc.onDetailsDownloaded(eventPlace);
				}
				else if(eventPlace.getStatus().equals("FORCE_UPDATE"))
				{
					epdc.onDetailsDownloaded(eventPlace);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")){
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dmc.onError(error);
			}
		});
	}
	
	/**
	 * The reply body is not read; only failures are reported, through a toast, the login redirect
	 * or dmc.
	 */
	public void getEventPlacePhotos(String epId, int limit, int offset, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		
		GetEventPlacePhotosRequest request = new GetEventPlacePhotosRequest(epId, limit, offset);

		apiClient.getEventPlacePhotos(tokenbase64, request, new Callback<Response>() {
			
			@Override
			public void success(Response result, Response response) {
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * eventUserResponse is final so the success callback can return the same attending value the
	 * caller sent.
	 */
	public void attend(String epId,final RespondToInviteRequest.Attending eventUserResponse, final AttendEventCallbacks aec, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		RespondToInviteRequest respondToInviteRequest = new RespondToInviteRequest(epId, eventUserResponse);
		apiClient.attend(tokenbase64, respondToInviteRequest, new Callback<attendStatus>() {
			
			@Override
			public void success(attendStatus result, Response response) {
				// Statuses other than "SUCCESS" and "FORCE_UPDATE", and a null aec, produce no
				// callback.
				if(aec != null){				
					if(result.getStatus().equals("SUCCESS"))
						aec.onPostAttendEventRequest(true, eventUserResponse, null);
					else if(result.getStatus().equals("FORCE_UPDATE"))
					{
						aec.onPostAttendEventRequestFailure(result.getStatus());
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * Sends a single invitee wrapped in a one-element contact list with the personal message.
	 */
	public void sendSocialChannelInvite(String epid, Invitee invitee, String message, final InviteCallbacks ic, final DataManagerCallbacks dmc)
	{
		String tokenBase64Encoded = encodebase64(getToken());
		InviteFriendsRequest request = new InviteFriendsRequest();
		request.setEpId(epid);
		ArrayList<Invitee> invites = new ArrayList<Invitee>();
		invites.add(invitee);
		request.setContactList(invites);
		request.setPersonalMessage(message);

		apiClient.inviteFriends(tokenBase64Encoded, request, new Callback<attendStatus>() {
			@Override
			public void success(attendStatus result, Response response) {
				if(result.getStatus().equals("SUCCESS"))
				{
						if(ic != null)
							ic.onInviteSuccess();
				}
				else if(result.getStatus().equals("FORCE_UPDATE"))
				{
					ic.onInviteFailed(result.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
				{
					// After a non-401 failure ic hears first, when non-null, and then dmc, which
					// must be non-null.
					if(ic != null)
						ic.onInviteFailed("Failed to send invite");
					dmc.onError(error);
				}
			}
		});
	}

	/**
	 * One Invitee holding only an email is built per address; an empty list sends an empty contact
	 * list.
	 */
	public void sendEmailInvite(String epid, List<String> emailAddresses, String message, final InviteCallbacks ic, final DataManagerCallbacks dmc)
	{
		String tokenBase64Encoded = encodebase64(getToken());
		InviteFriendsRequest request = new InviteFriendsRequest();
		request.setEpId(epid);
		ArrayList<Invitee> invites = new ArrayList<Invitee>();

		for (String email: emailAddresses) {
			Invitee invitee = new Invitee();
			invitee.setEmailId(email);
			invites.add(invitee);
		}

		request.setContactList(invites);
		request.setPersonalMessage(message);

		apiClient.inviteFriends(tokenBase64Encoded, request, new Callback<attendStatus>() {
			@Override
			public void success(attendStatus result, Response response) {
				if(result.getStatus().equals("SUCCESS"))
				{
					if(ic != null)
						ic.onInviteSuccess();
				}
				else if(result.getStatus().equals("FORCE_UPDATE"))
				{
					ic.onInviteFailed(result.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
				{
					if(ic != null)
						ic.onInviteFailed("Failed to send invite");
					dmc.onError(error);
				}
			}
		});
	}

	/**
	 * Each friend's first name, last name and email are copied into an Invitee; everything else
	 * about the connection is left out.
	 */
	public void inviteFriends(String epId, List<KwadConnection> friends, String message, final InviteCallbacks ic, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		InviteFriendsRequest request = new InviteFriendsRequest();
		request.setEpId(epId);
		ArrayList<Invitee> invites = new ArrayList<Invitee>();
		for(KwadConnection connection: friends)
		{
			Invitee invitee = new Invitee();
			invitee.setFirstName(connection.getFirstName());
			invitee.setLastName(connection.getLastName());
			invitee.setEmailId(connection.getEmail());
			invites.add(invitee);
		}

		request.setContactList(invites);
		request.setPersonalMessage(message);

		apiClient.inviteFriends(tokenbase64, request, new Callback<attendStatus>() {
			@Override
			public void success(attendStatus result, Response response) {
				if(result.getStatus().equals("SUCCESS"))
				{
					if(ic != null)
						ic.onInviteSuccess();
				}
				else if(result.getStatus().equals("FORCE_UPDATE"))
				{
					ic.onInviteFailed(result.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
				{
					if(ic != null)
						ic.onInviteFailed("Failed to send invite");
					dmc.onError(error);
				}
			}
		});
	}
	
	/**
	 * Any HTTP success counts as posted; the reply body is not read.
	 */
	public void addComment(String epId, String content, final EventPlaceDetailsPostCommentsCallbacks postCommentCallbacks, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		AddCommentRequest addCommentRequest = new AddCommentRequest(epId, content);
		
		apiClient.addComment(tokenbase64, addCommentRequest, new Callback<Response>() {
			
			@Override
			public void success(Response result, Response response) {
				postCommentCallbacks.onPostComment(true);
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dmc.onError(error);
			}
		});
	}

	/**
	 * Same as the two-argument form but also sends the assets string with the comment.
	 */
	public void addComment(String epId, String content, String assets, final EventPlaceDetailsPostCommentsCallbacks postCommentCallbacks, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		AddCommentRequest addCommentRequest = new AddCommentRequest(epId, content, assets);

		apiClient.addComment(tokenbase64, addCommentRequest, new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				postCommentCallbacks.onPostComment(true);
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}
	
	/**
	 * Reply handling is keyed on the exact statuses "SUCCESS" and "FORCE_UPDATE".
	 */
	public void getComment(String epId, final EventPlaceDetailsGetCommentsCallbacks commentsCallbacks, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		GetCommentsRequest getCommentsRequest = new GetCommentsRequest(epId);
		apiClient.getComments(tokenbase64, getCommentsRequest, new Callback<CommentResponseStatus>() {

			@Override
			public void success(CommentResponseStatus getCommentsResponse, Response response) {
                // A null body is replaced by a fresh CommentResponseStatus so the status lookup
                // that follows runs on an object rather than on null.
                if(getCommentsResponse == null)
                    getCommentsResponse = new CommentResponseStatus();

				if(getCommentsResponse.getStatus().equals("SUCCESS")){
					commentsCallbacks.onCommentsDownloaded(getCommentsResponse);
				}
				else if(getCommentsResponse.getStatus().equals("FORCE_UPDATE")){
					commentsCallbacks.onCommentsDownloadedFailure(getCommentsResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	public void getInterestList(final InterestsCallbacks ic)
	{
		String tokenbase64 = encodebase64(getToken());

		apiClient.getInterests(tokenbase64, new Callback<Interests>() {
			@Override
			public void success(Interests interests, Response response) {
				if(interests.getstatus().equals("SUCCESS"))
				{
					// Logs at error level with the tag "interest" on every successful download.
					Log.e("interest", "interests");
					ic.onInterestsDownloaded(interests);
				}
				else if(interests.getstatus().equals("FORCE_UPDATE"))
					ic.onInterestsDownloadedFailure(interests.getstatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				// Non-401 failures never reach ic; the user only sees the network toast when it
				// applies.
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
			}
		});
	}

	public void getMajorList(final MajorsCallbacks mc)
	{
		String tokenbase64 = encodebase64(getToken());
		
		// Same shape as getInterestList: "SUCCESS" and "FORCE_UPDATE" reach mc, failures only
		// toast or redirect.
		apiClient.getMajors(tokenbase64, new Callback<Major>() {
			
			@Override
			public void success(Major majors, Response response) {
				
				if(majors.getStatus().equals("SUCCESS"))
				{
					mc.onMajorsDownloaded(majors);
				}
				else if(majors.getStatus().equals("FORCE_UPDATE"))
					mc.onMajorsDownloadedFailure(majors.getStatus());
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
			}
		});
	}
	
	public void getResidenceList(String query, final ResidencesCallbacks rc){
		String tokenbase64 = encodebase64(getToken());
		
		// The query string is sent as given to filter the residence list.
		ResidencesRequest residencesRequest = new ResidencesRequest(query);
		apiClient.getResidences(tokenbase64, residencesRequest, new Callback<List<Residence>>() {
			
			@Override
			public void success(List<Residence> res, Response response) {
				rc.onResidencesDownloaded(res);
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
			}
		});
	}
	public void addResidence(String domainName, String shortName, final ResidencesCallbacks rc, final DataManagerCallbacks dmc){
		
		String tokenbase64 = encodebase64(getToken());
		
		// The domain name and short name are sent to create the residence; the reply is passed on
		// without a status check.
		AddResidenceRequest residenceRequest = new AddResidenceRequest(domainName, shortName);
		apiClient.addResidence(tokenbase64, residenceRequest, new Callback<Residence>() {
			
			@Override
			public void success(Residence res, Response response) {
				rc.onResidenceAddSuccess(res);
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}

	public void getFriendRequests(final GetFriendRequestsListCallbacks gc){
		String tokenbase64 = encodebase64(getToken());
		
		// An empty body is sent; the reply is a bare list with no status field.
		apiClient.getFriendRequests(tokenbase64, new Empty(), new Callback<List<KwadProfile>>() {
			
			@Override
			public void success(List<KwadProfile> result, Response response) {
				if(gc!= null)
					gc.onGetFriendRequestListReceived(result);
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else if(gc != null)
					gc.onGetFriendRequestListFailed("Failed to get friend request list");
			}
		});
	}

	public void getRatingStatus(String whenString, final GetRatingStatusCallbacks ratingCallbacks){
		String tokenbase64 = encodebase64(getToken());
		RateAppRequest rateAppRequest = new RateAppRequest();
		// whenString is sent as the "when to rate" value of the request.
		rateAppRequest.setWhenToRate(whenString);
		apiClient.checkMyRating(tokenbase64,rateAppRequest,new Callback<RatingResponse>() {
			@Override
			public void success(RatingResponse ratingResponse, Response response) {
				ratingCallbacks.onGetRating(ratingResponse);
			}

			@Override
			public void failure(RetrofitError error) {
                ratingCallbacks.onFailureGetRating(error);
			}
        });
	}

	/**
	 * Builds one invite entry per friend, packing the identity into the email field; the reply is
	 * only logged, and no callback reports success or failure.
	 */
	public void sendExternalInvite(AbstractSocialChannelApi.SocialChannel socialChannel, List<Friend> friend,boolean sendMsg) {

		String tokenbase64 = encodebase64(getToken());
		ArrayList<ExternalInviteRequest> eirlist = new ArrayList<ExternalInviteRequest>();
		switch(socialChannel) {
			case TWITTER:
				for (Friend f : friend) {
					ExternalInviteRequest eir = new ExternalInviteRequest();
					eir.setEmail(f.username + "@twitter.message");
					eir.setSendMsg(false);
					eirlist.add(eir);
				}
				break;

			case INSTAGRAM:
				for (Friend f : friend) {
					ExternalInviteRequest eir = new ExternalInviteRequest();
					// Instagram usernames get the "@instagram.message" suffix in the same way.
					eir.setEmail(f.username + "@instagram.message");
					eir.setSendMsg(false);
					eirlist.add(eir);
				}
				break;

			case CONTACTS:
				for (Friend f : friend) {
                    ExternalInviteRequest eir = new ExternalInviteRequest();
                    // Contacts use their first email address, so each contact must have at least
                    // one or get throws.
                    eir.setEmail(f.emailAddresses.get(0));
                    eir.setSendMsg(false);
                    eirlist.add(eir);
				}
				break;

            case FACEBOOK:
                for (Friend f : friend) {
                    ExternalInviteRequest eir = new ExternalInviteRequest();
                    eir.setEmail(f.id + "@facebook.message");
                    eir.setSendMsg(false);
                    eirlist.add(eir);
                }
				break;
		}

		apiClient.sendExternalInvite(tokenbase64, eirlist, new Callback<ExternalInviteResponse>() {
			@Override
			public void success(ExternalInviteResponse externalInviteResponse, Response response) {
				KwadLog.log("test", externalInviteResponse.toString());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")) {
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else {
					KwadLog.log("test", "error: " + error.toString());
				}
			}
		});
	}
	
	/**
	 * Registers a new push token with the server; success is silent and only failures are
	 * reported.
	 */
	public void updatePushToken(String pushToken, final DataManagerCallbacks dmc){
		String tokenbase64 = encodebase64(getToken());
		
		UpdatePushTokenRequest request = new UpdatePushTokenRequest(pushToken);
		apiClient.updatePushToken(tokenbase64, request, new Callback<Response>() {
			
			@Override
			public void success(Response result, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
				else
					dmc.onError(error);
			}
		});
	}
	
	/**
	 * Value holder for an upload; addAsset reads only its type, epId, fileName and uri.
	 */
	public static class AssetItem {
		public AddAssetRequest.AssetType type;
		public String fileName;
		public Uri uri;
		public String epId;
		public String assetId;
		public int typePhoto;
		public boolean isBanner;
		public boolean addAll;
		public String tag;

		public static final Parcelable.Creator<AssetItem> CREATOR = new Parcelable.Creator<AssetItem>() {
			public AssetItem createFromParcel(Parcel in) {
				return new AssetItem(in);
			}

			public AssetItem[] newArray(int size) {
				return new AssetItem[size];
			}
		};

		public AssetItem() {
		}

		protected AssetItem(Parcel in) {
		}
	}

	/**
	 * Fire-and-forget form: neither a DataManagerCallbacks nor an AddAssetCallback is attached.
	 */
	public void addAsset(final AssetItem assetItem){
		addAsset(assetItem.type, assetItem.epId, assetItem.fileName, assetItem.uri, null, null);
	}
	/**
	 * Same upload, reporting the new asset id or a failure to aac.
	 */
	public void addAsset(final AssetItem assetItem, final AddAssetCallback aac){
		addAsset(assetItem.type, assetItem.epId, assetItem.fileName, assetItem.uri, null, aac);
	}
	/**
	 * Two steps: ask the server to register one image asset for epId, which returns storage
	 * credentials and an asset id, then upload the file at uri with them; fileName appears only in
	 * the failure log.
	 */
	public void addAsset(final AddAssetRequest.AssetType assetType, final String epId, final String fileName, final Uri uri, final DataManagerCallbacks dmc, final AddAssetCallback aac ) {
		
		String tokenbase64 = encodebase64(getToken());

		AddAssetRequest addAssetRequest = new AddAssetRequest(AddAssetRequest.AssetType.IMAGE, epId, null);
		List<AddAssetRequest> addAssetRequests = new ArrayList<AddAssetRequest>();
		addAssetRequests.add(addAssetRequest);
		
		apiClient.addAsset(tokenbase64, addAssetRequests, new Callback<AddAssetResponse>() {

			@Override
			public void success(AddAssetResponse addAssetResponses, Response response) {
				if(aac!=null){
					if(addAssetResponses.getStatus().equals("SUCCESS"))
					{
						// The asset id comes from the first entry of the reply's data, so the
						// server must return at least one entry.
						AddAssetResponse firstAssetResponse = addAssetResponses;
						if(firstAssetResponse!=null)
							aac.onFetchAssetId(firstAssetResponse.getData().get(0).getAssetId());
					}
					else if(addAssetResponses.getStatus().equals("FORCE_UPDATE"))
					{
						aac.onAddAssetFailed(addAssetResponses.getStatus());
					}
				}
				// The upload starts for every SUCCESS response, whether or not aac is set.
				// uploadS3Image skips it when uri is null and reads its credentials and bucket
				// from the first data entry.
				if(addAssetResponses.getStatus().equals("SUCCESS"))
					uploadS3Image(addAssetResponses, uri, null);
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")) {
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else {
						// A non-401 failure logs the file name and then tells aac and dmc, each
						// only when non-null.
						KwadLog.log("add asset", "FAILED uploading asset file: " + fileName);
						if(aac!=null)
							aac.onAddAssetFailed("Failed to fetch asset id");
						if(dmc!=null)
							dmc.onError(error);
					}
			}
		});


	}
	
	//ConfirmFriendRequest is used for both accepting and rejecting a pending friend request
	public void sendConfirmFriendRequest(String userId, ConfirmFriendRequest contactRequestStatus, final ConfirmFriendRequestCallbacks cb){
		
		// An empty user id or a null status sends nothing and calls no callback.
		if(!TextUtils.isEmpty(userId) && contactRequestStatus != null)
		{		
			String tokenbase64 = encodebase64(getToken());
			FriendRequestActionRequest friendRequestActionRequest = new FriendRequestActionRequest();
			friendRequestActionRequest.setFriendId(userId);
			friendRequestActionRequest.setConnectionStatus(contactRequestStatus.toString());
			
			apiClient.sendFriendRequestConfirmation(tokenbase64, friendRequestActionRequest, new Callback<FriendRequestActionResponse>() {
				
				@Override
				public void success(FriendRequestActionResponse friendRequestActionResponse, Response response) {
					// Any HTTP success counts; the reply body is not read.
					if(cb != null)
						cb.onConfirmFriendRequestSucceeded();
				}
				
				@Override
				public void failure(RetrofitError error) {
					if(error.isNetworkError())
					{
						Context context = KwadApplication.getAppContext();
						AppUtils.showErrorToast(context);
					}
					if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
					{
						KwadLog.log("unauthorized", "true");
						startLoginActivity();
					}
					else if(cb != null)
						cb.onConfirmFriendRequestFailed("Failed to confirm friend request");
				}
			});
		}
	}
	
	/** Points the view at the cached file of the asset **/
	public void setImageAsset(final String assetId, final SubsamplingScaleImageView bm){
		// Only builds the path and hands it to the view; it neither checks that the file exists
		// nor starts a download.
		String imageUri = diskCacheUri + "/" + assetId;
		bm.setImage(ImageSource.uri("file://" + imageUri));
	}

	/** Returns the cache location of the asset and tags the view with it **/
	public Uri getURI(final String assetId, final ImageView imageView, final Object o){

		Uri uri= null;
		if(!TextUtils.isEmpty(assetId) && imageView != null) {
			String imageUri = diskCacheUri + "/" + assetId;
			imageView.setTag(imageUri);
			KwadLog.log("bitmap cache", "Image uri: " + imageUri);
			uri=Uri.parse(diskCacheUri + "/" + assetId);
		}
		return uri;
	}

	/** Method to get assets at the beginning of an activity  and Caches it for future loading **/
	public void getAsset(final String assetId, final ImageView imageView, final DataManagerCallbacks dmc, final boolean isFromCamera){

		// The view is tagged with the cache path before anything else, and
		// displayBitmapToImageView shows the image only while the tag still matches, so a view
		// reused for another asset never shows this one.
		if(!TextUtils.isEmpty(assetId) && imageView != null) {
			final String imageUri = diskCacheUri + "/" + assetId;
			imageView.setTag(imageUri);
			KwadLog.log("bitmap cache", "Image uri: " + imageUri);
			// A file that exists and is not being written is shown straight from disk and no
			// request is made.
			if(isAssetInCache(assetId)){
				KwadLog.log("bitmap cache", "We have image in cache for " + assetId);
				displayBitmapToImageView(imageView, imageUri);
				return;
			} else {
				// NOTE: If we are trying to load from the camera scroll view, we will load a placeholder image first.
				// When the actual image downloaded/loaded from the cache, it will replace the placeholder.
				if(isFromCamera) {
					KwadLog.log("bitmap cache", "We dont have image in cache for" + assetId);
					// Only the camera scroll view gets the launcher icon as a placeholder; other
					// views keep whatever they showed.
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
				}
			}
			
			String tokenbase64 = encodebase64(getToken());
			GetAssetRequest gar;
			ArrayList<String> listOfGetAssetRequest = new ArrayList<String>();
			// One asset id is requested per call.
			listOfGetAssetRequest.add(assetId);

			gar= new GetAssetRequest(listOfGetAssetRequest);
			apiClient.getAsset(tokenbase64, gar, new Callback<AssetsResponseStatus>() {
				@Override
				public void success(AssetsResponseStatus getAssetResponse, Response response) {
					if(getAssetResponse.getStatus().equals("SUCCESS")){
						KwadLog.log("bitmap cache", "Cache directory: " + diskCacheUri);
						// The first entry of the reply's data supplies the credentials, bucket and
						// key prefix; a "FORCE_UPDATE" reply does nothing and leaves any
						// placeholder in place.
						downloadS3Image(getAssetResponse.getData().get(0), imageUri, imageView);
					}
					else if(getAssetResponse.getStatus().equals("FORCE_UPDATE"))
					{

					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
						{
							KwadLog.log("unauthorized", "true");
							startLoginActivity();
						}
					else
						KwadLog.log("asset", "error retrieving asset cred");
				}
			});
		}
	}

	public void deleteAsset(List<String> assetIdsToDelete, final DeleteCallbacks dc){
		// A null list sends nothing and calls no callback.
		if(assetIdsToDelete != null){
			String tokenbase64 = encodebase64(getToken());

			List<DeleteAssetRequest> daList = new ArrayList<DeleteAssetRequest>();
			for(String assetId : assetIdsToDelete){
				DeleteAssetRequest d = new DeleteAssetRequest();
				d.setAssetId(assetId);
				daList.add(d);
			}

			// An empty list is caught after the loop and also sends nothing.
			if(daList.size() == 0)
				return;

			apiClient.deleteAsset(tokenbase64, daList, new Callback<DeleteAssetResponse>() {

				@Override
				public void success(DeleteAssetResponse deleteAssetResponse, Response response) {
					// Any HTTP success counts; the reply is not read.
					if(dc!=null)
						dc.onDeleteSuccess("Asset delete success!");
				}

				@Override
				public void failure(RetrofitError error) {
					if(error.isNetworkError())
					{
						Context context = KwadApplication.getAppContext();
						AppUtils.showErrorToast(context);
					}
					if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
						{
							KwadLog.log("unauthorized", "true");
							startLoginActivity();
						}
					else{
						if(dc!=null)
							dc.onDeleteFailed(error == null ? "Asset delete error!" : error.getMessage());
						KwadLog.log("delete asset", "Asset delete error!");}

				}
			});
		}
	}

	/**
	 * Runs on a new thread so the upload never blocks the caller; it does nothing when the reply
	 * or the uri is null.
	 */
	private void uploadS3Image(final AddAssetResponse addAssetResponse, final Uri uri, final ImageView imageView){
		if(addAssetResponse != null && uri != null){
			new Thread(){
				@Override
				public void run() {
					// Temporary session credentials from the first data entry of the add-asset
					// reply: key, secret and session token.
					AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(
							addAssetResponse.getData().get(0).getAwsKey(), addAssetResponse.getData().get(0).getAwsSecret(),addAssetResponse.getData().get(0).getAwsToken()));


					s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
					// The region is set first and the endpoint then overrides it with the client's
					// S3 endpoint constant.
					s3Client.setEndpoint(KwadClient.S3_ENDPOINT);

					TransferManager mTransferManager = new TransferManager(s3Client);

					UploadModel model = new UploadModel(
								mContext,
								addAssetResponse.getData().get(0).getS3Bucket(),
								addAssetResponse.getData().get(0).getS3Object(),
								uri, mTransferManager);

					// The upload runnable runs directly on this thread, so the thread ends when
					// the upload does.
					model.getUploadRunnable().run();
                }
            }.start();
        }
    }

    /**
     * First of up to three attempts at fetching an asset image from S3 into the disk cache; only
     * this attempt uses addIfAbsent to claim the path.
     */
    private void downloadS3Image(final GetAssetResponse getAssetResponse, final String imageUri, final ImageView imageView){
        if(imageView == null)
        {
            KwadLog.log("bitmap cache", "Imageview is null.");
            return;
        }

		if(getAssetResponse == null){
			KwadLog.log("bitmap cache", "Get Asset Response is null");
			return;
		}
		
		// fileBeingDownloaded holds full cache paths, the same strings that isAssetInCache checks.
		// The path is registered here, before the thread starts, so a second call finds it.
		if(!fileBeingDownloaded.addIfAbsent(imageUri)){
			KwadLog.log("bitmap cache", "File is being downloaded. Skipping...");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				KwadLog.log("bitmap cache", "Downloading...");
				
				AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(getAssetResponse.getAwsKey(),getAssetResponse.getAwsSecret(),getAssetResponse.getAwsToken()));
				s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
				s3Client.setEndpoint(KwadClient.S3_ENDPOINT);
				StringBuilder sb= new StringBuilder();
				sb.append(getAssetResponse.getPrefixes());
				// The object key is the asset's prefix plus "/raw_upload", so prefix "img/42"
				// reads "img/42/raw_upload" from the given bucket.
				GetObjectRequest request= new GetObjectRequest(getAssetResponse.getS3Bucket(), sb.toString() + "/raw_upload");
				boolean failed = false;
				KwadLog.log("bitmap cache", "request: " + sb.toString());
				try {
					S3Object object = s3Client.getObject(request);
					
					KwadLog.log("bitmap cache", "Saving image...");	
					// The file is written straight to its cache path; isAssetInCache keeps
					// treating it as missing while the path stays in fileBeingDownloaded.
					saveS3Object(object, imageUri);
					KwadLog.log("bitmap cache", "Saving image success!");
					object.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
					KwadLog.log("bitmap cache", ioex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! IO EXCEPTION");
                    fileBeingDownloaded.remove(imageUri);
					failed = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					KwadLog.log("bitmap cache", ex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! NORMAL EXCEPTION");
                    fileBeingDownloaded.remove(imageUri);
					failed = true;
				} finally {
					// The finally block removes the path on success too, which is what lets
					// isAssetInCache report the finished file.
					fileBeingDownloaded.remove(imageUri);
				}
				
				// A failed attempt starts the retry here, after its own path entry is gone, and
				// only a successful attempt displays the image.
				if(failed){
					downloadS3Image(getAssetResponse, imageUri, imageView, 1);
					return;
				}
				displayBitmapToImageView(imageView, imageUri);
			}
		}.start();
	}

	/**
	 * Second attempt: it checks fileBeingDownloaded with contains and adds the path inside the new
	 * thread; on failure it starts the third attempt and then posts the display request just as
	 * after a success.
	 */
	private void downloadS3Image(final GetAssetResponse getAssetResponse, final String imageUri, final ImageView imageView, int attemptNum){
        if(imageView == null)
        {
            KwadLog.log("bitmap cache", "Imageview is null.");
            return;
        }

		if(getAssetResponse == null){
			KwadLog.log("bitmap cache", "Get Asset Response is null");
			return;
		}

		if(fileBeingDownloaded.contains(imageUri)){
			KwadLog.log("bitmap cache", "File is being downloaded. Skipping...");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				KwadLog.log("bitmap cache", "Downloading...");
				fileBeingDownloaded.add(imageUri);
				
				AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(getAssetResponse.getAwsKey(),getAssetResponse.getAwsSecret(),getAssetResponse.getAwsToken()));
				s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
				s3Client.setEndpoint(KwadClient.S3_ENDPOINT);
				StringBuilder sb= new StringBuilder();
				sb.append(getAssetResponse.getPrefixes());
				GetObjectRequest request= new GetObjectRequest(getAssetResponse.getS3Bucket(), sb.toString() + "/raw_upload");
				KwadLog.log("bitmap cache", "request: " + sb.toString());
				try {
					S3Object object = s3Client.getObject(request);
					
					KwadLog.log("bitmap cache", "Saving image...");	
					saveS3Object(object, imageUri);
					KwadLog.log("bitmap cache", "Saving image success!");
					object.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
					KwadLog.log("bitmap cache", ioex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! IO EXCEPTION");
                    fileBeingDownloaded.remove(imageUri);
					downloadS3Image(getAssetResponse, imageUri, imageView, 2, 2);
				} catch (Exception ex) {
					ex.printStackTrace();
					KwadLog.log("bitmap cache", ex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! NORMAL EXCEPTION");
                    fileBeingDownloaded.remove(imageUri);
					downloadS3Image(getAssetResponse, imageUri, imageView, 2, 2);
				} finally {
					fileBeingDownloaded.remove(imageUri);
				}
				
				displayBitmapToImageView(imageView, imageUri);
			}
		}.start();
	}

	/**
	 * Last attempt: a failure logs and returns without displaying or retrying, while the finally
	 * block still removes the path on the way out.
	 */
	private void downloadS3Image(final GetAssetResponse getAssetResponse, final String imageUri, final ImageView imageView, int attemptNum, int maxRetries){
        if(imageView == null)
        {
            KwadLog.log("bitmap cache", "Imageview is null.");
            return;
        }

		if(getAssetResponse == null){
			KwadLog.log("bitmap cache", "Get Asset Response is null");
			return;
		}

		if(fileBeingDownloaded.contains(imageUri)){
			KwadLog.log("bitmap cache", "File is being downloaded. Skipping...");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				KwadLog.log("bitmap cache", "Downloading...");
				fileBeingDownloaded.add(imageUri);
				
				AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(getAssetResponse.getAwsKey(),getAssetResponse.getAwsSecret(),getAssetResponse.getAwsToken()));
				s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
				s3Client.setEndpoint(KwadClient.S3_ENDPOINT);
				StringBuilder sb= new StringBuilder();
				sb.append(getAssetResponse.getPrefixes());
				GetObjectRequest request= new GetObjectRequest(getAssetResponse.getS3Bucket(), sb.toString() + "/raw_upload");
				KwadLog.log("bitmap cache", "request: " + sb.toString());
				try {
					S3Object object = s3Client.getObject(request);
					
					KwadLog.log("bitmap cache", "Saving image...");	
					saveS3Object(object, imageUri);
					KwadLog.log("bitmap cache", "Saving image success!");
					object.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
					KwadLog.log("bitmap cache", ioex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! IO EXCEPTION");
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					KwadLog.log("bitmap cache", ex.toString());
					KwadLog.log("bitmap cache", "Save image FAILED! NORMAL EXCEPTION");
					return;
				} finally {
					fileBeingDownloaded.remove(imageUri);
				}
				
				displayBitmapToImageView(imageView, imageUri);
			}
		}.start();
	}

	/** Copies a downloaded S3 object to the file at path. The file stream is always closed, and the S3 object too when the copy fails **/
	private static void saveS3Object(S3Object object, String path) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			// IOUtils.copy streams the whole object content into the file.
			IOUtils.copy(object.getObjectContent(), out);
		} catch (Exception e) {
			try {
				object.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			// Rethrowing the caught exception still fits the IOException clause, since only
			// IOException and unchecked exceptions can come out of this try block.
			throw e;
		} finally {
			// closeQuietly also copes with a null stream, so a failure to open the file does not
			// mask the original exception.
			IOUtils.closeQuietly(out);
		}
	}

	/** Checks whether the asset file is on disk and not currently being downloaded **/
	private boolean isAssetInCache(String assetId){
		// Uses the same path formula as getAsset, so a partly written file, whose path is still
		// listed, counts as not cached.
		String imageUri = diskCacheUri + "/" + assetId;
		File file = new File(imageUri);
		return (file.exists() && !fileBeingDownloaded.contains(imageUri));
	}
	
	/** Run this to display the image to the screen **/
	private void displayBitmapToImageView(final ImageView imageView, final String imageUri){
		// Runs on the main thread through uiHandler, because this is called from the download
		// threads.
		uiHandler.post(new Runnable(){

			@Override
			public void run() {
	        	KwadLog.log("bitmap cache", "Displaying image. Image Uri: " + imageUri + ". ImageView id: " + imageView.getId() + ". ImageView size: " + imageView.getWidth() + " x " + imageView.getHeight());
	        	if(imageView.getTag().toString().equalsIgnoreCase(imageUri))
	        		ImageLoader.getInstance().displayImage("file://" + imageUri, imageView);
			}
		});
	}
	
	public void addFriend(String[] email, final AddFriendCallbacks callback)
	{
		// Arrays.asList wraps the array as a fixed-size list and passes it to the list overload.
		addFriend(Arrays.asList(email), callback);
	}

	public void addFriend(List<String> email, final AddFriendCallbacks callback){
		String tokenBase64Encoded = encodebase64(getToken());
		
		AddFriendRequest af = new AddFriendRequest();
		// The strings are sent as the ids of the users to add.
		af.setIds(email);
		apiClient.addFriend(tokenBase64Encoded, af, new Callback<AddFriendResponse>() {
			
			@Override
			public void success(AddFriendResponse result, Response response) {
				if(callback != null){
					if(result.getStatus().equals("SUCCESS"))
						callback.onPostAddFriends(result.getResults());
					else if(result.getStatus().equals("FORCE_UPDATE"))
						callback.onErrorAddingFriends(result.getStatus());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}

				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else if(callback != null){
					if (error == null)
						callback.onErrorAddingFriends("Cannot send invite right now");
					else
					{
						// An error message mentioning ENETUNREACH gets the longer text that asks
						// the user to check the connection.
						if (error.getMessage().contains("ENETUNREACH"))
							callback.onErrorAddingFriends("Cannot send invite right now. Please check your internet connection and try again");
						else
							callback.onErrorAddingFriends("Cannot send invite right now");
					}
				}
			}
		});
	}

	public void addOrUpdateEditGroup(String groupId, String title, String description, List<KwadConnection> groupMembers, String assetId, final DataManager.GroupAddOrEditCallbacks gcb)
	{
		String tokenBase64Encoded = encodebase64(getToken());
		
		GroupRequest gr = new GroupRequest();
		gr.setId(groupId);
		gr.setTitle(title);
		gr.setDescription(description);
		gr.setPhotoAsset(assetId);

		// Only member ids are sent, one per connection, so groupMembers must be non-null; the list
		// is sized to the member count up front.
		ArrayList<String> memberIds = new ArrayList<>(groupMembers.size());
		for (KwadConnection m : groupMembers) {
			memberIds.add(m.getId());
		}

		gr.setMembers(memberIds);

		apiClient.sendGroupRequest(tokenBase64Encoded, gr, new Callback<KwadGroup>() {
			
			@Override
			public void success(KwadGroup result, Response response) {
				if(result.getStatus().equals("SUCCESS"))
				{
					if(gcb != null)
					gcb.onPostAddOrUpdateGroup(result);
				}
				else if (result.getStatus().equals("FORCE_UPDATE"))
				{
					// The "FORCE_UPDATE" branch calls gcb without the null check the success
					// branch uses.
					gcb.onErrorAddingOrUpdatingGroup(result.getStatus());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else if(gcb != null){
						String message = "Failed to create or update group";

						gcb.onErrorAddingOrUpdatingGroup(message);
					}
			}
		});
	}
	
	public void deleteGroup(KwadGroup group, final DataManager.DeleteGroupCallbacks dgc, final DataManager.DataManagerCallbacks dmc)
	{
		String tokenBase64Encoded = encodebase64(getToken());
		DeleteGroupRequest dgr = new DeleteGroupRequest();
		// The one group's id is sent as a one-element list.
		dgr.setIds(Arrays.asList(group.getId()));
		apiClient.deleteGroup(tokenBase64Encoded, dgr, new Callback<DeleteGroupResponse>() {
			
			@Override
			public void success(DeleteGroupResponse result, Response response) {
				if(result.getStatus().equals("SUCCESS"))
					dgc.onGroupDeleteSuccess(result.getResults());
				else if(result.getStatus().equals("FORCE_UPDATE"))
					dgc.onGroupDeleteFailure(result.getStatus());
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
					dmc.onError(error);
			}
		});
	}

	public void sendRating(final String epId, final int rating, final RatingCallbacks callbacks)
	{
		String tokenBase64Encoded = encodebase64(getToken());

		RatingRequest ratingRequest = new RatingRequest();
		ratingRequest.setEpId(epId);
		ratingRequest.setRating(rating);

		// The epId and rating value are sent with the stored token.
		apiClient.sendRating(tokenBase64Encoded, ratingRequest, new Callback<RatingResponse>() {
			@Override
			public void success(RatingResponse ratingResponse, Response response) {
                if (callbacks != null)
                {
					// Both branches make the same call, so callbacks receive the reply whatever
					// its text; the text must be non-null for the comparison.
					if (ratingResponse.getText().equalsIgnoreCase("SUCCESS"))
						callbacks.onPostRating(ratingResponse);
					else
						callbacks.onPostRating(ratingResponse);
                }

			}

			@Override
			public void failure(RetrofitError error)  {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
				{
					// A non-401 failure reports a null reply to callbacks, which must be non-null
					// here.
					callbacks.onPostRating(null);
				}
			}
		});
	}


	/**
	 * checkIn calls onCheckIn(true, reply) on "SUCCESS" and onCheckIn(false, null) after a non-401
	 * transport failure; onFailure receives "FORCE_UPDATE" only.
	 */
	public interface CheckInCallbacks {
		void onCheckIn(boolean success, CheckInResponse checkInResponse);
		void onFailure(String status);
	}

	public void checkIn(LatLng latlng, final CheckInCallbacks cicb) {
		String tokenbase64 = encodebase64(getToken());
		// The position is sent as given; the reply decides whether the check-in counts.
		CheckInRequest checkInrequest = new CheckInRequest(latlng);

		apiClient.checkIn(tokenbase64, checkInrequest, new Callback<CheckInResponse>() {

			@Override
			public void success(CheckInResponse checkInResponse, Response response) {
				if(checkInResponse.getStatus().equals("SUCCESS"))
					cicb.onCheckIn(true, checkInResponse);
				else if(checkInResponse.getStatus().equals("FORCE_UPDATE"))
					cicb.onFailure(checkInResponse.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")) {
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else
				{
					cicb.onCheckIn(false, null);
				}
			}
		});
	}

	private void startLoginActivity(){
        // The check-in service is stopped on every call, whether or not the login screen is then
        // opened.
        PrefsManager prefsManager1 = PrefsManager.getInstance(mContext);
        Intent checkIn = new Intent(mContext, CheckInService.class);
        mContext.stopService(checkIn);
        // The login screen opens only while a non-empty token is stored, and the token is cleared
        // to "" afterwards, so further 401 replies arriving later stop the service again but do
        // not open a second login screen.
        if(prefsManager1.getString("token") != null && !prefsManager1.getString("token").equals("")){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
            // The "finish_kwad_activity" broadcast goes out before the login activity starts.
            lbm.sendBroadcast(new Intent("finish_kwad_activity"));
            Intent startLoginActivity = new Intent(mContext, LoginActivity.class);
            // A new task is required because the start comes from the application context rather
            // than from an activity.
            startLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startLoginActivity.putExtra("for_what", "logout");
            mContext.startActivity(startLoginActivity);
            prefsManager1.setValue("token", "");
        }
    }

    /**
     * reportAbuse calls onReportAbuseCompleted(true) on "SUCCESS" and onReportAbuseFailure with
     * "FORCE_UPDATE"; transport failures reach neither.
     */
    public interface ReportAbuseCallbacks {
        public void onReportAbuseCompleted(boolean success);
        public void onReportAbuseFailure(String status);
    }

	public void reportAbuse(String epId, final ReportAbuseCallbacks racb)
	{
		String tokenbase64 = encodebase64(getToken());
		ReportAbuseRequest reportAbuseRequest = new ReportAbuseRequest(epId);

		apiClient.reportAbuse(tokenbase64, reportAbuseRequest, new Callback<ReportAbuseResponse>() {
			@Override
			public void success(ReportAbuseResponse reportAbuseResponse, Response response) {
				if(reportAbuseResponse.getStatus().equals("SUCCESS"))
                {
                    // This branch is reached only on "SUCCESS", so the value passed is true.
                    racb.onReportAbuseCompleted((reportAbuseResponse.getStatus().equalsIgnoreCase("success") ? true : false));
                }
				else if(reportAbuseResponse.getStatus().equals("FORCE_UPDATE"))
				{
					racb.onReportAbuseFailure(reportAbuseResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
			}
		});
	}

	public void getUniversity(String universityName, final UniversityCallbacks vcc)
	{
		String tokenbase64 = encodebase64(getToken());

		UniversitySearchRequest request = new UniversitySearchRequest(universityName);

		apiClient.getUniversity(tokenbase64, request, new Callback<University>() {
			@Override
			public void success(University university, Response response) {

				// A null reply is guarded here before its status is read; a success is stored in
				// myUniversity before vcc hears of it.
				if (university != null && university.getStatus().equals("SUCCESS")) {
					myUniversity = university;
					vcc.onUniversityDownloaded(myUniversity);
				} else if (university != null && university.getStatus().equals("FORCE_UPDATE"))
					vcc.onUniversityDownloadedFailure(university.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
			}
		});
	}

	public void addUniversity(String name, final AddUniversityCallbacks vcc)
	{
		String tokenbase64 = encodebase64(getToken());

		AddUniversityRequest request = new AddUniversityRequest(name);

		apiClient.addUniversity(tokenbase64, request, new Callback<AddUniversity>() {
			@Override
			public void success(AddUniversity university, Response response) {

				if (university != null && university.getStatus().equals("SUCCESS")) {
					myAddUniversity = university;
					// The id and name of the added university are copied from the reply's data
					// into a new UniversitySingle.
					UniversitySingle universitySingle = new UniversitySingle(myAddUniversity.getData().getName(),myAddUniversity.getData().getUniversityId());
					vcc.onAddUniversityDownloaded(universitySingle);
				} else if (university != null && university.getStatus().equals("FORCE_UPDATE"))
					vcc.onAddUniversityDownloadedFailure(university.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
			}
		});
	}


	public void getUniversityList(String limit, String offset, String query, final UniversityCallbacks vcc)
	{
		String tokenbase64 = encodebase64(getToken());

		// Limit and offset are sent as strings, together with the search query.
		UniversityRequest request = new UniversityRequest(limit,offset,query);

		apiClient.getUniversityList(tokenbase64, request, new Callback<University>() {
			@Override
			public void success(University university, Response response) {

				// A null reply or a null status produces no callback.
				if (university != null && (university.getStatus() != null)) {
					if (university.getStatus().equals("SUCCESS")) {
						myUniversity = university;
						vcc.onUniversityDownloaded(myUniversity);
					} else if (university != null && university.getStatus().equals("FORCE_UPDATE"))
						vcc.onUniversityDownloadedFailure(university.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized"))
				{
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
			}
		});
	}

	/**
	 * Sends no token, so it works before login; the reply status goes to callBack unchecked, and
	 * failures only show a toast.
	 */
	public void sendLoginSupportMail(String email, String type, final SendSupportMailCallBack callBack){

		SendSupportEmailRequest  ssm=new SendSupportEmailRequest();
		ssm.setEmail(email);
		ssm.setType(type);

		apiClient.sendSupportMail(ssm,new Callback<SendSupportEmailResponse>() {
			@Override
			public void success(SendSupportEmailResponse result, Response response) {
				callBack.onSendSupportMail(result.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
			}
		});
	}

	public void validateCredentials(String firstname, String lastname, String email, String password, final ValidateCredentialsCallbacks vcc, final DataManagerCallbacks dmc)
	{
		String tokenbase64 = encodebase64(getToken());
		
		ValidateCredentialsRequest request = new ValidateCredentialsRequest(firstname, lastname, email, password);

		// The contact number is always sent as an empty string.
		String contactNumber = "";
		request.setContactNumber(contactNumber);

		apiClient.validateCredentials(tokenbase64, request, new Callback<ValidateCredentialsResponse>() {
			@Override
			public void success(ValidateCredentialsResponse validateCredentialsResponse, Response response) {
				vcc.onValidateCredentials(validateCredentialsResponse.getStatus());
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				if(error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")) {
					KwadLog.log("unauthorized", "true");
					startLoginActivity();
				}
				else 
				{
					dmc.onError(error);
				}
			}
		});
	}


	public void removeFriend(List<String> ids, final RemoveFriendCallbacks callbacks)
	{
        // A null or empty id list sends nothing and calls no callback.
        if(ids!= null && ids.size()!=0) {
            String tokenbase64 = encodebase64(getToken());
            RemoveFriendRequest rq = new RemoveFriendRequest();
            rq.setIds(ids);
            apiClient.removeFriend(tokenbase64, rq, new Callback<RemoveFriendResponse>() {
                @Override
                public void success(RemoveFriendResponse removeFriendResponse, Response response) {
                    // Any HTTP success passes the results on; the status is not checked.
                    if (callbacks != null)
                        callbacks.onRemoveFriendSuccess(removeFriendResponse.getResults());
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error.isNetworkError()) {
                        Context context = KwadApplication.getAppContext();
                        AppUtils.showErrorToast(context);
                    }
                    if (error.toString().equals("retrofit.RetrofitError: 401 Unauthorized")) {
                        KwadLog.log("unauthorized", "true");
                        startLoginActivity();
                    } else if (callbacks != null) {
                        callbacks.onRemoveFriendFailed("Failed to remove friend");
                    }
                }
            });
        }
	}

	public void sendPhoneContactInvite(String phoneNumber, String type,String message, final SendContactInviteCallBack ic)
	{
		String tokenBase64Encoded = encodebase64(getToken());
		InvitePhoneContactRequest request = new InvitePhoneContactRequest();
		request.setAddress(phoneNumber);
		request.setType(type);
		request.setPersonalMessage(message);

		apiClient.sendExternalContactInvite(tokenBase64Encoded, request, new Callback<InvitePhoneContactResponse>() {
			@Override
			public void success(InvitePhoneContactResponse invitePhoneContactResponse, Response response) {
				// "SUCCESS" and "USER_ALREADY_EXISTS" both go to onSendInviteContactStatus;
				// transport failures are only logged.
				if (invitePhoneContactResponse.getStatus().equals("SUCCESS")) {
					ic.onSendInviteContactStatus(invitePhoneContactResponse.getStatus());
					KwadLog.log("My Tag", invitePhoneContactResponse.getStatus());
				}
				else if(invitePhoneContactResponse.getStatus().equals("USER_ALREADY_EXISTS")){
					ic.onSendInviteContactStatus(invitePhoneContactResponse.getStatus());
					KwadLog.log("My Tag", invitePhoneContactResponse.getStatus());
				}
				else if (invitePhoneContactResponse.getStatus().equals("FORCE_UPDATE"))
					ic.onSendInviteContactStatusError(invitePhoneContactResponse.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
				KwadLog.log("My Tag", error.toString());
			}
		});
	}




	/**
	 * Stored by name in preferences under "key_visibility" through setVisibility and read back by
	 * getVisibilityMode.
	 */
	public enum Visibility{
		PUBLIC, PRIVATE, ANONYMOUS
	}
	public void setVisibility(Visibility visibility)
	{
		PrefsManager.getInstance(mContext).setValue("key_visibility", visibility.toString());
	}

	public Visibility getVisibilityMode()
	{
		String v = PrefsManager.getInstance(mContext).getString("key_visibility");
		// Nothing stored means PUBLIC; any other stored text goes through valueOf, which throws
		// for a name outside Visibility.
		return TextUtils.isEmpty(v) ? Visibility.PUBLIC : Visibility.valueOf(v);
	}

	/**
	 * Static, so it can be read without an instance; it holds whatever getProfile or setUserRole
	 * last stored.
	 */
	public static UserRole getUserRole() {
		return userRole;
	}

	/**
	 * Although an instance method, it replaces the static role seen by every caller.
	 */
	public void setUserRole(UserRole userRole) {
		DataManager.userRole = userRole;
		getUserRole();
	}
	
	/*=============================**
	 *  Token Helpers               *
	 *=============================*/
	private String getToken(){
		// The session token from preferences; startLoginActivity sets it to "" after a 401.
		return PrefsManager.getInstance(mContext).getString("token");
	}
	
	private String encodebase64(String token){
		// This builds the Authorization value for every authenticated call: "Bearer " followed by
		// the Base64 of the token's bytes, on one line ("abc" becomes "Bearer YWJj"): a header value
		// may hold no line break. A null token throws NullPointerException here, before any request is made.
		return "Bearer " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * Lines are joined without separators, so a body of "a\nb" returns "ab"; an IOException stops
	 * reading and returns what was read so far.
	 */
	private String getStringResponseBody(Response response){
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
			String line = null;
			
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}

	/**
	 * sendPhoneContactInvite passes "SUCCESS" or "USER_ALREADY_EXISTS" to the first method and
	 * "FORCE_UPDATE" to the second.
	 */
	public interface SendContactInviteCallBack{
		void onSendInviteContactStatus(String success);
		void onSendInviteContactStatusError(String error);
	}

	/**
	 * fetchNotificationSettings passes the whole settings reply on "SUCCESS", and either
	 * "FORCE_UPDATE" or the error's text to the failure method.
	 */
	public interface FetchNotificationSettingsCallback
    {
        void onFetchNotificationSuccess(NotificationSettingsResponse notificationSettingsResponse);
        void onFetchNotificationFailure(String error);
    }

	/**
	 * getNotificationBadgeCount passes the reply on "SUCCESS", the RetrofitError on any transport
	 * failure, and "FORCE_UPDATE" to onFailureStatus.
	 */
	public interface NotificationBadgeCallBacks
    {
        void onSuccess(NotificationBadgeResponse status);
        void onFailure(RetrofitError status);
        void onFailureStatus(String status);
    }

	public void getNotificationBadgeCount(final NotificationBadgeCallBacks notificationBadgeCallBack)
	{
		String tokenbase64 = encodebase64(getToken());
		apiClient.fetchBadgeCounts(tokenbase64, new Empty(), new Callback<NotificationBadgeResponse>() {
			@Override
			public void success(NotificationBadgeResponse notificationBadgeResponse, Response response) {
				if(notificationBadgeResponse.getStatus().equals("SUCCESS"))
                {
                    notificationBadgeCallBack.onSuccess(notificationBadgeResponse);
                }
				else if(notificationBadgeResponse.getStatus().equals("FORCE_UPDATE"))
				{
					notificationBadgeCallBack.onFailureStatus(notificationBadgeResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
                // Every failure, 401 included, goes to the callback; no toast is shown and no
                // login redirect happens.
                notificationBadgeCallBack.onFailure(error);
			}
		});
	}

	public void fetchNotificationSettings(final FetchNotificationSettingsCallback fetchNotificationCallback) {
		String tokenbase64 = encodebase64(getToken());

		apiClient.fetchNotificationSettings(tokenbase64, new Empty(), new Callback<NotificationSettingsResponse>() {
			@Override
			public void success(NotificationSettingsResponse notificationSettingsResponse, Response response) {
				if(notificationSettingsResponse.getStatus().equals("SUCCESS"))
					fetchNotificationCallback.onFetchNotificationSuccess(notificationSettingsResponse);
				else if(notificationSettingsResponse.getStatus().equals("FORCE_UPDATE"))
					fetchNotificationCallback.onFetchNotificationFailure(notificationSettingsResponse.getStatus());
			}

			@Override
			public void failure(RetrofitError error) {
				// The error's toString text is passed on as the failure message, and a 401 does
				// not redirect.
				fetchNotificationCallback.onFetchNotificationFailure(error.toString());
			}
		});
	}

	public void sendExternalContactRInvite(String mobileNumber, final String eventId,String msg,  final DataManager.ExternalInviteWithCheckCallBack sendExternalInviteWithCheckCallBack) {
		// Convenience form without a follow-up Runnable.
		sendExternalContactRInvite(mobileNumber, eventId, msg, sendExternalInviteWithCheckCallBack, null);
	}

	/**
	 * The Runnable runs after onSuccess for "SUCCESS" and "USER_ALREADY_EXISTS" and after
	 * onFailure on transport failure, but not after a "FORCE_UPDATE" reply.
	 */
	public void sendExternalContactRInvite(String mobileNumber, final String eventId,String msg,  final DataManager.ExternalInviteWithCheckCallBack sendExternalInviteWithCheckCallBack, final Runnable runnableResponse) {
		String tokenbase64 = encodebase64(getToken());
		ExternalContactInviteRequest request = new ExternalContactInviteRequest();
		request.setAddress(mobileNumber);
		request.setPersonalMessage(msg);
		request.setEventId(eventId);
		final String address = mobileNumber;
		final String message = msg;

		apiClient.sendExternalContactCheckInvite(tokenbase64, request, new Callback<ExternalContactInviteResponse>() {
			@Override
			public void success(ExternalContactInviteResponse externalContactInviteResponse, Response response) {
				if (externalContactInviteResponse.getStatus().equals("SUCCESS")){
                    sendExternalInviteWithCheckCallBack.onSuccess(externalContactInviteResponse.getStatus(),externalContactInviteResponse.getUserId(),address,eventId,message);
                    if (runnableResponse != null) runnableResponse.run();
                }
                else if (externalContactInviteResponse.getStatus().equals("FORCE_UPDATE")) {
                    sendExternalInviteWithCheckCallBack.onFailure(externalContactInviteResponse.getStatus());
                }
                else if (externalContactInviteResponse.getStatus().equals("USER_ALREADY_EXISTS")) {
                    sendExternalInviteWithCheckCallBack.onSuccess(externalContactInviteResponse.getStatus(), externalContactInviteResponse.getUserId(), address, eventId, message);
                    if (runnableResponse != null) runnableResponse.run();
                }
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
                sendExternalInviteWithCheckCallBack.onFailure(error.toString());
                if (runnableResponse != null) runnableResponse.run();

			}
		});
	}

	/**
	 * onSuccess hands back the status, the user id from the reply, and the number, event id and
	 * message that were sent, so the caller needs no state of its own.
	 */
	public interface ExternalInviteWithCheckCallBack {
		void onSuccess(String success,String userId,String mobileNumber,  String eventId, String msg);
		void onFailure(String error);
	}

	/**
	 * The settings object itself is sent as the request body.
	 */
	public void changeNotificationSettings(NotificationSettingsResponse request, final ChangeNotificationCallBack callBack) {
		apiClient.changeNotificationSettings(encodebase64(getToken()), request, new Callback<UpdateNotificationResponse>() {
			@Override
			public void success(UpdateNotificationResponse update, Response response) {
				// Any status other than "SUCCESS" and "FORCE_UPDATE" is reported as
				// onNotificationChanged(false), the same as a transport failure.
				if(update.getStatus().equals("SUCCESS"))
					callBack.onNotificationChanged(true);
				else if(update.getStatus().equals("FORCE_UPDATE"))
				    callBack.onNotificationChangedFailure(update.getStatus());
				else
					callBack.onNotificationChanged(false);
			}

			@Override
			public void failure(RetrofitError error) {

				callBack.onNotificationChanged(false);

			}
		});
	}

	public void fetchNotifications(final FetchNotificationCallBack callBack) {
		apiClient.fetchUserNotification(encodebase64(getToken()), new Empty(), new Callback<GetNotificationResponse>() {
			@Override
			public void success(GetNotificationResponse getNotificationResponse, Response response) {

				if(getNotificationResponse.getStatus().equals("SUCCESS")){
					callBack.onFetchNotificationSuccess(getNotificationResponse);
				}
				else if(getNotificationResponse.getStatus().equals("FORCE_UPDATE")){
					callBack.onFetchNotificationFailure(getNotificationResponse.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Every transport failure, 401 included, gives the same argument-less error call.
				callBack.onFetchNotificationError();
			}
		});
	}

	/**
	 * Sends the whole contact list in one request; failures only show a toast and no callback is
	 * called.
	 */
	public void isContactInvitedWithCheck(List<PhoneContactRequest> contactIsInvitedRequestList, final IsInvitedCallBack ic) {
		String tokenbase64 = encodebase64(getToken());

		apiClient.isExternalInvitedFriendCheck(tokenbase64, contactIsInvitedRequestList, new Callback<PhoneContactResponseStatus>() {
			@Override
			public void success(PhoneContactResponseStatus phoneContactResponses, Response response) {
				if(phoneContactResponses.getStatus().equals("SUCCESS")) {
					ic.onIsInvitedContactList(phoneContactResponses.getData());
				}
				else if(phoneContactResponses.getStatus().equals("FORCE_UPDATE"))
				{
					ic.onIsInvitedContactListFailure(phoneContactResponses.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if(error.isNetworkError())
				{
					Context context = KwadApplication.getAppContext();
					AppUtils.showErrorToast(context);
				}
			}
		});
	}


	/**
	 * isContactInvitedWithCheck passes the per-contact data on "SUCCESS" and "FORCE_UPDATE" to the
	 * failure method.
	 */
	public interface IsInvitedCallBack {
		void onIsInvitedContactList(List<PhoneContactResponse> phoneContactResponses);
		void onIsInvitedContactListFailure(String status);
	}

	private List<EventPlace> filter(Boolean aff, List<EventPlace> listEventPlaces) {
        List<EventPlace> mList = new ArrayList<EventPlace> ();
		for(EventPlace ep: listEventPlaces)
		{
            if(ep.getcreator() == aff)
            {
                mList.add(ep);
            }
            else if(aff && ep.getcreator())
            {
                mList.add(ep);
            }
		}
		return  mList;
	}

    public interface OnActionPasser{
        void onPassedDatas(Object data);
    }
}
