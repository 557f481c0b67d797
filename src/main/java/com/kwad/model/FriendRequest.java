package com.kwad.model;

/**
 * A pending friend request in the notifications (GetNotificationResponse.friendInvites).
 */
public class FriendRequest {

    private String friendId;
    private String friendName;
    /**
     * Asset id of the sender's photo.
     */
    private String imageAssetId;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getImageAssetId() {
        return imageAssetId;
    }
}
