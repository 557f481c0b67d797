/*
 * Runs the sign-up screen. It collects a first name, last name and email, plus a password and its
 * repeat for password sign-ups, validates them and registers the account through DataManager. When
 * the launching intent carries a "type" of FACEBOOK, the name and email are prefilled from the
 * parceled request, the password fields are hidden and registration sends an encrypted social id
 * instead of a password. Registration answers asynchronously through onRegistrationSuccess or
 * onRegistrationFailed, which share one progress dialog with the credential check started from the
 * toolbar's right action; both success paths open AlmostDoneActivity with the same extras. A
 * sliding drawer holds help links, and an error panel marks the name and email fields
 * non-clickable until it is dismissed.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.kwad.models.FacebookRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.LabelEditTextForAddress;
import com.kwad.ui.widget.LabelEditTextForCreateProfile;
import com.kwad.ui.widget.LabelEditTextForPassword;
import com.kwad.ui.widget.LabelEditTextForPhone;
import com.kwad.utils.AppUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.IntentUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.SocialUserIdEncryptionService;
import com.kwad.utils.ValidationUtils;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Implements the DataManager callback interfaces so that results of registerAccount and
 * validateCredentials come back to this activity. The confirm-dialog callbacks,
 * onValidateAccountSuccess and onError have empty bodies, so those events cause no change here.
 */
public class CreateProfileActivity extends KwadToolbarActivity implements
        View.OnClickListener, DataManager.RegistrationCallbacks,
        DataManager.ValidateAccountCallbacks,
        DataManager.ValidateCredentialsCallbacks,
        DataManager.DataManagerCallbacks,
        ConfirmDialogFragment.ConfirmDialogListener {

    private final String LOG_TAG = "create_profile";
    /**
     * Request code used by both onRegistrationSuccess and onValidateUniversity when they start
     * AlmostDoneActivity for a result.
     */
    private final int REQUEST_CODE = 5;
    private TextView errorMessageTitleTextView,forgotPasswordButton,faqButton,
            privacyPolicyButton,cancelButton,needHelpButton,createAnAccountButton;
    /**
     * These five lines make up the error panel's body. onValidateCredentials sets the text of the
     * first line and shows or hides the other four depending on the status.
     */
    private TextView errorFirstMessageTextView;
    private TextView errorSecondMessageTextView;
    private TextView errorThirdMessageTextView;
    private TextView errorFourthMessageTextView;
    private TextView errorFifthMessageTextView;
    private LabelEditTextForCreateProfile firstNameField;
    private LabelEditTextForCreateProfile lastNameField;
    private LabelEditTextForPhone phoneField;
    private LabelEditTextForAddress eduAddressField;
    private LabelEditTextForPassword eduPassword;
    private LabelEditTextForPassword eduARepeatPassword;

    /**
     * Despite its name, this box is read as the Terms & Conditions acceptance. Both validation
     * chains refuse to register until it is checked.
     */
    private CheckBox alwaysShowAtStartupCheckbox;
    private RelativeLayout mErrorRelativeLayout;
    /**
     * One dialog is shared by registration and credential validation. Every callback and every
     * local failure branch that follows a show() must dismiss it, because it is built
     * non-cancelable and the user cannot close it.
     */
    private ProgressDialog waitingForValidationResponseProgressDialog;
    private SlidingDrawer slidingDrawer;
    /**
     * Created empty in onCreate and passed as-is to registerAccount; nothing in this class adds
     * entries to it.
     */
    private List<String> tempAttrs;
    private String universtyName;
    /**
     * Defaults to the empty string, so the password sign-up path is taken unless the launcher
     * supplies a "type" extra equal to FACEBOOK, compared ignoring case.
     */
    String type ="";
    /**
     * Filled only when the "type" extra is present, and read in onCreate only for the FACEBOOK
     * prefill.
     */
    FacebookRequest fbRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        setTitle(R.string.title_create_your_profile);
        setActionItemRight(R.string.next);
        if(getIntent().hasExtra("type")){
        type = getIntent().getStringExtra("type");
            fbRequest = getIntent().getParcelableExtra("request");
        }
        firstNameField = (LabelEditTextForCreateProfile) findViewById(R.id.firstNameField);
        lastNameField = (LabelEditTextForCreateProfile) findViewById(R.id.lastNameField);
        phoneField = (LabelEditTextForPhone) findViewById(R.id.phoneNumberField);
        eduAddressField = (LabelEditTextForAddress) findViewById(R.id.eduAddressField);
        eduPassword = (LabelEditTextForPassword) findViewById(R.id.eduPassword);
        eduARepeatPassword = (LabelEditTextForPassword) findViewById(R.id.eduARepeatPassword);
        errorMessageTitleTextView = (TextView) findViewById(R.id.tvLoginErrorMessageTitle);
        errorFirstMessageTextView = (TextView) findViewById(R.id.tvFirstLoginErrorMessage);
        errorSecondMessageTextView = (TextView) findViewById(R.id.tvSecondLoginErrorMessage);
        errorThirdMessageTextView = (TextView) findViewById(R.id.tvThirdLoginErrorMessage);
        errorFourthMessageTextView = (TextView) findViewById(R.id.tvFourthLoginErrorMessage);
        errorFifthMessageTextView = (TextView) findViewById(R.id.tvFifthLoginErrorMessage);
        forgotPasswordButton = (TextView) findViewById(R.id.forgotPasswordOption);
        faqButton = (TextView) findViewById(R.id.faqOption);
        privacyPolicyButton= (TextView) findViewById(R.id.privacyPolicyOption);
        cancelButton= (TextView) findViewById(R.id.cancelOption);
        needHelpButton = (TextView)findViewById(R.id.needHelpButton);
        alwaysShowAtStartupCheckbox = (CheckBox) findViewById(R.id.alwaysShowAtStartupCheckbox);
        mErrorRelativeLayout = (RelativeLayout) findViewById(R.id.rl_error);
        createAnAccountButton = (TextView)findViewById(R.id.createAnAccountButton);
        slidingDrawer = (SlidingDrawer)findViewById(R.id.filterDrawer);
        tempAttrs=new ArrayList<>();
        FontsUtil fontsUtil = FontsUtil.getInstance(this);
        fontsUtil.setTypeface(firstNameField, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(lastNameField, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(eduAddressField, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(errorFirstMessageTextView, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(errorSecondMessageTextView, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(errorThirdMessageTextView, FontsUtil.Font.ARIAL);
        fontsUtil.setTypeface(errorFourthMessageTextView, FontsUtil.Font.ARIAL_BOLD);
        fontsUtil.setTypeface(errorFifthMessageTextView, FontsUtil.Font.ARIAL);
        // The title and message are set once here; setCancelable(false) stops the back key from
        // closing the dialog while a request is pending.
        waitingForValidationResponseProgressDialog = new ProgressDialog(CreateProfileActivity.this);
        waitingForValidationResponseProgressDialog.setTitle("Validating Credentials");
        waitingForValidationResponseProgressDialog.setMessage(
                getString(R.string.dialog_registration_content));
        waitingForValidationResponseProgressDialog.setIndeterminate(true);
        waitingForValidationResponseProgressDialog.setCancelable(false);
        // set focus watchers on text fields
        firstNameField.setOnFocusChangeListener(focusWatcher);
        lastNameField.setOnFocusChangeListener(focusWatcher);
        // set button click listeners
        createAnAccountButton.setOnClickListener(this);
        needHelpButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.tryAgainButton).setOnClickListener(this);
        phoneField.setActivity(this);
        // In a FACEBOOK sign-up the names and email come from the request, and the password fields
        // are hidden. isFBAllFieldValid does not check them, and attemptRegistration sends an
        // empty password.
        if(type.equalsIgnoreCase("FACEBOOK") &&  type !=null){
            firstNameField.setText(fbRequest.getFirstName());
            lastNameField.setText(fbRequest.getLastName());
            eduAddressField.setText(fbRequest.getEmail());
            eduPassword.setVisibility(View.GONE);
            eduARepeatPassword.setVisibility(View.GONE);
        }else {
            eduPassword.setVisibility(View.VISIBLE);
            eduARepeatPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
    }
    @Override
    public void onNegativeClick(int requestCode) {
    }

    @Override
    public void onValidateAccountSuccess() {
    }

    @Override
    public void onValidateAccountFailed(String message) {
        // Only the FORCE_UPDATE message produces any feedback here; every other failure message is
        // ignored.
        if ( message.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(CreateProfileActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(RetrofitError retrofitError) {
    }

    @Override
    public void onClick(View view) {
        // The base activity sees the click first; the switch below then handles only this screen's
        // own view ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.createAnAccountButton:
                // When there is no network connection, a message is shown and neither validation
                // nor registration runs.
                if(!AppUtils.isNetworkConnected(CreateProfileActivity.this)){
                    showMessage("Please check your internet connection");
                    break;
                }
                // The FACEBOOK branch validates without passwords, then passes an empty password
                // and the type so that attemptRegistration picks FACEBOOK. The other branch passes
                // an empty type, so the login type is resolved by attemptRegistration1 instead.
                if(type.equalsIgnoreCase("FACEBOOK") &&  type !=null){
                    if(isFBAllFieldValid()){
                        hideKeyboard();
                        // The fields become non-clickable while the request is in flight.
                        // tryAgainButton and onBackPressed set them clickable again.
                        firstNameField.setClickable(false);
                        lastNameField.setClickable(false);
                        eduAddressField.setClickable(false);
                        attemptRegistration(firstNameField.getText(),
                                lastNameField.getText(),eduAddressField.getText()
                                ,"",type);
                    }
                    }
                    else if(isAllFieldValid()){
                    hideKeyboard();
                    firstNameField.setClickable(false);
                    lastNameField.setClickable(false);
                    eduAddressField.setClickable(false);
                    attemptRegistration(firstNameField.getText(),lastNameField.getText(),eduAddressField.getText()
                           ,eduPassword.getText(),"");
                }
                break;
            case R.id.needHelpButton:
                // bringToFront is called before opening so that the drawer draws above the form
                // views.
                slidingDrawer.bringToFront();
                slidingDrawer.animateOpen();
                break;
            case R.id.tryAgainButton:
                // Dismissing the error panel restores the clickability that registration or a
                // failed credential check removed.
                mErrorRelativeLayout.setVisibility(View.GONE);
                firstNameField.setClickable(true);
                lastNameField.setClickable(true);
                eduAddressField.setClickable(true);
                break;
            case R.id.forgotPasswordOption:
                slidingDrawer.animateClose();
                Intent forgotPassIntent=new Intent(CreateProfileActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotPassIntent);
                break;
            case R.id.faqOption:
                IntentUtils.launchUrlToExternalBrowser(this, getString(R.string.url_faq));
                slidingDrawer.animateClose();
                break;
            case R.id.privacyPolicyOption:
                IntentUtils.launchUrlToExternalBrowser(this, getString(R.string.url_privacy_policy));
                slidingDrawer.animateClose();
                break;
            case R.id.cancelOption:
                slidingDrawer.animateClose();
                break;
        }
    }


    /**
     * Shows the progress dialog, resolves the login type and calls registerAccount only when a
     * non-blank "deviceToken" preference exists. Otherwise it dismisses the dialog and asks the
     * user to retry. For example, a stored token of "  " trims to length 0, so only the toast
     * appears and no request is sent.
     */
    private void attemptRegistration(String fname,String lname,String emailAddress, String password, String types) {
        // show dialog and then create account
        waitingForValidationResponseProgressDialog.show();
        Bundle extras = getIntent().getExtras();
        WebServiceEnum.LoginType type;
        // A types value of "" falls to attemptRegistration1, which returns PASSWORD unless one of
        // the static flags is set.
        if(types.equalsIgnoreCase("FACEBOOK")) {
            type = WebServiceEnum.LoginType.FACEBOOK;
        }else {
            type = attemptRegistration1();
        }
        // create account with datamanager
        DataManager dm = DataManager.getInstance(this);
        // The PASSWORD branch sends the typed password and an empty social id. Every other type
        // (FACEBOOK, TWITTER, GOOGLE) takes the else branch, which sends an empty password and an
        // id encrypted from the "facebook" preference.
        if(type.equals(WebServiceEnum.LoginType.PASSWORD)) {
            // The preference is read twice. A null value or a value that is blank after trim
            // blocks registration.
            if ( PrefsManager.getInstance(CreateProfileActivity.this).getString("deviceToken") != null &&
                     PrefsManager.getInstance(CreateProfileActivity.this).getString("deviceToken").toString().trim().length()!=0) {
            dm.registerAccount(
                    emailAddress,
                    password,
                    "",
                    type,
                    "",
                    fname,
                    lname,
                    "",
                     "",
                    0,
                    "",
                    tempAttrs,
                    this,
                    this);
        }else {
                waitingForValidationResponseProgressDialog.dismiss();
                Toast.makeText(this,"Please try after few minutes.",Toast.LENGTH_SHORT).show();
            }
        } else {
            // userId stays empty only if encrypt throws, and in that case the catch below stops
            // the flow before any request is made.
            String userId = "";
            SocialUserIdEncryptionService service = new SocialUserIdEncryptionService();
            try {
                userId = service.encrypt(PrefsManager.getInstance(CreateProfileActivity.this).getString("facebook"));
                if ( PrefsManager.getInstance(CreateProfileActivity.this).getString("deviceToken") != null &&  PrefsManager.getInstance(CreateProfileActivity.this).getString("deviceToken").toString().trim().length()!=0) {
                    dm.registerAccount(
                            emailAddress,
                            "",
                            userId,
                            type,
                            "",
                            fname,
                            lname,
                            "",
                            "",
                            0,
                            "",
                            tempAttrs,
                            this,
                            this);
                }else {
                    waitingForValidationResponseProgressDialog.dismiss();
                    Toast.makeText(this,"Please try after few minutes.",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // An exception from encrypt or from the registerAccount call lands here and gets
                // the same retry message as a missing device token.
                waitingForValidationResponseProgressDialog.dismiss();
                Toast.makeText(this,"Please try after few minutes.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These static flags are shared by every instance of this activity and are not assigned in
     * this class, so they hold false unless other code sets them. They decide the login type in
     * attemptRegistration1 and therefore in logEvent.
     */
    static boolean isFb = false;
    static boolean isTwitter = false;
    static boolean isGplus = false;
    /**
     * Checks the flags in order: facebook, then twitter, then google. The first flag that is true
     * wins, and PASSWORD is the default. Only the type is returned to callers.
     */
    private WebServiceEnum.LoginType attemptRegistration1() {
        String password;

        PrefsManager prefsManager = PrefsManager.getInstance(CreateProfileActivity.this);

        WebServiceEnum.LoginType type;

        if(isFb) {
            type = WebServiceEnum.LoginType.FACEBOOK;
            password = PrefsManager.getInstance(CreateProfileActivity.this).getString("facebook");
        } else if(isTwitter) {
            type = WebServiceEnum.LoginType.TWITTER;
            password = PrefsManager.getInstance(this).getString("twitter");
        } else if(isGplus) {
            type = WebServiceEnum.LoginType.GOOGLE;
            password = prefsManager.getString("gplus");
        } else {
            type = WebServiceEnum.LoginType.PASSWORD;
            password = eduPassword.getText();
        }

        return type;
    }
    /**
     * Checks the fields in a fixed order and stops at the first failure, setting one error. For
     * example, first "Ann", last "Lee" and password "abc12" (5 characters) put the error on the
     * password field and return false without looking at the repeat field, the checkbox or the
     * email. Only when every check passes does isValidEmail decide the result, and that call also
     * stores the email.
     */
    private boolean isAllFieldValid() {
        boolean valid = false;
        String firstName = firstNameField.getText();
        String lastName = lastNameField.getText();
        String password = eduPassword.getText();
        String Repeatpassword = eduARepeatPassword.getText();
        boolean termCondition = alwaysShowAtStartupCheckbox.isChecked();
        if(firstName.isEmpty()){
            firstNameField.setError("first name required");
        }else
        if(lastName.isEmpty()){
            lastNameField.setError("last name required");
        }else
            if((password.isEmpty()) || (password.length() < 6)){
                eduPassword.setError("Password can not be less then 6 characters");
            }else
                if((Repeatpassword.isEmpty()) || (Repeatpassword.length() < 6)){
                    eduARepeatPassword.setError("Password can not be less then 6 characters");
                }else
        if(!password.equals(Repeatpassword)) {
            eduARepeatPassword.setError("Password and Repeat Password not match");
        }else
                    if(!termCondition){
                        DialogFragment regFrag = AlertDialogFragment
                                .newInstance("Terms & Conditions", "Please check Terms & Conditions");
                        regFrag.show(getSupportFragmentManager(), "tag_termsConditions");
                    }else {
                        valid = isValidEmail();
                    }

        return valid;
    }
    /**
     * Same first-failure chain as isAllFieldValid, with the password checks removed for FACEBOOK
     * sign-ups.
     */
    private boolean isFBAllFieldValid() {
        boolean valid = false;
        String firstName = firstNameField.getText();
        String lastName = lastNameField.getText();
        boolean termCondition = alwaysShowAtStartupCheckbox.isChecked();
        if(firstName.isEmpty()){
            firstNameField.setError("first name required");
        }else
        if(lastName.isEmpty()){
            lastNameField.setError("last name required");
        }else if(!termCondition){
            DialogFragment regFrag = AlertDialogFragment
                    .newInstance("Terms & Conditions", "Please check Terms & Conditions");
            regFrag.show(getSupportFragmentManager(), "tag_termsConditions");
        }else {
            valid = isValidEmail();
        }


        return valid;
    }
    @Override
    public void onBackPressed() {
        // While the error panel is visible, back only closes it and makes the fields clickable
        // again. Otherwise the activity leaves and an abandonment event is logged.
        if (mErrorRelativeLayout.getVisibility() == View.VISIBLE) {
            mErrorRelativeLayout.setVisibility(View.GONE);
            firstNameField.setClickable(true);
            lastNameField.setClickable(true);
            eduAddressField.setClickable(true);
        } else {
            super.onBackPressed();
            Answers.getInstance().logCustom(new CustomEvent("Abandonment during registration"));
        }

    }

    private View.OnFocusChangeListener focusWatcher = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.firstNameField:
                    case R.id.lastNameField:
                        break;
                }
            }
        }
    };

    /**
     * Forwards to DataManager with this activity as both callback targets; the result comes back
     * through onValidateCredentials.
     */
    private void checkEmail(String firstName, String lastName, String email, String password) {
        DataManager dm = DataManager.getInstance(this);
        dm.validateCredentials(firstName, lastName,  email, password, this, this);
    }

    @Override
    public void onRightActionItemClick() {
        // The flow is blocked only when both checks report no connectivity; if either one
        // succeeds, it continues.
        if(  !AppUtils.isNetworkConnected(CreateProfileActivity.this) && !AppUtils
                     .isInternetAvailable()){
            showMessage("Please check your internet connection");
        }else if (isValidInput()) {
            // Each whitespace character is replaced singly after the trim, so runs are not
            // collapsed. For example, " Ann\t Marie " becomes "Ann  Marie", with two spaces.
            firstNameField.setText(firstNameField.getText().toString().trim().replaceAll("\\s"," "));
            lastNameField.setText(lastNameField.getText().toString().trim().replaceAll("\\s"," "));
            String firstName = firstNameField.getText().toString();
            String lastName = lastNameField.getText().toString();
            String email = eduAddressField.getText().toString();
                waitingForValidationResponseProgressDialog.show();
                // A null password is passed because this path checks only names and email with the
                // server.
                checkEmail(firstName, lastName, email, null);
        }
    }


    @Override
    public void onValidateCredentials(String status) {
        waitingForValidationResponseProgressDialog.dismiss();
        if (status.equalsIgnoreCase("success")) {
            hideKeyboard();
            onValidateUniversity(null);
        } else {
            mErrorRelativeLayout.setVisibility(View.VISIBLE);
            if(status.equals("ALREADY_REGISTERED")){
                errorMessageTitleTextView.setText("Error!");
                errorFirstMessageTextView.setText("Email Already Exist!");
                // The other lines are hidden explicitly because an earlier status may have left
                // them visible.
                errorSecondMessageTextView.setVisibility(View.GONE);
                errorThirdMessageTextView.setVisibility(View.GONE);
                errorFourthMessageTextView.setVisibility(View.GONE);
                errorFifthMessageTextView.setVisibility(View.GONE);

            }else if(status.equals("DUPLICATE_CONTACT_NUMBER")){
                errorMessageTitleTextView.setText("Error!");
                errorFirstMessageTextView.setText("Contact Number Already Exist!");
                errorSecondMessageTextView.setVisibility(View.GONE);
                errorThirdMessageTextView.setVisibility(View.GONE);
                errorFourthMessageTextView.setVisibility(View.GONE);
                errorFifthMessageTextView.setVisibility(View.GONE);
            }else {
                hideKeyboard();
                firstNameField.setClickable(false);
                lastNameField.setClickable(false);
                eduAddressField.setClickable(false);
                errorMessageTitleTextView.setText(R.string.login_error_message_first_good_news);
                errorFirstMessageTextView.setText(R.string.login_error_message_first);
                errorSecondMessageTextView.setVisibility(View.VISIBLE);
                errorThirdMessageTextView.setVisibility(View.VISIBLE);
                errorFourthMessageTextView.setVisibility(View.VISIBLE);
                errorFifthMessageTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onValidateUniversity(String university) {
        universtyName = university;
        Intent intent = new Intent(this, AlmostDoneActivity.class);

        if (universtyName != null) {
        }

        Bundle args = new Bundle();
        args.putString("first_name", firstNameField.getText().toString());
        args.putString("last_name", lastNameField.getText().toString());
        args.putString("email_address", eduAddressField.getText().toString());

        intent.putExtras(args);

        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Uses the window token of the view that currently has focus to close the soft keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private boolean isValidInput() {
        return  isValidEmail();
    }

    /**
     * A field fails if it is empty or if ValidationUtils reports NOT_ALPHANUMERIC. In either case
     * its error is set and it takes focus, so the user lands on the bad field.
     */
    private boolean isValidField(EditText editText, CharSequence error) {
        boolean valid = false;
        if (editText.getText().toString().isEmpty()) {
            editText.setError(error);
            editText.requestFocus();
        } else if (ValidationUtils.isAlphaNumeric(editText.getText().toString())
                == ValidationUtils.ErrorCode.NOT_ALPHANUMERIC) {
            editText.setError("Error, This field is not alphanumeric");
            editText.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
    /**
     * Only EMAIL_EMPTY and EMAIL_NOT_WELL_FORMED fail. Any other code counts as valid and also
     * saves the email under the "email" preference, so a passing validation writes to storage.
     */
    private boolean isValidEmail() {
        boolean valid = false;
        String email = eduAddressField.getText().toString();
        ValidationUtils.ErrorCode errorCode = ValidationUtils.validateEmail(email);
        switch (errorCode) {
            case EMAIL_EMPTY:
                KwadLog.log(LOG_TAG, "Error, email empty");
                eduAddressField.setError("valid email required");
                eduAddressField.requestFocus();
                break;
            case EMAIL_NOT_WELL_FORMED:
                KwadLog.log(LOG_TAG, "Error, not well formed");
                eduAddressField.setError("valid email required");
                eduAddressField.requestFocus();
                break;
            default:
                getPrefsManager().setValue("email", email);
                valid = true;
                break;
        }
        return valid;
    }

    @Override
    public void onRegistrationSuccess(String authenticationToken, String validationkey) {
        getPrefsManager().setValue("token", authenticationToken);
        getPrefsManager().setValue("validation_key", validationkey);
        // logEvent derives the method from the static flags, not from the "type" extra, so a
        // FACEBOOK sign-up from the intent is logged as PASSWORD unless isFb is set.
        logEvent(true);
        waitingForValidationResponseProgressDialog.dismiss();
        // if registration succeeds go to almost done activity
        Intent intent = new Intent(this, AlmostDoneActivity.class);
        Bundle args = new Bundle();
        args.putString("first_name", firstNameField.getText().toString());
        args.putString("last_name", lastNameField.getText().toString());
        args.putString("email_address", eduAddressField.getText().toString());
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onRegistrationFailed(String registrationError) {
        waitingForValidationResponseProgressDialog.dismiss();
        // FORCE_UPDATE clears all saved preferences, opens RegisterActivity and finishes this
        // screen, and it logs no sign-up event. Any other error is shown in a dialog with the
        // server's text and logged as a failed sign-up.
        if (registrationError.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(CreateProfileActivity.this,"FORCE_UPDATE",Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(CreateProfileActivity.this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            // if registration failed, show alert dialog with error
            DialogFragment regFrag = AlertDialogFragment
                    .newInstance("Registration", registrationError);
            regFrag.show(getSupportFragmentManager(), "tag_registration");
            logEvent(false);
        }
    }

    /**
     * Logs one sign-up event whose method name matches the login type from attemptRegistration1,
     * along with the success flag.
     */
    private void logEvent(boolean isSuccess) {
        Bundle extras = getIntent().getExtras();
        WebServiceEnum.LoginType type = attemptRegistration1();
        switch (type) {
            case PASSWORD:
                Answers.getInstance().logSignUp(
                        new SignUpEvent().putMethod("PASSWORD").putSuccess(isSuccess));
                break;
            case FACEBOOK:
                Answers.getInstance().logSignUp(
                        new SignUpEvent().putMethod("FACEBOOK").putSuccess(isSuccess));
                break;
            case TWITTER:
                Answers.getInstance().logSignUp(
                        new SignUpEvent().putMethod("TWITTER").putSuccess(isSuccess));
                break;
            case GOOGLE:
                Answers.getInstance().logSignUp(
                        new SignUpEvent().putMethod("GOOGLE").putSuccess(isSuccess));
                break;
        }
    }
}
