/*
 * Shows the profile details passed in the launching intent and lets the user add a photo,
 * interests and a residence, or edit the rest on other screens, before sending everything to the
 * server. Each sub-screen is started for result with its own request code, and onActivityResult
 * copies the answer into both the plain fields and the KwadProfile object. On "Start bumpin" the
 * activity either registers a new account or saves the profile. A pending photo is uploaded first,
 * and onFetchAssetId then continues with the save. Success opens LoginActivity, while a
 * FORCE_UPDATE status clears saved prefs and returns to RegisterActivity.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.gson.Gson;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.AlertDialogFragment;
import com.kwad.ui.widget.RoundedAvatarDrawable;
import com.kwad.utils.AppUtils;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.SocialUserIdEncryptionService;
import com.kwad.utils.WebServiceEnum;
import com.kwad.whatsbumpin.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MyProfileActivity extends KwadToolbarActivity implements
        DataManager.RegistrationCallbacks,
        DataManager.DataManagerCallbacks,
        AddPhotoDialogFragment.OnAddPhotoListener,
        DataManager.ProfileCallbacks,
        DataManager.AddAssetCallback {
    /**
     * Request codes tell onActivityResult which screen answered; the gallery and camera codes are
     * instance constants but are used the same way.
     */
    private static final int REQUEST_CODE_RESIDENCE = 1001;
    private static final int REQUEST_CODE_INTERESTS = 1002;
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1003;
    private final int REQUEST_CODE_TAKE_PHOTO = 1004;
    /**
     * Despite its name, this code is the one used for EditProfileActivity in
     * onRightActionItemClick.
     */
    private static final int REQUEST_CODE_UNIVERSITY = 1005;
    private String firstName;
    private Button startBumpinButton;
    private String lastName;
    private String emailAddress;
    private String university;
    private int gradYear;
    private TextView tvName;
    private TextView tvEmail;
    private TextView tvSchoolName;
    private TextView tvGradYear;
    private TextView tvMajor;
    private ImageButton ibAddPhoto;
    private TextView tvInterests;
    private TextView tvResidence;
    private String major;
    /**
     * Chosen interests; it starts as an empty list and is replaced by the result of
     * SelectInterestsActivity or by the attributes of an edited profile.
     */
    private List<String> tempAttrs;
    /**
     * Covers a pending registration, upload or profile save; it cannot be cancelled, so only the
     * callbacks below close it.
     */
    private ProgressDialog waitingForValidationResponseProgressDialog;
    /**
     * Set in takeNewPhoto and read back when the camera returns, because the full image is written
     * to this file rather than returned in the result intent.
     */
    private Uri photoUri = null;
    /**
     * A photo waiting for upload; while it is non-null, the next registration or save uploads it
     * before the profile is saved.
     */
    private DataManager.AssetItem assetItem;
    private KwadProfile profile;
    /**
     * Null until SelectResidenceActivity returns; it is not read from the launching intent.
     */
    private String residence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setTitle(R.string.label_my_profile);
        setActionItemRight(R.string.edit);
        tvName = (TextView) findViewById(R.id.tvName);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
        tvGradYear = (TextView) findViewById(R.id.tvGradYear);
        tvMajor = (TextView) findViewById(R.id.tvMajor);
        ibAddPhoto = (ImageButton) findViewById(R.id.ibAddPhoto);
        tvInterests = (TextView) findViewById(R.id.tvInterests);
        tvResidence = (TextView) findViewById(R.id.tvResidence);
        startBumpinButton = (Button) findViewById(R.id.startBumpinButton);
        ibAddPhoto.setOnClickListener(this);
        tvInterests.setOnClickListener(this);
        tvResidence.setOnClickListener(this);
        startBumpinButton.setOnClickListener(this);
        profile = new KwadProfile();
        // Get data from intent
        Bundle args = getIntent().getExtras();
        // Each value goes both into its field and into profile: registration sends the fields and
        // the profile save sends the object, so both must agree.
        firstName = args.getString("first_name");
        profile.setFirstName(firstName);
        lastName = args.getString("last_name");
        profile.setLastName(lastName);
        emailAddress = args.getString("email_address");
        profile.setEmail(emailAddress);
        university = args.getString("university");
        profile.setCollege(university);
        // Bundle.getInt returns 0 when the key is absent, which would show "Class of 0".
        gradYear = args.getInt("grad_year");
        profile.setYear(gradYear);
        major = args.getString("major");
        profile.setMajor(major);
        // Starting empty means the interests screen and registerAccount get an empty list rather
        // than null.
        tempAttrs = new ArrayList<>();
        // Set data to UI views
        tvName.setText(firstName + " " + lastName);
        tvEmail.setText(emailAddress);
        tvSchoolName.setText(university);
        tvGradYear.setText("Class of " + gradYear);
        tvMajor.setText(major);
        waitingForValidationResponseProgressDialog = new ProgressDialog(this);
        waitingForValidationResponseProgressDialog.setTitle(R.string.dialog_registration_title);
        waitingForValidationResponseProgressDialog.setMessage(getString(R.string.dialog_registration_content));
        waitingForValidationResponseProgressDialog.setIndeterminate(true);
        waitingForValidationResponseProgressDialog.setCancelable(false);

        // This only warns; the start button checks the connection again before sending anything.
        if (!AppUtils.isNetworkConnected(this)) {
            showMessage("Please check your internet connection");
        }


    }

    @Override
    public void onRightActionItemClick() {
        Intent i = new Intent(this, EditProfileActivity.class);
        // The profile travels as JSON under "profile", and the same key carries the edited copy
        // back to the REQUEST_CODE_UNIVERSITY case.
        i.putExtra("profile", new Gson().toJson(profile));
        startActivityForResult(i, REQUEST_CODE_UNIVERSITY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibAddPhoto:
                // The activity implements OnAddPhotoListener, whose selectFromGallery and
                // takeNewPhoto methods start the picker or the camera.
                AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                frag.show(getSupportFragmentManager(), "tag_photo");
                break;
            case R.id.tvInterests:
                Intent intent = new Intent(this, SelectInterestsActivity.class);
                intent.putStringArrayListExtra("edit_interests", (ArrayList<String>) tempAttrs);
                startActivityForResult(intent, REQUEST_CODE_INTERESTS);
                break;
            case R.id.tvResidence:
                Intent selectResidenceActivity = new Intent(this, SelectResidenceActivity.class);
                if (emailAddress != null && emailAddress.contains("@")) {
                    selectResidenceActivity.putExtra("domain", emailAddress.split("@")[1]);
                } else {
                    selectResidenceActivity.putExtra("domain", "edu");
                }
                // An earlier choice is passed back only when it is non-empty.
                if (residence != null && !TextUtils.isEmpty(residence)) {
                    selectResidenceActivity.putExtra("edit_residence", residence);
                }
                startActivityForResult(selectResidenceActivity, REQUEST_CODE_RESIDENCE);
                break;
            // Send the profile details to the server
            case R.id.startBumpinButton:
                // The connection is checked again because it may have changed since onCreate.
                if (!AppUtils.isNetworkConnected(this)) {
                    showMessage("Please check your internet connection");
                    return;
                }
                // A sign-up through CreateYourProfileWithSocialActivity (which sets
                // key_registration_type) has no account yet: it registers here.
                if (getIntent().hasExtra("key_registration_type")) {
                    attemptRegistration();
                    return;
                }
                waitingForValidationResponseProgressDialog.show();
                // A chosen photo is uploaded first; onFetchAssetId then saves the profile with it.
                if (assetItem != null) {
                    DataManager.getInstance(this).addAsset(assetItem, this);
                    // Breaking here skips the direct save below; the save follows the upload in
                    // onFetchAssetId, or in onAddAssetFailed without the photo.
                    break;
                }
                DataManager.getInstance(this).editMyProfile(profile, this);
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Registers by password or by social network, at "Start bumpin" after a sign-up through
     * CreateYourProfileWithSocialActivity. The password flow sends an empty social id, and
     * the social flow sends an empty password plus the encrypted network id. No request is made
     * until a non-blank deviceToken is stored in prefs.
     */
    private void attemptRegistration() {
        waitingForValidationResponseProgressDialog.show();
        Bundle bundle = getIntent().getExtras();
        // The type comes from the same extra that led here, so it is set on this path.
        WebServiceEnum.LoginType type = (WebServiceEnum.LoginType) bundle.getSerializable("key_registration_type");
        // The contact number and email are taken from the launching intent, not from the fields
        // edited later.
        String contactNumber = bundle.getString("contact_number");
        String email = bundle.getString("email_address");
        DataManager dm = DataManager.getInstance(this);
        if (type == WebServiceEnum.LoginType.PASSWORD) {
            String passwd = getPrefsManager().getString("password");
            if (PrefsManager.getInstance(this).getString("deviceToken") == null || PrefsManager.getInstance(this).getString("deviceToken").toString().trim().length() == 0) {
                waitingForValidationResponseProgressDialog.dismiss();
                Toast.makeText(this, "Please try after few minutes.", Toast.LENGTH_SHORT).show();
            } else {
                // The activity is passed as both callback types, so replies arrive in
                // onRegistrationSuccess, onRegistrationFailed and onError.
                dm.registerAccount(email, passwd, "", type, contactNumber, firstName, lastName, major, university, gradYear, residence, tempAttrs, this, this);
            }
        } else {
            SocialUserIdEncryptionService service = new SocialUserIdEncryptionService();
            try {
                String snId = bundle.getString("key_social_network_id");
                String encryptedId = service.encrypt(snId);
                if (PrefsManager.getInstance(this).getString("deviceToken") == null || PrefsManager.getInstance(this).getString("deviceToken").toString().trim().length() == 0) {
                    waitingForValidationResponseProgressDialog.dismiss();
                    Toast.makeText(this, "Please try after few minutes.", Toast.LENGTH_SHORT).show();
                } else {
                    dm.registerAccount(email, "", encryptedId, type, contactNumber, firstName, lastName, major, university, gradYear, residence, tempAttrs, this, this);
                }
            } catch (Exception e) {
                // Any exception, including one from encrypt, ends the attempt with the dialog
                // closed and no message shown.
                waitingForValidationResponseProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the fields keep their earlier values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESIDENCE:
                    // A missing extra still sets residence and profile to null, but the label is
                    // updated only for a non-empty value, so it keeps its old text.
                    residence = data.getStringExtra("residence");
                    profile.setResidence(residence);
                    if (residence != null && !TextUtils.isEmpty(residence)) {
                        tvResidence.setText(residence);
                    }
                    break;
                case REQUEST_CODE_INTERESTS:
                    List<String> attrs = data.getStringArrayListExtra("interests");
                    tempAttrs = attrs;
                    profile.setAttributes(attrs);
                    // For example, three chosen interests show "Interests (3)", and an empty list
                    // shows plain "Interests".
                    tvInterests.setText(tempAttrs.size() != 0 ?
                            "Interests (" + tempAttrs.size() + ")" :
                            "Interests");
                    break;
                case REQUEST_CODE_SELECT_FROM_GALLERY:
                    // The preview is shown at once; the upload waits for the next save.
                    RoundedAvatarDrawable drawable = new RoundedAvatarDrawable(MediaUtils.getPhoto(data, this));
                    ibAddPhoto.setImageDrawable(drawable);
                    String imageName = "";
                    // The display name becomes the upload file name; if the query returns null, no
                    // asset is queued and only the preview changes.
                    Cursor returnCursor = getContentResolver().query(data.getData(), null, null, null, null);
                    if (returnCursor != null) {
                        returnCursor.moveToFirst();
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        imageName = returnCursor.getString(nameIndex);
                        returnCursor.close();
                        addAssetForUpload(imageName, data.getData());
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The first decode reads only the dimensions, and calculateInSampleSize then
                    // picks a downscale factor for a 384 by 384 target, so the full-size photo is
                    // never decoded; with a factor of 4, an image 1536 pixels wide decodes at 384.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoUri.getPath(), options);
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 384, 384);
                    options.inJustDecodeBounds = false;
                    Bitmap takenImage = BitmapFactory.decodeFile(photoUri.getPath(), options);
                    RoundedAvatarDrawable drawable2 = new RoundedAvatarDrawable(takenImage);
                    ibAddPhoto.setImageDrawable(drawable2);
                    File photoFile = new File(photoUri.getPath());
                    // The camera file's own name and its file URI describe the upload.
                    addAssetForUpload(photoFile.getName(), photoUri);
                    break;
                case REQUEST_CODE_UNIVERSITY:
                    String jsonStr = data.getStringExtra("profile");
                    // The profile, tempAttrs and the fields firstName, lastName, major, gradYear,
                    // university and emailAddress take the edited values.
                    profile = new Gson().fromJson(jsonStr, KwadProfile.class);
                    firstName = profile.getFirstName();
                    lastName = profile.getLastName();
                    major = profile.getMajor();
                    gradYear = profile.getYear();
                    university = profile.getCollege();
                    emailAddress = profile.getEmail();
                    // The residence field is not refreshed from the edited profile here.
                    tvSchoolName.setText(profile.getCollege());
                    tvName.setText(profile.getFirstName() + " " + profile.getLastName());
                    tvEmail.setText(profile.getEmail());
                    tvGradYear.setText("Class of " + profile.getYear());
                    tvMajor.setText(profile.getMajor());
                    // tempAttrs and profile now share the same attributes list.
                    tempAttrs = profile.getAttributes();
                    tvInterests.setText(profile.getAttributes().size() != 0 ?
                            "Interests (" + profile.getAttributes().size() + ")" :
                            "Interests") ;
                    break;
            }
        }
    }

    @Override
    public void onRegistrationSuccess(String token, String validationKey) {
        // The server token and validation key are stored under "token" and "validation_key" before
        // any follow-up request.
        getPrefsManager().setValue("token", token);
        getPrefsManager().setValue("validation_key", validationKey);
        logEvent(true);
        // With a photo, the chain continues through addAsset, onFetchAssetId and editMyProfile to
        // onProfileUpdated, which closes the dialog and opens LoginActivity.
        if (assetItem != null) {
            DataManager.getInstance(this).addAsset(assetItem, this);
        } else {
            waitingForValidationResponseProgressDialog.dismiss();
            Intent intent = new Intent(this, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in
            // the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PrefsManager.getInstance(this).setValue("from_where", "for_home");
            startActivity(intent);
            finish();
        }
    }

    private void logEvent(boolean isSuccess) {
        // This is called only from the registration callbacks, which are reached only when the
        // intent carries this extra; any type not listed in the switch logs nothing.
        WebServiceEnum.LoginType type = (WebServiceEnum.LoginType) getIntent().getExtras().getSerializable("key_registration_type");
        switch (type) {
            case PASSWORD:
                SignUpEvent signUpEvent = new SignUpEvent();
                signUpEvent.putMethod("PASSWORD");
                signUpEvent.putSuccess(isSuccess);
                Answers.getInstance().logSignUp(signUpEvent);
                break;
            case FACEBOOK:
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("FACEBOOK").putSuccess(isSuccess));
                break;
            case TWITTER:
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("TWITTER").putSuccess(isSuccess));
                break;
            case GOOGLE:
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("GOOGLE").putSuccess(isSuccess));
                break;
        }
    }

    @Override
    public void onRegistrationFailed(String registrationError) {
        waitingForValidationResponseProgressDialog.dismiss();
        // This check ignores case, so "force_update" also triggers the reset; clearSavedData wipes
        // the stored prefs before RegisterActivity starts.
        if (registrationError.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            // Only the non-FORCE_UPDATE branch shows the message and logs a failed sign-up.
            DialogFragment regFrag = AlertDialogFragment.newInstance("Registration", registrationError);
            regFrag.show(getSupportFragmentManager(), "tag_registration");
            logEvent(false);
        }
    }

    @Override
    public void onError(RetrofitError error) {
        // A network error only closes the dialog; the user stays on this screen with the data
        // intact and can press the button again.
        waitingForValidationResponseProgressDialog.dismiss();
    }

    @Override
    public void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking is limited to "image/jpeg", matching the IMAGE_JPEG asset type used for upload.
        intent.setType("image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
    }

    @Override
    public void takeNewPhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                File photoFile = MediaUtils.createImageFile(this);
                if (photoFile != null) {
                    // The URI is kept in photoUri so the REQUEST_CODE_TAKE_PHOTO case can decode
                    // the file.
                    photoUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
        }
    }

    /**
     * Every photo is queued as IMAGE_JPEG whatever its source, and a later pick replaces the
     * earlier item, so only the latest photo is uploaded.
     */
    private void addAssetForUpload(String fileName, Uri uri) {
        DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
        photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
        photoAssetItem.fileName = fileName;
        photoAssetItem.uri = uri;
        assetItem = photoAssetItem;
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // The parameter hides the profile field, so the downloaded object is the one filled from
        // the fields and saved here; statuses other than SUCCESS and FORCE_UPDATE are ignored.
        if (profile.getStatus().equals("SUCCESS")) {
            if (assetItem != null) {
                DataManager.getInstance(this).addAsset(assetItem, this);
            } else {
                profile.setFirstName(firstName);
                profile.setLastName(lastName);
                profile.setMajor(major);
                profile.setYear(gradYear);
                profile.setCollege(university);
                profile.setEmail(emailAddress);
                profile.setResidence(residence);
                profile.setAttributes(tempAttrs);
                DataManager.getInstance(this).editMyProfile(profile, this);
            }
        }
        else if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        // The dialog is closed first whatever the status; for any other status the user stays on
        // this screen.
        waitingForValidationResponseProgressDialog.dismiss();
        if (profile.getStatus().equals("SUCCESS")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PrefsManager.getInstance(this).setValue("from_where", "for_home");
            startActivity(intent);
            finish();
        }
        else if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onFetchAssetId(String id) {
        // The asset id is attached to the field profile and saved; with a null id or profile,
        // nothing is sent.
        if (profile != null && id != null) {
            profile.setPhotoAsset(id);
            DataManager.getInstance(this).editMyProfile(profile, this);
        }
    }

    @Override
    public void onAddAssetFailed(String message) {
        // Unlike onRegistrationFailed, this comparison is case-sensitive.
        if (message.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            // On any other failure, the fields are copied back into profile and it is saved
            // without a photo.
            profile.setFirstName(firstName);
            profile.setLastName(lastName);
            profile.setMajor(major);
            profile.setYear(gradYear);
            profile.setCollege(university);
            profile.setEmail(emailAddress);
            profile.setResidence(residence);
            profile.setAttributes(tempAttrs);
            DataManager.getInstance(this).editMyProfile(profile, this);
        }
    }
}
