/*
 * Password-reset screen. onClick checks that the email field is not empty, shows a non-cancelable
 * progress dialog, and sends the request through DataManager.forgotPassword with this activity as
 * both callbacks. The outcome arrives in onForgotPasswordCompleted, which fills an inline message
 * panel whose OK button closes the screen, or in onError, which shows an alert fragment. A local
 * broadcast with action finish_kwad_activity also closes the screen; its receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.server.DataManager;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import retrofit.RetrofitError;

public class ForgotPasswordActivity extends FragmentActivity implements View.OnClickListener, DataManager.DataManagerCallbacks,
		DataManager.ForgotPasswordCallback {
	private ProgressDialog waitingForForgotPasswordDialog;
	private LabelEditText usernameField;
	private TextView submitButton;
	private TextView cancelButton;

	private RelativeLayout errorRelativeLayout;
	private TextView errorMessagetextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		usernameField = (LabelEditText) findViewById(R.id.usernameField);

		submitButton = (TextView) findViewById(R.id.submitButton);
		cancelButton = (TextView) findViewById(R.id.cancelButton);
		
		errorRelativeLayout = (RelativeLayout) findViewById(R.id.rl_error);
		errorMessagetextView = (TextView) findViewById(R.id.textview_reset_password_error_msg);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// button_ok belongs to the inline message panel shown after a reset attempt, and closes
		// the screen.
		findViewById(R.id.button_ok).setOnClickListener(this);

		FontsUtil.getInstance(getApplicationContext()).setTypeface(usernameField, FontsUtil.Font.ARIAL);
		FontsUtil.getInstance(getApplicationContext()).setTypeface(submitButton, FontsUtil.Font.ARIAL);
		FontsUtil.getInstance(getApplicationContext()).setTypeface(cancelButton, FontsUtil.Font.ARIAL);

		registerReceiverForFinish();
		
		waitingForForgotPasswordDialog = new ProgressDialog(this);
		waitingForForgotPasswordDialog.setTitle("Please wait");
		
		waitingForForgotPasswordDialog.setIndeterminate(true);
		// Not cancelable, so it stays up until onForgotPasswordCompleted or onError dismisses it.
		waitingForForgotPasswordDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			onBackPressed();
			break;

		case R.id.submitButton:
			String email = usernameField.getText();
			// An empty field marks the error on the field and returns before any dialog is shown
			// or request is sent.
			if (TextUtils.isEmpty(email)) {
				usernameField.setError("Error, Enter email");
				return;
			}
			waitingForForgotPasswordDialog.show();
			// This activity is passed as both callback arguments, so either
			// onForgotPasswordCompleted or onError receives the result.
			DataManager.getInstance(this).forgotPassword(email, this, this);
			break;
			
		case R.id.button_ok:
			finish();
			break;

		default:
			break;
		}

	}

	private DataManager.OnActionPasser messageListener = new DataManager.OnActionPasser() {

		@Override
		public void onPassedDatas(Object object) {
			finish();
		}
	};
	private FinishActivityBroadcastReceiver receiver;

	private void registerReceiverForFinish() {
		LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
		receiver = new FinishActivityBroadcastReceiver();
		broadCastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiverForFinish();
	}

	private void unregisterReceiverForFinish() {
		LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
		broadCastManager.unregisterReceiver(receiver);
	}

	private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ForgotPasswordActivity.this.finish();
		}

	}

	@Override
	public void onForgotPasswordCompleted(boolean isSuccess, String message) {
		waitingForForgotPasswordDialog.dismiss();

		// Starts with the generic failure text. Success replaces it and clears the field, a
		// message of UNKNOWN_USER is shown as that code itself, and any other failure message
		// keeps the generic text.
		String displayMessage = "An error occured, please try again later.";

		if (isSuccess) {
			displayMessage = "An email will be sent to you for the steps to reset your password.";
			usernameField.clearText();
		} else if (message.equals("UNKNOWN_USER")) {
			displayMessage = "UNKNOWN_USER";
		}
		errorRelativeLayout.setVisibility(View.VISIBLE);
		errorMessagetextView.setText(displayMessage);
	}

	@Override
	public void onError(RetrofitError error) {
		waitingForForgotPasswordDialog.dismiss();
		String displayMessage = "An error occured, please try again later.";
		// The fragment cannot be cancelled, and its message text also serves as the fragment tag.
		MyAlertDialogFragment frag = MyAlertDialogFragment.newInstance("Forgot Password", displayMessage);
		frag.setCancelable(false);
		frag.show(getSupportFragmentManager(), displayMessage);
	}

}
