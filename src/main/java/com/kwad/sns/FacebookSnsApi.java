/*
 * Facebook channel: it reads the signed-in user's profile with the current access token and stores
 * the Facebook id in preferences. It can also show a Facebook request dialog; the recipients
 * chosen there are looked up one by one and sent to DataManager as invitees. Each constructor
 * replaces the static CallbackManager, which onActivityResult feeds so the Facebook SDK can finish
 * its login flow, and getCallbackManager hands the latest one to other code. getFriendsList and
 * setAuthenticate both only run authenticate, and sendInvite has an empty body.
 */
package com.kwad.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.internal.WebDialog;
import com.kwad.model.Friend;
import com.kwad.model.Invitee;
import com.kwad.server.DataManager;
import com.kwad.ui.CreateYourProfileWithSocialActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.utils.PrefsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSnsApi implements AbstractSocialChannelApi {

	private SNSCallback callback;

	private boolean hasPendingAction = true;

    /**
     * Static and reassigned by every constructor, so all instances share whichever manager was
     * created last.
     */
    private static CallbackManager callbackManager ;
    private PrefsManager prefsManager;
    private Activity waitingActivity = null;

    private String epId;

    private String[] permissions = new String[] {
            "user_friends",
    };

    private Activity activityContext;
    /**
     * Text placed in the request dialog and sent with each invite made from that dialog's result.
     */
    private String message;
    private LoginActivity lg = null;
    private CreateYourProfileWithSocialActivity cg = null;

    /**
     * Every constructor stores the activity, message and epId, creates a fresh CallbackManager and
     * logs the key hashes.
     */
    public FacebookSnsApi(Activity activity, String message, String epId) {
        this.message = message;
        this.epId = epId;
        this.activityContext = activity;
        this.callbackManager = CallbackManager.Factory.create();
        initializeFacebookCallBack();
    }

    public FacebookSnsApi(Activity activity, String message, String epId, CreateYourProfileWithSocialActivity cg) {
        this.message = message;
        this.epId = epId;
        this.activityContext = activity;
        this.cg = cg;
        this.callbackManager = CallbackManager.Factory.create();
        initializeFacebookCallBack();
    }
    public FacebookSnsApi(Activity activity, String message, String epId, LoginActivity lg) {
        this.message = message;
        this.epId = epId;
        this.activityContext = activity;
        this.lg = lg;
        this.callbackManager = CallbackManager.Factory.create();
        initializeFacebookCallBack();
    }


    public static CallbackManager getCallbackManager()
    {
        return callbackManager;
    }

    // Logs the app's signing key hash
    private void initializeFacebookCallBack()
   {
       // Looks up the named package's signing certificates and logs a Base64 SHA digest of each.
       // If the package or the algorithm is missing, the exception is swallowed and nothing is
       // logged.
       try {
           PackageInfo info = this.activityContext.getPackageManager().getPackageInfo(
                   "com.kwad.whatsbumpin",
                   PackageManager.GET_SIGNATURES);
           for (Signature signature : info.signatures) {
               MessageDigest md = MessageDigest.getInstance("SHA");
               md.update(signature.toByteArray());
               Log.v("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
           }
       } catch (PackageManager.NameNotFoundException e) {

       } catch (NoSuchAlgorithmException e) {

       }
   }
	@Override
	public void authenticate(final Activity activity) {
        // Sends the Graph "me" request asynchronously with the current access token. A null
        // jsonObject in the reply leaves preferences untouched and logs nothing.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken() ,new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {

                            prefsManager = PrefsManager.getInstance(activityContext);
                                try {
                                    // The id is saved under the key "facebook". Each field has its
                                    // own try, so a missing name does not stop the id from being
                                    // stored or logged.
                                    PrefsManager.getInstance(activityContext).setValue("facebook", jsonObject.getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            try {
                                Log.d("username fb ", jsonObject.getString("name") + "!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.d("userid fb", jsonObject.getString("id") + "!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).executeAsync();
	}



	@Override
	public void getFriendsList(Activity activity) {
        Log.d("facebook snsapi","getFriendsList facebooksnsapi");
        // No friends request is made here: the profile request is the only work, and the stored
        // SNSCallback is never invoked by this class.
        authenticate(activity);
	}


    /**
     * Shows Facebook's send-requests web dialog with the stored message. A cancel, or a result
     * without a "request" id, shows "Request cancelled"; any other error shows "Network Error"; a
     * request id triggers sendExternalInvite. In every case the activity is then finished.
     */
    private void sendRequestDialog(final Activity activity) {
        Bundle params = new Bundle();
        params.putString("message", message);
        Log.d("sendRequestDialog facebooksnsapi", "sendRequestDialog");
        WebDialog requestsDialog = (new WebDialog.Builder(activity, "sendRequests", params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(activity,
                                        "Request cancelled", Toast.LENGTH_SHORT).show();
                            } else {
                                error.printStackTrace();
                                Toast.makeText(activity,
                                        "Network Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                sendExternalInvite(values);
                            } else {
                                Toast.makeText(activity,
                                        "Request cancelled", Toast.LENGTH_SHORT).show();
                            }
                        }

                        activity.finish();
                    }

                })
                .build();

        requestsDialog.show();
    }

    /**
     * Each bundle key starting with "to" is read as a recipient id. One Graph request per
     * recipient is added to the batch, and the whole batch runs asynchronously.
     */
    private void sendExternalInvite(Bundle data) {
        GraphRequestBatch batch = new GraphRequestBatch();
        Set<String> keys = data.keySet();
        for (final String key : keys) {
            if (key.startsWith("to")) {
                String id = data.getString(key);
                // A missing JSON body becomes an empty object, so getString throws and the name
                // fields stay unset. The invite is still sent, carrying only the Facebook id.
                batch.add(new GraphRequest(AccessToken.getCurrentAccessToken(), id, null, null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        if (graphObject == null) graphObject = new JSONObject();
                        Invitee i = new Invitee();
                        i.setFaceBookId(id);

                        try
                        {
                            i.setFirstName(graphObject.getString("first_name").toString());
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try
                        {
                            i.setLastName(graphObject.getString("last_name").toString());
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DataManager.getInstance(activityContext).sendSocialChannelInvite(epId, i, message, null, null);
                    }
                }));
            }
        }
        batch.executeAsync();
    }

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {

        // Must receive the host activity's results so the Facebook SDK can complete the logins it
        // started; requestCode and resultCode pass through unchanged.
        callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setCallback(SNSCallback callback) {
		this.callback = callback;
	}

    @Override
    public void setAuthenticate(Activity activity) {
        authenticate(activity);
    }

    @Override
    public void sendInvite(Context context, List<Friend> selectedFriendsList, String message) {
    }

}
