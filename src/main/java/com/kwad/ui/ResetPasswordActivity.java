/*
 * Lets a signed-in user change a password, or, when the launching intent does not mark the account
 * as password-based, shows an explanation panel naming the login provider instead of the form. On
 * submit, the three fields are validated locally and a blocking progress dialog is shown. The
 * activity then passes itself to DataManager.resetPassword as both callbacks, and each of those
 * callbacks dismisses the dialog. Success and generic errors end in an info dialog whose action
 * closes the activity, while a FORCE_UPDATE status clears saved data and sends the user to
 * RegisterActivity.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.server.DataManager;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.utils.AppUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import retrofit.RetrofitError;

public class ResetPasswordActivity extends Activity implements
		View.OnClickListener, DataManager.DataManagerCallbacks, DataManager.ResetPasswordCallback {

	private LabelEditText mLabelEditTextOldPwd;
	private LabelEditText mLabelEditTextNewPwd;
	private LabelEditText mLabelEditTextCnfmPwd;
	private Button mButtonSubmit;
	private TextView mTextViewCancel;
	private ProgressDialog progressDialog;
	/**
	 * Used by the result info dialogs: once the dialog passes its action back, the screen closes,
	 * so a completed reset or a network error ends the activity.
	 */
	private DataManager.OnActionPasser messageListener = new DataManager.OnActionPasser() {
		@Override
		public void onPassedDatas(Object object) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reset_password);
		// A missing extra defaults to false, so launching without it shows the error panel; in
		// that branch initForm never runs, leaving the form fields and button listeners unset.
		boolean hasData = getIntent().getBooleanExtra("isPassword", false);
		if (!hasData) {// Not password
			ScrollView sView = (ScrollView) findViewById(R.id.scrollView_reset_password);
			sView.setVisibility(View.GONE);
			RelativeLayout rl_error = (RelativeLayout) findViewById(R.id.rl_error);
			rl_error.setVisibility(View.VISIBLE);
			initErrorMsg(getIntent().getStringExtra("type"));
		} else {
			initForm();
		}

		// Built after either branch, but it is only shown from the submit handler, which is
		// registered only when the form was initialized.
		progressDialog = new ProgressDialog(ResetPasswordActivity.this);
		progressDialog.setTitle("Please wait");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	private void initForm() {
		mLabelEditTextOldPwd = (LabelEditText) findViewById(R.id.label_edittext_oldpassword);
		mLabelEditTextNewPwd = (LabelEditText) findViewById(R.id.label_edittext_newpassword);
		mLabelEditTextCnfmPwd = (LabelEditText) findViewById(R.id.label_edittext_confirmpassword);

		mButtonSubmit = (Button) findViewById(R.id.submitButton);
		mButtonSubmit.setOnClickListener(this);

		mTextViewCancel = (TextView) findViewById(R.id.cancelButton);
		mTextViewCancel.setOnClickListener(this);
	}

	private void initErrorMsg(String type) {
		TextView textView_msg = (TextView) findViewById(R.id.textview_reset_password_error_msg);
		// With a null or empty type, the layout's own text in the message view is left as is; the
		// OK button is wired either way.
		if (type != null && type.length() > 0) {
			String msg = "It looks like your Bump\n"
					+ " account is using your \n"
					+ "login info from "
					+ type
					+ ".\n\n"
					+ "Make sure you have it \n"
					+ " installed on your device and \n"
					+ "  you are logged in.\n\n"
					+ "If you would like to\n"
					+ "reset your Bump password, \n"
					+ " Please email at: \n" + "support@mail.example";
			textView_msg.setText(msg);
		}

		Button button = (Button) findViewById(R.id.button_ok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Checks old, new and confirm in that order and stops at the first problem, so at most one
	 * field gets an error per call. For example, with old filled and new empty, the error goes on
	 * the new field and confirm is never checked. Returns true only when all three are non-empty
	 * and confirm equals new by string content.
	 */
	private boolean isValid() {
		boolean flag = false;
		if (mLabelEditTextOldPwd.getText() != null
				&& !mLabelEditTextOldPwd.getText().isEmpty()) {
			if (mLabelEditTextNewPwd.getText() != null
					&& !mLabelEditTextNewPwd.getText().isEmpty()) {
				if (mLabelEditTextCnfmPwd.getText() != null
						&& !mLabelEditTextCnfmPwd.getText().isEmpty()) {
					if (mLabelEditTextCnfmPwd.getText().equals(
							mLabelEditTextNewPwd.getText())) {
						flag = true;
					} else {
						mLabelEditTextCnfmPwd
								.setError("Error, Both new password should be match.");
					}
				} else {
					mLabelEditTextCnfmPwd
							.setError("Error, All entries should not be empty.");
				}
			} else {
				mLabelEditTextNewPwd
						.setError("Error, All entries should not be empty.");
			}
		} else {
			mLabelEditTextOldPwd
					.setError("Error, All entries should not be empty.");
		}
		return flag;
	}

	@Override
	public void onError(RetrofitError error) {
		progressDialog.dismiss();

		String msg = "An error occured, please try again later.";
		AppUtils.infoDialog(this, "Error!", msg, messageListener);
	}

	@Override
	public void onresetPasswordCompleted(boolean result) {
		progressDialog.dismiss();

		String msg = "An error occured, please try again later.";
		if (result) {
			msg = "Your password has been changed";
			AppUtils.infoDialog(this, "Success!", msg, messageListener);
		} else {
			AppUtils.infoDialog(this, "Error!", msg, messageListener);
		}
	}

	@Override
	public void onresetPasswordFailed(String status) {
		progressDialog.dismiss();
		if (status.equals("FORCE_UPDATE")) {
			Toast.makeText(ResetPasswordActivity.this, "FORCE_UPDATE",
					Toast.LENGTH_SHORT).show();

			// NOTE: NEED TO LOGOUT THE USER
			PrefsManager pm = PrefsManager.getInstance(ResetPasswordActivity.this);
			// Saved data is cleared before RegisterActivity opens and this screen finishes, so the
			// user has to sign in again.
			pm.clearSavedData();
			Intent i = new Intent(ResetPasswordActivity.this,
					RegisterActivity.class);
			startActivity(i);
			finish();

		} else if (status.equals("INCORRECT_OLD_PASSWORD")) {
			// The form stays open here, so the user can correct the old password and submit again.
			Toast.makeText(ResetPasswordActivity.this,
					"INCORRECT_OLD_PASSWORD", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.cancelButton:
			finish();
			break;
		case R.id.submitButton:
			if (isValid()) {
				// Shown before the request so the non-cancelable dialog blocks further taps until
				// a callback dismisses it; this activity serves as both the error callback and the
				// reset-result callback.
				progressDialog.show();
				DataManager.getInstance(this).resetPassword(
						mLabelEditTextOldPwd.getText(),
						mLabelEditTextNewPwd.getText(), this, this);
			}
			break;
		default:
			break;
		}
	}
}
