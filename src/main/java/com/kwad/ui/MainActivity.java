/*
 * Test screen with three buttons: fetch the Facebook friends list through SocialChannelsManager,
 * pick a file and upload it through TransferController, or open AmazonDownloadActivity.
 * onActivityResult handles the file-picker request code itself and passes every other request code
 * to SocialChannelsManager, so the social flow receives its own results. onPostAuthentication
 * shows the login outcome in a status field.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.model.Friend;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.SNSCallback;
import com.kwad.sns.SocialChannelsManager;
import com.kwad.sns.aws.network.TransferController;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import java.net.URISyntaxException;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, SNSCallback {

	/**
	 * Request code that marks the file-picker result in onActivityResult.
	 */
	public static final int FILE_SELECT_CODE = 10000;

	private Button facebookLoginButton;
	private Button uploadFileButton;
	private Button downloadsButton;
	private TextView facebookLoginStatusField;
	private TextView uploadStatusField;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case FILE_SELECT_CODE:
				// Only RESULT_OK starts an upload; a cancelled pick is ignored.
				if(resultCode == Activity.RESULT_OK) {
					// Get the Uri of the selected file
					final Uri uri = data.getData();
					KwadLog.log("upload file", "File Uri: " + uri);
					KwadLog.log("upload file", "File Path: " + (uri != null ? uri.getPath() : null));

					if(null != uri) {
						TransferController.upload(getApplicationContext(), uri);
					} else {
						Toast.makeText(this, "Chosen file uri returned null", Toast.LENGTH_SHORT).show();
					}
				}

				break;

			default:
				// Results for any other request code go to SocialChannelsManager.
				SocialChannelsManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A content uri becomes the path stored in its "_data" column, and a file uri is returned
	 * unchanged. Any other scheme, an empty cursor or any exception gives null.
	 */
	public static Uri getPath(Context context, Uri uri) throws URISyntaxException {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				// This throws when the provider has no "_data" column; the catch below swallows
				// it, and the method returns null.
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return Uri.parse(cursor.getString(column_index));
				}
			} catch (Exception e) {
				// Eat it
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri;
		}

		return null;
	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Accepts any MIME type, limited to content that can be opened as a stream.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			// Reached when no installed app can handle ACTION_GET_CONTENT.
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		facebookLoginButton = (Button) findViewById(R.id.facebookLoginButton);
		uploadFileButton = (Button) findViewById(R.id.uploadFileButton);
		downloadsButton = (Button) findViewById(R.id.downloadsButton);

		facebookLoginStatusField = (TextView) findViewById(R.id.facebookLoginStatusField);
		uploadStatusField = (TextView) findViewById(R.id.uploadStatusField);

		facebookLoginButton.setOnClickListener(this);
		uploadFileButton.setOnClickListener(this);
		downloadsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.facebookLoginButton: {
				// The result comes back through the SNSCallback methods of this activity.
				SocialChannelsManager.getInstance()
						.getFriendsList(AbstractSocialChannelApi.SocialChannel.FACEBOOK, this, null);
				break;
			}

			case R.id.uploadFileButton: {
                showFileChooser();
				break;
			}

			case R.id.downloadsButton: {
				Intent i = new Intent(this, AmazonDownloadActivity.class);
				startActivity(i);
				break;
			}
		}
	}

	@Override
	public void onPostAuthentication(AbstractSocialChannelApi.SocialChannel sns, int error, Exception e) {
		switch (sns) {
			case FACEBOOK: {
				// An error value of 0 counts as success; any other value is shown as FAILED.
				facebookLoginStatusField.setText("Facebook login status: " + (error == 0 ? "SUCCESS" : "FAILED"));
				break;
			}
		}
	}

	/**
	 * The returned friends list is ignored on this screen.
	 */
	@Override
	public void onCompleteGetFriendsList(AbstractSocialChannelApi.SocialChannel socialChannel, List<Friend> friendsList) {

	}
}
