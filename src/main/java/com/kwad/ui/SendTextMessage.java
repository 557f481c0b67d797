/*
 * Builds an SMS invitation and hands it to the messaging app rather than sending it itself. The
 * phone number and user name come from the extras, and the number stays editable in its field.
 * sendSMSInvite uses the event invite text from the "smsEventInviteContent" extra when present;
 * otherwise it writes a friend invitation naming the user and appends the invite_message string
 * resource. A personal message, when typed, is placed before the rest.
 */
package com.kwad.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.kwad.whatsbumpin.R;

public class SendTextMessage extends KwadToolbarActivity {

    EditText textPhoneNumber;
    Button sendInviteButton;
    EditText textPersonalMessage;
    String phoneNumber;
    String userName;
    String fullInviteText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_text_message);
        setTitle(R.string.invite_via_sms);
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        userName = getIntent().getExtras().getString("userName");
        initComponents();
        textPhoneNumber.setText(phoneNumber);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMSInvite();
            }
        });
    }

    private void initComponents() {
        textPhoneNumber = (EditText) findViewById(R.id.phoneNumberField);
        sendInviteButton = (Button) findViewById(R.id.sendInviteButton);
        textPersonalMessage = (EditText) findViewById(R.id.messageField);
    }

    private void sendSMSInvite() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The number is read from the field at send time, so edits made by the user are used.
        Uri uri = Uri.parse("smsto:" + textPhoneNumber.getText().toString());

        if (getIntent().getStringExtra("smsEventInviteContent") != null) {
            fullInviteText = getIntent().getStringExtra("smsEventInviteContent").toString();
            // A non-empty personal message is put above the event invite, separated by a newline.
            if (!textPersonalMessage.getText().toString().isEmpty()) {
                fullInviteText = textPersonalMessage.getText().toString() + "\n" + fullInviteText;
            }
        } else {
            String inviteText = "Everyone knows it’s better to Bump with friends,\n" +
                    "thats why " + userName + " would like to be friends\n" +
                    "with you on What’s Bumpin.\n";
            if (!textPersonalMessage.getText().toString().isEmpty()) {
                // With a personal message the text is message, friend invitation, then
                // invite_message, each separated by newlines.
                fullInviteText = textPersonalMessage.getText().toString() + "\n" + inviteText + "\n" + getApplicationContext().getResources().getString(R.string.invite_message);
            } else {
                fullInviteText = inviteText + "\n" + getApplicationContext().getResources().getString(R.string.invite_message);
            }
        }

        // "sms_body" is the extra that messaging apps read to prefill the message text.
        sendIntent.putExtra("sms_body", fullInviteText);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setData(uri);
        startActivity(sendIntent);
    }


}
