/*
 * Builds a notification screen with five collapsible sections (upcoming events, event invites,
 * place invites, friend requests and comments) from one GetNotificationResponse fetched through
 * DataManager. onCreate requests the data and looks up the views. When the response arrives,
 * setData inflates one row per item into each section, hides empty sections and sets up the "View
 * More" labels, and keeps the response so later taps can find items by the position stored in each
 * row's tag. onClick routes taps by view id: rows open event details, headers animate their
 * section open or shut, "more" labels open a full-list screen, and tick or cross icons send a
 * friend-request answer whose success callback removes the row and logs an Answers event. A
 * FORCE_UPDATE status from the notification fetch, a profile lookup or an event-detail lookup
 * clears saved preferences and replaces this screen with registration.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.FriendRequest;
import com.kwad.model.KwadProfile;
import com.kwad.models.GetCommentsResponse;
import com.kwad.models.GetNotificationResponse;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.MoreCommentsActivity;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Serves as the click listener for its own rows, headers and icons and as the callback target for
 * four DataManager interfaces, so most network results for this screen come back through the
 * methods below.
 */
public class NotificationActivity extends KwadToolbarActivity
		implements DataManager.FetchNotificationCallBack, DataManager.ConfirmFriendRequestCallbacks,
		DataManager.DataManagerCallbacks, DataManager.EventPlaceDetailsCallbacks {
	/**
	 * Chooses which view id addEventPlaceView gives a row, which in turn decides which list
	 * onClick reads the tapped item from.
	 */
	enum EventViewType {
		UPCOMING_EVENT, EVENT_INVITE, PLACE_INVITE
	}

	/**
	 * Section headers; each holds a headerTitle and a tv_more label, and tapping one toggles its
	 * row container.
	 */
	private View upcomingEventHeaderView;
	private View eventInviteHeaderView;
	private View placeInviteHeaderView;
	private View friendInviteHeaderView;
	private View commentsHeaderView;

	/**
	 * Section footers; initMoreNotificationViews gives their tv_more label a MoreType tag and a
	 * count.
	 */
	private View upcomingEventMoreView;
	private View eventInviteMoreView;
	private View placeInviteMoreView;
	private View friendInviteMoreView;
	private View commentsMoreView;

	/**
	 * Row containers that the add*View methods insert rows into and that a header tap animates in
	 * and out.
	 */
	private LinearLayout upcomingEventsViewParentLinearLayout;
	private LinearLayout eventsInviteViewParentLinearLayout;
	private LinearLayout placeInviteViewParentLinearLayout;
	private LinearLayout friendInviteViewParentLinearLayout;
	private LinearLayout commentsHeaderViewLinearLayout;

	/**
	 * Outer section wrappers, hidden as a whole by setData when a section has no items.
	 */
	private LinearLayout upcomingEventsHeaderParentLinearLayout;
	private LinearLayout eventsInviteHeaderParentLinearLayout;
	private LinearLayout placeInviteHeaderParentLinearLayout;
	private LinearLayout friendInviteHeaderParentLinearLayout;
	private LinearLayout commentsHeaderParentLinearLayout;

	/**
	 * Last response received; click handlers and the friend-request success callback index into
	 * its lists, so it stays null until the fetch succeeds.
	 */
	private GetNotificationResponse getNotificationResponse;

	private LayoutInflater inflater;

	/**
	 * Shown from onCreate until the notification fetch succeeds, fails or errors.
	 */
	private ProgressDialog progressDialog;

	RelativeLayout rlClick;

	/**
	 * Friend-request index of the last tick or cross tap, read by onConfirmFriendRequestSucceeded
	 * to know which list entry and row to drop.
	 */
	private int requestedPosition;

	/**
	 * Holds View.VISIBLE for each of the five header wrappers after onCreate; this class exposes
	 * it only through its getter and setter.
	 */
	private HashMap<View, Integer> notificationViewVisibilityMap;

	/**
	 * Shown while event details for a tapped comment load; closed in onDetailsDownloaded or
	 * onError.
	 */
	private ProgressDialog waitForEventProgressDialog;

	/**
	 * Whether the last friend-request answer was an accept; set on each tick or cross tap and read
	 * when the Answers event is built.
	 */
	private boolean isAcceptedSend = false;;

	/**
	 * Starts the notification fetch, then prepares the dialogs and views; setData, run from the
	 * success callback, reads the views initUi assigns and the inflater set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		DataManager.getInstance(NotificationActivity.this)
				.fetchNotifications(NotificationActivity.this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showProgressDialog();
		initUi();
		initNotificationViewsVisibilityMap();
	}

	/**
	 * Creates both dialogs but shows only the first; the second is shown later by a comment-row
	 * tap.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(NotificationActivity.this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		waitForEventProgressDialog = new ProgressDialog(NotificationActivity.this);
		waitForEventProgressDialog.setMessage("Loading...");
	}

	/**
	 * Each of the five sections has four views looked up here: header, header wrapper, row
	 * container and footer. setData, initMoreNotificationViews and onClick rely on all twenty
	 * being set.
	 */
	private void initUi() {
		setTitle(R.string.label_notification);
		setActionItemRight(R.string.label_settings);

		upcomingEventHeaderView = findViewById(R.id.upcoming_header);
		eventInviteHeaderView = findViewById(R.id.event_invite_header);
		placeInviteHeaderView = findViewById(R.id.place_invite_header);
		friendInviteHeaderView = findViewById(R.id.friend_invite_header);
		commentsHeaderView = findViewById(R.id.comments_header);

		upcomingEventsHeaderParentLinearLayout = (LinearLayout) findViewById(R.id.linear_upcoming_header_parent);
		eventsInviteHeaderParentLinearLayout = (LinearLayout) findViewById(R.id.linear_event_invite_header_parent);
		placeInviteHeaderParentLinearLayout = (LinearLayout) findViewById(R.id.linear_place_invite_header_parent);
		friendInviteHeaderParentLinearLayout = (LinearLayout) findViewById(R.id.linear_friend_invite_header_parent);
		commentsHeaderParentLinearLayout = (LinearLayout) findViewById(R.id.linear_comments_header_parent);

		upcomingEventsViewParentLinearLayout = (LinearLayout) findViewById(R.id.linear_upcoming_view_parent);
		eventsInviteViewParentLinearLayout = (LinearLayout) findViewById(R.id.linear_event_invite_view_parent);
		placeInviteViewParentLinearLayout = (LinearLayout) findViewById(R.id.linear_place_invite_view_parent);
		friendInviteViewParentLinearLayout = (LinearLayout) findViewById(R.id.linear_friend_invite_view_parent);
		commentsHeaderViewLinearLayout = (LinearLayout) findViewById(R.id.linear_comments_view_parent);

		upcomingEventMoreView = findViewById(R.id.upcoming_more);
		eventInviteMoreView = findViewById(R.id.event_invite_more);
		placeInviteMoreView = findViewById(R.id.place_invite_more);
		friendInviteMoreView = findViewById(R.id.friend_invite_more);
		commentsMoreView = findViewById(R.id.comments_more);
	}

	private void initNotificationViewsVisibilityMap() {
		notificationViewVisibilityMap = new HashMap<View, Integer>();
		notificationViewVisibilityMap.put(upcomingEventsHeaderParentLinearLayout, View.VISIBLE);
		notificationViewVisibilityMap.put(eventsInviteHeaderParentLinearLayout, View.VISIBLE);
		notificationViewVisibilityMap.put(placeInviteHeaderParentLinearLayout, View.VISIBLE);
		notificationViewVisibilityMap.put(friendInviteHeaderParentLinearLayout, View.VISIBLE);
		notificationViewVisibilityMap.put(commentsHeaderParentLinearLayout, View.VISIBLE);
	}

	/**
	 * Labels a section's footer only when the server's total exceeds the items sent. For example,
	 * a total of 7 with 3 items sent gives 7 - 3 = 4 > 0, so the label reads "View More (7)" with
	 * the full total. The tag routes a tap through onClick to openRespectiveMoreScreen.
	 */
	private void initMoreNotificationViews() {
		int upcomingEventsMoreCount = getNotificationResponse.getUpcomingEventsCount();
		int eventInvitesMoreCount = getNotificationResponse.getEventInvitesCount();
		int placeInvitesMoreCount = getNotificationResponse.getPlaceInvitesCount();
		int friendRequestMoreCount = getNotificationResponse.getFriendInvitesCount();
		// Comments carry no separate total, so the list size serves as the count and a null list
		// counts as zero.
		int commentsMoreCount = getNotificationResponse.getComments() == null ? 0
				: getNotificationResponse.getComments().size();
		if (getNotificationResponse.getUpcomingEvents() != null
				&& upcomingEventsMoreCount - getNotificationResponse.getUpcomingEvents().size() > 0) {
			TextView moreTextView = (TextView) upcomingEventMoreView.findViewById(R.id.tv_more);
			moreTextView.setTag(MoreType.MORE_UPCOMING_EVENT);
			moreTextView.setText("View More (" + upcomingEventsMoreCount + ")");
			moreTextView.setOnClickListener(this);
		}
		if (getNotificationResponse.getEventInvites() != null
				&& eventInvitesMoreCount - getNotificationResponse.getEventInvites().size() > 0) {
			TextView moreTextView = (TextView) eventInviteMoreView.findViewById(R.id.tv_more);
			moreTextView.setTag(MoreType.MORE_EVENT_INVITATION);
			moreTextView.setText("View More (" + eventInvitesMoreCount + ")");
			moreTextView.setOnClickListener(this);
		}
		if (getNotificationResponse.getPlaceInvites() != null
				&& placeInvitesMoreCount - getNotificationResponse.getPlaceInvites().size() > 0) {
			TextView moreTextView = (TextView) placeInviteMoreView.findViewById(R.id.tv_more);
			moreTextView.setTag(MoreType.MORE_PLACE_INVITATION);
			moreTextView.setText("View More (" + placeInvitesMoreCount + ")");
			moreTextView.setOnClickListener(this);
		}
		if (getNotificationResponse.getFriendInvites() != null
				&& friendRequestMoreCount - getNotificationResponse.getFriendInvites().size() > 0) {
			TextView moreTextView = (TextView) friendInviteMoreView.findViewById(R.id.tv_more);
			moreTextView.setTag(MoreType.MORE_FRIEND_REQUEST);
			moreTextView.setText("View More (" + friendRequestMoreCount + ")");
			moreTextView.setOnClickListener(this);
		}
		// Comments use a fixed threshold instead: with 5 comments the label reads "View More (2)",
		// the count beyond the first three.
		if (commentsMoreCount > 3) {
			TextView moreTextView = (TextView) commentsMoreView.findViewById(R.id.tv_more);
			moreTextView.setTag(MoreType.MORE_COMMENTS);
			moreTextView.setText("View More (" + (commentsMoreCount - 3) + ")");
			moreTextView.setOnClickListener(this);
		}
	}

	@Override
	public void onRightActionItemClick() {
		// The right toolbar action, labelled settings in initUi, opens
		// NotificationSettingsActivity.
		startActivity(new Intent(NotificationActivity.this, NotificationSettingsActivity.class));
	}

	// FetchNotificationCallBack methods
	@Override
	public void onFetchNotificationSuccess(GetNotificationResponse getNotificationResponse) {
		// Stored before setData because addCommentView and addFriendRequestView read items from
		// this field rather than taking them as arguments.
		this.getNotificationResponse = getNotificationResponse;
		setData(getNotificationResponse);
		progressDialog.dismiss();
	}

	@Override
	public void onFetchNotificationFailure(String status) {
		// FORCE_UPDATE clears saved preferences and sends the user to registration, closing this
		// screen. Any other failure status only dismisses the loading dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (status.equals("FORCE_UPDATE")) {
			Toast.makeText(NotificationActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(NotificationActivity.this);
			prefsManager.clearSavedData();
			Intent i = new Intent(NotificationActivity.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onFetchNotificationError() {
		// Unlike onFetchNotificationFailure, no status is checked here; the loading dialog is
		// closed only if it is still showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fills the five sections in a fixed order, each the same way. It sets the header title; if
	 * the list has items, it makes the header and its tv_more clickable, adds one row per item and
	 * shows the footer when the server total is above 3; otherwise it hides the whole section
	 * wrapper. Null and empty lists both take the hidden path. It ends with
	 * initMoreNotificationViews, which labels the footers from the same response.
	 */
	private void setData(GetNotificationResponse getNotificationResponse) {
		List<EventPlace> upcomingEvents = getNotificationResponse.getUpcomingEvents();

		((TextView) upcomingEventHeaderView.findViewById(R.id.headerTitle)).setText(R.string.label_upcoming);
		if (upcomingEvents != null && upcomingEvents.size() > 0) {
			upcomingEventHeaderView.setOnClickListener(this);

			TextView moreTextView = ((TextView) upcomingEventHeaderView.findViewById(R.id.tv_more));
			moreTextView.setTag(MoreType.MORE_UPCOMING_EVENT);

			moreTextView.setOnClickListener(this);
			for (int i = 0; i < upcomingEvents.size(); i++) {
				addEventPlaceView(upcomingEventsViewParentLinearLayout, upcomingEvents.get(i),
						EventViewType.UPCOMING_EVENT, i);
			}
			// The footer depends on the server's total, not the list size; a total of 4 shows it
			// even if only 3 rows were added.
			if (getNotificationResponse.getUpcomingEventsCount() > 3) {
				upcomingEventMoreView.setVisibility(View.VISIBLE);
			} else {
				upcomingEventMoreView.setVisibility(View.GONE);
			}
		} else {
			upcomingEventsHeaderParentLinearLayout.setVisibility(View.GONE);
		}

		List<EventPlace> eventInvites = getNotificationResponse.getEventInvites();

		((TextView) eventInviteHeaderView.findViewById(R.id.headerTitle)).setText(R.string.label_event_invites);
		if (eventInvites != null && eventInvites.size() > 0) {
			eventInviteHeaderView.setOnClickListener(this);

			TextView moreTextView = ((TextView) eventInviteHeaderView.findViewById(R.id.tv_more));
			moreTextView.setTag(MoreType.MORE_EVENT_INVITATION);
			moreTextView.setOnClickListener(this);

			for (int i = 0; i < eventInvites.size(); i++) {
				addEventPlaceView(eventsInviteViewParentLinearLayout, eventInvites.get(i),
						EventViewType.EVENT_INVITE, i);
			}
			if (getNotificationResponse.getEventInvitesCount() > 3) {
				eventInviteMoreView.setVisibility(View.VISIBLE);
			} else {
				eventInviteMoreView.setVisibility(View.GONE);
			}
		} else {
			eventsInviteHeaderParentLinearLayout.setVisibility(View.GONE);
		}

		List<EventPlace> placeInvites = getNotificationResponse.getPlaceInvites();

		((TextView) placeInviteHeaderView.findViewById(R.id.headerTitle)).setText(R.string.label_place_invites);
		if (placeInvites != null && placeInvites.size() > 0) {
			placeInviteHeaderView.setOnClickListener(this);
			TextView moreTextView = ((TextView) placeInviteHeaderView.findViewById(R.id.tv_more));
			moreTextView.setTag(MoreType.MORE_PLACE_INVITATION);
			moreTextView.setOnClickListener(this);

			for (int i = 0; i < placeInvites.size(); i++) {
				addEventPlaceView(placeInviteViewParentLinearLayout, placeInvites.get(i),
						EventViewType.PLACE_INVITE, i);
			}
			if (getNotificationResponse.getPlaceInvitesCount() > 3) {
				placeInviteMoreView.setVisibility(View.VISIBLE);
			} else {
				placeInviteMoreView.setVisibility(View.GONE);
			}
		} else {
			placeInviteHeaderParentLinearLayout.setVisibility(View.GONE);
		}

		List<FriendRequest> friendRequests = getNotificationResponse.getFriendInvites();

		((TextView) friendInviteHeaderView.findViewById(R.id.headerTitle)).setText(R.string.label_friends_invites);
		if (friendRequests != null && friendRequests.size() > 0) {
			friendInviteHeaderView.setOnClickListener(this);
			TextView moreTextView = ((TextView) friendInviteHeaderView.findViewById(R.id.tv_more));
			moreTextView.setTag(MoreType.MORE_FRIEND_REQUEST);
			moreTextView.setOnClickListener(this);

			for (int i = 0; i < friendRequests.size(); i++) {
				addFriendRequestView(friendInviteViewParentLinearLayout, i);
			}
			if (getNotificationResponse.getFriendInvitesCount() > 3) {
				friendInviteMoreView.setVisibility(View.VISIBLE);
			} else {
				friendInviteMoreView.setVisibility(View.GONE);
			}
		} else {
			friendInviteHeaderParentLinearLayout.setVisibility(View.GONE);
		}

		List<GetCommentsResponse> comments = getNotificationResponse.getComments();

		((TextView) commentsHeaderView.findViewById(R.id.headerTitle)).setText(R.string.label_comments);
		if (comments != null && comments.size() > 0) {
			commentsHeaderView.setOnClickListener(this);
			TextView moreTextView = ((TextView) commentsHeaderView.findViewById(R.id.tv_more));
			moreTextView.setTag(MoreType.MORE_COMMENTS);
			moreTextView.setOnClickListener(this);

			// Only the first two comments get rows: for 5 comments, i = 0 and 1 are added and 2 to
			// 4 are skipped.
			for (int i = 0; i < comments.size(); i++) {
				if (i < 2) {
					addCommentView(commentsHeaderViewLinearLayout, i);
				}
			}
			// The footer appears for more than two comments, but its label and click target are
			// set in initMoreNotificationViews only when there are more than three.
			if (getNotificationResponse.getComments().size() > 2) {
				commentsMoreView.setVisibility(View.VISIBLE);
			} else {
				commentsMoreView.setVisibility(View.GONE);
			}
		} else {
			commentsHeaderParentLinearLayout.setVisibility(View.GONE);
		}

		initMoreNotificationViews();
	}

	/**
	 * Builds one comment row from the stored response at position: name, content, relative time
	 * from the timestamp, avatar and, when the comment has an asset, a picture. The row gets id
	 * R.id.comment and position as its tag, so onClick can look the comment up again and fetch its
	 * event.
	 */
	private void addCommentView(LinearLayout commentsParentLinearLayout, int position) {
		GetCommentsResponse commentItem = getNotificationResponse.getComments().get(position);
		// Inflated with no parent so the row can be placed at a chosen index below.
		View root = inflater.inflate(R.layout.list_item_notification_event_place_comment, null);

		CircleImageView avatar = (CircleImageView) root.findViewById(R.id.avatar1);
		TextView relativePostTime = (TextView) root.findViewById(R.id.relativePostTimeView);
		TextView commenterName = (TextView) root.findViewById(R.id.commenterName);
		TextView comment = (TextView) root.findViewById(R.id.comment);
		ImageView pic1 = (ImageView) root.findViewById(R.id.pic1);

		commenterName.setText(commentItem.getName());
		comment.setText(commentItem.getContent());
		relativePostTime.setText(DateTimeUtils.getRelativeTime(commentItem.getTimestamp()));
		DataManager.getInstance(NotificationActivity.this).getAsset(commentItem.getProfileAsset(), avatar, null,
				false);
		if (commentItem.getAssetId() != null) {
			// The launcher icon is set before getAsset is handed the same view.
			pic1.setImageResource(R.drawable.ic_launcher);
			DataManager.getInstance(NotificationActivity.this).getAsset(commentItem.getAssetId(), pic1, null, true);
			pic1.setVisibility(View.VISIBLE);

			pic1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		} else {
			pic1.setVisibility(View.GONE);
		}

		// Inserting at childCount - 1 keeps the container's last existing child last and the rows
		// in order. With one child L, row 0 goes to index 0, giving [r0, L], and row 1 to index 1,
		// giving [r0, r1, L]. On an empty container the index is -1, which addView treats as
		// append.
		commentsParentLinearLayout.addView(root, commentsParentLinearLayout.getChildCount() - 1);
		root.setId(R.id.comment);
		root.setTag(position);
		root.setOnClickListener(this);
	}

	/**
	 * Builds a friend-request row with a name and avatar from the stored response, plus tick and
	 * cross icons. The root and both icons are tagged with position. onClick reads the icon tag to
	 * choose which request to answer, and onConfirmFriendRequestSucceeded rewrites these tags when
	 * a row above is removed.
	 */
	private void addFriendRequestView(LinearLayout friendInviteParentLinearLayout, final int position) {
		FriendRequest friendRequest = getNotificationResponse.getFriendInvites().get(position);
		View root = inflater.inflate(R.layout.widget_notification_friend_request, null);

		CircleImageView profileCircleImageView = (CircleImageView) root.findViewById(R.id.circle_img_profile);
		TextView userNameTextView = (TextView) root.findViewById(R.id.tv_user_name);

		ImageView tickImageView = (ImageView) root.findViewById(R.id.iv_tick);
		ImageView crossImageView = (ImageView) root.findViewById(R.id.iv_cross);

		userNameTextView.setText(friendRequest.getFriendName());
		DataManager.getInstance(NotificationActivity.this).getAsset(friendRequest.getImageAssetId(),
				profileCircleImageView, null, false);

		// onClick's case for this id does nothing, so tapping the row body has no effect.
		root.setId(R.id.friend_request);
		root.setTag(position);
		friendInviteParentLinearLayout.addView(root, friendInviteParentLinearLayout.getChildCount() - 1);

		tickImageView.setOnClickListener(this);
		crossImageView.setOnClickListener(this);
		tickImageView.setTag(position);
		crossImageView.setTag(position);

	}

	/**
	 * Sends ACCEPTED or REJECTED for the friend at position; the answer comes back through
	 * onConfirmFriendRequestSucceeded or onConfirmFriendRequestFailed. Nothing is sent when the
	 * list is empty.
	 */
	private void confirmFriendRequest(boolean isFriend, int position) {
		if (getNotificationResponse.getFriendInvites().size() > 0) {
			if (isFriend) {
				DataManager.getInstance(NotificationActivity.this).sendConfirmFriendRequest(
						getNotificationResponse.getFriendInvites().get(position).getFriendId(),
						DataManager.ConfirmFriendRequest.ACCEPTED, NotificationActivity.this);
			} else {
				DataManager.getInstance(NotificationActivity.this).sendConfirmFriendRequest(
						getNotificationResponse.getFriendInvites().get(position).getFriendId(),
						DataManager.ConfirmFriendRequest.REJECTED, NotificationActivity.this);
			}
		}
	}

	/**
	 * Fills one event or place row: title, a time summary, a rating icon for places only, a
	 * friends-attending icon and a category icon. type decides the row's id, which onClick uses to
	 * pick the list to read. position, stored as the tag, is the index into that list.
	 */
	private void addEventPlaceView(LinearLayout parentLinearLayout, EventPlace eventPlace, EventViewType type,
			int position) {

		View root = inflater.inflate(R.layout.item_event_place_notification, null);
		ImageView eventPlaceIcon = (ImageView) root.findViewById(R.id.eventPlaceIcon);
		ImageView friendsIcon = (ImageView) root.findViewById(R.id.friendsIcon);
		ImageView likeIcon = (ImageView) root.findViewById(R.id.likeIcon);
		ImageView view = (ImageView) root.findViewById(R.id.rightArrow);
		TextView eventPlaceTitle = (TextView) root.findViewById(R.id.eventPlaceTitle);
		TextView eventPlaceSummary = (TextView) root.findViewById(R.id.eventPlaceLocation);
		FontsUtil.getInstance(this).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
		FontsUtil.getInstance(this).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
		eventPlaceTitle.setText(eventPlace.getTitle());
		// With a start time the summary reads "start - end  |  "; without one it reads "OPEN   |
		// ".
		if (!TextUtils.isEmpty(eventPlace.getFormattedStartTime())) {
			eventPlaceSummary.setText(eventPlace.getFormattedStartTime() + " - " + eventPlace.getFormattedEndTime()
					+ "  |  ");

		} else {
			eventPlaceSummary.setText("OPEN   |   ");
		}

		// Only places carry ratings; event rows drop the like icon with GONE so it takes no space.
		if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {
			updateRatingView(eventPlace, likeIcon);
		} else {
			likeIcon.setVisibility(View.GONE);
		}
		updateAttendingCountLevel(eventPlace, friendsIcon);
		setEventPlaceIconResource(eventPlace.getCatId(), eventPlaceIcon);
		// Same index rule as addCommentView: each new row goes just before the container's last
		// child.
		parentLinearLayout.addView(root, parentLinearLayout.getChildCount() - 1);
		root.setTag(position);
		root.setOnClickListener(this);
		// Each EventViewType value sets its own id; UPCOMING_EVENT reaches the default break after
		// setting its id.
		switch (type) {
		case EVENT_INVITE:
			root.setId(R.id.event_invite);
			break;
		case PLACE_INVITE:
			root.setId(R.id.place_invite);
			break;
		case UPCOMING_EVENT:
			root.setId(R.id.upcoming_event);
		default:
			break;
		}
	}

	/**
	 * Shows thumbs up when positive ratings exceed negative, hides the icon when both are zero and
	 * shows thumbs down otherwise, so a tie such as 2 and 2 shows thumbs down. INVISIBLE, unlike
	 * GONE, keeps the icon's space in the row.
	 */
	public void updateRatingView(EventPlace item, ImageView levelImageView) {
		if (item.getPositiveRatings() > item.getNegativeRatings()) {
			levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsup);
		} else if (item.getPositiveRatings() == 0 && item.getNegativeRatings() == 0) {
			levelImageView.setVisibility(View.INVISIBLE);

			// Returning here skips the final setVisibility, which would undo INVISIBLE.
			return;
		} else {
			levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsdown);
		}
		levelImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps an attendance count to a drawable level: 0 or less gives 0, 1 to 3 gives 1, 4 and 5
	 * give 2, and 6 and up give 3. For example, 5 gives 2 because it fails count > 5 but passes
	 * count >= 4.
	 */
	private int getFriendsCountLevel(int count) {
		int level;
		if (count > 5) {
			level = 3;
		} else if (count >= 4) {
			level = 2;
		} else if (count >= 1) {
			level = 1;
		} else {
			level = 0;
		}
		return level;
	}

	private void updateAttendingCountLevel(EventPlace item, ImageView friendsIcon) {
		int friendCountLevel = getFriendsCountLevel(item.getAttending());
		// Level 0 means nobody is attending, so the icon is removed from layout; levels 1 to 3 go
		// to the drawable through setImageLevel.
		if (friendCountLevel > 0) {
			friendsIcon.setImageLevel(friendCountLevel);
			friendsIcon.setVisibility(View.VISIBLE);
		} else {
			friendsIcon.setVisibility(View.GONE);
		}
	}

	// Picks the icon for a category id
	public void setEventPlaceIconResource(String categoryId, ImageView iconImageView) {
		// A null view is ignored. Ids are compared without regard to case, several ids share an
		// icon, and any id not listed gets the same icon as the first group.
		if (iconImageView != null) {
			if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
				iconImageView.setImageResource(R.drawable.icon_add_event_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
				iconImageView.setImageResource(R.drawable.icon_add_school_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
				iconImageView.setImageResource(R.drawable.icon_add_party_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
				iconImageView.setImageResource(R.drawable.icon_add_food_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
				iconImageView.setImageResource(R.drawable.icon_add_coffee_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
				iconImageView.setImageResource(R.drawable.icon_add_barpub_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
				iconImageView.setImageResource(R.drawable.icon_add_music_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
				iconImageView.setImageResource(R.drawable.icon_add_sports_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752")
					|| categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
				iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
			} else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
				iconImageView.setImageResource(R.drawable.icon_add_house_colored);
			} else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
				iconImageView.setImageResource(R.drawable.icon_add_cluborg_colored);
			} else {
				iconImageView.setImageResource(R.drawable.icon_add_event_colored);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Taps on views that use this activity as listener are routed by id; row and icon
		// positions come back from their Integer tags through toString and parseInt. super.onClick
		// runs first for every id.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.comment:
			// The comment stores only an event id, so the full event is fetched first; the dialog
			// covers the wait until onDetailsDownloaded or onError.
			waitForEventProgressDialog.show();
			DataManager.getInstance(NotificationActivity.this).getEventPlaceDetails(
					getNotificationResponse.getComments().get(Integer.parseInt(view.getTag().toString())).getEventId(),
					5, NotificationActivity.this, NotificationActivity.this);

			break;
		case R.id.event_invite:
			startEventDetailActivity(getNotificationResponse.getEventInvites().get(
					Integer.parseInt(view.getTag().toString())));
			break;
		// The friend-request row body has no action; its tick and cross icons are handled below.
		case R.id.friend_request:
			break;
		case R.id.place_invite:
			startEventDetailActivity(getNotificationResponse.getPlaceInvites().get(
					Integer.parseInt(view.getTag().toString())));
			break;
		case R.id.upcoming_event:
			startEventDetailActivity(getNotificationResponse.getUpcomingEvents().get(
					Integer.parseInt(view.getTag().toString())));
			break;
		case R.id.upcoming_header:
			toggleViewVisibility(upcomingEventsViewParentLinearLayout);
			break;
		case R.id.event_invite_header:
			toggleViewVisibility(eventsInviteViewParentLinearLayout);
			break;
		case R.id.place_invite_header:
			toggleViewVisibility(placeInviteViewParentLinearLayout);
			break;
		case R.id.friend_invite_header:
			toggleViewVisibility(friendInviteViewParentLinearLayout);
			break;
		// The comments header also toggles the comments footer, subject to
		// toggleMoreViewVisibility's count check.
		case R.id.comments_header:
			toggleViewVisibility(commentsHeaderViewLinearLayout);
			toggleMoreViewVisibility(commentsMoreView);
			break;
		// Header and footer tv_more labels share this id; the MoreType tag set in setData or
		// initMoreNotificationViews decides which screen opens.
		case R.id.tv_more:
			openRespectiveMoreScreen((MoreType) view.getTag());
			break;
		// The index is saved before sending because the success callback receives no position and
		// reads requestedPosition instead.
		case R.id.iv_tick:
			isAcceptedSend = true;
			requestedPosition = Integer.parseInt(view.getTag().toString());
			confirmFriendRequest(true, requestedPosition);
			break;
		case R.id.iv_cross:
			isAcceptedSend = false;
			requestedPosition = Integer.parseInt(view.getTag().toString());
			confirmFriendRequest(false, requestedPosition);
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * The three event-list types share MoreEventPlaceActivity and are told apart by the enum
	 * passed as the forWhat extra; friend requests and comments each have their own screen.
	 */
	private void openRespectiveMoreScreen(MoreType type) {
		switch (type) {
		case MORE_UPCOMING_EVENT:
		case MORE_EVENT_INVITATION:
		case MORE_PLACE_INVITATION:
			Intent intent = new Intent(NotificationActivity.this, MoreEventPlaceActivity.class);
			intent.putExtra("forWhat", type);
			startActivity(intent);
			break;
		case MORE_FRIEND_REQUEST:
			startActivity(new Intent(NotificationActivity.this, FriendRequestsActivity.class));
			break;
		case MORE_COMMENTS:
			startMoreCommentsActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the full comment list, not just the two rows shown. The cast needs getComments to
	 * return an ArrayList of Parcelable items at runtime, or it throws ClassCastException.
	 */
	private void startMoreCommentsActivity() {
		Intent commentsActivity = new Intent(NotificationActivity.this, MoreCommentsActivity.class);
		commentsActivity.putParcelableArrayListExtra(Constants.KEY_COMMENTS_LIST,
				(ArrayList<? extends Parcelable>) getNotificationResponse.getComments());
		startActivity(commentsActivity);
	}

	private void startEventDetailActivity(EventPlace eventPlace) {
		// EventDetailsScreen receives the event as a Gson JSON string under KEY_EVENT_PLACE rather
		// than as an object.
		Intent showEventPlaceDetailsIntent = new Intent(NotificationActivity.this, EventDetailsScreen.class);
		Gson gson = new Gson();
		showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(eventPlace));
		startActivity(showEventPlaceDetailsIntent);
	}

	@Override
	public void onConfirmFriendRequestSucceeded() {
		// Logging starts first and runs its own profile request, separate from the list and row
		// update below.
		logEvent();

		// The saved index is checked against the list and the container separately, so an index
		// past either end removes nothing there instead of throwing.
		if (requestedPosition >= 0 && getNotificationResponse != null) {
			if (getNotificationResponse.getFriendInvites().size() > requestedPosition) {
				getNotificationResponse.getFriendInvites().remove(requestedPosition);
			}
			if (friendInviteViewParentLinearLayout.getChildCount() > requestedPosition) {
				friendInviteViewParentLinearLayout.removeViewAt(requestedPosition);
			}
			// The rows below it move up one place, and their position tags with them.
			for (int i = requestedPosition; i < getNotificationResponse.getFriendInvites().size(); i++) {
				// For example, with three requests and a tap on index 1, entry 1 and row 1 are
				// removed, and the loop retags the former row 2 as 1 on its root and both icons.
				View row = friendInviteViewParentLinearLayout.getChildAt(i);
				row.setTag(i);
				row.findViewById(R.id.iv_tick).setTag(i);
				row.findViewById(R.id.iv_cross).setTag(i);
			}
		}

	}

	/**
	 * Fetches the profile before logging because the event carries the user's college. A SUCCESS
	 * download logs the event, and FORCE_UPDATE on either an update or a download resets the app
	 * to registration.
	 */
	private void logEvent() {
		DataManager.getInstance(NotificationActivity.this).getMyProfile(new DataManager.ProfileCallbacks() {

			@Override
			public void onProfileUpdated(KwadProfile profile) {
				if (profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(NotificationActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(NotificationActivity.this);
					prefsManager.clearSavedData();
					Intent i = new Intent(NotificationActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}

			@Override
			public void onProfileDownloaded(KwadProfile profile) {
				if (profile.getStatus().equals("SUCCESS")) {
					NotificationActivity.this.logEvent(profile);
				} else if (profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(NotificationActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(NotificationActivity.this);
					prefsManager.clearSavedData();
					Intent i = new Intent(NotificationActivity.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}

	/**
	 * Builds a "Friends Request" Answers event with university, role and status attributes; only
	 * the four roles listed in the switch add a role attribute. Status follows isAcceptedSend, so
	 * it reflects the most recent tick or cross tap at the time this runs.
	 */
	private void logEvent(KwadProfile profile) {
		CustomEvent customEvent = new CustomEvent("Friends Request");
		customEvent.putCustomAttribute("University", profile.getCollege());
		switch (DataManager.getInstance(this).getUserRole()) {
		case LAUNCHSQUAD:
			customEvent.putCustomAttribute("User Role", "Launch Squad");
			break;
		case REGULAR:
			customEvent.putCustomAttribute("User Role", "Regular");
			break;
		case ANONYMOUS:
			customEvent.putCustomAttribute("User Role", "Anonymous");
			break;
		case ADMIN:
			customEvent.putCustomAttribute("User Role", "Admin");
			break;
		}
		if (isAcceptedSend) {
			customEvent.putCustomAttribute("Status", "Accepted");
		} else {
			customEvent.putCustomAttribute("Status", "Rejected");
		}
		Answers.getInstance().logCustom(customEvent);
	}

	@Override
	public void onConfirmFriendRequestFailed(String message) {

		// The DataManager message is shown as is; the row and the list are left untouched, so the
		// request can be answered again.
		Toast.makeText(NotificationActivity.this, message, Toast.LENGTH_LONG).show();

	}

	/**
	 * Carried as the tag of each tv_more label and, for the event lists, passed on as the forWhat
	 * extra.
	 */
	public enum MoreType {
		MORE_UPCOMING_EVENT, MORE_EVENT_INVITATION, MORE_PLACE_INVITATION, MORE_FRIEND_REQUEST, MORE_COMMENTS
	};

	/**
	 * Slides a view over 300 ms with a slightly accelerating curve. "show" makes the view visible
	 * and moves it from one height above its place down into it. Any other tag moves it up by its
	 * height and sets it GONE when the animation ends, so it leaves layout only after the slide.
	 */
	private void animateView(final View view, String tag) {
		Animation animation = null;
		Animation.AnimationListener collapselistener = null;

		if (tag.equals("show")) {

			animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
			collapselistener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {

				}
			};
			// Visibility is set before the animation starts so the view is drawn while it slides
			// in.
			view.setVisibility(View.VISIBLE);
			animation.setAnimationListener(collapselistener);
		} else {
			animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
			collapselistener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			};
			animation.setAnimationListener(collapselistener);
		}

		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {

			}

		};
		handler.postDelayed(r, 0);

		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator(0.5f));
		view.startAnimation(animation);

	}

	/**
	 * VISIBLE leads to hide; INVISIBLE and GONE both count as hidden and lead to show.
	 */
	private void toggleViewVisibility(View toggledView) {
		if (toggledView.getVisibility() == View.VISIBLE) {
			animateView(toggledView, "hide");
		} else {
			animateView(toggledView, "show");
		}
	}

	/**
	 * Toggles a footer only when its section has items, or for comments only when there are more
	 * than three, so with 3 comments the comments footer is left as it is. In this class it is
	 * called only with the comments footer.
	 */
	private void toggleMoreViewVisibility(View moreView) {
		switch (moreView.getId()) {
		case R.id.upcoming_more:
			if (getNotificationResponse.getUpcomingEventsCount() > 0) {
				toggleViewVisibility(moreView);
			}
			break;
		case R.id.event_invite_more:
			if (getNotificationResponse.getEventInvitesCount() > 0) {
				toggleViewVisibility(moreView);
			}
			break;
		case R.id.place_invite_more:
			if (getNotificationResponse.getPlaceInvitesCount() > 0) {
				toggleViewVisibility(moreView);
			}
			break;
		case R.id.friend_invite_more:
			if (getNotificationResponse.getFriendInvitesCount() > 0) {
				toggleViewVisibility(moreView);
			}
			break;
		case R.id.comments_more:
			if (getNotificationResponse.getComments().size() > 3) {
				toggleViewVisibility(moreView);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @return the notificationViewVisibilityMap
	 */
	public HashMap<View, Integer> getNotificationViewVisibilityMap() {
		// Returns the field itself, so changes made by a caller are seen by this activity.
		return notificationViewVisibilityMap;
	}

	/**
	 * @param notificationViewVisibilityMap
	 *            the notificationViewVisibilityMap to set
	 */
	public void setNotificationViewVisibilityMap(HashMap<View, Integer> notificationViewVisibilityMap) {
		// Stores the given map itself; later getter calls return that same object.
		this.notificationViewVisibilityMap = notificationViewVisibilityMap;
	}

	@Override
	public void onError(RetrofitError error) {
		// Closes the wait dialog if it is showing and leaves the user on this screen.
		if (waitForEventProgressDialog.isShowing()) {
			waitForEventProgressDialog.dismiss();
		}
	}

	@Override
	public void onDetailsDownloaded(EventPlace evenPlace) {
		// The dialog is closed first in both branches. This status check ignores case, unlike the
		// equals checks elsewhere in this class; any status other than FORCE_UPDATE opens the
		// details screen with the fetched event.
		waitForEventProgressDialog.dismiss();
		if (evenPlace.getStatus().equalsIgnoreCase("FORCE_UPDATE")) {
			Toast.makeText(NotificationActivity.this, "`FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			prefsManager.clearSavedData();
			Intent i = new Intent(NotificationActivity.this, RegisterActivity.class);
			startActivity(i);
			finish();
			return;
		}
		startEventDetailActivity(evenPlace);
	}
}
