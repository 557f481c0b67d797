/*
 * Post-registration hub screen. On creation it requests the user's profile, connects the location
 * helper, and either starts CheckInService (when device location is on) or asks the user to open
 * location settings. onClick routes each button to event creation, the main screen, a
 * friend-invite flow or sign-out. A FORCE_UPDATE status from the profile or logout callbacks
 * clears saved preferences and sends the user back to RegisterActivity. A local broadcast with
 * action finish_kwad_activity closes the screen; its receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.kwad.Constants;
import com.kwad.geofence.CheckInService;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.FacebookSnsApi;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.utils.AppUtils;
import com.kwad.utils.LocationUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Implements ProfileCallbacks with the same FORCE_UPDATE handling as the anonymous callback in
 * initProfile, and LogoutCallbacks so the activity itself can be handed to DataManager.logoutUser.
 */
public class FinalRegistrationActivity extends FragmentActivity implements View.OnClickListener, DataManager.LogoutCallbacks, DataManager.ProfileCallbacks {

    private Button createAnEventButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton instagramButton;
    private ImageButton contactsButton;
    private Button whatsGoingOnButton;
    private Button signOutButton;
    private CheckBox alwaysShowAtStartupCheckBox;

    /**
     * Built once in setUpProgresDialog, shown by attempLogout, and dismissed by onLogoutSuccess
     * and onLogoutFailed.
     */
    private ProgressDialog waitingForLoginResponseProgressDialog;

    /**
     * Taken from FacebookSnsApi when it already holds one, so invite results go through the same
     * manager other Facebook flows use; otherwise a new one is created.
     */
    private CallbackManager callbackManager;

    private AppInviteDialog appInviteDialog;
    /**
     * Only assigned when location was enabled during onCreate; stays null otherwise.
     */
    private Intent checkInService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_registration);
        initProfile();
        callbackManager = FacebookSnsApi.getCallbackManager();
        // Connected at creation because the create-event branch of onClick reads the current
        // location from this same singleton.
        LocationUtils.getInstance(this).connect();

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        facebookButton = (ImageButton) findViewById(R.id.inviteFromFacebookButton);
        twitterButton = (ImageButton) findViewById(R.id.inviteFromTwitterButton);
        instagramButton = (ImageButton) findViewById(R.id.inviteFromInstagramButton);
        contactsButton = (ImageButton) findViewById(R.id.inviteFromContactsButton);
        whatsGoingOnButton = (Button) findViewById(R.id.findOutWhatsGoingOnButton);
        createAnEventButton = (Button) findViewById(R.id.createEventButton);
        signOutButton = (Button) findViewById(R.id.signOutButton);
        alwaysShowAtStartupCheckBox = (CheckBox) findViewById(R.id.alwaysShowAtStartupCheckbox);

        createAnEventButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        whatsGoingOnButton.setOnClickListener(this);

        // When location is off, the dialog's positive action runs enableLocationService, which
        // opens the system location settings instead of starting the service.
        if (isLocationEnabled(FinalRegistrationActivity.this)) {
            checkInService = new Intent(this, CheckInService.class);
            startService(checkInService);
        } else {
            AppUtils.simpleAskingDialog(FinalRegistrationActivity.this, "Ooops!", "Please enable location service",
                    "Okay", "Cancel", enableLocationService);
        }

        // The box is only ever checked here, never unchecked, so a false stored value leaves the
        // state the layout gives it.
        if (PrefsManager.getInstance(FinalRegistrationActivity.this).getBoolean(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP)) {
            alwaysShowAtStartupCheckBox.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the stored value
        // does not write it straight back; every later toggle saves the new value at once.
        alwaysShowAtStartupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsManager.getInstance(FinalRegistrationActivity.this).setValue(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP, isChecked);
            }
        });

        // Must run before any click can reach attempLogout, which shows this dialog.
        setUpProgresDialog();

        registerReceiverForFinish();

        appInviteDialog = new AppInviteDialog(this);
    }

    /**
     * Requests the profile with an anonymous callback rather than this activity. Both callback
     * methods force a return to registration when the server status is FORCE_UPDATE and do nothing
     * for any other status.
     */
    private void initProfile() {
        DataManager.getInstance(FinalRegistrationActivity.this).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if(profile.getStatus().equals("FORCE_UPDATE")){
                    Toast.makeText(FinalRegistrationActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(FinalRegistrationActivity.this);
                    // Saved data is cleared before RegisterActivity starts, so registration begins
                    // without the old session; finish then removes this screen from the back
                    // stack.
                    prefsManager.clearSavedData();
                    Intent i = new Intent(FinalRegistrationActivity.this,RegisterActivity.class);
                    startActivity(i);
                    finish();

                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if(profile.getStatus().equals("FORCE_UPDATE")){
                    Toast.makeText(FinalRegistrationActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(FinalRegistrationActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(FinalRegistrationActivity.this,RegisterActivity.class);
                    startActivity(i);
                    finish();

                }
            }
        });
    }


    /**
     * Checks whether location services are turned on in the device settings.
     * */
    public static boolean isLocationEnabled(Context context) {
        // Starts at 0, the value of LOCATION_MODE_OFF, so if the setting is not found the method
        // reports location as disabled.
        int locationMode = 0;
        String locationProviders = null;
        boolean isLocationEnabled = true;

        // API 19 and later expose a single LOCATION_MODE setting. Older versions store the allowed
        // providers as a string, where a null or empty value means no provider is on.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }


        return isLocationEnabled;
    }

    /**
     * Positive action of the location prompt. It opens the system location settings with request
     * code 2010, which onActivityResult matches when the user comes back.
     */
    private DataManager.OnActionPasser enableLocationService = new DataManager.OnActionPasser() {

        @Override
        public void onPassedDatas(Object object) {
            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(gpsOptionsIntent, 2010);
        }
    };

    private FinishActivityBroadcastReceiver receiver;

    private void registerReceiverForFinish() {
        LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
        receiver = new FinishActivityBroadcastReceiver();
        // Any local broadcast with action finish_kwad_activity closes this screen.
        // ForgotPasswordActivity listens on the same action, so a single broadcast closes both.
        broadCastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
    }

    private void unregisterReceiverForFinish() {
        LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
        broadCastManager.unregisterReceiver(receiver);
    }

    private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FinalRegistrationActivity.this.finish();
        }

    }

    /**
     * Same FORCE_UPDATE reset as in initProfile; these versions run when this activity itself is
     * passed as the profile callback.
     */
    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        if(profile.getStatus().equals("FORCE_UPDATE")){
            Toast.makeText(FinalRegistrationActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(FinalRegistrationActivity.this);
            prefsManager.clearSavedData();
            Intent i = new Intent(FinalRegistrationActivity.this,RegisterActivity.class);
            startActivity(i);
            finish();

        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        if(profile.getStatus().equals("FORCE_UPDATE")){
            Toast.makeText(FinalRegistrationActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(FinalRegistrationActivity.this);
            prefsManager.clearSavedData();
            Intent i = new Intent(FinalRegistrationActivity.this,RegisterActivity.class);
            startActivity(i);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the callback manager is what lets the app-invite dialog's
        // registered callback receive its outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the location settings opened with 2010 finishes this screen, whatever
            // the result code, rather than re-checking location here.
            case 2010:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverForFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createEventButton:
                Intent i = new Intent(FinalRegistrationActivity.this, AddActivity.class);
                // The current location is passed under the extra latlong; finish afterwards means
                // pressing back in AddActivity does not return to this screen.
                i.putExtra("latlong",LocationUtils.getInstance(this).getCurrentLocation(this));

                startActivity(i);
                finish();
                break;
            case R.id.inviteFromFacebookButton:
                presentAppInviteDialog();
                break;
            case R.id.inviteFromInstagramButton:
                // Instagram passes null for FROM_WHERE, while the contacts and Twitter branches
                // pass this activity's name.
                launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel.INSTAGRAM, null);
                break;
            case R.id.inviteFromContactsButton:
                launchContactsFriendsListActivity(AbstractSocialChannelApi.SocialChannel.CONTACTS,"FinalRegistrationActivity");
                break;
            case R.id.inviteFromTwitterButton:
                launchTwitterFriendsListActivity(AbstractSocialChannelApi.SocialChannel.TWITTER,"FinalRegistrationActivity");
                break;
            case R.id.findOutWhatsGoingOnButton:
                startActivity(new Intent(FinalRegistrationActivity.this, MainKwadActivity.class));
                finish();
                break;
            case R.id.signOutButton:
                attempLogout();
                break;

            default:
                break;
        }
    }

    /**
     * launchFriendsListActivity and launchContactsFriendsListActivity build identical intents for
     * SocialChannelFriendsListActivity, which tells the channels apart by the channel extra.
     * FROM_WHICH_ACTIVITY is always this activity's name, while FROM_WHERE carries the caller's
     * argument.
     */
    public void launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel, String fromWhere) {
        Intent facebookFriendsListActivityIntent = new Intent(FinalRegistrationActivity.this, SocialChannelFriendsListActivity.class);
        facebookFriendsListActivityIntent.putExtra("FROM_WHERE",fromWhere);
        facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        facebookFriendsListActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "FinalRegistrationActivity");
        startActivity(facebookFriendsListActivityIntent);
    }

    public void launchContactsFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel, String fromWhere) {
        Intent facebookFriendsListActivityIntent = new Intent(FinalRegistrationActivity.this, SocialChannelFriendsListActivity.class);
        facebookFriendsListActivityIntent.putExtra("FROM_WHERE",fromWhere);
        facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        facebookFriendsListActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "FinalRegistrationActivity");
        startActivity(facebookFriendsListActivityIntent);
    }
    public void launchTwitterFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel, String fromWhere) {
        // Twitter uses its own list activity, with the same three extras as the other channels.
        Intent facebookFriendsListActivityIntent = new Intent(FinalRegistrationActivity.this, SocialChannelTwitterFriendsListActivity.class);
        facebookFriendsListActivityIntent.putExtra("FROM_WHERE",fromWhere);
        facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        facebookFriendsListActivityIntent.putExtra(Constants.FROM_WHICH_ACTIVITY, "FinalRegistrationActivity");
        startActivity(facebookFriendsListActivityIntent);
    }

    /**
     * Blocks the UI with the progress dialog, then passes this activity to logoutUser as
     * LogoutCallbacks, so the result comes back through onLogoutSuccess, onLogoutStatus or
     * onLogoutFailed.
     */
    private void attempLogout() {
        waitingForLoginResponseProgressDialog.show();

        DataManager dm = DataManager.getInstance(FinalRegistrationActivity.this);
        dm.logoutUser(FinalRegistrationActivity.this);
    }

    private void setUpProgresDialog() {
        waitingForLoginResponseProgressDialog = new ProgressDialog(this);
        waitingForLoginResponseProgressDialog.setTitle(R.string.dialog_logout_title);
        waitingForLoginResponseProgressDialog.setMessage(getString(R.string.dialog_login_content));
        waitingForLoginResponseProgressDialog.setIndeterminate(true);
        // Not cancelable, so it stays on screen until a logout callback dismisses it.
        waitingForLoginResponseProgressDialog.setCancelable(false);
    }

    /**
     * Reads the HTTP error body line by line and joins the lines with no separator. On an
     * IOException it returns whatever was read up to that point, which may be an empty string.
     */
    private String getErrorString(Response response) {
        StringBuilder out = new StringBuilder();
        TypedInput body = response.getBody();
        try {
            String line = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out.toString();
    }

    @Override
    public void onLogoutSuccess() {
        waitingForLoginResponseProgressDialog.dismiss();
        // Only the token is blanked here; unlike the FORCE_UPDATE path, the other saved data is
        // kept.
        PrefsManager.getInstance(FinalRegistrationActivity.this).setValue("token", "");
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutStatus(String status) {
        // A FORCE_UPDATE status during logout takes the same reset-and-register path as the
        // profile callbacks.
        if(status.equals("FORCE_UPDATE")){
            Toast.makeText(FinalRegistrationActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(FinalRegistrationActivity.this);
            prefsManager.clearSavedData();
            Intent i = new Intent(FinalRegistrationActivity.this,RegisterActivity.class);
            startActivity(i);
            finish();

        }
    }


    @Override
    public void onLogoutFailed(RetrofitError error) {
        waitingForLoginResponseProgressDialog.dismiss();

        // Only HTTP failures show a dialog, containing the server's response body; any other
        // failure kind just closes the progress dialog with no message.
        if (error.getKind() == RetrofitError.Kind.HTTP) {
            DialogFragment responseFrag = AlertDialogFragment.newInstance("Failed to sign out", getErrorString(error.getResponse()));
            responseFrag.show(getSupportFragmentManager(), "tag_response");
        }
    }

    /**
     * Opens a web feed dialog with a fixed description and link, then reports the outcome in a
     * toast. It says published when a post id comes back, cancelled when none does or the user
     * closes the dialog, and error for any other exception.
     */
    private void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("description", "I would like to be friends with you on What’s Bumpin. Your friends are Bumpin, why shouldn’t you?");
        params.putString("link", "http://www.partyapp.example");

        WebDialog feedDialog = new WebDialog.Builder(this, "feed", params).build();
        feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error == null) {
                    // A post id is only returned when the story was posted
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        Toast.makeText(getApplicationContext(), "Published", Toast.LENGTH_SHORT).show();
                    } else {
                        // User clicked the Cancel button
                        Toast.makeText(getApplicationContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User closed the dialog
                    Toast.makeText(getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    // Generic, ex: network error
                    Toast.makeText(getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                }
            }

        });
        feedDialog.show();
    }

    /**
     * Builds invite content from a fixed app link and preview image. If the SDK can show the
     * invite dialog, it registers the result callback on the shared callback manager and shows the
     * dialog; otherwise it shows a plain error alert.
     */
    public void presentAppInviteDialog() {
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl("https://fb.me/APP_LINK_ID")
                .setPreviewImageUrl("https://lh3.ggpht.com/NQq_lowa3LVbO6HxCrGVMnOfcNCG-KgRlk3Wdllqnq_bzm4Ce_8bTUtR294iuxVb7_Q=h900")
                .build();

        if (AppInviteDialog.canShow()) {


            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {
                            // The toast puts the exception's message, its cause and its full
                            // string form on separate lines.
                            Toast.makeText(getApplicationContext(), e.getMessage() + "\n" + e.getCause() + "\n" + e.toString(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

            appInviteDialog.show(content);


        } else {
            showError("Error!");
        }


    }

    /**
     * Uses the same text for both title and message; the OK button has no listener, so pressing it
     * only closes the dialog.
     */
    private void showError(String messageError) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
                .setTitle(messageError)
                .setMessage(messageError)
                .setPositiveButton("OK!", null);
        dialog.show();
    }

}
