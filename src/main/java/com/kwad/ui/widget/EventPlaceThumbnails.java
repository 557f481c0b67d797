package com.kwad.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.PhotoGridActivity;
import com.kwad.ui.PreviewImageActivity;
import com.kwad.utils.DimensUtils;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.MediaUtils;
import com.kwad.whatsbumpin.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

/**
 * widget for displaying thumbnails within an event place full view. this widget
 * will display thumbnails up to its width. if there is not enough space it will
 * only show some of the the thumbnails up to its width. clicking a thumbnail
 * opens its preview, clicking the widget opens the photo grid.
 */
public class EventPlaceThumbnails extends RelativeLayout implements
        AddPhotoDialogFragment.OnAddPhotoListener, DataManager.OnActionPasser,
        DataManager.DataManagerCallbacks, View.OnClickListener, Reportable {
    // request codes for picking an image from the gallery or the camera
    public final static int REQUEST_CODE_SELECT_FROM_GALLERY = 1030;
    public final static int REQUEST_CODE_TAKE_PHOTO = 1031;
    private FragmentActivity fragmentActivity = null;

    private LinearLayout galleryThumbnailPlaceHolder;

    // the maximum number of thumbnails to show in this view, calculated from
    // its width once it is laid out
    private int maxNumberOfThumbnailsToShow = -1;

    private LinearLayout.LayoutParams thumbnailParams;
    private ImageView imgCamera;
    private EventPlace eventPlace;

    /**
     * When non-null, showThumbnails lists these items instead of the event place's photo ids.
     * setThumbnails never sets it back to null.
     */
    private List<DataManager.AssetItem> assetPhotoModel = null;
    // uri of the photo taken with the camera
    private Uri photoUri = null;
    private CheckBox checkBox;
    private ViewGroup rootView;
    private ImageView arrow;

    private EventDetailsScreen eventDetailsScreen;
    private String itemId;

    /**
     * Construct from a layout
     *
     * @param context context of our activity
     * @param attrs   attributes
     */
    public EventPlaceThumbnails(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_event_place_thumbnails, this, true);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        arrow = (ImageView) findViewById(R.id.arrow);
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        galleryThumbnailPlaceHolder = (LinearLayout) findViewById(R.id.galleryThumbnailPlaceHolder);

        // Listener to get the thumbnail's width, so we can calculate its width
        // and calculate how many to fill by default
        galleryThumbnailPlaceHolder.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        // thumbnails are 70dp square
                        int thumbnailWidth = (int) DimensUtils.dpToPx(getContext(), 70);
                        int totalWidthOfSidebar = galleryThumbnailPlaceHolder
                                .getWidth();

                        // margin of 5dp on each side of a thumbnail
                        int remainder = (int) DimensUtils.dpToPx(getContext(), 5);
                        KwadLog.log("connections",
                                "width of connections widget: "
                                        + totalWidthOfSidebar);
                        // Each slot is a 70dp thumbnail plus 5dp margin on both sides, so 80dp. At
                        // a density of 2 a slot is 160px, and a 700px wide holder gives 700 / 160
                        // = 4 thumbnails; the remainder is dropped. A width under one slot gives
                        // 0.
                        maxNumberOfThumbnailsToShow = totalWidthOfSidebar
                                / (remainder * 2 + thumbnailWidth);
                        KwadLog.log("connections",
                                "max number of thumbnails: "
                                        + maxNumberOfThumbnailsToShow);
                        // holds the parameters we need to set on thumbnails
                        // that we create
                        thumbnailParams = new LinearLayout.LayoutParams(thumbnailWidth,
                                thumbnailWidth);
                        thumbnailParams.setMargins(remainder, remainder,
                                remainder, remainder);

                        // draw thumbnails that were set before the width was known
                        if (eventPlace != null)
                            showThumbnails();

                        // now that we are done with this, removing the layout
                        // observer
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                    }
                });

        //handle click event for photos
        imgCamera.setOnClickListener(this);

    }

    public void setFragActivity(FragmentActivity fragment) {
        this.fragmentActivity = fragment;
    }

    public void setEventActivity(EventDetailsScreen activity) {
        this.eventDetailsScreen = activity;
    }

    /* after getting thumbnails from the caller, call this method to actually
     * display thumbnails. Clicking one opens its preview */
    private void showThumbnails() {
        // Requires setEventActivity to have been called first, because the separate add-photos
        // view is looked up on that screen. A null place or no photos hides this widget and shows
        // that view instead.
        if (eventPlace == null || eventPlace.getPhotos().size() == 0) {
            this.setVisibility(RelativeLayout.GONE);
            eventDetailsScreen.findViewById(R.id.eventPlaceAddPhotos).setVisibility(View.VISIBLE);
            return;
        } else {
            this.setVisibility(RelativeLayout.VISIBLE);
            eventDetailsScreen.findViewById(R.id.eventPlaceAddPhotos).setVisibility(View.GONE);
        }

        // Clearing first keeps repeated setThumbnails calls from stacking extra thumbnails.
        galleryThumbnailPlaceHolder.removeAllViews();

        boolean needToReplacePreExistingThumbnails = false;

        if (galleryThumbnailPlaceHolder.getChildCount() > 0)
            needToReplacePreExistingThumbnails = true;

        if (assetPhotoModel != null) {
            // The asset list is capped at maxNumberOfThumbnailsToShow items.
            for (int i = 0; i < assetPhotoModel.size()
                    && i != maxNumberOfThumbnailsToShow; i++) {
                if (assetPhotoModel != null) {
                    // an uploaded asset is loaded by its id
                    if (assetPhotoModel.get(i).assetId != null) {
                        String connectionIdOrBitmap = assetPhotoModel.get(i).assetId;
                        ImageView avatarImageView = new ImageView(getContext());
                        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // If getAsset has not put a drawable on the view by the time it returns,
                        // the launcher icon is shown in its place.
                        DataManager.getInstance(getContext()).getAsset(
                                connectionIdOrBitmap, avatarImageView,
                                null, false);

                        if (avatarImageView.getDrawable() == null) {
                            avatarImageView
                                    .setImageResource(R.drawable.ic_launcher);
                        }

                        // now add it to the screen or replace it if screen
                        // already have thumbnail
                        // in this position
                        if (needToReplacePreExistingThumbnails
                                && i < galleryThumbnailPlaceHolder
                                .getChildCount()) {
                            KwadLog.log("show thumbnail", "Current index: "
                                    + i);
                            KwadLog.log("show thumbnail", "Size of photos: "
                                    + eventPlace.getPhotos().size());
                            KwadLog.log("show thumbnail", "gallery children count: "
                                    + galleryThumbnailPlaceHolder
                                    .getChildCount());
                            if (i > galleryThumbnailPlaceHolder.getChildCount()) {
                                return;
                            }
                            galleryThumbnailPlaceHolder.removeViewAt(i);
                            galleryThumbnailPlaceHolder.addView(avatarImageView, i,
                                    thumbnailParams);
                        } else {
                            galleryThumbnailPlaceHolder.addView(
                                    avatarImageView, thumbnailParams);
                        }
                        // The index is copied into a final local so the listener can open the
                        // preview at this position. The whole event place travels as JSON in the
                        // intent.
                        final int position = i;
                        // defining the listener to allow user click on
                        // individual thumbnails
                        avatarImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Thumbnail taps are ignored while the screen is in report mode.
                                if (!eventDetailsScreen.isInReportMode()) {
                                    Intent activity = new Intent(getContext(), PreviewImageActivity.class);
                                    activity.putExtra("KEY_SELECTED_ITEM_INDEX", position);
                                    activity.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlace));
                                    getContext().startActivity(activity);
                                }

                            }
                        });
                    } else {
                        // If its not an asset ID then it's an image uri. Fetch the image and display it.
                        Bitmap photo = ImageUtils.getImageFromMediastore(getContext(), assetPhotoModel.get(i).uri);
                        ImageView avatarImageView = new ImageView(getContext());
                        avatarImageView.setImageBitmap(photo);
                        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        galleryThumbnailPlaceHolder.addView(avatarImageView, thumbnailParams);
                        final int position = i;
                        // defining the listener to allow user click on
                        // individual thumbnails
                        avatarImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!eventDetailsScreen.isInReportMode()) {
                                    Intent activity = new Intent(getContext(), PreviewImageActivity.class);
                                    activity.putExtra("KEY_SELECTED_ITEM_INDEX", position);
                                    activity.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlace));
                                    getContext().startActivity(activity);
                                }
                            }
                        });

                    }
                }
            }
        } else {
            // Without an asset list, the photo ids of the event place are shown. This loop is
            // capped by maxNumberOfThumbnailsToShow.
            for (int i = 0; i < eventPlace.getPhotos().size()
                    && i != maxNumberOfThumbnailsToShow;
                 i++) {
                String connectionIdOrBitmap = eventPlace.getPhotos().get(i);
                ImageView avatarImageView = new ImageView(getContext());
                avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                DataManager.getInstance(getContext()).getAsset(
                        connectionIdOrBitmap, avatarImageView,
                        null, false);

                if (avatarImageView.getDrawable() == null) {
                    avatarImageView
                            .setImageResource(R.drawable.ic_launcher);
                }

                // now add it to the screen or replace it if screen
                // already have thumbnail
                // in this position
                if (needToReplacePreExistingThumbnails
                        && i < galleryThumbnailPlaceHolder
                        .getChildCount()) {
                    KwadLog.log("show thumbnail", "Current index: "
                            + i);
                    KwadLog.log("show thumbnail", "Size of photos: "
                            + eventPlace.getPhotos().size());
                    KwadLog.log("show thumbnail", "gallery children count: "
                            + galleryThumbnailPlaceHolder
                            .getChildCount());
                    if (i > galleryThumbnailPlaceHolder.getChildCount()) {
                        return;
                    }
                    galleryThumbnailPlaceHolder.removeViewAt(i);
                    galleryThumbnailPlaceHolder.addView(avatarImageView, i,
                            thumbnailParams);
                } else {
                    galleryThumbnailPlaceHolder.addView(
                            avatarImageView, thumbnailParams);
                }
                final int position = i;
                // defining the listener to allow user click on
                // individual thumbnails
                avatarImageView
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!eventDetailsScreen.isInReportMode()) {
                                    Intent activity = new Intent(getContext(), PreviewImageActivity.class);
                                    activity.putExtra("KEY_SELECTED_ITEM_INDEX", position);
                                    activity.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlace));
                                    getContext().startActivity(activity);
                                }
                            }
                        });
            }
        }

        // add on click event for this screen generally. when thumbnails are
        // clicked that event will be "consumed"
        setOnClickListener(launchPhotoGridListener);
        // The arrow shares the widget's listener, so it opens the photo grid as well.
        arrow.setOnClickListener(launchPhotoGridListener);
    }

    /**
     * Stores the data and draws only once the width-based count is known. A null asset list keeps
     * any list set earlier.
     */
    public void setThumbnails(EventPlace eventPlace, List<DataManager.AssetItem> assetPhoto) {
        if (assetPhoto != null) {
            if (assetPhoto != null) {
                this.assetPhotoModel = assetPhoto;
            }
        }
        this.eventPlace = eventPlace;
        itemId = eventPlace.getEpId();

        // call show thumbnails if we already know the maximum number of
        // thumbnails to show (meaning we got the width of this view from the
        // main ui thread)
        if (maxNumberOfThumbnailsToShow > -1)
            showThumbnails();
    }

    /*
     * shows or hides the report checkbox and shifts the other children
     * by the checkbox width
     */
    @Override
    public void showReportCheckbox(boolean show) {
        // Shift equals the checkbox's measured width plus its padding and margins. For example,
        // 48px + 4 + 4 padding + 8 + 8 margin = 72px. Measured width is 0 until the checkbox has
        // been measured.
        final int width = checkBox.getMeasuredWidth()
                + checkBox.getPaddingLeft();
        final int checkmarkWidth = width
                + checkBox.getPaddingRight()
                + ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).leftMargin
                + ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
        checkBox.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        final boolean isVisible = show;
        // Each call adds or subtracts the shift from the current translation, so show and hide
        // calls must alternate. Two shows in a row move the children twice. The shift runs 100 ms
        // later on the UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    View v = rootView.getChildAt(i);
                    if (!(v instanceof CheckBox))
                        v.setTranslationX(isVisible ? v.getTranslationX()
                                + checkmarkWidth : v.getTranslationX()
                                - checkmarkWidth);
                }
            }
        }, 100);
    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        // Always a one-element list holding itemId.
        return new ArrayList<>(Arrays.asList(itemId));
    }

    /**
     * The uri must resolve to at least one row. getColumnIndexOrThrow throws
     * IllegalArgumentException when the DATA column is absent. The cursor is closed in finally
     * even when a call throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * takeNewPhoto sets this just before the camera starts. The camera writes the full image to
     * this file, so the result handler for REQUEST_CODE_TAKE_PHOTO reads it from here.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override
    public void selectFromGallery() {
        // Needs setFragActivity first. The picked image comes back to fragmentActivity under
        // REQUEST_CODE_SELECT_FROM_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        fragmentActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
    }

    @Override
    public void takeNewPhoto() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take pictures, nothing happens and no feedback is given.
        if (takePictureIntent.resolveActivity(fragmentActivity
                .getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On IOException photoFile stays null, so the camera is not launched.
                photoFile = MediaUtils.createImageFile(fragmentActivity);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
                // returning a thumbnail.
                photoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                fragmentActivity.startActivityForResult(takePictureIntent,
                        REQUEST_CODE_TAKE_PHOTO);
            }
        }
    }

    /**
     * Empties the caller's list, then adds a single JPEG item for the uri and sends it. A null uri
     * leaves the list empty and sends nothing.
     */
    public void uploadAsset(Bitmap bitmap, String filename, Uri photoUri, List<DataManager.AssetItem> assetItems) {
        assetItems.clear();
        if (photoUri != null) {
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
            photoAssetItem.fileName = filename;
            photoAssetItem.uri = photoUri;
            assetItems.add(photoAssetItem);
            sendImage(assetItems);
        }
    }

    private void sendImage(List<DataManager.AssetItem> assetItems) {
        for (int i = 0; i < assetItems.size(); i++)
        {
            DataManager.AssetItem assetItem = assetItems.get(i);
            // Each item is tagged with this event place's id, so eventPlace must be set before
            // uploading.
            assetItem.epId = eventPlace.getEpId();
            assetItem.isBanner = false;
            //Send the photo for upload.
            DataManager.getInstance(fragmentActivity).addAsset(assetItem);
        }
    }

    @Override
    public void onPassedDatas(Object data) {

    }

    @Override
    public void onError(RetrofitError error) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCamera:
                // In edit mode the screen handles photo editing; otherwise the add-photo dialog is
                // shown with this view receiving its callbacks.
                if (!eventDetailsScreen.isInReportMode()) {
                    if (eventDetailsScreen.getIsInEditMode()) {
                        eventDetailsScreen.callEventPlaceEdit("PHOTOS", eventPlace);
                        return;
                    }
                    AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                    frag.setmListener(this);
                    frag.setExtraActionListener(EventPlaceThumbnails.this);
                    frag.show(fragmentActivity.getSupportFragmentManager(),
                            "tag_photo");
                }
                break;
        }
    }

    /**
     * Opens the photo grid of this event place.
     */
    private OnClickListener launchPhotoGridListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The widget and arrow taps are ignored in report mode, the same rule as single
            // thumbnails.
            if (!eventDetailsScreen.isInReportMode()) {
                Intent photoGridActivityIntent = new Intent(getContext(), PhotoGridActivity.class);
                photoGridActivityIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlace));
                getContext().startActivity(photoGridActivityIntent);
            }
        }
    };
}
