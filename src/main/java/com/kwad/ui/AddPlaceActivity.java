/*
 * Lets the user create a new place or edit an existing one: name, phone, website, description with
 * keywords, an optional photo, and a location picked by panning a map whose center is
 * reverse-geocoded into the address field. Edit mode is chosen when the launching intent has the
 * ACTION_EDIT_PLACE extra; the place is then parsed from the "eventPlace" JSON extra to prefill
 * the fields and center the map. Done checks the address and name, shows a progress dialog and
 * sends either updatePlace or addPlace through DataManager. The success callbacks then upload any
 * chosen photo, attach its asset id as the banner, and close the screen.
 */
package com.kwad.ui;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.models.Location;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.KwadMapFragment;
import com.kwad.ui.widget.MapAddressSearchField;
import com.kwad.ui.widget.SimpleLabelEditText;
import com.kwad.utils.GetAddressTask;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.LocationUtils;
import com.kwad.utils.MediaUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

/**
 * The activity passes itself as the listener for the map fragment, the DataManager requests, the
 * add-photo dialog and the delete confirmation, so those results come back to the overrides below.
 */
public class AddPlaceActivity extends KwadToolbarActivity implements KwadMapFragment.MapCallBack,
        DataManager.CreateEventPlaceCallbacks, DataManager.DataManagerCallbacks,
        AddPhotoDialogFragment.OnAddPhotoListener, ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * Stays null until onMapReady stores it, and focusMapToLocation, setUpMap and
     * onRightActionItemClick dereference it.
     */
    private        GoogleMap mMap;
    private static final int DEFAULT_MAP_ZOOM = 14;

    /**
     * Receives results from the GetAddressTask started on every camera change. On failure the
     * field text is cleared and the message becomes its hint, so an address that could not be
     * resolved fails the required-address check on Done.
     */
    private GetAddressTask.AddressTaskLister getAddressListener = new GetAddressTask.AddressTaskLister() {
        @Override
        public void onGetAddressSuccess(String address) {
            addressField.setText(address);
        }

        @Override
        public void onGetAddressFail(String address) {
            addressField.setText("");
            addressField.setHint(address);
        }
    };
    private KwadMapFragment   mapFragment;
    private SimpleLabelEditText nameField;
    private TextView desrciptionButton;
    private MapAddressSearchField addressField;
    private SimpleLabelEditText phoneNumberField;
    private SimpleLabelEditText websiteField;
    private TextView tvDragMap;
    private TextView deleteButton;
    /**
     * Starts false, so the first camera change only arms it and leaves the drag hint visible. Each
     * later change hides the hint.
     */
    private boolean shouldHideHint;
    private String description;
    /**
     * Pending upload built in onActivityResult. When another photo is picked, the previous asset's
     * epId is carried into the new one, and the saved place's id is written into it after a
     * successful save.
     */
    private DataManager.AssetItem photoAsset;
    private ProgressDialog waitingCreateEventResponseProgressDialog;
    private CircleImageView addPhotoButton;
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1003;
    private final int REQUEST_CODE_TAKE_PHOTO = 1004;

    /**
     * Replaced by the edited place's keywords in onCreate, or by the array returned from the
     * description screen.
     */
    private List<String> keywords = new ArrayList<String>();
    /**
     * Created without a Looper argument while the activity is being constructed, so it posts to
     * the main thread.
     */
    private Handler uiHandler = new Handler();
    private boolean isInEditMode=false;
    private EventPlace placeToEdit = null;
    public static final String ACTION_EDIT_PLACE       = "com.kwad.action.editplace";
    public static final String ACTION_EDIT_PLACE_NEW   = "com.kwad.action.editplace";
    /**
     * Target file for the camera app. It is saved in onSaveInstanceState and restored in onCreate
     * so REQUEST_CODE_TAKE_PHOTO can still find the file if the activity is recreated while the
     * camera is open.
     */
    private Uri photoUri=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");



        if(getIntent().hasExtra(ACTION_EDIT_PLACE))
            setTitle("Edit a Place");
        else
            setTitle("Add a Place");

        setActionItemLeft("Cancel");
        setActionItemRight("Done");

        setUpProgressDialog();

        tvDragMap = (TextView) findViewById(R.id.tvDragMap);
        desrciptionButton = (TextView) findViewById(R.id.desrciptionButton);
        nameField = (SimpleLabelEditText) findViewById(R.id.nameField);
        addressField = (MapAddressSearchField) findViewById(R.id.addressField);
        phoneNumberField = (SimpleLabelEditText) findViewById(R.id.phoneNumberField);
        websiteField = (SimpleLabelEditText) findViewById(R.id.websiteField);
        addPhotoButton = (CircleImageView) findViewById(R.id.addPhotoButton);
        deleteButton   = (TextView) findViewById(R.id.deleteButton);


        // Limits the phone field to digits on the keyboard.
        phoneNumberField.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);

        if(getIntent().hasExtra(ACTION_EDIT_PLACE))
            setTitle("Edit a Place");

        desrciptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               launchDescriptionActivity();
            }
        });

        // Typed text is geocoded by setMapLocation, which fills the field's result list. Picking a
        // result centers the map, and the camera change then reverse-geocodes the address back
        // into the field.
        addressField.setAsSearchField(new MapAddressSearchField.Searchable() {
            @Override
            public void onSearchStarted(String str) {
                setMapLocation(str);
            }

            @Override
            public void onSelectAddresss(Address address) {
                focusMapToLocation(address.getLatitude(),address.getLongitude());
            }
        });
        // Only adds the map fragment. The GoogleMap arrives later through onMapReady.
        setUpMapIfNeeded();

        // The location and address are not set here: setUpMap moves the camera to the stored
        // coordinates, and the resulting camera change fills the address field.
        if(getIntent().hasExtra(ACTION_EDIT_PLACE)){
            isInEditMode=true;
            String jsonString = getIntent().getStringExtra("eventPlace");
            placeToEdit = new Gson().fromJson(jsonString, EventPlace.class);
            nameField.setText(placeToEdit.getTitle());
            phoneNumberField.setText(placeToEdit.getPhone());
            websiteField.setText(placeToEdit.getWebsite());
            description=placeToEdit.getDescription();
            keywords= placeToEdit.getKeywords();

            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is passed through, but onPositiveClick ignores it and always
                    // deletes the place being edited.
                    DialogFragment frag = ConfirmDialogFragment.newInstance(
                            R.string.dialog_delete_place,
                            R.string.dialog_delete_place_message,
                            R.string.dialog_delete_place_positive,
                            R.string.dialog_delete_event_negative,
                            0);

                    frag.show(getSupportFragmentManager(), "delete");
                }
            });
        }


    }


    /**
     * Posts the move to the main thread so callers on any thread can use it. The camera move
     * triggers onCameraChange, which starts a reverse geocode and hides the drag hint.
     */
    public void focusMapToLocation(final double latitude, final double longitude)
    {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), DEFAULT_MAP_ZOOM));
            }
        });

    }

    /**
     * Called from the geocoding worker thread in setMapLocation, so the toast is posted to the
     * main thread.
     */
    public void showCannotFindYourLocation()
    {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddPlaceActivity.this, R.string.error_cannot_find_location, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Runs Geocoder on a new thread because getFromLocationName blocks on I/O. Up to 5 matches go
     * to the search field; for example a query with 3 matches hands over a list of 3. No matches,
     * or an IOException, shows the "cannot find location" toast.
     */
    public void setMapLocation(final String locationName)
    {
        new Thread(){
            @Override
            public void run() {
                Geocoder geoCoder = new Geocoder(AddPlaceActivity.this, Locale.getDefault());

                try {
                    List<Address> address = geoCoder.getFromLocationName(locationName, 5);

                    if (address.size() > 0) {
                        addressField.setSearchResult(address);
                    }
                    else{
                        showCannotFindYourLocation();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    showCannotFindYourLocation();
                }
            }
        }.start();


    }

    /**
     * Sends the current description and keywords as the starting values. The edited values come
     * back in onActivityResult under REQUEST_CODE_SET_DESCRIPTION.
     */
    private void launchDescriptionActivity(){
        Intent launchDescriptionActivity = new Intent(getApplicationContext(), AddDescriptionActivity.class);

        if(!TextUtils.isEmpty(description))
            launchDescriptionActivity.putExtra("key_description", description);

        if(keywords!=null)
            launchDescriptionActivity.putExtra("key_keywords", keywords.toArray(new String[keywords.size()]));

        startActivityForResult(launchDescriptionActivity, REQUEST_CODE_SET_DESCRIPTION);
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    public static final int REQUEST_CODE_SET_DESCRIPTION = 1005;


    /**
     * Validation checks the address first and then the name, so one tap reports at most one
     * missing field. The progress dialog shown here is dismissed only by the DataManager
     * callbacks. The category extra defaults to "general", and the location sent is the map's
     * center, not the geocoded address text.
     */
    @Override
    public void onRightActionItemClick() {

        String name = nameField.getText().toString();
        String phone = phoneNumberField.getText().toString();
        String website = websiteField.getText().toString();

        boolean isPrivate = getIntent().getBooleanExtra("isPrivate", false);
        if(TextUtils.isEmpty(addressField.getText().toString())){
            addressField.setError("This field is required");
        }else if (TextUtils.isEmpty(name)) {
            nameField.setError("This field is required");
        } else {
            waitingCreateEventResponseProgressDialog.show();
            String catId = (getIntent().getStringExtra("category") != null) ? getIntent().getStringExtra("category"):"general";



            if(isInEditMode==true){


                // Edit mode mutates placeToEdit in place, so onEventPlaceUpdated later reads the
                // same object for its id and banner.
                placeToEdit.setTitle(name);
                placeToEdit.setPhone(phone);
                placeToEdit.setWebsite(website);
                Location loc = new Location(mMap.getCameraPosition().target);
                placeToEdit.setLocation(loc);
                placeToEdit.setKeywords(keywords);
                placeToEdit.setDescription(description);

                DataManager dm = DataManager.getInstance(this);
                dm.updatePlace(placeToEdit, this, this);

            }else {
                DataManager dm = DataManager.getInstance(this);
                // The address text is passed separately from the map target. The BUMP_TYPE and
                // isPrivate extras are forwarded unchanged from the launching intent.
                dm.addPlace(name, catId, phone, website, description,
                        getIntent().getStringExtra("BUMP_TYPE"),
                        mMap.getCameraPosition().target, isPrivate, keywords, this, this,addressField.getText().toString());
            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through, so the previous photo, description and
        // keywords stay as they were.
        if(resultCode == RESULT_OK) {
            Cursor returnCursor ;
            String fileName;
            switch (requestCode) {
                case REQUEST_CODE_SELECT_FROM_GALLERY:
                    // The preview bitmap is shown first. The asset is created only when the
                    // content resolver returns a cursor, from which the display name is read as
                    // the upload file name.
                    Bitmap image = ImageUtils.getImageFromMediastore(AddPlaceActivity.this, data.getData());
                    addPhotoButton.setImageBitmap(image);

                    returnCursor = getContentResolver().query(data.getData(), null, null, null, null);
                    if(returnCursor!=null){
                        returnCursor.moveToFirst();
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        fileName = returnCursor.getString(nameIndex);
                        returnCursor.close();
                        photoAsset = ImageUtils.addAssetForUpload(fileName, data.getData(),
                                photoAsset != null ? photoAsset.epId : null);
                    }
                    break;

                // photoUri was set by takeNewPhoto before the camera launched, or restored from
                // the saved state.
                case REQUEST_CODE_TAKE_PHOTO:
                    File f = new File(photoUri.getPath());
                    ImageLoader.getInstance().displayImage("file://"+photoUri.getPath(), addPhotoButton);
                    photoAsset = ImageUtils.addAssetForUpload(f.getName(), photoUri,
                            photoAsset != null ? photoAsset.epId : null);
                    break;

                case REQUEST_CODE_SET_DESCRIPTION:
                    if (resultCode == RESULT_OK) {
                        // The description is always overwritten by the returned extra, while
                        // keywords change only when an array comes back.
                        description = data.getStringExtra("key_description");
                        String [] keywordsArr = data.getStringArrayExtra("key_keywords");
                        if(keywordsArr !=null)
                            keywords = Arrays.asList(keywordsArr);
                    }
                    break;

            }
        }
    }

    /**
     * Looks up the fragment by the "map" tag so a recreated activity reuses the existing fragment
     * instead of adding a second one. It uses the platform fragment manager, not the support one
     * used for dialogs.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mapFragment = (KwadMapFragment) getFragmentManager()
                    .findFragmentByTag("map");
            if (mapFragment == null) {
                mapFragment = new KwadMapFragment();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.contMap,mapFragment, "map");
                ft.commit();
            }
        }
    }
    /**
     * Compass, tilt and zoom controls are turned off. The camera listener is attached after the
     * initial moveCamera.
     */
    private void setUpMap() {
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        if(isInEditMode==true){
            List<Double> coordinates = placeToEdit.getLocation().getCoordinates();
            // The coordinate list is read as index 0 for latitude and index 1 for longitude.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordinates.get(0), coordinates.get(1)), DEFAULT_MAP_ZOOM));
        }else {

            // If no current location is known, the camera stays at the map's default position.
            LatLng currentLocation = LocationUtils.getInstance(this).getCurrentLocation(this);
            if (currentLocation != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.latitude, currentLocation.longitude),
                        DEFAULT_MAP_ZOOM));
            }
        }
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if(shouldHideHint)
                    tvDragMap.setVisibility(View.GONE);
                shouldHideHint = true;

                // A new reverse-geocode task is started for every camera change, using the map
                // center.
                LatLng center = mMap.getCameraPosition().target;
                new GetAddressTask(getApplicationContext(),getAddressListener).execute(center);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {

            // Shows the drag hint before setUpMap's initial camera move. The first camera change
            // leaves the hint visible because shouldHideHint is still false.
            tvDragMap.setVisibility(View.VISIBLE);
            mMap = map;
            if (mMap != null) {
                setUpMap();
            }

    }

    /**
     * Navigation to the details screen does not wait for the photo upload. addAsset and its
     * callbacks run on after this activity finishes.
     */
    @Override
    public void onEventPlaceCreateSuccess(final EventPlace event) {
        waitingCreateEventResponseProgressDialog.dismiss();
        // if user has uploaded photo, we upload photo and attach it to the event

        if(photoAsset != null){
            // Links the asset to the newly created place before uploading it.
            photoAsset.epId = event.getEpId();
            DataManager.getInstance(this).addAsset(photoAsset, new DataManager.AddAssetCallback() {
                @Override
                public void onFetchAssetId(String id) {

                    KwadLog.log("create event", "setting banner asset");
                    // The banner id is saved with updateEvent using no callbacks, so its outcome
                    // is not reported to the user.
                    event.setBannerAsset(id);
                    DataManager.getInstance(AddPlaceActivity.this).updateEvent(event, null, null);

                }

                @Override
                public void onAddAssetFailed(String message) {
                    // FORCE_UPDATE clears saved preferences and sends the user to
                    // RegisterActivity. This path matches the message case-sensitively, while
                    // onEventPlaceCreateFailed ignores case.
                    if (message.equals("FORCE_UPDATE")){
                        Toast.makeText(AddPlaceActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                        PrefsManager prefsManager = PrefsManager
                                .getInstance(AddPlaceActivity.this);

                        prefsManager.clearSavedData();
                        Intent registerIntent = new Intent(
                                AddPlaceActivity.this,
                                RegisterActivity.class);
                        startActivity(registerIntent);
                        finish();
                    }
                    else {
                        KwadLog.log("create event", "failed to fetch asset id. proceeding to upload asset");
                        // Any other failure retries the upload through the overload that takes no
                        // callback, so no banner is attached on this path.
                        DataManager.getInstance(AddPlaceActivity.this).addAsset(photoAsset);

                    }

                }
            });
        }



        Intent detailsIntent = new Intent(this, EventDetailsScreen.class);
        detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(event));
        startActivity(detailsIntent);
        finish();
    }

    /**
     * Uses placeToEdit, not the returned place, for the asset's id and the banner update. The
     * screen finishes without waiting for the upload.
     */
    @Override
    public void onEventPlaceUpdated(EventPlace ep) {
        waitingCreateEventResponseProgressDialog.dismiss();
        if(photoAsset != null){
            photoAsset.epId = placeToEdit.getEpId();
            DataManager.getInstance(this).addAsset(photoAsset, new DataManager.AddAssetCallback() {
                @Override
                public void onFetchAssetId(String id) {
                    placeToEdit.setBannerAsset(id);
                    DataManager.getInstance(AddPlaceActivity.this).updateEvent(placeToEdit, null, null);
                }

                @Override
                public void onAddAssetFailed(String message) {
                    DataManager.getInstance(AddPlaceActivity.this).addAsset(photoAsset);
                }
            });
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "photoUri" key that onCreate reads back.
        if (photoUri != null)
            outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onEventPlaceCreateFailed(String status, EventPlace eventPlace) {
        waitingCreateEventResponseProgressDialog.dismiss();

        // Any status other than FORCE_UPDATE shows the generic failure message and keeps the
        // screen open, so the user can edit the fields and tap Done again.
        if(status.equalsIgnoreCase("FORCE_UPDATE")){
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager
                    .getInstance(this);

            prefsManager.clearSavedData();
            Intent i = new Intent(this,
                    RegisterActivity.class);
            startActivity(i);
            finish();
        }else {
            showMessage("Failed to create place");
        }
    }

    /**
     * A transport error reports the same generic message in both create and edit mode.
     */
    @Override
    public void onError(RetrofitError error) {
        waitingCreateEventResponseProgressDialog.dismiss();
        showMessage("Failed to create place");
    }

    private void setUpProgressDialog() {
        waitingCreateEventResponseProgressDialog = new ProgressDialog(this);
        waitingCreateEventResponseProgressDialog.setTitle("Create Place");
        waitingCreateEventResponseProgressDialog.setMessage(getString(R.string.dialog_login_content));
        waitingCreateEventResponseProgressDialog.setIndeterminate(true);
        // Not cancelable, so while a request is pending the user cannot dismiss the dialog; only
        // the callbacks close it.
        waitingCreateEventResponseProgressDialog.setCancelable(false);
    }

    /**
     * Shows the photo source dialog, which reports the choice back through selectFromGallery or
     * takeNewPhoto.
     */
    public void addPhoto(View view) {
        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
        frag.show(this.getSupportFragmentManager(), "tag_photo");
    }

    @Override
    public void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to JPEG images.
        intent.setType("image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
    }

    @Override
    public void takeNewPhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app can handle image capture, or if the file cannot be created.
        // photoUri is set before the launch so the result handler knows where the image was
        // written.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MediaUtils.createImageFile(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                photoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            }
        }

    }

    @Override
    public void onPositiveClick(int requestCode) {
        // The place's epId is sent as a one-element list to deleteAsset.
        DataManager.getInstance(this).deleteAsset(Arrays.asList(placeToEdit.getEpId()), new DataManager.DeleteCallbacks() {
            @Override
            public void onDeleteSuccess(String s) {
                Toast.makeText(AddPlaceActivity.this,"Delete success",Toast.LENGTH_SHORT).show();
                Intent mainIntent = new Intent(AddPlaceActivity.this, MainKwadActivity.class);
                // CLEAR_TOP brings back an existing MainKwadActivity and removes the screens above
                // it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }

            @Override
            public void onDeleteFailed(String failMessage) {
                // A non-cancelable alert shows the server's failure message and leaves the place
                // open for editing.
                MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance("Error", failMessage);
                alert.setCancelable(false);
                alert.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Cancelling the delete takes no action, so the place and the screen are left as they are.
     */
    @Override
    public void onNegativeClick(int requestCode) {

    }
}
