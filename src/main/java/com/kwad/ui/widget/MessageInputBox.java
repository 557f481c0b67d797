/*
 * Implements a comment composer for one event place: a text field, a photo button that also
 * previews the attached photo, and a post button. The host must call setFragActivity and
 * setEventPlace before the user interacts, because the click handlers, the photo dialog and the
 * server calls all use those fields. Posting first uploads the attached photo asset to get an
 * asset id when there is one, then sends the comment through DataManager with this view as its
 * callback. onPostComment resets the box on success and always forwards the result to the external
 * listener. Photo choice goes through AddPhotoDialogFragment, whose callbacks start gallery or
 * camera activities on the host; setImagesAssets then stores the chosen asset and its preview.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.utils.KwadLog;
import com.kwad.utils.MediaUtils;
import com.kwad.whatsbumpin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import retrofit.RetrofitError;

public class MessageInputBox extends RelativeLayout implements
		DataManager.DataManagerCallbacks, DataManager.EventPlaceDetailsPostCommentsCallbacks,
		AddPhotoDialogFragment.OnAddPhotoListener, DataManager.OnActionPasser {
	/**
	 * Host activity used for toasts, the soft input mode, the photo dialog, startActivityForResult
	 * and resetting the icon, so it must be set before any click.
	 */
	private FragmentActivity fragmentActivity;
	private ImageButton sendPhoto;
	private TextView postButton;
	private EditText messageField;
	private Context context;
	private EventPlace eventPlace;
	private DataManager.EventPlaceDetailsPostCommentsCallbacks externalListener;
	/**
	 * Request codes passed to the host's startActivityForResult, so the result arrives in the host
	 * activity's onActivityResult, not in this view.
	 */
	public static final int REQUEST_CODE_SELECT_FROM_GALLERY = 1003;
	public static final int REQUEST_CODE_TAKE_PHOTO = 1004;
	/**
	 * File the camera writes into; set by takeNewPhoto and read again when setImagesAssets is
	 * called with fromCamera true.
	 */
	private Uri photoUri = null;
	private InputMethodManager imm;
	/**
	 * Photo attached to the next comment, or null for none; non-null makes posting upload it first
	 * and opens the photo dialog in edit mode.
	 */
	private DataManager.AssetItem photoAsset;

	public MessageInputBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.widget_message_box, this, true);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		sendPhoto = (ImageButton) findViewById(R.id.imageButton);
		postButton = (TextView) findViewById(R.id.textView);
		messageField = (EditText) findViewById(R.id.editText);
		postButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String message = messageField.getText().toString();
				// Empty text with no photo does nothing, a photo without text only shows a toast,
				// and any non-empty text posts, with or without the photo, so a comment always
				// needs text.
				if (!TextUtils.isEmpty(message) || photoAsset != null) {
					if (TextUtils.isEmpty(message) && photoAsset != null) {
						Toast.makeText(fragmentActivity,
								"Please add a comment", Toast.LENGTH_SHORT)
								.show();
					} else {
						uploadImageFirst();
					}
				}
			}
		});
		messageField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				messageField.setCursorVisible(true);
				// Pan mode keeps the window size fixed and scrolls it so the field stays visible
				// above the keyboard.
				fragmentActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		});
		sendPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addPhoto(v);
			}
		});

	}

	/**
	 * Without a photo the comment is sent at once; with one, a successful addAsset sends it with
	 * the new asset id, while a FORCE_UPDATE failure only shows a toast and sends nothing.
	 */
	private void uploadImageFirst() {
		if (photoAsset != null) {
			DataManager.getInstance(fragmentActivity).addAsset(photoAsset,
					new DataManager.AddAssetCallback() {

						@Override
						public void onFetchAssetId(String assetId) {
							sendComment(assetId);
						}

						@Override
						public void onAddAssetFailed(String error) {
							if (error.equals("FORCE_UPDATE")) {
								Toast.makeText(getContext(), "FORCE_UPDATE",
										Toast.LENGTH_SHORT).show();
							} else {
								// addAsset is tried once more; the comment follows with its asset
								// id, or, if that fails too, without the photo.
								KwadLog.log("create event",
										"failed to fetch asset id. proceeding to upload asset");
								DataManager.getInstance(fragmentActivity)
										.addAsset(photoAsset, new DataManager.AddAssetCallback() {

											@Override
											public void onFetchAssetId(String assetId) {
												sendComment(assetId);
											}

											@Override
											public void onAddAssetFailed(String error) {
												sendComment(null);
											}
										});
							}
						}
					});
		} else {
			sendComment(null);
		}
	}

	/**
	 * The text is read here, after any upload has finished, not when the post button was pressed;
	 * this view is passed both as the general data callback and as the post-comment callback, so
	 * eventPlace must already be set.
	 */
	private void sendComment(String assetId) {
		if(assetId == null) {
			DataManager.getInstance(context).addComment(eventPlace.getEpId(),
					messageField.getText().toString(), this, this);
		} else {
			DataManager.getInstance(context).addComment(eventPlace.getEpId(),
					messageField.getText().toString(),assetId, this, this);
		}
	}
	

	public void setEventPlace(
			DataManager.EventPlaceDetailsPostCommentsCallbacks listener, EventPlace item) {
		this.eventPlace = item;
		externalListener = listener;
	}

	@Override
	public void onError(RetrofitError error) {

	}

	/**
	 * Success clears the text, hides the keyboard and drops the photo; the result is forwarded
	 * either way, so externalListener must be set first.
	 */
	@Override
	public void onPostComment(boolean success) {
		if (success) {
			messageField.setText("");
			imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
			clearImageAssets();
		}
		externalListener.onPostComment(success);
	}

	public void setFragActivity(FragmentActivity fragAct) {
		this.fragmentActivity = fragAct;

	}

	public void addPhoto(View view) {
		AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
		frag.setmListener(this);
		frag.setExtraActionListener(this);
        // Edit mode is chosen whenever a photo is already attached.
        frag.setOnEditMode(photoAsset == null ? false : true);
		frag.show(fragmentActivity.getSupportFragmentManager(), "tag_photo");
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setImagesAssets(Bitmap bitmap, boolean fromCamera, DataManager.AssetItem asset) {
		photoAsset = asset;
		if(fromCamera){
			ImageLoader.getInstance().displayImage("file://" + photoUri.getPath(), sendPhoto);
		}else {
			sendPhoto.setImageBitmap(bitmap);
		}
	}

	@Override
	public void selectFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/jpeg");
		fragmentActivity.startActivityForResult(intent,
				REQUEST_CODE_SELECT_FROM_GALLERY);
	}

	@Override
	public void takeNewPhoto() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// When no app can handle the capture intent, nothing happens and no message is shown.
		if (takePictureIntent.resolveActivity(fragmentActivity
				.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = MediaUtils.createImageFile(fragmentActivity);
				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The URI is stored before the camera starts so setImagesAssets can find the
					// file once the host gets the result.
					photoUri = Uri.fromFile(photoFile);
					takePictureIntent
							.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					fragmentActivity.startActivityForResult(takePictureIntent,
							REQUEST_CODE_TAKE_PHOTO);
				}
			} catch (IOException e) {
				// If the file cannot be created, no activity is started and the user sees a toast.
				e.printStackTrace();
				Toast.makeText(fragmentActivity,
						"Unable to open the camera", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Any extra action passed back from the photo dialog removes the attached photo, whatever
	 * object it carries.
	 */
	@Override
	public void onPassedDatas(Object object) {
		clearImageAssets();		
	}

	private void clearImageAssets(){
		photoAsset = null;
		sendPhoto.setImageDrawable(fragmentActivity.getResources().getDrawable(R.drawable.selector_message_box_add_photo));
	}
}
