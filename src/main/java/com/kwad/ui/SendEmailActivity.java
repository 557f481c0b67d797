/*
 * Sends an e-mail invitation for an event to an address passed in the extras, with an optional
 * personal message. sendEmail shows a progress dialog the user cannot cancel and calls
 * DataManager; the reply comes back through the status or result callbacks of the implemented
 * interfaces. Those callbacks close the dialog and then either show a toast and leave, or, when
 * the address belongs to an existing user, ask whether to send a friend request through addFriend.
 * A FORCE_UPDATE error from any failure callback clears saved data and restarts at
 * RegisterActivity.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kwad.server.DataManager;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.util.List;

public class SendEmailActivity extends KwadToolbarActivity implements DataManager.SendContactInviteCallBack, DataManager.ExternalInviteWithCheckCallBack, DataManager.AddFriendCallbacks {

    EditText textEmailAddress;
    EditText textPersonalMessage;
    Button sendInviteButton;
    String emailAddress;
    /**
     * Event id from the extras; showAlertDialogYN replaces it with the one from the server reply.
     */
    String eventId;

    /**
     * Read from the message field when the button is tapped; showAlertDialogYN replaces it with
     * the invite text from the reply.
     */
    String personalMessage = "";
    /**
     * Created by sendEmail; the callbacks that call isShowing without a null check expect
     * sendEmail to have run first.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        setTitle(R.string.invite_via_email);
        // The activity needs extras; the address is sent from this value, not from the text later
        // typed into the field.
        emailAddress = getIntent().getExtras().getString("emailAddress");
        eventId = getIntent().getExtras().getString("eventId");
        initComponents();
        textEmailAddress.setText(emailAddress);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is captured at tap time, so edits after tapping are not sent.
                personalMessage = textPersonalMessage.getText().toString();
                sendEmail();
            }
        });
    }

    private void sendEmail() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Sending Invite");
        // The user cannot dismiss the dialog, so Send cannot be tapped again until a callback
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        DataManager.getInstance(this).sendExternalContactRInvite(emailAddress, eventId, personalMessage, SendEmailActivity.this);
    }

    private void initComponents() {
        textEmailAddress = (EditText) findViewById(R.id.emailField);
        sendInviteButton = (Button) findViewById(R.id.sendInviteButton);
        textPersonalMessage = (EditText) findViewById(R.id.messageField);
    }


    @Override
    public void onSendInviteContactStatus(String status) {
        // SUCCESS and INVITATION_ALREADY_SENT show a toast and close the screen, while
        // USER_ALREADY_EXISTS keeps it open.
        if (status.equals("SUCCESS")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast toast = Toast.makeText(SendEmailActivity.this, getString(R.string.external_invite_sent, emailAddress), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        } else if (status.equals("INVITATION_ALREADY_SENT")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast toast = Toast.makeText(SendEmailActivity.this, getString(R.string.external_invite_already_sent, emailAddress), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        } else if (status.equals("INVITATION_ALREADY_SENT")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast toast = Toast.makeText(SendEmailActivity.this, getString(R.string.external_invite_failure, emailAddress), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (status.equals("USER_ALREADY_EXISTS")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast toast = Toast.makeText(SendEmailActivity.this, getString(R.string.user_already_exit, emailAddress), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onSendInviteContactStatusError(String result) {
        if (result.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
        // This is the only callback that checks for a null dialog before dismissing it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String status, String userId, String emailString, String eventId, String inviteText) {
        // The status is upper-cased first, so the comparison ignores case; an unknown status
        // returns without touching the dialog.
        switch (status.toUpperCase()) {
            case "USER_ALREADY_EXISTS":

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The address already has an account, so the user is asked whether to send a
                // friend request instead.
                showAlertDialogYN("User Present", "Do you want to send friend request to the user" + "\n" + emailString + "?", emailString, eventId, inviteText);
                break;
            case "SUCCESS":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(SendEmailActivity.this, R.string.label_better_to_bumpin, Toast.LENGTH_LONG).show();
                onBackPressed();
                break;
            case "PENDING_FRIEND_REQUEST":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Same question as for an existing user, worded for a request that is still
                // pending.
                showAlertDialogYN("Friend Request Pending", "Your friend request is pending" + "\n" + "Do you want to send friend request again to the user" + "\n" + emailString + "?", emailString, eventId, inviteText);
                break;
            case "ALREADY_FRIEND":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showAlertDialogY("Already Friend", "This user is already your friend");
                onBackPressed();
                break;
            default:
                return;
        }
    }

    private void showAlertDialogY(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SendEmailActivity.this);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void showAlertDialogYN(String title, String message, final String emailString, String eventId, String inviteText) {
        // The reply's event id and invite text are stored so the fields reflect the reply from
        // here on.
        this.eventId = eventId;
        this.personalMessage = inviteText;
        AlertDialog.Builder builder = new AlertDialog.Builder(SendEmailActivity.this);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK sends a friend request to the single address and leaves; its result
                        // arrives in onPostAddFriends or onErrorAddingFriends.
                        DataManager.getInstance(SendEmailActivity.this).addFriend(new String[]{emailString}, SendEmailActivity.this);
                        onBackPressed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.show();
    }

    @Override
    public void onFailure(String result) {
        if (result.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
        // The dialog is closed whether or not FORCE_UPDATE restarted registration.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPostAddFriends(List<String> addedFriends) {
        Toast.makeText(this, "Friend Request Sent", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorAddingFriends(String error) {
        if (error.equals("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_LONG).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            // The server's error text is shown below a fixed heading.
            Toast.makeText(this, "Friend Request Not Sent" + "\n" + error, Toast.LENGTH_LONG).show();
        }
    }
}
