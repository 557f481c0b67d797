/*
 * Creates a group in two possible steps. Picking a photo shows it on the button and records an
 * AssetItem naming the chosen Uri. On Done, if a photo was recorded, addAsset uploads it first,
 * and onFetchAssetId then submits the group with the returned asset id. Otherwise the group is
 * submitted directly. Friends arrive over EventBus, as in the older form. Both DataManager stages
 * report back through the callback methods below, which share the same "FORCE_UPDATE" handling.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.NavigationBar;
import com.kwad.ui.widget.RoundedAvatarDrawable;
import com.kwad.utils.KwadLog;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CreateAGroupV2UiFragment extends KwadFragment implements View.OnClickListener,
        DataManager.GroupAddOrEditCallbacks, DataManager.AddAssetCallback {

    private NavigationBar navBar;
    private EditText groupNameField;
    private EditText groupDescriptionField;
    private ImageButton addGroupPhotoButton;
    private ImageButton addFriendsToGroupButton;

    /**
     * Appended to on every picker round, without clearing or de-duplication.
     */
    private List<KwadConnection> friendsToAdd = new ArrayList<>();

    private AlertDialog alertDialog;

    private ProgressDialog progressDialog;

    /**
     * Null until a photo is picked; each new pick replaces it, so only the latest photo is
     * uploaded.
     */
    private DataManager.AssetItem assetItem;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_a_group_v2_ui, container, false);

        groupNameField = (EditText) v.findViewById(R.id.labelEditTextGroupName);
        groupDescriptionField = (EditText) v.findViewById(R.id.labelEditTextGroupDescription);

        addGroupPhotoButton = (ImageButton) v.findViewById(R.id.addGroupPhotoButton);
        addFriendsToGroupButton = (ImageButton) v.findViewById(R.id.addFriendsToGroupButton);

        addGroupPhotoButton.setOnClickListener(this);
        addFriendsToGroupButton.setOnClickListener(this);

        cleanUpActionbar();
        setTitle(R.string.title_create_a_group);
        setActionItemRight(R.string.done);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.progress_dialog_creating_group));
        progressDialog.setCancelable(false);

        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addGroupPhotoButton:
                MediaUtils.addPhoto(this);
                break;
            case R.id.addFriendsToGroupButton:
                Intent inviteIntent = new Intent(getActivity(), KwadFriendsListActivity.class);
                inviteIntent.putExtra("invite_mode", FriendsFragment.InviteMode.FRIENDS_ONLY_MULTIPLE);
                startActivity(inviteIntent);
                // Registers only once the picker is launched; the guard prevents double
                // registration.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1005:
                    RoundedAvatarDrawable roundedBitmap = new RoundedAvatarDrawable(
                            MediaUtils.getPhoto(data, getActivity()));
                    addGroupPhotoButton.setImageDrawable(roundedBitmap);

                    // Queries the picked Uri for its display name, which becomes the upload's file
                    // name. If the query returns null, no asset is recorded and Done submits the
                    // group without a photo, even though the button shows one.
                    Cursor returnCursor =
                            getActivity().getContentResolver().query(data.getData(), null, null, null, null);
                    if (returnCursor != null) {
                        returnCursor.moveToFirst();
                        String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        // The cursor is closed before the upload is queued; only the name string
                        // is kept.
                        returnCursor.close();
                        addAssetForUpload(fileName, data.getData());
                    }
                    break;
            }
        }
    }

    /**
     * Each selection is appended and cast to KwadProfile, which throws for any other connection
     * type.
     */
    public void onEvent(List<KwadConnection> selectedFrinedsList) {
        for (KwadConnection f : selectedFrinedsList) {
            KwadLog.log("create group", "selected friends: " + f.getDisplayName());
            friendsToAdd.add((KwadProfile) f);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered on every view teardown, whether or not the picker was ever opened.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightActionItemClick() {
        // Reads the current text at submit time; an empty name stops here with an inline error and
        // sends nothing.
        String groupTitleText = groupNameField.getText().toString();
        if (TextUtils.isEmpty(groupTitleText)) {
            groupNameField.setError(getString(R.string.error_group_title_required));
        } else if (assetItem != null) {
            // On this path the group request is started later, by onFetchAssetId, and the progress
            // dialog is not shown here.
            DataManager.getInstance(getActivity()).addAsset(assetItem, this);
        } else {
            // With no photo, the group is submitted straight away with a null id and a null asset
            // id.
            String gId = null, title = groupNameField.getText().toString(),
                    description = groupDescriptionField.getText().toString();
            DataManager.getInstance(getActivity()).addOrUpdateEditGroup(gId,
                    title, description, friendsToAdd, null, this);
            progressDialog.show();
        }
    }

    @Override
    public void onPostAddOrUpdateGroup(KwadGroup response) {
        progressDialog.dismiss();
        getActivity().onBackPressed();
    }

    @Override
    public void onErrorAddingOrUpdatingGroup(String errorMessage) {
        progressDialog.dismiss();
        if (errorMessage.equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }

    private void addAssetForUpload(String fileName, Uri uri) {
        DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
        // The type is always IMAGE_JPEG, whatever format the picked file has.
        photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
        photoAssetItem.fileName = fileName;
        photoAssetItem.uri = uri;
        assetItem = photoAssetItem;
    }

    @Override
    public void onFetchAssetId(String id) {
        String gId = null, title = groupNameField.getText().toString(),
                description = groupDescriptionField.getText().toString();
        // Passes the uploaded asset id in the slot that stays null when there is no photo.
        DataManager.getInstance(getActivity()).addOrUpdateEditGroup(gId,
                title, description, friendsToAdd, id, this);
    }

    @Override
    public void onAddAssetFailed(String message) {
        // Upload failures get the same "FORCE_UPDATE" reset as group failures; any other message
        // is shown in a dialog.
        if (message.equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }
    }
}
