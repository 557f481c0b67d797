/*
 * A single row widget that lets the user attach a photo to an event or place and joins the shared
 * report mode through Reportable. Outside report mode, a tap on the row opens
 * AddPhotoDialogFragment, whose callbacks start either a gallery pick or a camera capture as
 * activity results on the host FragmentActivity. An upload begins at one of the uploadAsset
 * overloads, which fills the caller's list with one AssetItem and passes it to sendImage.
 * sendImage loads each image, resizes it, swaps the item's uri for the resized copy, stamps the
 * event's id and hands the item to DataManager.addAsset. setEventActivity, setFragActivity and
 * setEventPlace must run before any click or upload, because those paths read the fields they set.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kwad.model.EventPlace;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.MediaUtils;
import com.kwad.whatsbumpin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

public class EventPlaceAddPhotos extends
    RelativeLayout
    implements Reportable,
    View.OnClickListener,
    AddPhotoDialogFragment.OnAddPhotoListener,
    DataManager.OnActionPasser,
    DataManager.DataManagerCallbacks
{

  private FragmentActivity fragmentActivity;
  private ViewGroup rootView;
  private RelativeLayout layoutForAddPhotos;
  private CheckBox checkBox;
  private Context context;
  private EventPlace eventPlace;

  /**
   * Both codes go to startActivityForResult on fragmentActivity, so the host activity receives the
   * pick or capture result tagged with one of them.
   */
  public static final int REQUEST_CODE_SELECT_FROM_GALLERY = 1020;
  public static final int REQUEST_CODE_TAKE_PHOTO = 1021;
  private String itemId;
  /**
   * Null until takeNewPhoto creates a file; after that it names the file the camera app is asked
   * to write into, so the host can read it back through getPhotoUri once the capture result
   * arrives.
   */
  private Uri photoUri = null;
  private EventDetailsScreen eventDetailsScreen;

  public EventPlaceAddPhotos(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.widget_event_place_photos, this, true);
    checkBox = (CheckBox) findViewById(R.id.checkBox);
    rootView = (ViewGroup)findViewById(R.id.rootView);
    layoutForAddPhotos = (RelativeLayout) findViewById(R.id.layoutForAddPhotos);
    // Only rootView gets this listener, so onClick only ever sees R.id.rootView.
    this.rootView.setOnClickListener(this);
    this.context=context;
  }

  public void setEventActivity(EventDetailsScreen activity){
    eventDetailsScreen=activity;
  }

  public void setFragActivity(FragmentActivity fragAct){
    fragmentActivity=fragAct;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.rootView:
        // In report mode a tap opens nothing, leaving the row free for the report checkbox.
        if(!eventDetailsScreen.isInReportMode()) {
          AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
          frag.setmListener(this);
          frag.setExtraActionListener(this);
          frag.show(fragmentActivity.getSupportFragmentManager(), "tag_photo");
        }
        break;
    }
  }

  @Override
  public void selectFromGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    // The pick is limited to JPEG images, matching the IMAGE_JPEG type given to uploaded assets.
    intent.setType("image/jpeg");
    fragmentActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
  }

  public Uri getPhotoUri() {
    return photoUri;
  }

  @Override
  public void takeNewPhoto() {

    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // With no app able to handle the capture intent, nothing happens and the user gets no message.
    if (takePictureIntent.resolveActivity(fragmentActivity.getPackageManager()) != null) {
      File photoFile = null;
      try {
        photoFile = MediaUtils.createImageFile(fragmentActivity);

        if(photoFile != null) {
          // photoUri is stored before the activity starts, because the camera result brings back
          // no uri of its own when EXTRA_OUTPUT is set.
          photoUri = Uri.fromFile(photoFile);
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          fragmentActivity.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
        }
      } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(fragmentActivity, "Could not create a file for the photo", Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void setEventPlace(EventPlace eventPlace)
  {
    this.eventPlace = eventPlace;
    // itemId is the only id getIdsForReporting returns for this widget.
    itemId = eventPlace.getEpId();
  }


  public void uploadAsset(Bitmap image, String fileName, Uri imageUri, final List<DataManager.AssetItem> arrayItems) {

    // Clearing first means the list holds at most this one item; with a null imageUri nothing is
    // sent and the list is left empty.
    arrayItems.clear();

    if(imageUri != null) {
      DataManager.AssetItem item = new DataManager.AssetItem();
      item.type = AddAssetRequest.AssetType.IMAGE_JPEG;
      item.fileName = fileName;
      item.uri = imageUri;

      arrayItems.add(item);

      // 2. Upload the asset to server
      sendImage(arrayItems);
    }
  }

  public void uploadAsset(final DataManager.AssetItem item, final List<DataManager.AssetItem> arrayItems) {

    arrayItems.clear();
    arrayItems.add(item);

    // 2. Upload the asset to server
    sendImage(arrayItems);
  }

  private void sendImage(List<DataManager.AssetItem> arrayItems)
  {
    for (int i = 0; i < arrayItems.size(); i++) {

      final DataManager.AssetItem assetItem = arrayItems.get(i);
      // One-element arrays let the anonymous Runnable write results back, since captured locals
      // must be effectively final.
      final Bitmap[] bitmap = new Bitmap[1];
      final Bitmap[] resizedBitmap = new Bitmap[1];
      final boolean[] failed = new boolean[1];

      // The failed check below sees the load's outcome only when this is called on the UI thread,
      // where runOnUiThread runs the Runnable at once instead of posting it.
      eventDetailsScreen.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            bitmap[0] = MediaStore.Images.Media.getBitmap(context.getContentResolver(), assetItem.uri);
            resizedBitmap[0] = BitmapUtils.getResizedBitmap(bitmap[0], 400);
          } catch (FileNotFoundException e) {
            failed[0] = true;
          } catch (IOException e) {
            failed[0] = true;
          }finally {
            // This runs only when loading succeeded.
            if (!failed[0]) {
              // The item's uri is replaced, so addAsset receives the resized image rather than the
              // original.
              assetItem.uri = BitmapUtils.getImageUri(context, resizedBitmap[0]);
            }
          }
        }
      });

      // An item whose image could not be read is skipped; the remaining items are still uploaded.
      if (failed[0]) {
        continue;
      }

      // eventPlace must already be set by setEventPlace.
      assetItem.epId = this.eventPlace.getEpId();
      assetItem.isBanner = false;

      DataManager.getInstance(fragmentActivity).addAsset(assetItem);
    }
  }

  @Override
  public void onPassedDatas(Object obj) {

  }

  @Override
  public void onError(RetrofitError retrofitError) {

  }

  @Override
  public void showReportCheckbox(final boolean isVisible) {

    // When the add-photos layout is visible, this branch shifts the other children but leaves the
    // checkbox's visibility unchanged.
    if(layoutForAddPhotos.getVisibility()==View.VISIBLE) {

      // Example: width 48, padding 4 and 4, margins 8 and 8 give start 52, end 64 and a shift of
      // 72 pixels.
      int start = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
      int end = start + checkBox.getPaddingRight() +
              ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;

      final int totalTranslation = end + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
      postDelayed(new Runnable() {
        public void run() {
          for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (!(v instanceof CheckBox)) {
              // Shifts add up, so show and hide calls must alternate or the children drift by a
              // further shift each time.
              v.setTranslationX(isVisible ? v.getTranslationX() + totalTranslation : v.getTranslationX() - totalTranslation);
            }
          }
        }
      }, 100);
    }
    else
    {
      int start = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
      int end = start + checkBox.getPaddingRight() +
              ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;

      final int totalTranslation = end + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
      checkBox.setVisibility(isVisible ? VISIBLE : INVISIBLE);
      postDelayed(new Runnable() {
        public void run() {
          for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (!(v instanceof CheckBox)) {
              v.setTranslationX(isVisible ? v.getTranslationX() + totalTranslation : v.getTranslationX() - totalTranslation);
            }
          }
        }
      }, 100);

    }
  }

  @Override
  public ArrayList<String> getIdsForReporting() {
    // The list always has exactly one element, whether or not the checkbox is ticked.
    return new ArrayList<String>(Arrays.asList(new String[]{itemId}));
  }
}
