package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kwad.Constants;
import com.kwad.model.Friend;
import com.kwad.models.RegistrationRequest;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.SocialUserIdEncryptionService;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The launcher. With a stored token it resumes the session: it refreshes the push token and opens
 * the welcome screen (FinalRegistrationActivity) when "always show at startup" is set, otherwise
 * the home screen. Sign-up ends here too (pref from_where=for_home, with the new token stored).
 * Without a token it shows the login form: e-mail and password, or Facebook or Twitter, plus the
 * ways to a forgotten password, a help mail and sign-up. DataManager opens it with
 * for_what=logout after a 401.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener,
        DataManager.LoginCallbacks, DataManager.DataManagerCallbacks, DataManager.SendSupportMailCallBack,
        SNSCallback {

    private LabelEditText usernameField;
    private LabelEditText passwordField;
    private ProgressDialog waitingForLoginDialog;
    private CallbackManager callbackManager;
    private Handler handler = new Handler();
    /**
     * The type of the login being attempted; a social login waits for its id under this type.
     */
    private WebServiceEnum.LoginType loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsManager prefsManager = PrefsManager.getInstance(this);

        // Login and sign-up send the stored GCM registration id ("deviceToken"), so it is asked
        // for (or stored again) at every start.
        new MainActivtiyForGcm().RegisterWithGCM(this);

        // Set by sign-up, which has just stored the new token; the token leads on below, first to
        // the welcome screen, whose "always show at startup" box can turn it off.
        if ("for_home".equals(prefsManager.getString("from_where"))) {
            prefsManager.setValue("from_where", "");
            prefsManager.setValue(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP, true);
        }

        if (!TextUtils.isEmpty(prefsManager.getString("token"))) {
            resumeSession();
            return;
        }

        setContentView(R.layout.activity_login);
        usernameField = (LabelEditText) findViewById(R.id.usernameField);
        passwordField = (LabelEditText) findViewById(R.id.passwordField);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.forgotPasswordButton).setOnClickListener(this);
        findViewById(R.id.needHelpButton).setOnClickListener(this);
        findViewById(R.id.signUpButton).setOnClickListener(this);
        findViewById(R.id.loginThroughFacebookButton).setOnClickListener(this);
        findViewById(R.id.loginThroughTwitterButton).setOnClickListener(this);

        waitingForLoginDialog = new ProgressDialog(this);
        waitingForLoginDialog.setTitle(R.string.app_name);
        waitingForLoginDialog.setMessage(getString(R.string.dialog_login_content));
        waitingForLoginDialog.setIndeterminate(true);
        // Back can cancel the dialog, but a touch outside it cannot.
        waitingForLoginDialog.setCancelable(true);
        waitingForLoginDialog.setCanceledOnTouchOutside(false);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook API stores the user's id under "facebook" once its profile request
                // returns; waitForSocialId logs in with it.
                SocialChannelsManager.getInstance().getFriendsList(AbstractSocialChannelApi.SocialChannel.FACEBOOK,
                        LoginActivity.this, LoginActivity.this, LoginActivity.this);
                waitForSocialId();
            }

            @Override
            public void onCancel() {
                waitingForLoginDialog.dismiss();
            }

            @Override
            public void onError(FacebookException exception) {
                waitingForLoginDialog.dismiss();
                showAlert("Facebook", "Could not sign in with Facebook, please try again.");
            }
        });

        if ("logout".equals(getIntent().getStringExtra("for_what"))) {
            Toast.makeText(this, "Your session has ended, please log in again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves for the welcome or the home screen; the push token is refreshed on the way.
     */
    private void resumeSession() {
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String deviceToken = prefsManager.getString("deviceToken");
        if (!TextUtils.isEmpty(deviceToken)) {
            // This screen is gone when the reply comes, so a failure is only logged.
            DataManager.getInstance(this).updatePushToken(deviceToken, new DataManager.DataManagerCallbacks() {
                @Override
                public void onError(RetrofitError error) {
                    KwadLog.log("upush", "Push token not updated: " + error.getMessage());
                }
            });
        }

        Intent intent;
        if (prefsManager.getBoolean(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP)) {
            intent = new Intent(this, FinalRegistrationActivity.class);
        } else {
            intent = new Intent(this, MainKwadActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                attemptPasswordLogin();
                break;
            case R.id.forgotPasswordButton:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.needHelpButton:
                askForSupportMail();
                break;
            case R.id.signUpButton:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.loginThroughFacebookButton:
                loginType = WebServiceEnum.LoginType.FACEBOOK;
                waitingForLoginDialog.show();
                if (PrefsManager.getInstance(this).getString("facebook").length() == 0) {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                } else {
                    loginWithSocialId();
                }
                break;
            case R.id.loginThroughTwitterButton:
                loginType = WebServiceEnum.LoginType.TWITTER;
                waitingForLoginDialog.show();
                if (PrefsManager.getInstance(this).getString("twitter").length() == 0) {
                    // The channel name makes Twitter send the browser back to oauth://kwad, which
                    // arrives in onNewIntent; onPostAuthentication then logs in.
                    SocialChannelsManager.getInstance().authenticate(AbstractSocialChannelApi.SocialChannel.TWITTER, this,
                            this, getApplicationContext(), "LoginActivity", new RegistrationRequest());
                } else {
                    loginWithSocialId();
                }
                break;
        }
    }

    private void attemptPasswordLogin() {
        String email = usernameField.getText().trim();
        String password = passwordField.getText();
        if (TextUtils.isEmpty(email)) {
            usernameField.setError("Error, Enter email");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError("Error, Enter password");
            return;
        }
        loginType = WebServiceEnum.LoginType.PASSWORD;
        waitingForLoginDialog.show();
        DataManager.getInstance(this).loginUser(email, password, loginType, this, this, null, new RegistrationRequest());
    }

    /**
     * The Facebook id arrives in the prefs some time after the Facebook login; checked every
     * second while that login is still wanted.
     */
    private void waitForSocialId() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !waitingForLoginDialog.isShowing()
                        || loginType != WebServiceEnum.LoginType.FACEBOOK) {
                    return;
                }
                if (PrefsManager.getInstance(LoginActivity.this).getString("facebook").length() == 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    loginWithSocialId();
                }
            }
        }, 1000);
    }

    /**
     * Logs in with the stored id of the chosen network, encrypted the way sign-up sent it.
     */
    private void loginWithSocialId() {
        String socialId = PrefsManager.getInstance(this).getString(
                loginType == WebServiceEnum.LoginType.FACEBOOK ? "facebook" : "twitter");
        try {
            String encryptedId = new SocialUserIdEncryptionService().encrypt(socialId);
            DataManager.getInstance(this).loginUser(null, null, loginType, this, this, encryptedId, new RegistrationRequest());
        } catch (Exception e) {
            e.printStackTrace();
            waitingForLoginDialog.dismiss();
            showAlert("Login", "Could not sign in, please try again.");
        }
    }

    private void askForSupportMail() {
        final String email = usernameField.getText().trim();
        if (TextUtils.isEmpty(email)) {
            usernameField.setError("Enter your email and we will mail you help to log in");
            return;
        }
        // The order of the choices is the order of the login types below.
        final WebServiceEnum.LoginType[] types = {WebServiceEnum.LoginType.PASSWORD,
                WebServiceEnum.LoginType.FACEBOOK, WebServiceEnum.LoginType.TWITTER};
        new AlertDialog.Builder(this)
                .setTitle("How do you log in?")
                .setItems(new String[]{"E-mail and password", "Facebook", "Twitter"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitingForLoginDialog.show();
                        DataManager.getInstance(LoginActivity.this).sendLoginSupportMail(email, types[which].toString(), LoginActivity.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSendSupportMail(String result) {
        waitingForLoginDialog.dismiss();
        if ("SUCCESS".equalsIgnoreCase(result)) {
            showAlert("Need help?", "We have sent you an e-mail with help to log in.");
        } else {
            showAlert("Need help?", "The e-mail could not be sent, please try again later.");
        }
    }

    @Override
    public void onLoginSuccess(String token, DataManager.LoginCallbacks lcb) {
        onLoginSuccess(token);
    }

    @Override
    public void onLoginSuccess(String token) {
        waitingForLoginDialog.dismiss();
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        prefsManager.setValue("token", token);
        resumeSession();
    }

    @Override
    public void onLoginFailed(String status, String message, String loginType, RegistrationRequest requests) {
        waitingForLoginDialog.dismiss();
        if (status.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            showAlert("Login", TextUtils.isEmpty(message) ? status : message);
        }
    }

    @Override
    public void onError(RetrofitError error) {
        waitingForLoginDialog.dismiss();
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            showAlert("Error", "Please check your network connection and then try again.");
        } else if (error.getResponse() != null) {
            showAlert("Error", "Status code: " + error.getResponse().getStatus());
        } else {
            showAlert("Error", "Unexpected error occurred");
        }
    }

    private void showAlert(String title, String message) {
        AlertDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), "tag_error");
    }

    /**
     * Twitter's sign-in comes back here as oauth://kwad. It is handed to the channel API, which
     * then reports onPostAuthentication.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith("oauth://kwad")) {
            if (uri.toString().contains("denied")) {
                waitingForLoginDialog.dismiss();
            } else {
                SocialChannelsManager.getInstance().onActivityResult(this, RESULT_OK, RESULT_OK, intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on a background thread once Twitter has accepted the sign-in.
     */
    @Override
    public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int result, Exception error) {
        if (sns == AbstractSocialChannelApi.SocialChannel.TWITTER && loginType == WebServiceEnum.LoginType.TWITTER) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginWithSocialId();
                }
            });
        }
    }

    /**
     * With a cached Twitter token the sign-in also fetches the followers; they are not needed here.
     */
    @Override
    public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel, List<Friend> friendsList) {
    }
}
