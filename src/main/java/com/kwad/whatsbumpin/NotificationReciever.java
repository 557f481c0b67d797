/*
 * Handles taps on notification action buttons: the intent's action string selects a branch that
 * opens a web page, opens the app's store page, or starts the activity named in the "class" extra,
 * and some branches report the user's rating choice to the server through DataManager. Every
 * handled branch clears notifications, and every call ends by broadcasting
 * ACTION_CLOSE_SYSTEM_DIALOGS to close the notification shade. The PrefsManager singleton is
 * cached in a static field and written ("ep_id") before any target activity starts.
 */
package com.kwad.whatsbumpin;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwad.models.RatingResponse;
import com.kwad.server.DataManager;
import com.kwad.server.KwadClient;
import com.kwad.utils.PrefsManager;

import retrofit.RetrofitError;

public class NotificationReciever extends BroadcastReceiver {
	/**
	 * Reassigned at the start of each onReceive, so every branch uses the instance for the current
	 * context.
	 */
	private static PrefsManager prefsManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        prefsManager = PrefsManager.getInstance(context);
        // Detect which notification action was pressed
        if (action.equals("VIEW")) {
        	// Only the presence of "url" matters; the link is built from the base URL and the
        	// stored "userEmail" pref, with Uri.encode escaping characters such as @ and + in the
        	// query.
        	if(intent.hasExtra("url")){
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(KwadClient.BASE_URL+"/auth/resendlink?email="+Uri.encode(prefsManager.getString("userEmail"))));
        		// A receiver's context is not an Activity, so NEW_TASK is required to start an
        		// activity from it.
        		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
        	}
        	else{
        		
        		if(intent.hasExtra("id")){
        			// The id goes into the "ep_id" pref and is also passed below as an extra on
        			// the launched intent.
        			prefsManager.setValue("ep_id", intent.getStringExtra("id"));
        		}
        		
        		try {
                    // "class" must hold a fully qualified class name; if it is missing or unknown,
                    // the exception is caught, no activity starts, but notifications are still
                    // cleared below.
                    Class<?> activityClass = Class.forName(intent.getStringExtra("class").trim());
                    Intent callIntent = new Intent(context, activityClass);
                    if(intent.hasExtra("id")){
        				callIntent.putExtra("id", intent.getStringExtra("id"));
        			}
                    if(intent.hasExtra("latitude")){
        				// Longitude is copied only when latitude is present; either defaults to 0
        				// if its extra is absent.
        				callIntent.putExtra("latitude", intent.getDoubleExtra("latitude", 0));
        				callIntent.putExtra("longitude", intent.getDoubleExtra("longitude", 0));
        			}
                    if(intent.hasExtra("more_comments")){
                    	callIntent.putExtra("more_comments", true);
        			}
                    callIntent.putExtra("isFromNotification", true);
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
        		
        	}
        	NotificationManager mNotificationManager = (NotificationManager)
                     context.getSystemService(Context.NOTIFICATION_SERVICE);
        	// VIEW removes every notification from this app, not only the tapped one.
        	mNotificationManager.cancelAll();
        	context.sendBroadcast(new Intent(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        	
        }else if(action.equals("IGNORE")){
        	NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
       	   	// IGNORE removes only the notification with id 0, leaving others in place.
       	   	mNotificationManager.cancel(0);
        }
        else if (action.equals("EVENT1") || action.equals("EVENT2") || action.equals("EVENT3")) {
        	prefsManager = PrefsManager.getInstance(context);
        	if(intent.hasExtra("id")){
    			prefsManager.setValue("ep_id", intent.getStringExtra("id"));
    		}
			try {
                // Unlike the VIEW branch, the class name is used without trimming.
                Class<?> activityClass = Class.forName(intent.getStringExtra("class"));
                Intent callIntent = new Intent(context, activityClass);
                if(intent.hasExtra("id")){
    				callIntent.putExtra("id", intent.getStringExtra("id"));
    			}
                
                callIntent.putExtra("isFromNotification", true);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
			NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
       	   	mNotificationManager.cancelAll();
        	 
        }
        else if(action.equals("RATE_NOW")){
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kwad.whatsbumpin"));
    		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
            // The store page opens before the "RATED" status is sent; both callbacks are empty, so
            // the server's reply and any failure are ignored.
            DataManager.getInstance(context).getRatingStatus("RATED", new DataManager.GetRatingStatusCallbacks() {
				
				@Override
				public void onGetRating(RatingResponse mRating) {
				}
				
				@Override
				public void onFailureGetRating(RetrofitError error) {
				}
			});
            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
       	   	mNotificationManager.cancelAll();
        }
        else if(action.equals("REMIND_ME_LATER")){
        	// Sends "LATER" with empty callbacks, so nothing happens on the reply or on failure.
        	DataManager.getInstance(context).getRatingStatus("LATER", new DataManager.GetRatingStatusCallbacks() {
				
				@Override
				public void onGetRating(RatingResponse mRating) {
				}
				
				@Override
				public void onFailureGetRating(RetrofitError error) {
				}
			});
        	NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
       	   	mNotificationManager.cancelAll();
        }
        else if(action.equals("NEVER")){
        	// Sends "NEVER", again ignoring the outcome.
        	DataManager.getInstance(context).getRatingStatus("NEVER", new DataManager.GetRatingStatusCallbacks() {
				
				@Override
				public void onGetRating(RatingResponse mRating) {
				}
				
				@Override
				public void onFailureGetRating(RetrofitError error) {
				}
			});
        	NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
       	   	mNotificationManager.cancelAll();
        }
        // Close the notification shade after the click action is performed.
		context.sendBroadcast(new Intent(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
