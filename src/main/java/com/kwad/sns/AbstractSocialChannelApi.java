/*
 * Contract shared by every social channel: sign in, load friends, take activity results back and
 * send invites, reporting to an SNSCallback set beforehand. uiHandler is tied to the main looper,
 * so implementations can post those reports onto the main thread.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kwad.model.Friend;

import java.util.List;

public interface AbstractSocialChannelApi {

	public static enum SocialChannel {
		FACEBOOK, TWITTER, INSTAGRAM, CONTACTS, GPLUS
	};


	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = -1;
	public static final Handler uiHandler = new Handler(Looper.getMainLooper());

	public void authenticate(Activity activity);
	
	public void getFriendsList(Activity activity);
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
	public void setCallback(SNSCallback callback);
	
	public void sendInvite(Context context, List<Friend> friendList, String message);


	public void setAuthenticate(Activity activity);
}
