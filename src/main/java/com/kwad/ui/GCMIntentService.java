/*
 * Turns Google Cloud Messaging pushes into custom-layout notifications. onRegistered saves the
 * registration token in PrefsManager under "deviceToken". onMessage passes any push carrying a
 * "data_object" extra to generateNotification, which parses that JSON, picks a target screen and
 * up to four labelled buttons from "notificationType", and posts the result. Each button's click
 * action comes from pendingIntent, keyed by a button type of "0", "1" or "2", and getDismissIntent
 * supplies the Ignore action. The static prefsManager is fetched again before each use, and
 * several paths write "ep_id" into it, so the last write before a tap decides what that key holds.
 */
package com.kwad.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.kwad.server.KwadClient;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.json.JSONObject;


@SuppressWarnings("deprecation")
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Shared by all instances of the service. Every method assigns it from
	 * PrefsManager.getInstance just before using it, so no read depends on an earlier call having
	 * set it.
	 */
	private static PrefsManager prefsManager;
	/**
	 * Button type codes compared in pendingIntent. Callers pass the equal literals "0", "1" and
	 * "2" rather than these fields.
	 */
	private final String btn_type_ignore = "0";
	private final String btn_type_view = "1";
	private final String btn_type_rating = "2";
	/**
	 * Answers a rating button carries. pendingIntent maps RATED to the broadcast action
	 * "RATE_NOW", LATER to "REMIND_ME_LATER", and anything else to the text of NEVER.
	 */
	private final String RATED = "RATED";
	private final String LATER = "LATER";
	private final String NEVER = "NEVER";

	/**
	 * Registers for pushes from a single sender, the ID held in the project_number string
	 * resource.
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		String[] ids = new String[] { context.getString(R.string.project_number) };
		return ids;
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * Pushes without a "data_object" extra are dropped, and no notification is shown for them.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		intent.getExtras();

		if (intent.hasExtra("data_object")) {
			generateNotification(context, intent);
		}
	}

	/**
	 * Uses the service itself, not the passed context, for PrefsManager. A new token replaces any
	 * earlier value under "deviceToken".
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {

		prefsManager = PrefsManager.getInstance(GCMIntentService.this);
		prefsManager.setValue("deviceToken", registrationId.toString());

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	/**
	 * Reads message, notificationType, an optional id and up to three place IDs and names from the
	 * JSON. It then fills a custom RemoteViews layout whose four slots, tv_view1 to tv_view4, are
	 * shown or hidden per type. Every handled type sets notificationIntent, which becomes the tap
	 * action for the whole notification. An unrecognised type leaves it null, and nothing is
	 * posted.
	 */
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, Intent intent) {
		String notification_type = "";
		String message = "";
		String id = null;
		String eventPlaceId1 = null;
		String eventPlaceId2 = null;
		String eventPlaceId3 = null;
		String eventPlaceName1 = null;
		String eventPlaceName2 = null;
		String eventPlaceName3 = null;
		// A parse failure is only logged. If it happens before notificationType is read, the type
		// stays "" and the method returns without posting. Optional keys that were not read stay
		// null.
		try {
			if (intent.hasExtra("data_object")) {
				JSONObject jobject = new JSONObject(
						intent.getStringExtra("data_object"));
				message = jobject.getString("message");
				notification_type = jobject.getString("notificationType");

				if (jobject.has("id")) {
					id = jobject.getString("id");
				}
				if (jobject.has("eventPlaceId1")) {
					eventPlaceId1 = jobject.getString("eventPlaceId1");
				}
				if (jobject.has("eventPlaceId2")) {
					eventPlaceId2 = jobject.getString("eventPlaceId2");
				}
				if (jobject.has("eventPlaceId3")) {
					eventPlaceId3 = jobject.getString("eventPlaceId3");
				}

				if (jobject.has("eventPlaceName1")) {
					eventPlaceName1 = jobject.getString("eventPlaceName1");
				}
				if (jobject.has("eventPlaceName2")) {
					eventPlaceName2 = jobject.getString("eventPlaceName2");
				}
				if (jobject.has("eventPlaceName3")) {
					eventPlaceName3 = jobject.getString("eventPlaceName3");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Notification notification;
		Intent notificationIntent = null;
		PendingIntent contentIntent;
		long when = System.currentTimeMillis(); // notification time

		// The ticker text is the fixed "Custom Notification", not the pushed message. The message
		// appears only through the custom layout below.
		notification = new Notification(R.drawable.new_icons1,
				"Custom Notification", when); // Instantiate the Notification:
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // dismiss the
															// notification when clicked
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		/** Creating custom layout for remote views */
		final RemoteViews contentView;
		contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_custom_layout);
		contentView.setTextViewText(R.id.tv_message, message);

		notification.contentView = contentView;

		// This branch and the single-target branches after it share one pattern. Two slots are
		// visible, tv_view1 gets a label with no click handler set here, and tv_view2 is an Ignore
		// slot wired to the dismiss intent.
		if (notification_type.equals("EVENT_INVITE")
				|| notification_type.equals("PLACE_INVITE")
				|| notification_type.equals("EDIT_EVENT")
				|| notification_type.equals("EDIT_PLACE")
				|| notification_type.equals("EVENT_ELASTICITY")
				|| notification_type.equals("EVENT_REMINDER")) {

			notificationIntent = new Intent(context, EventDetailsScreen.class);

			prefsManager = PrefsManager.getInstance(GCMIntentService.this);
			prefsManager.setValue("ep_id", id);
			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("VALIDATE_EMAIL")) {

			prefsManager = PrefsManager.getInstance(GCMIntentService.this);
			String email = prefsManager.getString("userEmail");
			// Opens, with ACTION_VIEW, the resend-link address built from KwadClient.BASE_URL and
			// the saved "userEmail". The email is URL-encoded so characters such as "+" or "@"
			// survive in the query string.
			notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(KwadClient.BASE_URL + "/auth/resendlink?email="
							+ Uri.encode(email)));

			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("FRIEND_REQUEST")
				|| notification_type.equals("ACCEPT_FRIEND_REQUEST")) {

			notificationIntent = new Intent(context, ViewProfileActivity.class);
			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("UNIVERSITY_INVITE")) {

			notificationIntent = new Intent(context,
					AddAFriendV2UiActivity.class);
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "Invite Some Friends");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("UNIVERSITY_ASU_INVITE")) {

			// Opens the main screen with a fixed latitude and longitude passed as double extras.
			notificationIntent = new Intent(context, MainKwadActivity.class);
			notificationIntent.putExtra("latitude", 33.4106925);
			notificationIntent.putExtra("longitude", -111.9257049);
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View ASU Events");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("SUGGEST_FRIEND_ELASTICITY")) {

			// With an id, that profile opens. Without one, the push opens the connections list
			// instead.
			if (id != null) {
				notificationIntent = new Intent(context,
						ViewProfileActivity.class);
				notificationIntent.putExtra("id", id);

			} else {
				notificationIntent = new Intent(context,
						ConnectionsActivity.class);
			}
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("COMMENT_NOTIFICATION")) {

			// Unlike the invite branch, no "id" extra is added. The item is passed only through
			// "ep_id", together with the "more_comments" flag.
			notificationIntent = new Intent(context, EventDetailsScreen.class);
			prefsManager = PrefsManager.getInstance(GCMIntentService.this);
			prefsManager.setValue("ep_id", id);
			notificationIntent.putExtra("more_comments", true);
			notificationIntent.putExtra("isFromNotification", true);
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.GONE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "View");
			contentView.setTextViewText(R.id.tv_view2, "Ignore");
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "0", mNotificationManager,
					null, null));

		} else if (notification_type.equals("TOP_3_WEEKEND_ELASTICITY")) {

			notificationIntent = new Intent(context, EventDetailsScreen.class);
			prefsManager = PrefsManager.getInstance(GCMIntentService.this);
			prefsManager.setValue("ep_id", id);
			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("isFromNotification", true);

			// Picks the layout by the highest place ID present: places fill slots from tv_view1
			// on, and Ignore takes the next slot. For example, with eventPlaceId1 and
			// eventPlaceId2 set but not eventPlaceId3, tv_view1 and tv_view2 show the two names,
			// tv_view3 is Ignore and tv_view4 is hidden. Each place button calls pendingIntent,
			// which rewrites "ep_id", so after the three-place case "ep_id" holds eventPlaceId3
			// rather than id. With no place ID at all, no slot is changed.
			if (eventPlaceId3 != null) {
				contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view3, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view4, View.VISIBLE);
				contentView.setTextViewText(R.id.tv_view1, eventPlaceName1);
				contentView.setTextViewText(R.id.tv_view2, eventPlaceName2);
				contentView.setTextViewText(R.id.tv_view3, eventPlaceName3);
				contentView.setTextViewText(R.id.tv_view4, "Ignore");
				contentView.setOnClickPendingIntent(R.id.tv_view4, pendingIntent(
						context, EventDetailsScreen.class, "0",
						mNotificationManager, null, null));
				contentView.setOnClickPendingIntent(R.id.tv_view1, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId1, null));
				contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId2, null));
				contentView.setOnClickPendingIntent(R.id.tv_view3, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId3, null));

			} else if (eventPlaceId2 != null) {
				contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view3, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view4, View.GONE);
				contentView.setTextViewText(R.id.tv_view1, eventPlaceName1);
				contentView.setTextViewText(R.id.tv_view2, eventPlaceName2);
				contentView.setTextViewText(R.id.tv_view3, "Ignore");
				contentView.setOnClickPendingIntent(R.id.tv_view3, pendingIntent(
						context, EventDetailsScreen.class, "0",
						mNotificationManager, null, null));
				contentView.setOnClickPendingIntent(R.id.tv_view1, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId1, null));
				contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId2, null));

			} else if (eventPlaceId1 != null) {
				contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_view3, View.GONE);
				contentView.setViewVisibility(R.id.tv_view4, View.GONE);
				contentView.setTextViewText(R.id.tv_view1, eventPlaceName1);
				contentView.setTextViewText(R.id.tv_view2, "Ignore");
				contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
						context, EventDetailsScreen.class, "0",
						mNotificationManager, null, null));
				contentView.setOnClickPendingIntent(R.id.tv_view1, pendingIntent(
						context, EventDetailsScreen.class, "1",
						mNotificationManager, eventPlaceId1, null));

			}

		} else if (notification_type.equals("RATE_APP")) {

			// Nothing is sent when the notification is built: the server hears only the button
			// that the user presses.
			notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + "com.kwad.whatsbumpin"));
			// A tap on the body opens the store page, while each of the three answer slots gets a
			// broadcast built by pendingIntent with button type "2".
			contentView.setViewVisibility(R.id.tv_view1, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view2, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view3, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_view4, View.GONE);
			contentView.setTextViewText(R.id.tv_view1, "Rate Now");
			contentView.setTextViewText(R.id.tv_view2, "Remind Me Later");
			contentView.setTextViewText(R.id.tv_view3, "Never");
			contentView.setOnClickPendingIntent(R.id.tv_view1, pendingIntent(
					context, EventDetailsScreen.class, "2", mNotificationManager,
					null, RATED));
			contentView.setOnClickPendingIntent(R.id.tv_view2, pendingIntent(
					context, EventDetailsScreen.class, "2", mNotificationManager,
					null, LATER));
			contentView.setOnClickPendingIntent(R.id.tv_view3, pendingIntent(
					context, EventDetailsScreen.class, "2", mNotificationManager,
					null, NEVER));

		}

		// Null here only for an unrecognised type or a parse that failed before the type was read.
		if (notificationIntent == null) {
			return;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means a new push rewrites the extras of an
		// earlier matching content intent instead of creating a second one.
		contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // Define the Notification's expanded
											// message and Intent:
		notification.contentIntent = contentIntent;

		// A fixed ID makes each push replace the notification this method posted before.
		final int HELLO_ID = 0;

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(HELLO_ID, notification);

	}

	/**
	 * Builds the Ignore action: a launch of NotificationActivity in a fresh task, with
	 * "NOTIFICATION_ID" set to 0. FLAG_CANCEL_CURRENT with request code 0 cancels any earlier
	 * PendingIntent for the same intent. Only the one from the latest call stays usable.
	 */
	public static PendingIntent getDismissIntent(int notificationId,
			Context context) {

		Intent intent = new Intent(context, NotificationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("NOTIFICATION_ID", 0);
		PendingIntent dismissIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return dismissIntent;
	}

	/**
	 * btn_type selects the action. "0" returns the dismiss PendingIntent. "1" opens cls with
	 * eventPlaceId as "id" and "ep_id". "2" returns a broadcast that sends rate_type to the
	 * server when pressed. Any other value returns null.
	 */
	PendingIntent pendingIntent(Context context, Class<?> cls, String btn_type,
			NotificationManager notification, String eventPlaceId,
			String rate_type) {

		PendingIntent clickPI = null;
		Intent callIntent = null;
		if (btn_type.equals(btn_type_ignore)) {

			clickPI = getDismissIntent(0, context);

		} else if (btn_type.equals(btn_type_view)) {

			// Writes "ep_id" while the button is being built, not when it is tapped. Successive
			// view buttons therefore overwrite each other, and the last one built wins.
			prefsManager = PrefsManager.getInstance(GCMIntentService.this);
			prefsManager.setValue("ep_id", eventPlaceId);
			callIntent = new Intent(context, cls);
			callIntent.putExtra("id", eventPlaceId);
			callIntent.putExtra("isFromNotification", true);
			// FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent that matches
			// this intent and request code, so each place ID gets its own request code.
			clickPI = PendingIntent.getActivity(context,
					eventPlaceId == null ? 0 : eventPlaceId.hashCode(), callIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// cancelAll also runs at build time. It clears this app's notifications before
			// generateNotification posts the new one.
			notification.cancelAll();

		} else if (btn_type.equals(btn_type_rating)) {

			// The answer is sent when the button is pressed: NotificationReciever sends it for
			// these actions and closes the notification.
			Intent rateIntent = new Intent(rate_type.equals(RATED) ? "RATE_NOW"
					: rate_type.equals(LATER) ? "REMIND_ME_LATER" : NEVER);
			// All three rating buttons share request code 12345. Their actions differ, so the
			// intents do not match and FLAG_UPDATE_CURRENT does not merge them. rate_type must be
			// non-null here because equals is called on it.
			clickPI = PendingIntent.getBroadcast(context, 12345, rateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		}

		return clickPI;
	}

}
