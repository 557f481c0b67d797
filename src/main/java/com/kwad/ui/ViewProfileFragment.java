/*
 * Shows one user profile in one of three modes, chosen by the ProfileType stored under the "type"
 * argument. MYPROFILE asks DataManager for the user's own profile and fills the views when
 * onProfileDownloaded returns it. FRIEND and NONFRIEND decode a KwadProfile from the JSON
 * "profile" argument. Invite and delete actions first open a confirm dialog tagged with a request
 * code; the host activity forwards the positive click to onPositiveClick, which starts the request
 * and shows a progress dialog until the matching DataManager callback closes it. Edits go through
 * EditProfileActivity, and the returned JSON replaces the shown profile.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class ViewProfileFragment extends KwadFragment implements View.OnClickListener, DataManager.AddFriendCallbacks, DataManager.RemoveFriendCallbacks,
        DataManager.ProfileCallbacks, ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Profile being shown. It is decoded from arguments for FRIEND and NONFRIEND, set by
     * onProfileDownloaded for MYPROFILE, and replaced after an edit. The invite and delete
     * requests read its id.
     */
    private KwadProfile profile;

    private CircleImageView profileImage;
    private TextView emailText;
    private TextView nameText;
    private TextView universityText;
    private TextView residenceText;
    private TextView classText;
    private TextView majorText;
    private TextView interestsText;
    /**
     * Bound only in the FRIEND/MYPROFILE layout; for NONFRIEND it stays null.
     */
    private TextView deleteButton;

    /**
     * Created at the end of onCreateView, so it exists only after the view is built.
     * requestFriendInvite shows it, and both add-friend callbacks dismiss it.
     */
    private ProgressDialog addFriendProgressDialog;

    private TextView requestFriendInviteText;
    private ImageView inviteButton;

    /**
     * Each dialog carries one of these codes, and onPositiveClick switches on them to pick the
     * action, so they must stay distinct from one another.
     */
    private static final int REQUEST_ADD_FRIEND = 2314;
    private static final int REQUEST_ADD_FRIEND_SUCCESS_DIALOG = 2315;
    private static final int REQUEST_EDIT_PROFILE = 2323;
    private static final int REQUEST_DELETE_FRIEND = 4132;
    /**
     * Shown by deleteContact and dismissed, if still showing, by either remove callback.
     */
    private ProgressDialog deleteFriendProgressDialog;

    /**
     * Read from the "type" argument; it decides which layout is inflated and where the profile
     * comes from.
     */
    public enum ProfileType {
        FRIEND, NONFRIEND, MYPROFILE
    }

    @Override
    public void onPostAddFriends(List<String> result) {
        addFriendProgressDialog.dismiss();

        // The success alert cannot be cancelled and carries REQUEST_ADD_FRIEND_SUCCESS_DIALOG, the
        // code that onPositiveClick turns into a back press.
        MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(getString(R.string.dialog_invite_friend_success),
                getString(R.string.dialog_invite_friend_success_message, profile.getFullName()), REQUEST_ADD_FRIEND_SUCCESS_DIALOG);
        alert.setCancelable(false);
        alert.show(getFragmentManager(), "success");
    }

    @Override
    public void onErrorAddingFriends(String message) {
        addFriendProgressDialog.dismiss();
        // The message doubles as a status: FORCE_UPDATE clears saved data and sends the user to
        // RegisterActivity, and any other text is shown as an alert.
        if (message.equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_LONG).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        } else {
            MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(getString(R.string.dialog_title_add_friend), message);
            alert.setCancelable(false);
            alert.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onRemoveFriendSuccess(List<Boolean> results) {
        if (deleteFriendProgressDialog.isShowing())
            deleteFriendProgressDialog.dismiss();

        // Only the first result is checked, matching the single id that deleteContact sends; a
        // null list counts as failure. On success the screen closes through a back press.
        if (results != null && results.get(0)) {
            Toast.makeText(getActivity(), "Contact deleted", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        } else {
            MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(getString(R.string.dialog_delete_friend),
                    "Failed to delete contact");
            alert.setCancelable(false);
            alert.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onRemoveFriendFailed(String message) {
        if (deleteFriendProgressDialog.isShowing())
            deleteFriendProgressDialog.dismiss();

        MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(getString(R.string.dialog_delete_friend),
                message);
        alert.setCancelable(false);
        alert.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onProfileDownloaded(KwadProfile profile) {
        // Requested from onCreateView for MYPROFILE; statuses other than SUCCESS and FORCE_UPDATE
        // are ignored.
        if (profile.getStatus().equals("SUCCESS")) {
            this.profile = profile;
            setValues(profile);
        } else if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Override
    public void onProfileUpdated(KwadProfile profile) {
        // Only FORCE_UPDATE is handled, with the same reset as the other callbacks.
        if (profile.getStatus().equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // Called by the host activity's onPositiveClick: REQUEST_ADD_FRIEND starts the invite,
        // REQUEST_DELETE_FRIEND starts the removal, and the success-dialog code closes the screen.
        switch (requestCode) {
            case REQUEST_ADD_FRIEND:
                requestFriendInvite();
                break;
            case REQUEST_DELETE_FRIEND:
                deleteContact();
                break;
            case REQUEST_ADD_FRIEND_SUCCESS_DIALOG:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {

    }

    /**
     * Arguments must hold a ProfileType under "type" and, for FRIEND or NONFRIEND, a KwadProfile
     * as JSON under "profile".
     */
    public static ViewProfileFragment newInstance(Bundle args) {
        ViewProfileFragment frag = new ViewProfileFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProfileType type = (ProfileType)getArguments().getSerializable("type");

        View root = initViews(type, inflater, container);

        if (type == ProfileType.MYPROFILE) {
            // For MYPROFILE the profile is not taken from arguments; it arrives in
            // onProfileDownloaded, so profile is still null in the switch below.
            DataManager.getInstance(getActivity()).getMyProfile(this);
        } else {
            String jsonStr = getArguments().getString("profile");
            profile = new Gson().fromJson(jsonStr, KwadProfile.class);
        }

        setTitle(R.string.title_profile);

        // MYPROFILE has no break, so after adding the edit action it runs on into the FRIEND case;
        // both use the same layout and delete-button handling.
        switch (type) {
            case MYPROFILE:
                setActionItemRight(R.string.edit);
            case FRIEND:
                if (type == ProfileType.MYPROFILE)
                    deleteButton.setVisibility(View.GONE);
                else if (profile != null) {
                    if (profile.isFriend())
                        deleteButton.setVisibility(View.VISIBLE);
                    else
                        deleteButton.setVisibility(View.GONE);
                }

                deleteButton.setOnClickListener(this);

                // While profile is still null, filling the fields waits for onProfileDownloaded.
                if (profile != null)
                    setValues(profile);
                break;
            case NONFRIEND:
                // The NONFRIEND layout binds only name, college, year and photo. setValues also
                // writes residence, major, email and interests, so it is not used here.
                nameText.setText(profile.getFullName());
                universityText.setText(profile.getCollege());
                classText.setText("Class of " + profile.getYear());

                // The launcher icon is set first, then getAsset is asked to load the photo asset
                // into the same view.
                profileImage.setImageResource(R.drawable.ic_launcher);
                DataManager.getInstance(getActivity()).getAsset(profile.getPhotoAsset(), profileImage, null, true);

                // Inviting needs confirmation: the dialog reports REQUEST_ADD_FRIEND, which
                // onPositiveClick turns into requestFriendInvite.
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogFragment frag = ConfirmDialogFragment.newInstance(
                                R.string.dialog_invite_friend,
                                R.string.dialog_invite_friend_message,
                                R.string.dialog_invite_friend_positive,
                                R.string.dialog_invite_friend_negative,
                                REQUEST_ADD_FRIEND);
                        frag.show(getFragmentManager(), "add");
                    }
                });
                break;
        }

        // Both progress dialogs are built for every type, after the switch, and the user cannot
        // cancel them, so they close only through the DataManager callbacks.
        addFriendProgressDialog = new ProgressDialog(getActivity());
        addFriendProgressDialog.setTitle(R.string.dialog_title_add_friend);
        addFriendProgressDialog.setMessage(getString(R.string.dialog_adding_friend_content));
        addFriendProgressDialog.setIndeterminate(true);
        addFriendProgressDialog.setCancelable(false);

        deleteFriendProgressDialog = new ProgressDialog(getActivity());
        deleteFriendProgressDialog.setTitle("Delete Friend");
        deleteFriendProgressDialog.setMessage("Deleting Contact");
        deleteFriendProgressDialog.setIndeterminate(true);
        deleteFriendProgressDialog.setCancelable(false);

        return root;
    }

    private View initViews(ProfileType type, LayoutInflater inflater, ViewGroup container) {
        View root = null;

        // Must agree with the switch in onCreateView, since the code there and in setValues writes
        // to the views bound here for each type.
        switch (type) {
            case MYPROFILE:
                setActionItemRight(R.string.edit);
            case FRIEND:
                root = inflater.inflate(R.layout.fragment_profile, container, false);

                profileImage = (CircleImageView) root.findViewById(R.id.profileImage);
                emailText = (TextView) root.findViewById(R.id.emailText);
                nameText = (TextView) root.findViewById(R.id.nameText);
                universityText = (TextView) root.findViewById(R.id.universityText);
                residenceText = (TextView) root.findViewById(R.id.residenceText);
                classText = (TextView) root.findViewById(R.id.classText);
                majorText = (TextView) root.findViewById(R.id.majorText);
                interestsText = (TextView) root.findViewById(R.id.interestsText);
                deleteButton = (TextView) root.findViewById(R.id.deleteButton);
                break;
            // Only views present in the non-friend layout are bound; the others stay null for this
            // type.
            case NONFRIEND:
                root = inflater.inflate(R.layout.fragment_profile_nonfriend, container, false);

                profileImage = (CircleImageView) root.findViewById(R.id.profileImage);
                nameText = (TextView) root.findViewById(R.id.nameText);
                universityText = (TextView) root.findViewById(R.id.universityText);
                classText = (TextView) root.findViewById(R.id.classText);
                inviteButton = (ImageView)root.findViewById(R.id.invite);
                requestFriendInviteText = (TextView)root.findViewById(R.id.requestFriendInviteText);
                break;
        }

        return root;
    }

    private void setValues(KwadProfile profile) {
        // Requires the FRIEND/MYPROFILE layout, since it writes to views that NONFRIEND never
        // binds.
        profileImage.setImageResource(R.drawable.ic_launcher);
        DataManager.getInstance(getActivity()).getAsset(profile.getPhotoAsset(), profileImage, null, true);

        nameText.setText(profile.getFullName());
        universityText.setText(profile.getCollege());
        residenceText.setText(profile.getResidence());
        classText.setText("Class of " + profile.getYear());
        majorText.setText(profile.getMajor());
        emailText.setText(profile.getEmail());

        // Interests are joined one per line and trim drops the final newline; for example, [Music,
        // Chess] becomes "Music\nChess", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String interest : profile.getAttributes()) {
            sb.append(interest);
            sb.append("\n");
        }
        interestsText.setText(sb.toString().trim());
    }

    @Override
    public void onRightActionItemClick() {
        Intent editIntent = new Intent(getActivity(), EditProfileActivity.class);
        editIntent.putExtra("profile", new Gson().toJson(profile));
        startActivityForResult(editIntent, REQUEST_EDIT_PROFILE);
    }

    @Override
    public void onClick(View view) {
        // The delete button is the only view using this listener; the removal itself waits for the
        // confirm dialog.
        switch (view.getId()) {
            case R.id.deleteButton:
                DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.dialog_delete_friend,
                        R.string.dialog_delete_friend_message,
                        R.string.dialog_delete_friend_positive,
                        R.string.dialog_delete_friend_negative,
                        REQUEST_DELETE_FRIEND);
                frag.show(getFragmentManager(), "delete");
                break;
        }
    }

    private void deleteContact() {
        deleteFriendProgressDialog.show();
        // The id goes out as a one-element list, which matches the single result read in
        // onRemoveFriendSuccess.
        DataManager.getInstance(getActivity()).removeFriend(Arrays.asList(profile.getId()), this);
    }

    private void requestFriendInvite() {
        addFriendProgressDialog.show();
        // The single id is sent as a one-element array.
        DataManager.getInstance(getActivity()).addFriend(new String[]{profile.getId()}, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the edit screen is used; its "profile" extra replaces the shown
        // profile and the fields are filled again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_PROFILE:
                    String jsonStr = data.getStringExtra("profile");
                    profile = new Gson().fromJson(jsonStr, KwadProfile.class);
                    setValues(profile);
                    break;
            }
        }
    }
}
