/*
 * Lets the user change the photos of an existing event or place, which arrives as JSON in the
 * launch intent, and then returns the edited place to the caller. The photos appear in a
 * three-column grid. Its first cell is a camera placeholder, followed by existing server assets
 * and then by images newly picked from the gallery or taken with the camera. Results from the
 * picker and the camera come back through onActivityResult and addAssetForUpload, which fill two
 * shared lists: assetItems holds the grid contents and photoList holds only the new uploads.
 * Deleted server ids collect in assetsToDelete, and the chosen banner is kept in
 * assetItemsForBanner. The right action button calls uploadPic, which resizes and uploads through
 * DataManager, sets the banner and deletes removed assets. After a fixed delay a timer returns the
 * place with setResult and finishes.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.model.EventPlace;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.CategoryFilterAdapter;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.DeletableImageViewForEditPhotos;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

/**
 * Acts as the callback target for the add-photo dialog, the confirm dialog and DataManager's
 * create, delete and general callbacks. Several of those callbacks have empty bodies here.
 */
public class EditPhotos extends KwadToolbarActivity implements
        AddPhotoDialogFragment.OnAddPhotoListener,
        DataManager.CreateEventPlaceCallbacks,
        ConfirmDialogFragment.ConfirmDialogListener,
        DataManager.DataManagerCallbacks, DataManager.DeleteCallbacks {

    public static final String ACTION_EDIT_PLACE = "com.kwad.action.editplace";
    public static final String ACTION_EDIT_PLACE_NEW = "com.kwad.action.editplace.new";
    public static final int REQUEST_CODE_SET_DESCRIPTION = 1005;
    private ImageButton ibName;
    private ImageButton ibDescription;
    private ImageButton ibPost;
    private ImageButton ibPhotos;
    private ImageButton ibFriends;
    private ImageButton ibTime;
    private ImageButton ibLocation;
    private final int REQUEST_CODE_LOCATION = 1000;
    private final int REQUEST_CODE_TIME = 1001;
    private final int REQUEST_CODE_INVITE = 1002;
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1003;
    private final int REQUEST_CODE_TAKE_PHOTO = 1004;
    /**
     * When true, the right action button asks to confirm deletion of the whole event instead of
     * uploading.
     */
    private boolean isInEditMode;
    private RelativeLayout addPhotoRelative;
    private RelativeLayout parentlayoutLabelForChooseImage;
    private ScrollView scrollView;
    private ImageView arrowPhotoImageView;
    private boolean isAddPlace;
    private RelativeLayout layoutLabelForChooseImage;
    private ImageView ivIconAddPhoto;
    private ProgressDialog progressDialog;
    private EventPlace eventPlaceToEdit;
    private EditPhotosAdapter editPhotosAdapter;
    /**
     * Server asset ids the user removed from the grid, sent to deleteAsset and stripped from the
     * place's photos in uploadPic.
     */
    private List<String> assetsToDelete = new ArrayList<String>();
    private ProgressDialog waitingCreateEventResponseProgressDialog;
    private String mDescription;

    /**
     * File Uri handed to the camera app in takeNewPhoto and read back for REQUEST_CODE_TAKE_PHOTO.
     * It is saved in instance state so it survives activity recreation.
     */
    private Uri photoUri;

    private CategoryFilterAdapter categoriesAdapter;
    /**
     * Grid contents in display order. Index 0 is the camera placeholder in edit-photos mode, and
     * the adapter counts and renders from this list.
     */
    public List<DataManager.AssetItem> assetItems = new ArrayList<>();
    /**
     * Holds the current banner item, normally at most one, because every writer clears it before
     * adding.
     */
    public List<DataManager.AssetItem> assetItemsForBanner = new ArrayList<>();
    private RelativeLayout layoutPhoto;
    private GridView gridForEditPhoto;
    /**
     * Only the images added in this session. These are the ones uploaded, and the five-picture
     * limit counts them.
     */
    private ArrayList<DataManager.AssetItem> photoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_photos);
        // Restores the camera target so a capture result still finds its file if the activity was
        // recreated while the camera app ran.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // The EDIT extra must be present whenever ACTION_EDIT_PLACE_NEW is, since equals is called
        // on it directly.
        if (this.getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
            if ((this.getIntent().getStringExtra("EDIT").equals("PHOTOS")))
                setTitle("Edit Photos");
        }

        setActionItemLeft("Cancel");
        setUpProgressDialog();
        // Edit launches get "Done", other launches get "Post"; both lead to
        // onRightActionItemClick.
        if (this.getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
            setActionItemRight("Done");
        } else {
            setActionItemRight("Post");
        }

        addPhotoRelative = (RelativeLayout) findViewById(R.id.addPhotoRelative);
        scrollView = (ScrollView) findViewById(R.id.scrollViewAddEvent);
        arrowPhotoImageView = (ImageView) findViewById(R.id.arrowAddPhotoImageView);
        ivIconAddPhoto = (ImageView) findViewById(R.id.ivIconAddPhoto);

        categoriesAdapter = new CategoryFilterAdapter(this);

        addPhotoRelative.setOnClickListener(this);
        findViewById(R.id.addPhotoRelative).setOnClickListener(this);
        layoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.layoutLabelForChooseImage);
        parentlayoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.parentlayoutLabelForChooseImage);
        if (this.getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
            if ((this.getIntent().getStringExtra("EDIT").equals("PHOTOS")))
                addPhotoRelative.setVisibility(View.VISIBLE);

        }

        if (this.getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
            String jsonString = this.getIntent().getStringExtra("eventPlace");
            // The place to edit is passed as a JSON string and parsed with Gson.
            eventPlaceToEdit = new Gson().fromJson(jsonString, EventPlace.class);
            if ((this.getIntent().getStringExtra("EDIT").equals("PHOTOS"))) {
                // Inserting null at index 0 shifts the real photos to 1..n, so their indexes match
                // assetItems, where the next call puts the camera placeholder at 0. For example,
                // photos [p1, p2] become [null, p1, p2] and assetItems becomes [placeholder, p1,
                // p2]. uploadPic removes this null again.
                eventPlaceToEdit.getPhotos().add(0, null);
                addAssetForUpload(null, null, null, null, eventPlaceToEdit, 0);

            }
        }

        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
        gridForEditPhoto = (GridView) findViewById(R.id.gridForEditPhoto);
        // The adapter must exist before initGridLayoutForPhoto attaches it to the grid.
        editPhotosAdapter = new EditPhotosAdapter(this);
        initGridLayoutForPhoto();

        // click listeners for photo layout
        layoutPhoto.setOnClickListener(this);

        // Shown by uploadPic and dismissed by the timer task just before the activity finishes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initGridLayoutForPhoto() {
        // Thumbnails are laid out three per row.
        gridForEditPhoto.setNumColumns(3);
        editPhotosAdapter.notifyDataSetChanged();
        gridForEditPhoto.setAdapter(editPhotosAdapter);
    }

    /**
     * Renders each entry of assetItems as a fresh DeletableImageViewForEditPhotos cell and wires
     * that cell's check, camera and delete callbacks back into the activity's shared lists.
     */
    public class EditPhotosAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int optionCount;
        private boolean isPlace;
        private String isEventOrPlace, selectedCatId;
        private Context context;

        public EditPhotosAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public boolean hasStableIds() {
            return true;
        }
        @Override
        public int getCount() {
            // The count includes the camera placeholder, so an edit with two existing photos shows
            // three cells.
            return assetItems.size();
        }

        public String getItem(int position) {
            // Reads the place's photo list at the same position, relying on the null inserted at
            // index 0 to keep the indexes aligned with assetItems.
            return eventPlaceToEdit.getPhotos().get(position);
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeletableImageViewForEditPhotos newAvatar;
            // A fresh thumbnail is always built instead of reusing convertView
            if (true) {
                // The tag id is what the check and delete callbacks below receive to find this
                // cell's item.
                newAvatar = getThumbnailImageView();
                newAvatar.setTagId(assetItems.get(position).tag);
                // The string "null" marks the camera placeholder, so only real server ids are set
                // on the cell.
                if (assetItems.get(position).assetId != null &&
                        !assetItems.get(position).assetId.equals("null")) {
                    newAvatar.setAssetId(assetItems.get(position).assetId);
                }
            } else {
                newAvatar = (DeletableImageViewForEditPhotos) convertView;
            }

            if (assetItems.get(position).assetId != null &&
                    !assetItems.get(position).assetId.equals("null")) {
                // Existing server assets are loaded into the cell's image view by DataManager.
                DataManager.getInstance(EditPhotos.this).getAsset(
                        assetItems.get(position).assetId,
                        newAvatar.getImageView(),
                        null, false);

            } else if (assetItems.get(position).assetId != null &&
                    assetItems.get(position).assetId.equals("null")) {
                // The placeholder cell shows a camera icon; its click opens the add-photo dialog
                // through onCamImgClick.
                newAvatar.getImageView().setImageResource(R.drawable.icon_camera);
                newAvatar.setView(newAvatar);
            } else if (assetItems.get(position).typePhoto == 0) {
                Bitmap image = ImageUtils.getImageFromMediastore(EditPhotos.this, assetItems.get(position).uri);
                newAvatar.getImageView().setImageBitmap(image);
                newAvatar.setView(newAvatar);
                newAvatar.setFileName(assetItems.get(position).fileName);
            } else {
                // Camera captures (typePhoto 1) are loaded by Universal Image Loader from a
                // "file:/" URI built from the file path; the loader is initialised each time such
                // a cell is built.
                ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
                imageLoader.init(ImageLoaderConfiguration.createDefault(EditPhotos.this));

                ImageLoader.getInstance().displayImage(
                        "file:/"
                                + assetItems.get(position).uri.getPath(),
                        newAvatar.getImageView());
                newAvatar.setView(newAvatar);
                newAvatar.setFileName(assetItems.get(position).fileName);
            }
            // Drawing a banner cell resets assetItemsForBanner to that single item and shows its
            // check mark.
            if (assetItems.get(position).isBanner == true) {
                assetItemsForBanner.clear();
                newAvatar.findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                assetItemsForBanner.add(assetItems.get(position));
            }

            newAvatar.setUpdateCheckListener(new DeletableImageViewForEditPhotos.OnUpdateCheckListener() {


                @Override
                public void onUpdateCheckButton(DeletableImageViewForEditPhotos deletableImageView, String tagId) {
                    // Keeps a single banner: every flag is cleared, then only the first item whose
                    // tag equals tagId is marked and stored as the banner.
                    for (int tempPosition = 0; tempPosition < assetItems.size(); tempPosition++) {
                        assetItems.get(tempPosition).isBanner = false;
                    }

                    for (int tempPosition = 0; tempPosition < assetItems.size(); tempPosition++) {
                        if (assetItems.get(tempPosition).tag != null &&
                                assetItems.get(tempPosition).tag.equals(tagId)) {
                            assetItemsForBanner.clear();
                            assetItems.get(tempPosition).isBanner = true;

                            assetItemsForBanner.add(assetItems.get(tempPosition));
                            break;
                        }
                    }
                }

                @Override
                public void onCamImgClick(DeletableImageViewForEditPhotos deletableImageView) {
                    // Choices in this dialog come back through selectFromGallery or takeNewPhoto.
                    AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                    frag.show(getSupportFragmentManager(), "tag_photo");
                }

            });


            newAvatar.setDeleteListener(new DeletableImageViewForEditPhotos.OnDeleteListener() {


                @Override
                public void onDeleteButton(String tagId, boolean isVisible) {
                    // The search starts at 1 so the placeholder at index 0 is never removed.
                    // Server items also queue their assetId for deletion, while new local items
                    // have no assetId and are just dropped.
                    int i = 1;
                    for (i = 1; i < assetItems.size(); i++) {
                        if (assetItems.get(i).tag.equals(tagId)) {
                            if (assetItems.get(i).assetId != null)
                                assetsToDelete.add(assetItems.get(i).assetId);
                            assetItems.remove(i);
                            break;
                        }
                    }

                    // Removing the item from photoList too keeps a deleted new image from being
                    // uploaded.
                    for (int j = 0; j < photoList.size(); j++) {
                        if (photoList.get(j).tag.equals(tagId)) {
                            photoList.remove(j);
                            break;
                        }
                    }

                    // When isVisible is true, the banner moves to the first real photo. For
                    // example, [placeholder, A(banner), B] with A deleted becomes [placeholder, B]
                    // with B as banner. If only the placeholder remains, the banner list is left
                    // empty.
                    if (isVisible == true) {

                        if (assetItems.size() != 0) {
                            assetItemsForBanner.clear();
                            if (assetItems.size() != 1) {
                                assetItems.get(1).isBanner = true;

                                assetItemsForBanner.add(assetItems.get(1));
                            }
                        }

                    }


                    // Redraws the grid, which also rebuilds assetItemsForBanner from the isBanner
                    // flags.
                    notifyDataSetChanged();
                }
            });

            return newAvatar;
        }


    }


    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // The positive answer in this dialog is handled by onPositiveClick, which deletes the
        // event.
        if (isInEditMode) {
            DialogFragment frag = ConfirmDialogFragment.newInstance(
                    R.string.dialog_delete_event,
                    R.string.dialog_delete_event_message,
                    R.string.dialog_delete_event_positive,
                    R.string.dialog_delete_event_negative, 0
            );
            frag.show(getSupportFragmentManager(), "delete");
        } else {
            // Outside edit mode, uploading only happens for a launch with ACTION_EDIT_PLACE_NEW
            // and EDIT set to "PHOTOS".
            if (this.getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
                Intent returnIntent = new Intent();
                if ((this.getIntent().getStringExtra("EDIT").equals("PHOTOS"))) {
                    uploadPic();
                }
            }
        }
    }

    private int dpToPx() {
        int dp = 120;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts a fixed 120 dp to pixels with rounding. At density 2.0, 120 * 2 + 0.5 = 240.5
        // gives 240; at 1.5, 180.5 gives 180.
        int px = (int) (dp * displayMetrics.density + 0.5);
        return px;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_FROM_GALLERY:
                // A description result shares this branch, so its intent data is also read as an
                // image Uri.
                case REQUEST_CODE_SET_DESCRIPTION:
                    // Only images added in this session count toward the limit, not existing
                    // server photos. With five new ones, a sixth is refused with a toast.
                    if (photoList.size() < 5) {
                        layoutLabelForChooseImage.setVisibility(View.VISIBLE);
                        layoutPhoto.setActivated(true);
                        // The content resolver's display name becomes both fileName and tag of the
                        // new item. If the query returns no cursor, nothing is added.
                        Cursor returnCursor = getContentResolver().query(intent.getData(), null, null, null, null);
                        if (returnCursor != null) {
                            returnCursor.moveToFirst();
                            String mysticFileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            returnCursor.close();
                            addAssetForUpload(mysticFileName, intent.getData(), null, null, null, 0);
                            if (assetItems.size() > 0) {
                                ivIconAddPhoto.setSelected(true);
                            }
                            editPhotosAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_CODE_TAKE_PHOTO:
                    if (photoList.size() < 5) {
                        layoutLabelForChooseImage.setVisibility(View.VISIBLE);
                        layoutPhoto.setActivated(true);
                        // photoUri was set in takeNewPhoto before the camera launched, and the
                        // file's name becomes the item's tag.
                        File photoFile = new File(photoUri.getPath());
                        addAssetForUpload(photoFile.getName(), photoUri, null, null, null, 1);
                        if (assetItems.size() > 0) {
                            ivIconAddPhoto.setSelected(true);
                        }
                        editPhotosAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    /**
     * The first non-null argument picks the action, checked in the order uri, tag, assetId,
     * DeleteTag. With all of them null, the grid is built from eventDetailsScreen.
     * typeForComePhoto is stored only for new Uri items: 0 for gallery, anything else becomes 1.
     */
    private void addAssetForUpload(String tag, Uri uri, String assetId, String DeleteTag, EventPlace eventDetailsScreen, int typeForComePhoto) {
        if (uri != null) {
            boolean isBanner = false;
            // A new image becomes the banner only when no banner is held yet. A place whose banner
            // cell was already drawn keeps that banner.
            if (assetItemsForBanner != null && assetItemsForBanner.size() == 0) {
                isBanner = true;
            }
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            photoAssetItem.isBanner = isBanner;
            photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
            photoAssetItem.fileName = tag;
            photoAssetItem.tag = tag;
            photoAssetItem.uri = uri;
            if (typeForComePhoto == 0) {
                photoAssetItem.typePhoto = 0;
            } else {
                photoAssetItem.typePhoto = 1;
            }
            // New images go into both lists: photoList for upload and assetItems for display.
            photoList.add(photoAssetItem);
            assetItems.add(photoAssetItem);
        } else if (tag != null) {
            // With only a tag, the first item whose trimmed fileName equals it is removed.
            for (int i = 0; i < assetItems.size(); i++) {
                if (assetItems.get(i).fileName.toString().trim().equals(tag)) {
                    assetItems.remove(i);
                    break;
                }
            }
        } else if (assetId != null) {
            // With an assetId, an existing server asset is appended and marked as banner.
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            photoAssetItem.assetId = assetId;
            photoAssetItem.tag = assetId;

            photoAssetItem.isBanner = true;
            assetItems.add(photoAssetItem);
        } else if (DeleteTag != null) {

            // With DeleteTag, the first item whose assetId matches it is removed.
            for (int i = 0; i < assetItems.size(); i++) {
                if (assetItems.get(i).assetId == DeleteTag) {
                    assetItems.remove(i);
                    break;
                }
            }
        } else {

            // placeholder item that shows the camera thumbnail, followed by the existing photos
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            // The string "null" is the sentinel that getView and the check and delete loops use to
            // recognise the placeholder.
            photoAssetItem.assetId = "null";
            photoAssetItem.tag = "null";
            photoAssetItem.isBanner = false;
            assetItems.add(photoAssetItem);
            // Starts at 1 to skip the null inserted in onCreate. The photo whose id equals the
            // place's banner asset is flagged as banner.
            for (int i = 1; i < eventDetailsScreen.getPhotos().size(); i++) {

                DataManager.AssetItem photoAssetItem1 = new DataManager.AssetItem();
                photoAssetItem1.assetId = eventDetailsScreen.getPhotos().get(i);
                photoAssetItem1.tag = eventDetailsScreen.getPhotos().get(i);

                if (eventDetailsScreen.getPhotos().get(i).equals(eventDetailsScreen.getBannerAsset())) {
                    photoAssetItem1.isBanner = true;
                } else {
                    photoAssetItem1.isBanner = false;

                }

                assetItems.add(photoAssetItem1);
            }
        }
    }

    private DeletableImageViewForEditPhotos getThumbnailImageView() {
        // A new cell is created on every call; nothing is reused.
        DeletableImageViewForEditPhotos photo = new DeletableImageViewForEditPhotos(this);

        return photo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPhoto:
                    // A size of 1 means photos holds only the null inserted in onCreate, so there
                    // are no existing photos and the add-photo dialog opens directly. Otherwise
                    // the chooser panel is toggled and the arrow flipped.
                    if (eventPlaceToEdit.getPhotos() != null && eventPlaceToEdit.getPhotos().size() != 1) {
                        if (parentlayoutLabelForChooseImage.getVisibility() != View.VISIBLE) {
                            setUpArrow(0);

                            animateView(parentlayoutLabelForChooseImage, "show");
                        } else {
                            animateView(parentlayoutLabelForChooseImage, "hide");
                            setUpArrow(-1);
                        }

                    } else {
                        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                        frag.show(getSupportFragmentManager(), "tag_photo");
                    }

                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * -1 and 1 show the down arrow and 0 the up arrow; any other value leaves the image unchanged.
     */
    private void setUpArrow(int position) {
        if (position == -1) {
            arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
        } else if (position == 0) {
            arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_up);
        } else if (position == 1) {
            arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    /**
     * Removes from the place's photos every id queued in assetsToDelete, so the place returned to
     * the caller no longer lists deleted assets.
     */
    private void removePhotoAssetsFromEventDetailsObject(
            EventPlace eventDetailsScreen,
            List<String> assetIdsToDelete) {
        // first delete those photos from eventDetailsScreen.photo

        if (eventDetailsScreen.getPhotos().size() > 0) {
            eventDetailsScreen.getPhotos().removeAll(assetsToDelete);
        }
    }

    @Override
    public void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Only JPEG images are offered; the pick returns through onActivityResult with
        // REQUEST_CODE_SELECT_FROM_GALLERY.
        intent.setType("image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void takeNewPhoto() {
        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is launched only if an app can handle it and the target file was created.
        // Otherwise nothing starts, though the panel is already visible.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = MediaUtils.createImageFile(this);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Kept in a field and in saved state because the camera writes to this Uri and the
                // result intent is not read for it.
                photoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onEventPlaceCreateSuccess(EventPlace event) {

    }

    @Override
    public void onEventPlaceUpdated(EventPlace ep) {

    }

    @Override
    public void onEventPlaceCreateFailed(String status, EventPlace eventPlace) {
        // The dialog is dismissed before either outcome is handled.
        waitingCreateEventResponseProgressDialog.dismiss();
        // A FORCE_UPDATE status clears saved preferences and sends the user to RegisterActivity,
        // closing this screen.
        if (status.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();

            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            showMessage("failed to create place");
        }
    }

    @Override
    public void onError(RetrofitError error) {

    }

    private void setUpProgressDialog() {
        waitingCreateEventResponseProgressDialog = new ProgressDialog(this);
        waitingCreateEventResponseProgressDialog.setTitle("Create Place");
        waitingCreateEventResponseProgressDialog.setMessage(getString(R.string.dialog_login_content));
        waitingCreateEventResponseProgressDialog.setIndeterminate(true);
        waitingCreateEventResponseProgressDialog.setCancelable(false);
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // delete the event
        DataManager.getInstance(EditPhotos.this).deleteAsset(
                Arrays.asList(eventPlaceToEdit.getEpId()),
                new DataManager.DeleteCallbacks() {
                    @Override
                    public void onDeleteSuccess(String message) {
                        Toast.makeText(EditPhotos.this, "Delete success", Toast.LENGTH_SHORT).show();
                        Intent a = new Intent(EditPhotos.this,
                                MainKwadActivity.class);
                        a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(a);
                        finish();
                    }

                    @Override
                    public void onDeleteFailed(String message) {
                        MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance(
                                "Error",
                                message
                        );
                        alert.setCancelable(false);
                        alert.show(getSupportFragmentManager(), "");
                    }
                }
        );
    }

    @Override
    public void onNegativeClick(int requestCode) {
        // do nothing
    }

    /**
     * "show" makes the view visible first and slides it down from one view-height above. Any other
     * action slides it up by its height and sets it GONE when the animation ends.
     */
    private void animateView(final View view, String action) {
        Animation a;
        if (action.equals("show")) {
            a = new TranslateAnimation(
                    0, 0, -view.getHeight(), 0);

            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            view.setVisibility(View.VISIBLE);
            a.setAnimationListener(collapselistener);
        } else {

            a = new TranslateAnimation(
                    0, 0, 0,
                    -view.getHeight());
            // Set up an animation listener to set the visibility to GONE when
            // the hide animation is finished to ensure that the view is removed
            // from the layout and allow its sibling to fill the space.
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);

                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            a.setAnimationListener(collapselistener);
        }

        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 0);

        // Both directions run for 300 ms, easing in with an AccelerateInterpolator factor of 0.5.
        a.setDuration(300);

        a.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(a);

    }

    @Override
    public void onDeleteSuccess(String message) {

    }

    @Override
    public void onDeleteFailed(String message) {

    }

    /**
     * Created with the activity on the main thread, so work the timer task posts here runs on the
     * UI thread.
     */
    final Handler handler = new Handler();

    /**
     * Called by onRightActionItemClick. In order, it shows progress, removes the index-0 null and
     * the deleted ids from the place, uploads each new image, settles the banner, sends deletions
     * and starts the timer that returns the result.
     */
    void uploadPic() {
        progressDialog.show();
        // The placeholder null at index 0 and the removed photos are dropped before the place is
        // sent or returned.
        eventPlaceToEdit.getPhotos().remove(0);
        // Deleted ids are dropped before any update of the place is sent.
        removePhotoAssetsFromEventDetailsObject(eventPlaceToEdit, assetsToDelete);
        if (photoList != null) {
            for (int i = 0; i < photoList.size(); i++) {

                final DataManager.AssetItem a = photoList.get(i);

                final Bitmap[] originalBitmap = new Bitmap[1];
                final Bitmap[] compressedBitmap = new Bitmap[1];
                // Called from the main thread, runOnUiThread runs this block at once, so a.uri is
                // replaced with the resized copy before addAsset below. If reading the bitmap
                // fails, the original Uri is kept.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            originalBitmap[0] = MediaStore.Images.Media.getBitmap(getContentResolver(), a.uri);
                            // The image is resized through BitmapUtils with a size argument of 400
                            // before upload.
                            compressedBitmap[0] = BitmapUtils.getResizedBitmap(
                                    originalBitmap[0],
                                    400
                            );

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            // set image uri of photoAssetItem to new
                            if (compressedBitmap[0] != null) {
                                a.uri = BitmapUtils.getImageUri(EditPhotos.this, compressedBitmap[0]);
                            }
                        }
                    }
                });

                // Links the uploaded asset to the place being edited.
                a.epId = eventPlaceToEdit.getEpId();

                if (photoList.get(i).isBanner == true) {
                    // For the banner image, the callback receives the new asset id, sets it as the
                    // place's banner and pushes the place with updateEvent.
                    DataManager.getInstance(EditPhotos.this).addAsset(a, new DataManager.AddAssetCallback() {
                        @Override
                        public void onFetchAssetId(String assetId) {

                            KwadLog.log("****** create event", "setting banner asset");
                            eventPlaceToEdit.setBannerAsset(assetId);
                            DataManager.getInstance(EditPhotos.this).updateEvent(eventPlaceToEdit, null, null);
                        }

                        @Override
                        public void onAddAssetFailed(String message) {
                            // FORCE_UPDATE logs the user out as in onEventPlaceCreateFailed. Any
                            // other failure repeats the upload without a callback, so that retry
                            // does not set the banner.
                            if (message.equals("FORCE_UPDATE")) {
                                Toast.makeText(EditPhotos.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                                PrefsManager prefsManager = PrefsManager.getInstance(EditPhotos.this);
                                prefsManager.clearSavedData();

                                Intent i = new Intent(EditPhotos.this, RegisterActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                KwadLog.log("****** create event", "failed to fetch asset id. proceeding to upload asset");
                                DataManager.getInstance(EditPhotos.this).addAsset(a);
                            }
                        }
                    });
                } else {
                    // Non-banner images are uploaded without waiting for a result.
                    KwadLog.log("****** create event", "uploading asset");
                    DataManager.getInstance(EditPhotos.this).addAsset(a);
                }
            }
        }
        if (assetItemsForBanner != null && assetItemsForBanner.size() != 0) {
            boolean uploadDataOverServer = false;
            // Existing server items have no fileName, so they never match here. When the banner is
            // not one of the new uploads, its id is set on the place directly.
            for (int i = 0; i < photoList.size(); i++) {

                if (assetItemsForBanner.get(0).fileName != null &&
                        photoList.get(i).fileName == assetItemsForBanner.get(0).fileName) {
                    uploadDataOverServer = true;
                    break;
                }
            }
            if (uploadDataOverServer == false) {
                sendDataOverServerForBanner();
            }
        }
        if (assetsToDelete.size() != 0) {
            // This activity is the callback, and its onDeleteSuccess and onDeleteFailed bodies are
            // empty.
            DataManager.getInstance(this).deleteAsset(assetsToDelete, this);
        }

        // The screen closes after the timer's fixed delay and does not wait for any upload, update
        // or delete callback.
        startTimer();

    }

    /**
     * Sets the place's banner to the first banner item's assetId and sends updateEvent once per
     * item in the list, normally once.
     */
    void sendDataOverServerForBanner() {
        for (int i = 0; i < assetItemsForBanner.size(); i++) {
            final DataManager.AssetItem a = assetItemsForBanner.get(i);
            a.epId = eventPlaceToEdit.getEpId();
            KwadLog.log("****** create event", "setting banner asset");
            eventPlaceToEdit.setBannerAsset(assetItemsForBanner.get(0).assetId);
            DataManager.getInstance(EditPhotos.this).updateEvent(eventPlaceToEdit, null, null);
        }
    }

    Timer timer;
    TimerTask timerTask;

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // First run after 5000 ms, then every 1000 ms until stoptimertask cancels it.
        timer.schedule(timerTask, 5000, 1000);
    }

    public void initializeTimerTask() {

        // TimerTask runs on the Timer's own thread, so the UI work is posted to the main-thread
        // handler.
        timerTask = new TimerTask() {
            public void run() {
                // post the result back on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // Stopping the timer first keeps later ticks from firing again. The place
                        // goes back with result code 1009 and EDIT set to "PHOTOS".
                        stoptimertask();

                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("EDIT", "PHOTOS");
                        intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                        setResult(1009, intent);

                        finish();
                    }
                });
            }
        };
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
