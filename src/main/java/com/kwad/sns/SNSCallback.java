/*
 * Receives channel results; ContactFriendsProvider and InstagramSnsApi deliver friend lists
 * through it on the main thread.
 */
package com.kwad.sns;

import com.kwad.model.Friend;
import com.kwad.sns.AbstractSocialChannelApi.SocialChannel;

import java.util.List;

public interface SNSCallback {
	public void onPostAuthentication(SocialChannel channel, int statusCode, Exception error);

	public void onCompleteGetFriendsList(SocialChannel channel, List<Friend> friendList);
}
