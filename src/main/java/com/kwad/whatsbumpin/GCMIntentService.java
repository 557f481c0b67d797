/*
 * Receives push messages and turns each into a system notification. onMessage hands any intent
 * carrying a "data_object" extra to generateNotification, which parses that JSON, picks a branch
 * by its "notificationType" string, and builds a notification whose body opens an activity or URL
 * and whose buttons fire broadcasts with actions such as "VIEW", "IGNORE", "EVENT1" or "RATE_NOW".
 * The static prefsManager is shared by registration, which saves the device token under
 * "deviceToken", and by event branches that save "ep_id". Every notification is posted under id 0,
 * so each new one replaces the last.
 */
package com.kwad.whatsbumpin;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.kwad.models.RatingResponse;
import com.kwad.server.DataManager;
import com.kwad.server.KwadClient;
import com.kwad.ui.AddAFriendV2UiActivity;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.NotificationActivity;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.utils.PrefsManager;

import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * The GCM base class calls these overrides as registration and messages arrive; the service keeps
 * no per-message state besides prefsManager.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
	}

	/**
	 * Static, so it is shared by every instance; each use reassigns it from
	 * PrefsManager.getInstance(this) rather than relying on an earlier assignment.
	 */
	private static PrefsManager prefsManager;

	/**
	 * Returns a one-element array holding the project number string resource, which the GCM base
	 * class uses as the only sender id.
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		String[] ids = new String[1];
		ids[0] = context.getString(R.string.project_number);
		return ids;
	}

	/**
	 * Registration errors are dropped; nothing is logged or retried here.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// notifies user

		intent.getExtras();
		// Messages without a "data_object" extra are ignored and show no notification.
		if (intent.hasExtra("data_object")) {
			generateNotification(context, intent);
		}

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// This service, not the passed context, is given to PrefsManager; the token saved under
		// "deviceToken" overwrites any earlier one.
		prefsManager = PrefsManager.getInstance(this);
		prefsManager.setValue("deviceToken", registrationId.toString());

	}

	/**
	 * Unregistering leaves the stored "deviceToken" in place.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	/**
	 * Button type codes that pendingIntent compares against its btn_type argument: "0" ignore, "1"
	 * view, "2" rating.
	 */
	private final String btn_type_ignore = "0";
	private final String btn_type_view = "1";
	private final String btn_type_rating = "2";

	private final String RATED = "RATED";
	private final String LATER = "LATER";
	private final String NEVER = "NEVER";

	// Put the message into a notification and post it.
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void generateNotification(Context context, Intent intent) {

		// Empty defaults matter: if parsing fails, lable1 stays "" and matches no branch, so notif
		// stays null and nothing is posted.
		String message = "";
		String lable1 = "";
		// The optional fields stay null when the payload lacks them; later branches test for null
		// to decide what to show.
		String id = null;

		String eventPlaceId1 = null;
		String eventPlaceId2 = null;
		String eventPlaceId3 = null;

		String eventPlaceName1 = null;
		String eventPlaceName2 = null;
		String eventPlaceName3 = null;

		try {

			if (intent.hasExtra("data_object")) {

				// The extra must be a JSON object string; a malformed string throws here and is
				// caught below.
				JSONObject jobject = new JSONObject(
						intent.getStringExtra("data_object"));

				// "message" and "notificationType" are required: getString throws if either is
				// missing, whereas the optional keys are guarded by has() so their absence never
				// throws.
				message = jobject.getString("message");
				lable1 = jobject.getString("notificationType");

				if (jobject.has("id")) {
					// A JSON null is returned by getString as the text "null", which the
					// SUGGEST_FRIEND_ELASTICITY branch checks for.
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
			// Any parse error is only printed; execution continues with whatever fields were set
			// before the failure.
			e.printStackTrace();

		}

		// An implicit broadcast with action "VIEW" and no component; each branch adds "class" and
		// "id" (or "url") extras naming what its View button should open.
		Intent intentView = new Intent();
		intentView.setAction("VIEW");

		Intent intentIgnore = new Intent();
		intentIgnore.setAction("IGNORE");
		// PendingIntents match on action and request code but not extras, so sharing code 12345
		// with the other buttons is harmless here because each button's action differs.
		PendingIntent pendingIntentIgnore = PendingIntent.getBroadcast(this,
				12345, intentIgnore, PendingIntent.FLAG_CANCEL_CURRENT);

		Intent intentEvent1 = new Intent();
		intentEvent1.setAction("EVENT1");

		Intent intentEvent2 = new Intent();
		intentEvent2.setAction("EVENT2");

		Intent intentEvent3 = new Intent();
		intentEvent3.setAction("EVENT3");

		Intent intentRateNow = new Intent();
		intentRateNow.setAction("RATE_NOW");

		Intent intentRemindMeLater = new Intent();
		intentRemindMeLater.setAction("REMIND_ME_LATER");

		Intent intentNever = new Intent();
		intentNever.setAction("NEVER");

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		// Stays null unless one of the notificationType branches below builds a notification.
		Notification notif = null;

		// Event and place types open EventDetailsScreen for the payload id, which is also stored
		// as "ep_id" before the notification is built.
		if (lable1.equals("EVENT_INVITE") || lable1.equals("PLACE_INVITE") ||
				lable1.equals("EDIT_EVENT") || lable1.equals("EDIT_PLACE") ||
						lable1.equals("EVENT_ELASTICITY") || lable1.equals("EVENT_REMINDER"))  {
			Intent notificationIntent = new Intent(context, EventDetailsScreen.class);
			prefsManager = PrefsManager.getInstance(this);
			prefsManager.setValue("ep_id", id);

			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("isFromNotification", true);
			intentView.putExtra("id", id);
			intentView.putExtra("class", "com.kwad.ui.EventDetailsScreen");

			// Every body intent uses request code 0 with FLAG_UPDATE_CURRENT, so a pending intent
			// already made for the same activity gets its extras replaced by these.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// FLAG_UPDATE_CURRENT rewrites the extras of any existing "VIEW" pending intent, so an
			// older notification's View button would carry this id.
			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.addAction(R.drawable.view, "View", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.build();

			// The runtime check keeps the color assignment off devices below API 21, since the
			// method's TargetApi annotation only silences the lint warning.
			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}
		}

		else if (lable1.equals("VALIDATE_EMAIL")) {
			prefsManager = PrefsManager.getInstance(this);

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(KwadClient.BASE_URL
					+"/auth/resendlink?email="+Uri.encode(prefsManager.getString("userEmail"))));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Here the View broadcast carries a "url" extra holding the same link instead of
			// "class" and "id".
			intentView
					.putExtra("url", KwadClient.BASE_URL
							+"/auth/resendlink?email="
							+ Uri.encode(prefsManager.getString("userEmail")));
			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.view, "View", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}
		}

		else if (lable1.equals("FRIEND_REQUEST") || lable1.equals("ACCEPT_FRIEND_REQUEST")) {
			Intent notificationIntent = new Intent(context,
					ViewProfileActivity.class);
			notificationIntent.putExtra("id", id);
			notificationIntent.putExtra("isFromNotification", true);

			intentView.putExtra("id", id);
			intentView.putExtra("class", "com.kwad.ui.ViewProfileActivity");
			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.view, "View", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}

		} else if (lable1.equals("UNIVERSITY_INVITE")) {
			Intent notificationIntent = new Intent(context,
					AddAFriendV2UiActivity.class);
			notificationIntent.putExtra("isFromNotification", true);
			intentView.putExtra("class", "com.kwad.ui.AddAFriendV2UiActivity");

			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.invite, "Invite Some Friends", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}

		} else if (lable1.equals("UNIVERSITY_ASU_INVITE")) {
			Intent notificationIntent = new Intent(context,
					MainKwadActivity.class);
			// The same fixed coordinates are put on both the body intent and the View broadcast,
			// so either path opens MainKwadActivity at that location.
			notificationIntent.putExtra("latitude", 33.41069250d);
			notificationIntent.putExtra("longitude", -111.92570490d);
			notificationIntent.putExtra("isFromNotification", true);

			intentView.putExtra("class", "com.kwad.ui.MainKwadActivity");

			intentView.putExtra("latitude", 33.41069250d);
			intentView.putExtra("longitude", -111.92570490d);

			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.event, "View ASU Events", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}

		} else if (lable1.equals("SUGGEST_FRIEND_ELASTICITY")) {

			Intent notificationIntent = null;
			// Opens the profile when a real id exists; both a missing id (null) and a JSON null
			// (the text "null") fall back to ConnectionsActivity. Example: {"id": null} gives
			// "null", so ConnectionsActivity is used.
			if (id != null && !id.equalsIgnoreCase("null")) {
				notificationIntent = new Intent(context,
						ViewProfileActivity.class);
				notificationIntent.putExtra("id", id);

				intentView.putExtra("class",
						"com.kwad.ui.ViewProfileActivity");
				intentView.putExtra("id", id);

			}else {
				notificationIntent = new Intent(context,
						ConnectionsActivity.class);
				intentView.putExtra("class",
						"com.kwad.ui.ConnectionsActivity");
			}
			// Set after the if/else so both target activities receive the flag.
			notificationIntent.putExtra("isFromNotification", true);
			
			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.view, "View", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}

		} else if (lable1.equals("COMMENT_NOTIFICATION")) {
			Intent notificationIntent = new Intent(context,
					EventDetailsScreen.class);
			prefsManager = PrefsManager.getInstance(this);
			prefsManager.setValue("ep_id", id);

			notificationIntent.putExtra("more_comments", true);
			notificationIntent.putExtra("isFromNotification", true);

			intentView.putExtra("class", "com.kwad.ui.EventDetailsScreen");
			intentView.putExtra("id", id);
			intentView.putExtra("more_comments", true);
			intentView.putExtra("isFromNotification", true);

			// FLAG_CANCEL_CURRENT cancels any existing "VIEW" pending intent, so View buttons on
			// earlier notifications stop firing and only this one works.
			PendingIntent pendingIntentView = PendingIntent.getBroadcast(this, 12345,
					intentView, PendingIntent.FLAG_CANCEL_CURRENT);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent).setAutoCancel(true)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.addAction(R.drawable.view, "View", pendingIntentView)
					.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}

		} else if (lable1.equals("TOP_3_WEEKEND_ELASTICITY")) {
			Intent notificationIntent = new Intent(context,
					EventDetailsScreen.class);
			prefsManager = PrefsManager.getInstance(this);
			// The first event's id is stored as "ep_id" even when it is null.
			prefsManager.setValue("ep_id", eventPlaceId1);

			notificationIntent.putExtra("id", eventPlaceId1);
			notificationIntent.putExtra("isFromNotification", true);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Only eventPlaceId3 is tested for the three-button case, so ids 1 and 3 without 2
			// still give three buttons, the second carrying a null id.
			if (eventPlaceId3 != null) {
				intentEvent1
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent1.putExtra("id", eventPlaceId1);

				intentEvent2
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent2.putExtra("id", eventPlaceId2);

				intentEvent3
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent3.putExtra("id", eventPlaceId3);

				// The three broadcasts share request code 12345 but keep distinct actions EVENT1
				// to EVENT3, so they remain separate pending intents with their own ids.
				PendingIntent pendingIntentEvent1 = PendingIntent.getBroadcast(
						this, 12345, intentEvent1,
						PendingIntent.FLAG_UPDATE_CURRENT);

				PendingIntent pendingIntentEvent2 = PendingIntent.getBroadcast(
						this, 12345, intentEvent2,
						PendingIntent.FLAG_UPDATE_CURRENT);

				PendingIntent pendingIntentEvent3 = PendingIntent.getBroadcast(
						this, 12345, intentEvent3,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notif = new Notification.Builder(context)
						.setContentTitle("What's Bumpin")
						.setContentText(message)
						.setSmallIcon(R.drawable.new_icons1)
						.setStyle(new Notification.BigTextStyle().bigText(message))
						.setContentIntent(contentIntent)
						.addAction(R.drawable.event, eventPlaceName1, pendingIntentEvent1)
						.addAction(R.drawable.event, eventPlaceName2, pendingIntentEvent2)
						.addAction(R.drawable.event, eventPlaceName3, pendingIntentEvent3)
						.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
						.build();

				if (Build.VERSION.SDK_INT >= 21){
					notif.color = context.getResources().getColor(R.color.notif_background);
				}
			}
			else if (eventPlaceId2 != null) {
				intentEvent1
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent1.putExtra("id", eventPlaceId1);

				intentEvent2
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent2.putExtra("id", eventPlaceId2);

				PendingIntent pendingIntentEvent1 = PendingIntent.getBroadcast(
						this, 12345, intentEvent1,
						PendingIntent.FLAG_UPDATE_CURRENT);

				PendingIntent pendingIntentEvent2 = PendingIntent.getBroadcast(
						this, 12345, intentEvent2,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notif = new Notification.Builder(context)
						.setContentTitle("What's Bumpin").setContentText(message)
						.setSmallIcon(R.drawable.new_icons1)
						.setStyle(new Notification.BigTextStyle().bigText(message))
						.setContentIntent(contentIntent)
						.addAction(R.drawable.event, eventPlaceName1, pendingIntentEvent1)
						.addAction(R.drawable.event, eventPlaceName2, pendingIntentEvent2)
						.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
						.build();

				if (Build.VERSION.SDK_INT >= 21){
					notif.color = context.getResources().getColor(R.color.notif_background);
				}
			}
			else if (eventPlaceId1 != null) {
				intentEvent1
						.putExtra("class", "com.kwad.ui.EventDetailsScreen");
				intentEvent1.putExtra("id", eventPlaceId1);

				PendingIntent pendingIntentEvent1 = PendingIntent.getBroadcast(
						this, 12345, intentEvent1,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notif = new Notification.Builder(context)
						.setContentTitle("What's Bumpin").setContentText(message)
						.setSmallIcon(R.drawable.new_icons1)
						.setStyle(new Notification.BigTextStyle().bigText(message))
						.setContentIntent(contentIntent)
						.addAction(R.drawable.event, eventPlaceName1, pendingIntentEvent1)
						.addAction(R.drawable.ignore1, "Ignore", pendingIntentIgnore)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
						.build();

				if (Build.VERSION.SDK_INT >= 21){
					notif.color = context.getResources().getColor(R.color.notif_background);
				}
			}
		} else if (lable1.equals("RATE_APP")) {

			// Nothing is sent when the notification is built: NotificationReciever sends the
			// answer of the button that the user presses.
			// Tapping the notification body opens this app's store page through the market:
			// scheme.
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.kwad.whatsbumpin"));
			
			// The three rating broadcasts carry no extras; only their actions RATE_NOW,
			// REMIND_ME_LATER and NEVER tell them apart.
			PendingIntent pendingIntentRateNow = PendingIntent.getBroadcast(this,
					12345, intentRateNow, PendingIntent.FLAG_UPDATE_CURRENT);
			
			PendingIntent pendingIntentRemindMeLater = PendingIntent
					.getBroadcast(this, 12345, intentRemindMeLater,
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			PendingIntent pendingIntentNever = PendingIntent.getBroadcast(this,
					12345, intentNever, PendingIntent.FLAG_UPDATE_CURRENT);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif = new Notification.Builder(context)
					.setContentTitle("What's Bumpin").setContentText(message)
					.setSmallIcon(R.drawable.new_icons1)
					.setStyle(new Notification.BigTextStyle().bigText(message))
					.setContentIntent(contentIntent)
					.addAction(R.drawable.star, "Rate Now", pendingIntentRateNow)
					.addAction(R.drawable.later, "Remind Me Later", pendingIntentRemindMeLater)
					.addAction(R.drawable.ignore1, "Never", pendingIntentNever)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bump_notification_new))
					.build();

			if (Build.VERSION.SDK_INT >= 21){
				notif.color = context.getResources().getColor(R.color.notif_background);
			}
		}

		// unknown notification types produce no notification
		if (notif == null) {
			return;
		}

		// These apply to whichever branch built the notification: auto-cancel on body tap, plus
		// default lights, vibration and sound ORed into any defaults already set.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.defaults |= Notification.DEFAULT_LIGHTS;
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		notif.defaults |= Notification.DEFAULT_SOUND;

		// The fixed id 0 means a new notification replaces whatever this service posted last.
		mNotificationManager.notify(0, notif);

	}

	/**
	 * Get the pending intent for dismissing the notification
	 */
	public static PendingIntent getDismissIntent(int notificationId,
			Context context) {
		// NEW_TASK with CLEAR_TASK starts NotificationActivity in a fresh task, clearing any
		// existing activities of that task.
		Intent intent = new Intent(context, NotificationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The extra is fixed at 0, the same id generateNotification posts under.
		intent.putExtra("NOTIFICATION_ID", 0);
		PendingIntent dismissIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return dismissIntent;
	}

	/**
	 * Maps btn_type to an action: "0" and "1" build activity pending intents with request code 0,
	 * "2" only requests the rating status for rate_type and returns null. An unmatched btn_type
	 * returns null and cancels nothing. Each matching branch clears all of this app's
	 * notifications at the moment this method runs, not when the pending intent later fires.
	 */
	PendingIntent pendingIntent(Context context, Class<?> clss, String btn_type,
			NotificationManager notification, String last_ep_id,
			String rate_type) {

		PendingIntent clickPI = null;
		Intent callIntent1 = null;

		if (btn_type.equals(btn_type_ignore)) {

			// An empty intent with no component, so the pending intent targets no particular
			// activity.
			callIntent1 = new Intent();
			clickPI = PendingIntent.getActivity(context, 0, callIntent1,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.cancelAll();
		} else if (btn_type.equals(btn_type_view)) {
			prefsManager = PrefsManager.getInstance(this);
			// Stores the id as "ep_id" before building the intent, matching what the event
			// branches of generateNotification store.
			prefsManager.setValue("ep_id", last_ep_id);

			callIntent1 = new Intent(context, clss);
			callIntent1.putExtra("id", last_ep_id);
			callIntent1.putExtra("isFromNotification", true);
			clickPI = PendingIntent.getActivity(context, 0, callIntent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.cancelAll();
		} else if (btn_type.equals(btn_type_rating)) {

			// Both callbacks are empty, so neither the response nor a failure changes anything
			// here; the call only sends rate_type through DataManager.
			DataManager.getInstance(this).getRatingStatus(rate_type,
					new DataManager.GetRatingStatusCallbacks() {

						@Override
						public void onGetRating(RatingResponse ratingResponse) {

						}

						@Override
						public void onFailureGetRating(RetrofitError error) {

						}
					});
			notification.cancelAll();

		}
		return clickPI;
	}

}
