/*
 * Shows a user profile passed in as JSON and lets the user edit each field, plus the profile
 * photo, before saving it to the server. Each row opens its own activity for a result, and
 * onActivityResult copies the returned value into the in-memory profile and its label. Done takes
 * one of two paths: with a photo pending it calls addAsset, then onFetchAssetId stores the new
 * asset id and calls editMyProfile; otherwise it calls editMyProfile directly. onProfileUpdated
 * hands the saved profile back to the caller, and a FORCE_UPDATE reply clears saved data and opens
 * registration.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.RoundedAvatarDrawable;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class EditProfileActivity extends KwadToolbarActivity implements
        AddPhotoDialogFragment.OnAddPhotoListener, DataManager.ProfileCallbacks, DataManager.AddAssetCallback {

    private CircleImageView profileImage;
    private TextView nameText;
    private TextView emailText;
    private TextView universityText;
    private TextView residenceText;
    private TextView classText;
    private TextView majorText;
    private TextView interestText;
    /**
     * Working copy parsed from the launching intent; changed by onActivityResult and
     * onFetchAssetId and sent whole to the server on Done.
     */
    private KwadProfile profile;

    private ProgressDialog profileUpdateProgressDialog;

    /**
     * Request codes tell onActivityResult which screen returned; each launcher below uses its own
     * code, and all eight values 1001 to 1008 are distinct.
     */
    private static final int REQUEST_CODE_NAME = 1001;
    private static final int REQUEST_CODE_RESIDENCE = 1002;
    private static final int REQUEST_CODE_CLASS = 1003;
    private static final int REQUEST_CODE_MAJOR = 1004;
    private static final int REQUEST_CODE_INTERESTS = 1005;
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1006;
    private final int REQUEST_CODE_TAKE_PHOTO = 1007;
    private static final int REQUEST_CODE_UNIVERSITY = 1008;

    /**
     * Photo waiting to be uploaded, set by addAssetForUpload; when non-null, Done uploads it
     * before saving the profile.
     */
    private DataManager.AssetItem assetItem;
    /**
     * Where the camera writes its picture; set before the camera launches and read when it
     * returns, so it is saved in onSaveInstanceState to survive the activity being recreated in
     * between.
     */
    private Uri photoUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target first so a pending REQUEST_CODE_TAKE_PHOTO result can still
        // find its file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        setContentView(R.layout.activity_edit_profile);

        setTitle(R.string.title_profile);
        setActionItemLeft(R.string.cancel);
        setActionItemRight(R.string.done);

        profileImage = (CircleImageView) findViewById(R.id.profileImage);
        nameText = (TextView) findViewById(R.id.nameText);
        emailText = (TextView) findViewById(R.id.emailText);
        universityText = (TextView) findViewById(R.id.universityText);
        residenceText = (TextView) findViewById(R.id.residenceText);
        classText = (TextView) findViewById(R.id.classText);
        majorText = (TextView) findViewById(R.id.majorText);
        interestText = (TextView) findViewById(R.id.interestsLabel);

        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("profile");
        Gson gson = new Gson();
        // The caller must supply the profile JSON under "profile"; every label filled below reads
        // from the parsed object.
        profile = gson.fromJson(jsonStr, KwadProfile.class);

        DataManager.getInstance(this).getAsset(profile.getPhotoAsset(), profileImage, null, false);
        nameText.setText(profile.getFullName());
        emailText.setText(profile.getEmail());
        universityText.setText(profile.getCollege());
        residenceText.setText(profile.getResidence());
        // A year of 2019, for example, shows "Class of 2019"; the same format is reused when the
        // class result returns.
        classText.setText("Class of " + profile.getYear());
        majorText.setText(profile.getMajor());

        // Built once and made non-cancelable so it stays up for the whole request; it is shown on
        // Done and dismissed by the server callbacks.
        profileUpdateProgressDialog  =  new ProgressDialog(this);
        profileUpdateProgressDialog.setMessage("Please wait while profile is being updated");
        profileUpdateProgressDialog.setIndeterminate(true);
        profileUpdateProgressDialog.setCancelable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // A pending photo goes first; the profile is saved only after onFetchAssetId supplies its
        // asset id.
        if (assetItem != null) {
            DataManager.getInstance(this).addAsset(assetItem, this);
            profileUpdateProgressDialog.show();
        }
        else
        {
            DataManager.getInstance(this).editMyProfile(profile, this);
            profileUpdateProgressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed sub-screens are ignored, so the profile keeps its previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NAME:
                    // No hasExtra check here, so a missing name extra is stored as null.
                    profile.setFirstName(data.getStringExtra("first_name"));
                    profile.setLastName(data.getStringExtra("last_name"));
                    nameText.setText(profile.getFullName());
                    break;

                case REQUEST_CODE_RESIDENCE:
                    if (data.hasExtra("residence")) {
                        profile.setResidence(data.getStringExtra("residence"));
                        residenceText.setText(profile.getResidence());
                    }
                    break;

                case REQUEST_CODE_CLASS:
                    if (data.hasExtra("year")) {
                        // Because hasExtra was checked, the current-year fallback applies only
                        // when the value is not stored as an int.
                        profile.setYear(data.getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR)));
                        classText.setText("Class of " + profile.getYear());
                    }
                    break;

                case REQUEST_CODE_MAJOR:
                    if (data.hasExtra("major")) {
                        profile.setMajor(data.getStringExtra("major"));
                        majorText.setText(profile.getMajor());
                    }
                    break;

                case REQUEST_CODE_INTERESTS:
                    // Replaces the whole interest list; no label on this screen is updated for it.
                    profile.setAttributes(data.getStringArrayListExtra("interests"));
                    break;

                case REQUEST_CODE_SELECT_FROM_GALLERY: {
                    // The preview updates right away, but nothing is uploaded until Done.
                    RoundedAvatarDrawable roundedImage = new RoundedAvatarDrawable(MediaUtils.getPhoto(data, this));
                    profileImage.setImageDrawable(roundedImage);

                    // Get image name
                    String fileName = null;
                    // Reads the picked item's display name from its content provider; if the query
                    // returns no cursor, no photo is queued and Done saves only the other fields.
                    Cursor returnCursor =
                            getContentResolver().query(data.getData(), null, null, null, null);
                    if (returnCursor != null) {
                        returnCursor.moveToFirst();
                        fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        returnCursor.close();
                        addAssetForUpload(fileName, data.getData());
                    }

                }
                break;

                case REQUEST_CODE_TAKE_PHOTO: {
                    Bitmap takenImage = null;
                    try {
                        // Loads the file the camera wrote to photoUri; an IOException is only
                        // logged.
                        takenImage = ImageUtils.getCorrectlyOrientedImage(this, photoUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    RoundedAvatarDrawable roundedBitmap = new RoundedAvatarDrawable(takenImage);
                    profileImage.setImageDrawable(roundedBitmap);

                    // The upload name is the last path segment of the file URI, e.g. a path ending
                    // in IMG_1.jpg gives "IMG_1.jpg".
                    File photoFile = new File(photoUri.getPath());
                    addAssetForUpload(photoFile.getName(), photoUri);

                }
                break;

                case REQUEST_CODE_UNIVERSITY:
                    universityText.setText(data.getStringExtra("university"));
                    // The chosen university is written both to the label and to the profile's
                    // college field.
                    profile.setCollege(data.getStringExtra("university"));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void selectFromGallery() {
        Intent pictureActionIntent = new Intent(
                Intent.ACTION_PICK);
        // Restricting the picker to JPEG matches the IMAGE_JPEG type set in addAssetForUpload.
        pictureActionIntent.setType("image/jpeg");
        startActivityForResult(
                pictureActionIntent,
                REQUEST_CODE_SELECT_FROM_GALLERY);
    }

    @Override
    public void takeNewPhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only if some app can handle the capture intent; otherwise nothing
        // happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MediaUtils.createImageFile(this);
                if (photoFile != null) {
                    // Stored before launching so the result handler and any saved state know where
                    // the picture went.
                    photoUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {

        // Only FORCE_UPDATE is acted on here; every other status is ignored.
        if(profile.getStatus().equals("FORCE_UPDATE")){
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            // Clears saved data, opens registration, and finishes this screen so Back does not
            // return to it.
            prefsManager.clearSavedData();

            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        // On SUCCESS, the caller receives the server's returned profile as JSON under "profile".
        // For statuses other than SUCCESS and FORCE_UPDATE, the progress dialog is dismissed.
        if (profile.getStatus().equals("SUCCESS")) {

            if(profileUpdateProgressDialog.isShowing()){
                profileUpdateProgressDialog.dismiss();
            }

            // The caller receives the server's copy of the profile, not the local working copy.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("profile", new Gson().toJson(profile));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        else if(profile.getStatus().equals("FORCE_UPDATE")){
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();

            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
        else if (profileUpdateProgressDialog.isShowing()) {
            profileUpdateProgressDialog.dismiss();
        }
    }

    /**
     * Replaces any earlier pending photo, so only the last one chosen is uploaded.
     */
    private void addAssetForUpload(String itemPath, Uri uri) {
        DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
        photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
        photoAssetItem.fileName = itemPath;
        photoAssetItem.uri = uri;

        assetItem = photoAssetItem;
    }

    /**
     * The dialog's add-photo listener is this activity, so its choices arrive in selectFromGallery
     * or takeNewPhoto.
     */
    public void pickProfilePicture(View view) {
        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
        frag.show(getSupportFragmentManager(), "tag_photo");
    }

    public void editName(View view) {
        Intent nameIntent = new Intent(this, EditNameActivity.class);
        nameIntent.putExtra("edit_first_name", profile.getFirstName());
        nameIntent.putExtra("edit_last_name", profile.getLastName());
        startActivityForResult(nameIntent, REQUEST_CODE_NAME);
    }

    public void editResidence(View view) {
        Intent resIntent = new Intent(this, SelectResidenceActivity.class);
        resIntent.putExtra("domain", profile.getEmail().split("@")[1]);
        resIntent.putExtra("edit_residence", profile.getResidence());
        startActivityForResult(resIntent, REQUEST_CODE_RESIDENCE);
    }

    public void editUniversity(View view) {
        Intent resIntent = new Intent(this, SelectUniversityActivity.class);
        resIntent.putExtra("edit_university", profile.getCollege());
        startActivityForResult(resIntent, REQUEST_CODE_UNIVERSITY);
    }

    public void editClass(View view) {
        Intent classIntent = new Intent(this, SelectGradYearActivity.class);
        classIntent.putExtra("edit_year", profile.getYear());
        startActivityForResult(classIntent, REQUEST_CODE_CLASS);
    }

    public void editMajor(View view) {
        Intent majorIntent = new Intent(this, SelectMajor.class);
        majorIntent.putExtra("edit_major", profile.getMajor());
        startActivityForResult(majorIntent, REQUEST_CODE_MAJOR);
    }

    public void editInterests(View view) {
        Intent interestIntent = new Intent(this, SelectInterestsActivity.class);
        // The attributes list must be an ArrayList at runtime, or this cast throws
        // ClassCastException.
        interestIntent.putStringArrayListExtra("edit_interests",(ArrayList) profile.getAttributes());
        startActivityForResult(interestIntent, REQUEST_CODE_INTERESTS);
    }

    /**
     * Second step of the photo path: stores the uploaded asset id, then saves the profile; the
     * progress dialog stays up until onProfileUpdated.
     */
    @Override
    public void onFetchAssetId(String id) {
        profile.setPhotoAsset(id);
        DataManager.getInstance(this).editMyProfile(profile, this);
    }

    @Override
    public void onAddAssetFailed(String message) {
        // Dismissed first so the dialog closes on both the FORCE_UPDATE and the plain-failure
        // branch.
        if (profileUpdateProgressDialog.isShowing()) {
            profileUpdateProgressDialog.dismiss();
        }
        if(message.equals("FORCE_UPDATE")){
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();

            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        }
        else
            Toast.makeText(this, "Failed to upload profile picture", Toast.LENGTH_SHORT).show();
    }
}
