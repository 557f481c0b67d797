/*
 * Single shared entry point that builds the api object for a chosen SocialChannel, keeps it in
 * snsApi, and routes later invite and activity-result calls to it. Every getFriendsList or
 * authenticate call that matches a channel replaces the stored object. As a result,
 * onActivityResult and sendInvite reach whichever channel was set up most recently. The shorter
 * overloads pass null for message and epId, and the authenticate ones also record the channel.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwad.model.Friend;
import com.kwad.models.RegistrationRequest;
import com.kwad.sns.AbstractSocialChannelApi.SocialChannel;
import com.kwad.ui.CreateYourProfileWithSocialActivity;
import com.kwad.ui.LoginActivity;

import java.util.List;

public class SocialChannelsManager {

		
	/**
	 * Created on the first getInstance call and kept for as long as the class stays loaded.
	 */
	private static SocialChannelsManager instance = null;
	/**
	 * Set only by the two shorter authenticate overloads.
	 */
	AbstractSocialChannelApi.SocialChannel channel;	
	/**
	 * Replaced by each getFriendsList and authenticate call that matches a channel, and read by
	 * sendInvite and onActivityResult.
	 */
	private AbstractSocialChannelApi snsApi;
	
	private SocialChannelsManager() {
	}
	
	public static SocialChannelsManager getInstance() {
		if (instance == null) {
			instance = new SocialChannelsManager();
		}
		return instance;
	}

	public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback) {
        getFriendsList(channel, activity, callback, null, null);
    }
  
    /**
     * Facebook, Twitter and Contacts each get a new api with the callback set and start loading
     * friends at once. For INSTAGRAM only the object is stored, and its sign-in is started through
     * authenticate.
     */
    public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback, String message, String epId) {
        switch(channel)
        {
        case FACEBOOK:
            snsApi = new FacebookSnsApi(activity, message, epId);
            snsApi.setCallback(callback);
            snsApi.getFriendsList(activity);
        	break; 
        case TWITTER:
        	snsApi = new TwitterSnsApi();
            snsApi.setCallback(callback);
            snsApi.getFriendsList(activity);
            break;
        case CONTACTS:
            snsApi = new ContactFriendsProvider(activity, epId);
            snsApi.setCallback(callback);
            snsApi.getFriendsList(activity);
            break;
        case INSTAGRAM:
            snsApi = new InstagramSnsApi();
    	default:
    		break;
        }
    }

    public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback, LoginActivity lg) {
        getFriendsList(channel, activity, callback, null, null, lg);
    }

    /**
     * Only Facebook is built with the LoginActivity and asked for friends; the other branches make
     * no friends request.
     */
    public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback, String message, String epId, LoginActivity lg) {
        switch(channel)
        {
            case FACEBOOK:
                snsApi = new FacebookSnsApi(activity, message, epId, lg);
                snsApi.setCallback(callback);
                snsApi.getFriendsList(activity);
                break;
            case TWITTER:
                snsApi.setCallback(callback);
                break;
            case CONTACTS:
                snsApi = new ContactFriendsProvider(activity, epId);
                break;
            case INSTAGRAM:
                snsApi = new InstagramSnsApi();
                break;
            default:
                break;
        }
    }

    public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback, CreateYourProfileWithSocialActivity lg) {
        getFriendsList(channel, activity, callback, null, null, lg);
    }

    /**
     * Works like the LoginActivity version but hands CreateYourProfileWithSocialActivity to
     * FacebookSnsApi. Twitter gets a new api with the callback set, without a friends request.
     */
    public void getFriendsList(SocialChannel channel, Activity activity, SNSCallback callback, String message, String epId, CreateYourProfileWithSocialActivity lg) {
        switch(channel)
        {
            case FACEBOOK:
                snsApi = new FacebookSnsApi(activity, message, epId, lg);
                snsApi.setCallback(callback);
                snsApi.getFriendsList(activity);
                break;
            case TWITTER:
                snsApi = new TwitterSnsApi();
                snsApi.setCallback(callback);
                break;
            case CONTACTS:
                snsApi = new ContactFriendsProvider(activity, epId);
                break;
            case INSTAGRAM:
                snsApi = new InstagramSnsApi();
                break;
            default:
                break;
        }
    }

    /**
     * Goes to the api stored by the latest setup call, for example ContactFriendsProvider after
     * getFriendsList(CONTACTS, ...).
     */
    public void sendInvite(Context context, List<Friend> selectedFriendsList, String message) {
        snsApi.sendInvite(context, selectedFriendsList, message);
    }

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Skipped when no channel has been set up yet. The Facebook and Instagram sign-in flows
        // both depend on this forwarding.
        if(snsApi != null){
		    snsApi.onActivityResult(activity, requestCode, resultCode, data);
        }
	}
	
	public void authenticate(SocialChannel channel, Activity activity, SNSCallback callback, Context context) {
        this.channel = channel;
        authenticate(channel, activity, callback, null, null, context);
    }
	
	/**
	 * Builds the channel's api, then sets the callback and starts sign-in through setAuthenticate.
	 * Here TwitterSnsApi is built with the fixed string "Twitter".
	 */
	public void authenticate(SocialChannel channel, Activity activity, SNSCallback callback, String message, String epId, Context context) {
		switch(channel) 
		{
		case FACEBOOK:
			snsApi = new FacebookSnsApi(activity, message, epId);
			break;
		case TWITTER:
			snsApi = new TwitterSnsApi("Twitter");
			break;
		case CONTACTS:
            snsApi = new ContactFriendsProvider(activity, epId);
			break;
		case INSTAGRAM:
			snsApi = new InstagramSnsApi();
			break;
		default:
			break;
		} 
		
		 snsApi.setCallback(callback);
		 snsApi.setAuthenticate(activity);
	}
	
	public void authenticate(SocialChannel channel, Activity activity, SNSCallback callback, Context context, String fromWhere, RegistrationRequest rq) {
        this.channel = channel;
        authenticate(channel, activity, callback, null, null, context, fromWhere, rq);
    }

    /**
     * Same as the overload above, except that TwitterSnsApi is built with fromWhere instead of the
     * fixed string.
     */
    public void authenticate(SocialChannel channel, Activity activity, SNSCallback callback, String message, String epId, Context context, String fromWhere, RegistrationRequest request) {
        switch(channel)
        {
            case FACEBOOK:
                snsApi = new FacebookSnsApi(activity, message, epId);
                break;
            case TWITTER:
                snsApi = new TwitterSnsApi(fromWhere);
                break;
            case CONTACTS:
                snsApi = new ContactFriendsProvider(activity, epId);
                break;
            case INSTAGRAM:
                snsApi = new InstagramSnsApi();
                break;
            default:
                break;
        }

        snsApi.setCallback(callback);
        snsApi.setAuthenticate(activity);
    }
	
}
