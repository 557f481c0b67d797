/*
 * Runs the last sign-up step, in which the user either sets a password or links a Facebook,
 * Twitter or Google+ account, and then opens SelectMajor with the launching intent's extras plus a
 * registration type and, for social sign-up, a social id. A click sets one of three static channel
 * flags and shows a blocking progress dialog. It then starts that channel's login, or registers at
 * once when PrefsManager already holds an id for the channel. Facebook and Twitter ids are awaited
 * by polling preferences every five seconds through the shared Handler after a login result. The
 * Google+ id is written when the GoogleApiClient connects, and the Google client follows a
 * three-state sign-in machine that survives recreation. A local "finish_kwad_activity" broadcast
 * closes the screen; its receiver is registered in onCreate and removed in onDestroy.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.Friend;
import com.kwad.models.ErrorResponse;
import com.kwad.models.RegistrationRequest;
import com.kwad.server.DataManager;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.InstagramSnsApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.SocialUserIdEncryptionService;
import com.kwad.utils.ValidationUtils;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * Serves as the callback target for DataManager registration and login, the SocialChannelsManager
 * layer and the GoogleApiClient, so every callback here works on the same progress dialog, channel
 * flags and extras bundle.
 */
public class CreateYourProfileWithSocialActivity extends FragmentActivity implements
        View.OnClickListener, DataManager.RegistrationCallbacks, DataManager.DataManagerCallbacks, DataManager.LoginCallbacks,
        SNSCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {
    private AbstractSocialChannelApi snsApi;
    private LabelEditText passwordField;
    private LabelEditText repeatPasswordField;
    private ImageButton registrationThroughFacebookButton;
    private ImageButton registrationThroughTwitterButton;
    private ImageButton registrationThroughGoogleButton;
    /**
     * After a channel click exactly one flag is true, and after a valid password all are false.
     * attemptRegistration checks them in the order Facebook, Twitter, Google+. Being static, the
     * values outlive this instance and are seen by every instance in the process.
     */
    static boolean isFb = false, isTwitter = false, isGplus = false;
    /**
     * Non-cancelable, so the user cannot dismiss it. It is shown on each social click and by the
     * four-argument onActivityResult, and hidden on resume, on cancel results, on login callbacks
     * and on errors.
     */
    private ProgressDialog waitingForValidationResponseProgressDialog;
    /**
     * Runs the five-second preference polls. Before a poll starts, its pending callbacks are
     * cleared and it is replaced, so at most one poll loop is active.
     */
    private Handler handler;
    /**
     * Extras of the launching intent, expected to hold "email_address". It gains the registration
     * type, the social id or the password before being forwarded to SelectMajor.
     * attemptRegistration and startSelectMajorActivity dereference it directly, so the activity
     * must be started with extras.
     */
    Bundle bundle;

    /**
     * Set to this on each social click; the poll runnables read preferences through it.
     */
    Context context;

    /**
     * Kept so onDestroy can unregister the exact instance that onCreate registered.
     */
    private FinishActivityBroadcastReceiver receiver;
    private PrefsManager prefsManager;
    private final int REQUEST_CODE = 5;

    // facebook login
    private CallbackManager callbackManager;

    //google login
    private static final int RC_SIGN_IN = 0;
    // Logcat tag
    private static final String TAG = "android-plus-quickstart";
    // Google client to communicate with Google
    private GoogleApiClient mGoogleApiClient;

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Bundle key under which mSignInProgress is saved and restored. Restoring STATE_IN_PROGRESS
     * keeps onConnectionFailed from replacing the resolution intent that is still running.
     */
    private static final String SAVED_PROGRESS = "sign_in_progress";
    // We use mSignInProgress to track whether user has clicked sign in.
    // mSignInProgress can be one of three values:
    //
    // STATE_DEFAULT: The default state of the application before the user
    //                has clicked 'sign in', or after they have clicked
    //                'sign out'.  In this state we will not attempt to
    //                resolve sign in errors and so will display our
    //                Activity in a signed out state.
    // STATE_SIGN_IN: This state indicates that the user has clicked 'sign
    //                in', so resolve successive errors preventing sign in
    //                until the user has successfully authorized an account
    //                for our app.
    // STATE_IN_PROGRESS: This state indicates that we have started an intent to
    //                    resolve an error, and so we should not start further
    //                    intents until the current intent completes.
    private int mSignInProgress;
    // Used to store the PendingIntent most recently returned by Google Play
    // services until the user clicks 'sign in'.
    private PendingIntent mSignInIntent;
    // Used to store the error code most recently returned by Google Play services
    // until the user clicks 'sign in'.
    private int mSignInError;
    /**
     * Managed-dialog id that resolveSignInError passes to showDialog and onCreateDialog handles.
     */
    private static final int DIALOG_PLAY_SERVICES_ERROR = 0;
    private TextView mStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_your_profile_with_social);
        handler = new Handler();

        prefsManager = PrefsManager.getInstance(CreateYourProfileWithSocialActivity.this);
        TextView createAPasswordTV = (TextView) findViewById(R.id.createPasswordTextView);
        TextView orSignInUsingTV = (TextView) findViewById(R.id.orSignInUsingTextView);

        passwordField = (LabelEditText) findViewById(R.id.passwordField);
        repeatPasswordField = (LabelEditText) findViewById(R.id.repeatPasswordField);

        Button selectYourMajorButton = (Button) findViewById(R.id.selectYourMajor);

        registrationThroughFacebookButton = (ImageButton) findViewById(R.id.registrationThroughFacebookButton);
        registrationThroughTwitterButton = (ImageButton) findViewById(R.id.registrationThroughTwitterButton);
        registrationThroughGoogleButton = (ImageButton) findViewById(R.id.registrationThroughGoogleButton);
        // Built before the saved state is read and before onStart calls connect, so the client
        // exists for every later lifecycle step.
        mGoogleApiClient = buildGoogleApiClient();
        // Without saved state, mSignInProgress keeps its default of 0, which equals STATE_DEFAULT.
        if (savedInstanceState != null) {
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

        registrationThroughFacebookButton.setOnClickListener(this);
        registrationThroughTwitterButton.setOnClickListener(this);
        registrationThroughGoogleButton.setOnClickListener(this);

        FontsUtil.getInstance(getApplicationContext()).setTypeface(createAPasswordTV, FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getApplicationContext()).setTypeface(passwordField, FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getApplicationContext()).setTypeface(repeatPasswordField, FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getApplicationContext()).setTypeface(orSignInUsingTV, FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getApplicationContext()).setTypeface(selectYourMajorButton, FontsUtil.Font.ARIAL);

        selectYourMajorButton.setOnClickListener(this);

        // Indeterminate spinner reused for every channel's wait.
        waitingForValidationResponseProgressDialog = new ProgressDialog(this);
        waitingForValidationResponseProgressDialog.setTitle(R.string.dialog_registration_title);
        waitingForValidationResponseProgressDialog.setMessage(getString(R.string.dialog_registration_content));
        waitingForValidationResponseProgressDialog.setIndeterminate(true);
        waitingForValidationResponseProgressDialog.setCancelable(false);
        bundle = getIntent().getExtras();

        // Created once per instance. The overridden onActivityResult forwards every result to it,
        // so it must exist before any Facebook login returns.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        // Uses the native Facebook app when present and falls back to the web dialog otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // A successful login only requests the Facebook friend list, with this activity as the
        // SNSCallback. The id needed for registration is read later from the "facebook" preference
        // by the poll in onActivityResult. Cancel and error do nothing here; the dialog is hidden
        // in onActivityResult instead.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                SocialChannelsManager.getInstance().getFriendsList(AbstractSocialChannelApi.SocialChannel.FACEBOOK, CreateYourProfileWithSocialActivity.this, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        // Registered last, once the views and the dialog exist.
        registerReceiverForFinish();
    }

    /**
     * A case-insensitive "FORCE_UPDATE" clears all saved preferences, reopens RegisterActivity and
     * finishes this screen. Any other message is shown in an alert fragment. The argument must be
     * non-null because equalsIgnoreCase is called on it.
     */
    @Override
    public void onRegistrationFailed(String registrationError) {
        if (registrationError.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            DialogFragment regFrag = AlertDialogFragment.newInstance("Registration", registrationError);
            regFrag.show(getSupportFragmentManager(), "tag_registration");
        }
    }

    /**
     * Stores the token and validation key, then continues to SelectMajor using whatever channel
     * flags are currently set.
     */
    @Override
    public void onRegistrationSuccess(String token, String validationKey) {
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        prefsManager.setValue("token", token);
        prefsManager.setValue("validation_key", validationKey);
        startSelectMajorActivity();
    }

    /**
     * Coming back from an external login screen hides a dialog still left showing; any running
     * poll keeps going and will still call attemptRegistration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForValidationResponseProgressDialog.isShowing()) {
            waitingForValidationResponseProgressDialog.dismiss();
        }
    }

    /**
     * Chooses the login type and social id from the flags in the order Facebook, Twitter, Google+,
     * reading the "facebook", "twitter" or "gplus" preference. With all flags false the type is
     * PASSWORD and the id stays null. Both values go into the bundle under "key_registration_type"
     * and "key_social_network_id" before SelectMajor opens. For example, after a Twitter click
     * with a stored id, the type is TWITTER and the id is that stored value.
     */
    private void attemptRegistration() {
        WebServiceEnum.LoginType type;

        PrefsManager prefsManager = PrefsManager.getInstance(this);

        String socialId = null;
        if (isFb) {
            type = WebServiceEnum.LoginType.FACEBOOK;
            socialId = PrefsManager.getInstance(this).getString("facebook");
        }else if (isTwitter) {
            type = WebServiceEnum.LoginType.TWITTER;
            socialId = PrefsManager.getInstance(this).getString("twitter");
        } else if (isGplus) {
            type = WebServiceEnum.LoginType.GOOGLE;
            socialId = prefsManager.getString("gplus");
        } else {
            type = WebServiceEnum.LoginType.PASSWORD;
            passwordField.getText();
        }

        String email = bundle.getString("email_address");
        SocialUserIdEncryptionService encryptor = new SocialUserIdEncryptionService();
        // Any exception while filling the bundle or starting the activity is only printed, and the
        // user stays on this screen.
        try {
            bundle.putSerializable("key_registration_type", type);
            bundle.putSerializable("key_social_network_id", socialId);

            startActivity(new Intent(this, SelectMajor.class).putExtras(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each social case clears the other two flags first, so the later checks in
        // attemptRegistration see only the chosen channel.
        switch (v.getId()) {
            case R.id.registrationThroughFacebookButton:
                isFb = true;
                isTwitter = false;
                isGplus = false;
                context = this;
                waitingForValidationResponseProgressDialog.show();

                // An empty stored Facebook id means the account is not yet linked. In that case
                // the login starts with public_profile and user_friends, and the friend list is
                // requested as well; otherwise registration proceeds at once.
                if (PrefsManager.getInstance(this).getString("facebook").length() == 0) {
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Arrays.asList("public_profile", "user_friends"));

                    SocialChannelsManager.getInstance().getFriendsList(
                            AbstractSocialChannelApi.SocialChannel.FACEBOOK, this, null);

                }else {
                    attemptRegistration();
                }
                break;
            case R.id.registrationThroughTwitterButton:
                isFb = false;
                isTwitter = true;
                isGplus = false;
                waitingForValidationResponseProgressDialog.show();
                context = this;
                RegistrationRequest request = new RegistrationRequest();
                if (PrefsManager.getInstance(this).getString("twitter").length() == 0) {
                    SocialChannelsManager.getInstance().authenticate(AbstractSocialChannelApi.SocialChannel.TWITTER, this, this, null, "Create", request);
                }else {
                    attemptRegistration();
                }
                break;
            case R.id.registrationThroughGoogleButton:
                isFb = false;
                isTwitter = false;
                isGplus = true;
                waitingForValidationResponseProgressDialog.show();
                context = this;
                // When the client is idle, this uses the stored resolution intent or shows the
                // Play services error dialog. While the client is still connecting nothing runs
                // here, and onConnected will register because isGplus is now true.
                if ( ! mGoogleApiClient.isConnecting() && ! mGoogleApiClient.isConnected() ) {
                    resolveSignInError();
                }
                // An already connected client drops its default account and reconnects, so the
                // account choice is offered again before onConnected registers.
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                }
                break;
            case R.id.selectYourMajor:
                // Only a valid password proceeds, and clearing every flag makes
                // startSelectMajorActivity take the password branch.
                if (isValidPassword()) {
                    isFb = false;
                    isTwitter = false;
                    isGplus = false;
                    startSelectMajorActivity();
                }
                break;
        }
    }

    /**
     * Only when no channel flag is set does it write PASSWORD and the entered password into the
     * bundle. Social paths forward the bundle as it is, with the values attemptRegistration
     * stored.
     */
    private void startSelectMajorActivity() {
        if (!isFb && !isGplus && !isTwitter) {
            bundle.putSerializable("key_registration_type", WebServiceEnum.LoginType.PASSWORD);
            bundle.putString("password", passwordField.getText());
        }

        Intent i = new Intent(this, SelectMajor.class);
        startActivity(i.putExtras(bundle));
    }

    /**
     * Checks run in a fixed order, and the first failure sets an error on its field, moves focus
     * there and returns false. For example, "abc12" passes the empty check but stops at the length
     * rule because 5 < 6. On success the password is also saved under the "password" preference.
     */
    private boolean isValidPassword() {
        boolean isValid = false;

        String passwd = passwordField.getText().toString();
        String repeatPasswd = repeatPasswordField.getText().toString();

        if (passwd.isEmpty()) {
            passwordField.setError("Error, password should not be empty");
            passwordField.requestFocus();

        } else if (passwd.length() < 6) {
            passwordField.setError("Error, password must be 6 characters or more");
            passwordField.requestFocus();

        } else if (ValidationUtils.doesContainAlphaNumeric(passwd) == ValidationUtils.ErrorCode.DO_NOT_CONTAIN_ALPHANUMERIC) {
            passwordField.setError("Error, password should contain letters and numbers");
            passwordField.requestFocus();

        } else if (repeatPasswd.isEmpty()) {
            repeatPasswordField.setError("Error, confirm password should not be empty");
            repeatPasswordField.requestFocus();

        } else if (!(repeatPasswd.equals(passwd))) {
            repeatPasswordField.setError("Error, password and confirm password doesn't match");
            repeatPasswordField.requestFocus();

        } else {
            PrefsManager.getInstance(this).setValue("password", passwd);
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            Uri uri = intent.getData();

            if (uri != null && uri.toString().contains("denied")) {

                if (waitingForValidationResponseProgressDialog.isShowing()) {
                    waitingForValidationResponseProgressDialog.dismiss();
                }

                return;
            } else if (uri == null) {

                if (waitingForValidationResponseProgressDialog.isShowing()) {
                    waitingForValidationResponseProgressDialog.dismiss();
                }

                return;
            } else if (uri.toString().startsWith("oauth://kwad")) {
                onActivityResult(this, android.app.Activity.RESULT_OK, android.app.Activity.RESULT_OK, intent);

            } else if (uri.toString().startsWith(InstagramSnsApi.INSTAGRAM_CALLBACK_URL)) { // Instagram Response
                onActivityResult(null, android.app.Activity.RESULT_OK, android.app.Activity.RESULT_OK, intent);
            }
        }
        // Hides again the dialog that the forwarded call showed, while any Twitter poll it started
        // keeps running.
        if (waitingForValidationResponseProgressDialog.isShowing()) {
            waitingForValidationResponseProgressDialog.dismiss();
        }
    }

    /**
     * A public overload, not the framework override, called from onNewIntent. It hands the result
     * to SocialChannelsManager and, for Twitter, polls the "twitter" preference every 5000 ms
     * until it is non-empty, then calls attemptRegistration. If the id is saved 7 s in, the check
     * at 5 s reposts and the check at 10 s registers.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        waitingForValidationResponseProgressDialog.show();
        SocialChannelsManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        if (isTwitter) {
            // Dropping earlier callbacks before making a new Handler ensures that a repeated
            // callback does not leave two polls racing to call attemptRegistration.
            handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if (PrefsManager.getInstance(context).getString("twitter").length() == 0) {
                        handler.postDelayed(this, 5000);
                    }else {
                        attemptRegistration();
                    }

                }
            };
            handler.postDelayed(r, 5000);
        }
    }

    /**
     * Saves the returned token as "token" and moves on to SelectMajor with the current flags.
     */
    @Override
    public void onLoginSuccess(String token) {
        waitingForValidationResponseProgressDialog.dismiss();
        PrefsManager.getInstance(this).setValue("token", token);
        startSelectMajorActivity();
    }

    @Override
    public void onLoginSuccess(String response, DataManager.LoginCallbacks caller) {
        waitingForValidationResponseProgressDialog.dismiss();
        PrefsManager.getInstance(this).setValue("token", response);
        startSelectMajorActivity();
    }

    /**
     * Only a case-insensitive "FORCE_UPDATE" is acted on, by clearing preferences through the
     * field set in onCreate and returning to RegisterActivity. Other failures just hide the
     * dialog.
     */
    @Override
    public void onLoginFailed(String errorMsg, String errorType, String DATAMANAGER_TAG, RegistrationRequest request) {
        waitingForValidationResponseProgressDialog.dismiss();
        waitingForValidationResponseProgressDialog.dismiss();
        if (errorMsg.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onError(RetrofitError error) {
        waitingForValidationResponseProgressDialog.dismiss();
        this.handleError(error);
    }

    /**
     * Maps the Retrofit error kind to an alert. NETWORK gives a connectivity hint, HTTP gives the
     * status plus the server's error lines, and UNEXPECTED gives a generic message. Any other kind
     * is only logged. For example, HTTP 422 with errors ["a","b"] shows "Status code:
     * 422\na\nb\n".
     */
    private void handleError(RetrofitError error) {
        KwadLog.log("logIn", error.getKind() + " error");

        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            KwadLog.log("logIn", TextUtils.isEmpty(error.getMessage()) ? "empty error message" : error.getMessage());
            DialogFragment errorFrag = AlertDialogFragment.newInstance("Error",
                    "Please check your network connection and then try again.");
            errorFrag.show(getSupportFragmentManager(), "tag_error");
        } else if (error.getKind() == RetrofitError.Kind.HTTP) {
            String errors = getErrors(error.getResponse());
            KwadLog.log("logIn", error.getResponse().getStatus() + " " + errors);
            DialogFragment errorFrag = AlertDialogFragment.newInstance("Error",
                    "Status code: " + error.getResponse().getStatus() + "\n" + errors);
            errorFrag.show(getSupportFragmentManager(), "tag_error");
        } else if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
            KwadLog.log("logIn", "unexpected error");
            DialogFragment errorFrag = AlertDialogFragment.newInstance("Error",
                    "Unexpected error occurred");
            errorFrag.show(getSupportFragmentManager(), "tag_error");
        }
    }

    /**
     * With a non-empty stored token, opens FinalRegistrationActivity when the show-splash
     * preference is set and MainKwadActivity otherwise, finishing this screen in both cases.
     */
    private void attempResumeSession() {
        String token = PrefsManager.getInstance(this).getString("token");
        if (!TextUtils.isEmpty(token)) {
            if (PrefsManager.getInstance(this).getBoolean(Constants.KEY_SHOW_SPLASH_SCREEN_AT_STARTUP)) {
                Intent i = new Intent(this, FinalRegistrationActivity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(this, MainKwadActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Parses the HTTP body with Gson into ErrorResponse and returns each message followed by a
     * newline. When parsing fails or there is no error list, it returns an empty string.
     */
    private String getErrors(Response response) {
        TypedInput body = response.getBody();
        ErrorResponse errorResponse = null;
        try {
            errorResponse = (ErrorResponse) new GsonConverter(new Gson()).fromBody(body,
                    ErrorResponse.class);
        } catch (ConversionException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        // The body may not be a parsable error response
        if (errorResponse != null && errorResponse.getErrors() != null) {
            for (String s : errorResponse.getErrors()) {
                sb.append(s).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Every result first goes to the Facebook CallbackManager. RC_SIGN_IN results drive the Google
     * sign-in state, and any other request code is forwarded to SocialChannelsManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        // A cancelled Google or Facebook result hides the dialog early, before the request-code
        // branches run.
        if (isGplus && requestCode == RC_SIGN_IN && responseCode == RESULT_CANCELED && waitingForValidationResponseProgressDialog.isShowing()) {
            waitingForValidationResponseProgressDialog.dismiss();
        }
        if (isFb && responseCode == RESULT_CANCELED && waitingForValidationResponseProgressDialog.isShowing()) {
            waitingForValidationResponseProgressDialog.dismiss();
        }
        switch (requestCode) {
            case RC_SIGN_IN:
                if (responseCode == RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                if (!mGoogleApiClient.isConnecting()) {
                    // If Google Play services resolved the issue with a dialog then
                    // onStart is not called so we need to re-attempt connection here.
                    mGoogleApiClient.connect();
                }
                break;
            default:
                SocialChannelsManager.getInstance().onActivityResult(this, requestCode, responseCode, intent);
                break;
        }
        // The dialog is hidden here whatever the result was; a Facebook poll started below runs
        // without it.
        waitingForValidationResponseProgressDialog.dismiss();
        // Uses the same five-second poll as Twitter, but on the "facebook" preference, and ends by
        // calling attemptRegistration once an id has been stored.
        if (isFb) {
            handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if (PrefsManager.getInstance(context).getString("facebook").length() == 0) {
                        handler.postDelayed(this, 5000);
                    } else {
                        attemptRegistration();
                    }

                }
            };
            handler.postDelayed(r, 5000);
        }
    }

    /**
     * Only logs Facebook's status, treating 0 as success; other channels and the exception are
     * ignored.
     */
    @Override
    public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int status, Exception e) {
        switch (sns) {
            case FACEBOOK:
                KwadLog.log("", "Facebook login status: " + (status == 0 ? "SUCCESS" : "FAILED"));
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel,
                                         List<Friend> friendsList) {
    }


    /**
     * Also runs after each onStart connect, not only after a Google click. When the current person
     * has an id, it is stored under "gplus". Registration follows only if isGplus is set, and as a
     * static flag it holds the value from the last click. The visible-people result goes to
     * onResult, which is empty.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Person currentPerson = Plus.PeopleApi
                .getCurrentPerson(mGoogleApiClient);
        String personName = currentPerson != null ? currentPerson.getDisplayName() : null;

        if (currentPerson != null && currentPerson.hasId()) {
            String currentPersonId = currentPerson.getId();
            // Refreshes the field so onLoginFailed uses the same preferences instance.
            prefsManager = PrefsManager.getInstance(CreateYourProfileWithSocialActivity.this);
            PrefsManager.getInstance(CreateYourProfileWithSocialActivity.this).setValue("gplus", currentPersonId);
        }

       Plus.PeopleApi.loadVisible( mGoogleApiClient, null) .setResultCallback( this );

        if (isGplus) {
            attemptRegistration();
        }

        // Indicate that the sign in process is complete.
        mSignInProgress = STATE_DEFAULT;
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // API_UNAVAILABLE results are never stored for resolution. onSignedOut, which is empty,
        // still runs for every failure.
        if (result.getErrorCode() != ConnectionResult.API_UNAVAILABLE && mSignInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();

            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
            }
        }

        onSignedOut();
    }

    /**
     * Reached from the Google button and from onConnectionFailed in STATE_SIGN_IN. A successful
     * send sets STATE_IN_PROGRESS, and the outcome returns through onActivityResult under
     * RC_SIGN_IN.
     */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or
            // resolve an error.  For example if the user needs to
            // select an account to sign in with, or if they need to consent
            // to the permissions your app is requesting.

            try {
                // Send the pending intent that we stored on the most recent
                // OnConnectionFailed callback.  This will allow the user to
                // resolve the error currently preventing our connection to
                // Google Play services.
                mSignInProgress = STATE_IN_PROGRESS;
                startIntentSenderForResult(mSignInIntent.getIntentSender(),RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the sign in
                // state and attempt to connect to get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent for some
            // error types, so we show the default Google Play services error
            // dialog which may still start an intent on our behalf if the
            // user can resolve the issue.
            showDialog(DIALOG_PLAY_SERVICES_ERROR);
        }
    }

    private void onSignedOut() {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        // We call connect() to attempt to re-establish the connection or get a
        // ConnectionResult that we can attempt to resolve.
        mGoogleApiClient.connect();
    }
    /**
     * This activity receives both connection callbacks, so onConnected and onConnectionFailed run
     * against these same fields.
     */
    private GoogleApiClient buildGoogleApiClient(){
        // Build a new GoogleApiClient that includes the Google+ API and the
        // Google+ Sign-In scopes.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }
       /**
        * Connects each time the screen becomes visible, so onConnected or onConnectionFailed fires
        * again on every start.
        */
       @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Disconnecting in onStop ties the Google connection to the screen being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Keeps the sign-in state across recreation so a resolution in flight is not started twice.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    /**
     * A recoverable error shows Play services' own dialog, which reports back under RC_SIGN_IN.
     * Otherwise a plain "error" alert is shown. Cancelling the first or closing the second resets
     * the state to STATE_DEFAULT and hides the progress dialog. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_PLAY_SERVICES_ERROR:
                if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
                    // Get the error dialog from Google Play services
                   dialog = GooglePlayServicesUtil.getErrorDialog(mSignInError, this, RC_SIGN_IN,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mSignInProgress = STATE_DEFAULT;
                                    if (waitingForValidationResponseProgressDialog.isShowing()) {
                                        waitingForValidationResponseProgressDialog.dismiss();
                                    }


                                }
                    });
                    break;
                }
                else {

                    dialog =  new AlertDialog.Builder(this)
                            .setMessage("error")
                            .setPositiveButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSignInProgress = STATE_DEFAULT;
                        if (waitingForValidationResponseProgressDialog.isShowing()) {
                            waitingForValidationResponseProgressDialog.dismiss();
                        }

                    }
                    }).create();
                    break;
                }
                default:
                dialog =super.onCreateDialog(id);
                        break;
        }
        return dialog;
    }

    /**
     * Closes this activity whenever the finish broadcast arrives, so a later screen in the flow
     * can close it.
     */
    private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CreateYourProfileWithSocialActivity.this.finish();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only "finish_kwad_activity" intents sent through it within
     * this process reach the receiver.
     */
    private void registerReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(CreateYourProfileWithSocialActivity.this);
        receiver = new FinishActivityBroadcastReceiver();
        broadcastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
    }

    /**
     * Removing pending callbacks stops a running poll from calling attemptRegistration after the
     * activity is gone, and unregistering releases the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiverForFinish();
    }

    private void unregisterReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(CreateYourProfileWithSocialActivity.this);
        broadcastManager.unregisterReceiver(receiver);
    }

}
