/*
 * Builds a form for creating a group from a name, a description, a photo and a set of friends.
 * Friends are chosen in KwadFriendsListActivity and come back over EventBus to onEvent. The
 * fragment registers only when that picker is launched and unregisters when its view is destroyed.
 * Done checks that a name is present, then calls addOrUpdateEditGroup and blocks with a progress
 * dialog until either DataManager callback closes it. The picked photo only changes the button
 * image; nothing from it is passed to the request.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.ui.widget.RoundedAvatarDrawable;
import com.kwad.utils.KwadLog;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CreateAGroupFragment extends KwadFragment implements View.OnClickListener,
        DataManager.GroupAddOrEditCallbacks {

    private LabelEditText groupNameField;
    private LabelEditText groupDescriptionField;
    private ImageButton addGroupPhotoButton;
    private ImageButton addFriendsToGroupButton;

    /**
     * Grows with every picker round and is never cleared or de-duplicated, so picking the same
     * friend twice adds them twice.
     */
    private List<KwadConnection> friendsToAdd = new ArrayList<>();

    private AlertDialog alertDialog;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_a_group, container, false);

        groupNameField = (LabelEditText) v.findViewById(R.id.groupNameField);
        groupDescriptionField = (LabelEditText) v.findViewById(R.id.groupDescriptionField);

        addGroupPhotoButton = (ImageButton) v.findViewById(R.id.addGroupPhotoButton);
        addFriendsToGroupButton = (ImageButton) v.findViewById(R.id.addFriendsToGroupButton);

        addGroupPhotoButton.setOnClickListener(this);
        addFriendsToGroupButton.setOnClickListener(this);

        cleanUpActionbar();
        setTitle(R.string.title_create_a_group);
        setActionItemRight(R.string.done);

        // Not cancelable, so the user waits until a success or error callback dismisses it.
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
                // The picked image comes back through onActivityResult under request code 1005.
                MediaUtils.addPhoto(this);
                break;
            case R.id.addFriendsToGroupButton:
                Intent inviteIntent = new Intent(getActivity(), KwadFriendsListActivity.class);
                inviteIntent.putExtra("invite_mode", FriendsFragmentV2Ui.InviteMode.FRIENDS_ONLY_MULTIPLE);
                startActivity(inviteIntent);
                // Registers lazily; the guard avoids a double registration when the button is
                // tapped repeatedly.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving the button image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1005:
                    RoundedAvatarDrawable roundedBitmap = new RoundedAvatarDrawable(MediaUtils.getPhoto(data, getActivity()));
                    addGroupPhotoButton.setImageDrawable(roundedBitmap);
                    break;
            }
        }
    }

    /**
     * EventBus delivers here any posted List<KwadConnection>. Entries are appended, and each must
     * be a KwadProfile or the cast throws.
     */
    public void onEvent(List<KwadConnection> selectedFriendsList) {
        for (KwadConnection f : selectedFriendsList) {
            KwadLog.log("create group", "selected friends: " + f.getDisplayName());
            friendsToAdd.add((KwadProfile) f);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering on every view teardown means selections posted after the view is gone are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightActionItemClick() {
        String groupTitleText = groupNameField.getText();
        if (TextUtils.isEmpty(groupTitleText)) {
            groupNameField.setError(getString(R.string.error_group_title_required));
        } else {
            // The group id and the final argument are both null; the title, description and
            // accumulated friends are sent.
            DataManager.getInstance(getActivity()).addOrUpdateEditGroup(null,
                    groupTitleText, groupDescriptionField.getText(), friendsToAdd, null, this);
            progressDialog.show();
        }
    }

    @Override
    public void onPostAddOrUpdateGroup(KwadGroup response) {
        progressDialog.dismiss();
        // On success the screen is left as if back were pressed.
        getActivity().onBackPressed();
    }

    @Override
    public void onErrorAddingOrUpdatingGroup(String errorMessage) {
        progressDialog.dismiss();
        // "FORCE_UPDATE" is a sentinel message: saved preferences are cleared, registration
        // restarts and the host activity finishes. Any other message is shown in a dialog.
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
}
