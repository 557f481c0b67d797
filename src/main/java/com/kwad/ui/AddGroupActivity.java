/*
 * Screen for creating a group, or editing one passed in as JSON under the "group" extra. The user
 * enters a name and description, picks members in the friends list activity, and may choose a
 * photo from the gallery or camera; choosing a photo only records a pending asset item. On Done, a
 * pending photo goes to addAsset and onFetchAssetId then submits the group with the returned asset
 * id; without one, the group is submitted at once with a null asset. The DataManager callbacks
 * dismiss the progress dialog, post a GroupsUpdatedEvent and finish.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.events.GroupsUpdatedEvent;
import com.kwad.events.InviteFriendToGroupEvent;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.ui.widget.RoundedAvatarDrawable;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends KwadToolbarActivity implements View.OnClickListener, DataManager.GroupAddOrEditCallbacks, AddPhotoDialogFragment.OnAddPhotoListener, DataManager.AddAssetCallback {
    /**
     * Request code for the friends picker; its result replaces friendsToAdd in onActivityResult.
     */
    private static final int REQUEST_CODE_INVITE_FRIENDS_TO_GROUP = 8800;
    private LabelEditText groupNameField;
    private LabelEditText groupDescriptionField;
    private CircleImageView addGroupPhotoButton;
    private ImageButton addFriendsToGroupButton;
    private ProgressDialog progressDialog;
    /**
     * Set only in edit mode; its id is sent as gId (null when creating), and
     * onPostAddOrUpdateGroup checks it to choose between returning a result and opening the detail
     * screen.
     */
    private KwadGroup groupObject;
    /**
     * Members to send with the group: seeded from the edited group's members, then replaced
     * wholesale by each picker result.
     */
    private List<KwadConnection> friendsToAdd = new ArrayList<>();
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1006;
    private final int REQUEST_CODE_TAKE_PHOTO = 1007;
    /**
     * Output file target for the camera; kept in the saved state so the photo can still be read if
     * the activity is recreated while the camera is open.
     */
    private Uri photoUri = null;
    /**
     * Pending photo; when non-null, Done uploads it before the group is submitted.
     */
    private DataManager.AssetItem assetItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.activity_add_group);
        setTitle(R.string.title_create_a_group);
        setActionItemRight(R.string.done);

        groupNameField = (LabelEditText) findViewById(R.id.groupNameField);
        groupDescriptionField = (LabelEditText) findViewById(R.id.groupDescriptionField);
        addGroupPhotoButton = (CircleImageView) findViewById(R.id.addGroupPhotoButton);
        addFriendsToGroupButton = (ImageButton) findViewById(R.id.addFriendsToGroupButton);
        addFriendsToGroupButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.progress_dialog_creating_group));
        // Not cancelable, so the screen stays blocked until a success or error callback dismisses
        // it.
        progressDialog.setCancelable(false);

        if (getIntent().hasExtra("group")) {
            String jsonStr = getIntent().getStringExtra("group");
            groupObject = new Gson().fromJson(jsonStr, KwadGroup.class);
            // Edit mode: shows the existing photo and pre-fills the fields and member list from
            // the decoded group.
            DataManager.getInstance(this).getAsset(groupObject.getPhotoUri(), addGroupPhotoButton, null, false);
            groupNameField.setText(groupObject.getTitle());
            friendsToAdd.addAll(groupObject.getMembers());
            if (groupObject.getDescription() != null) {
                groupDescriptionField.setText(groupObject.getDescription());
            }
        }

        groupNameField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any validation error as soon as the user edits the name.
                groupNameField.setError(null);
            }
        });

    }

    @Override
    public void onRightActionItemClick() {

        // Name checks: empty gives the "required" error; "ab" (length 2) gives the 3-character
        // error; "abc" passes.
        if (TextUtils.isEmpty(groupNameField.getText())) {
            groupNameField.setError(getString(R.string.error_group_title_required));
        } else if (groupNameField.getText().toString().length() < 3) {
            groupNameField.setError("Group name must be 3 characters or more");
        } else {
            // With a pending photo the group request waits for onFetchAssetId, which supplies the
            // asset id.
            if (assetItem != null) {
                DataManager.getInstance(this).addAsset(assetItem, this);
            } else {
                String gId = null;
                String title = groupNameField.getText();
                String description = groupDescriptionField.getText();
                if (groupObject != null) {
                    gId = groupObject.getId();
                }

                DataManager.getInstance(this).addOrUpdateEditGroup(gId, title, description, friendsToAdd, null, this);
            }
            // Shown after either request starts; only the callbacks dismiss it.
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.addFriendsToGroupButton: {
                Intent inviteIntent = new Intent(AddGroupActivity.this, KwadFriendsListActivity.class);
                inviteIntent.putExtra("invite_mode", FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE);
                // Passes the current members so the picker knows who is already in; friendsToAdd
                // always holds an ArrayList, so the cast holds.
                inviteIntent.putParcelableArrayListExtra(Constants.ALREADY_IN_GROUP, (ArrayList) friendsToAdd);
                startActivityForResult(inviteIntent, REQUEST_CODE_INVITE_FRIENDS_TO_GROUP);
                // The same list is also posted as a sticky event, which EventBus keeps for
                // subscribers that register after the post.
                InviteFriendToGroupEvent event = new InviteFriendToGroupEvent();
                event.friends = friendsToAdd;
                EventBus.getDefault().postSticky(event);
                break;
            }
            default:
                super.onClick(v);

        }
    }

    @Override
    public void onPostAddOrUpdateGroup(KwadGroup group) {

        progressDialog.dismiss();
        // Edit mode returns the updated group as JSON with RESULT_OK; create mode opens the detail
        // screen and posts the group sticky so that screen can pick it up once it starts.
        if (groupObject != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("group", new Gson().toJson(group));
            setResult(RESULT_OK, returnIntent);
        } else {
            Intent intent = new Intent(AddGroupActivity.this, GroupDetailActivity.class);
            startActivity(intent);
            EventBus.getDefault().postSticky(group);
        }
        // Posted on both paths before finishing.
        EventBus.getDefault().post(new GroupsUpdatedEvent());
        finish();
    }

    @Override
    public void onErrorAddingOrUpdatingGroup(String errorMessage) {
        progressDialog.dismiss();
        // "FORCE_UPDATE" clears saved data and sends the user to registration; any other message
        // only shows a generic toast.
        if (errorMessage.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(AddGroupActivity.this);
            prefsManager.clearSavedData();
            Intent registerIntent = new Intent(AddGroupActivity.this, RegisterActivity.class);
            startActivity(registerIntent);
            finish();
        } else {
            Toast.makeText(this, "failed to create group", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the pending photo and members unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_FROM_GALLERY:
                    // Shows the preview at once, before any upload.
                    RoundedAvatarDrawable drawable = new RoundedAvatarDrawable(MediaUtils.getPhoto(data, AddGroupActivity.this));
                    addGroupPhotoButton.setImageDrawable(drawable);
                    // Looks up the display name to use as the upload file name; if the query
                    // returns no cursor, the preview stays but no asset is recorded.
                    Cursor returnCursor = AddGroupActivity.this.getContentResolver().query(data.getData(), null, null, null, null);
                    if (returnCursor != null) {
                        returnCursor.moveToFirst();
                        String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        returnCursor.close();
                        addAssetForUpload(fileName, data.getData());
                    }
                    break;

                case REQUEST_CODE_TAKE_PHOTO:
                    // Two-pass decode: the first pass with inJustDecodeBounds reads only the
                    // dimensions, which give a sample size for a 384 by 384 target, so the second
                    // pass loads a reduced bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoUri.getPath(), options);
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 384, 384);
                    options.inJustDecodeBounds = false;
                    Bitmap takenImage = BitmapFactory.decodeFile(photoUri.getPath(), options);

                    RoundedAvatarDrawable takenDrawable = new RoundedAvatarDrawable(takenImage);
                    addGroupPhotoButton.setImageDrawable(takenDrawable);
                    // The file name is the last segment of the camera output path.
                    File photoFile = new File(photoUri.getPath());
                    addAssetForUpload(photoFile.getName(), photoUri);
                    break;

                case REQUEST_CODE_INVITE_FRIENDS_TO_GROUP:
                    // Replaces the list entirely, so members removed in the picker are dropped
                    // too.
                    ArrayList<KwadConnection> newFriends = data.getParcelableArrayListExtra("selected_contacts");
                    this.friendsToAdd = newFriends;
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Opens the photo source dialog, which calls back into selectFromGallery or takeNewPhoto
     * through OnAddPhotoListener.
     */
    public void pickProfilePicture(View view) {
        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
        frag.show(getSupportFragmentManager(), "tag_photo");
    }

    @Override
    public void selectFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Limited to JPEG, matching the IMAGE_JPEG type set in addAssetForUpload.
        galleryIntent.setType("image/jpeg");
        startActivityForResult(galleryIntent, REQUEST_CODE_SELECT_FROM_GALLERY);
    }

    @Override
    public void takeNewPhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app handles the intent; if creating the file throws, the
        // error is logged and the camera is not started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                File photoFile = MediaUtils.createImageFile(this);
                if (photoFile != null) {
                    // Stored before launch because the camera writes to this file and the result
                    // handler reads it back from photoUri.
                    photoUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites any earlier pending photo, so only the last one chosen is uploaded.
     */
    private void addAssetForUpload(String fileName, Uri uri) {
        DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
        photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
        photoAssetItem.fileName = fileName;
        photoAssetItem.uri = uri;
        this.assetItem = photoAssetItem;
    }

    @Override
    public void onFetchAssetId(String assetId) {
        // Reads the fields at callback time and submits like the direct path in
        // onRightActionItemClick, but with the uploaded asset id.
        String gId = null;
        String title = groupNameField.getText();
        String description = groupDescriptionField.getText();
        if (groupObject != null) {
            gId = groupObject.getId();
        }
        DataManager.getInstance(this).addOrUpdateEditGroup(gId, title, description, friendsToAdd, assetId, this);
    }

    @Override
    public void onAddAssetFailed(String errorMessage) {
        // Same handling as onErrorAddingOrUpdatingGroup: a forced update resets saved data,
        // anything else shows a toast and stays on screen.
        progressDialog.dismiss();
        if (errorMessage.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(AddGroupActivity.this);
            prefsManager.clearSavedData();
            Intent registerIntent = new Intent(AddGroupActivity.this, RegisterActivity.class);
            startActivity(registerIntent);
            finish();
        } else {
            Toast.makeText(this, "failed to create group", Toast.LENGTH_SHORT).show();
        }
    }
}
