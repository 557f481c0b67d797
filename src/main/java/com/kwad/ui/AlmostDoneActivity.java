/*
 * Confirmation screen whose button forwards every extra from its own intent to
 * SelectUniversityActivity. It stays in the back stack until a local "finish_kwad_activity"
 * broadcast arrives and finishes it. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class AlmostDoneActivity extends Activity implements View.OnClickListener {

	private ProgressDialog waitingForValidationResponseProgressDialog;
	private TextView message1, message2;
	private Button checkYourEmailButton;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private FinishActivityBroadcastReceiver receiver;

	private final int REQUEST_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);

		checkYourEmailButton = (Button) findViewById(R.id.nextButton);
		message1 = (TextView) findViewById(R.id.confirmation_email);
		message2 = (TextView) findViewById(R.id.validateYourEmail);

		checkYourEmailButton.setOnClickListener(this);
		
		// set up progress dialog
		waitingForValidationResponseProgressDialog = new ProgressDialog(this);
		waitingForValidationResponseProgressDialog.setTitle(R.string.dialog_validating_account_title);
		waitingForValidationResponseProgressDialog.setMessage(getString(R.string.dialog_validating_account_content));
		waitingForValidationResponseProgressDialog.setIndeterminate(true);
		waitingForValidationResponseProgressDialog.setCancelable(false);
		
		registerReceiverForFinish();
	}
	
	private void registerReceiverForFinish() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new FinishActivityBroadcastReceiver();
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		broadcastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering releases the manager's reference to the receiver and, through it, to this
		// activity.
		unregisterReceiverForFinish();
	}
	
	private void unregisterReceiverForFinish() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButton:

			// All extras are copied as a bundle, so the next screen sees the same keys this
			// activity received.
			Bundle bundle = getIntent().getExtras();
			Intent intent = new Intent(this, SelectUniversityActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Inner class, so onReceive can finish the enclosing activity directly.
	 */
	private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AlmostDoneActivity.this.finish();			
		}
		
	}
}
