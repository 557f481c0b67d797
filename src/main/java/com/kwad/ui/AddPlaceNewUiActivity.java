/*
 * Runs the screen that creates a place, and also the screens that edit one field of an existing
 * place; which one runs depends on the launching Intent's extras. With ACTION_EDIT_PLACE_NEW plus
 * an "EDIT" value, onCreate hides every section except one, and the right action returns the
 * changed EventPlace with result code 1009. ACTION_EDIT_PLACE opens full edit mode, where the
 * right action asks to delete. Otherwise the form posts a new place through DataManager.addPlace,
 * and onEventPlaceCreateSuccess then uploads the chosen photos. Photos live in two lists that must
 * stay in step: photoList holds the thumbnail views shown in two rows, and assetItems holds the
 * upload descriptors with their banner flags. The location comes from a selected-place JSON extra,
 * a LatLng extra or ChangeLocationActivity, and GetAddressTask turns it into the address label.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest;
import com.kwad.models.Location;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.CategoryFilterAdapter;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.CustomCategoryGridView;
import com.kwad.ui.widget.DeletableImageView;
import com.kwad.ui.widget.EventPlaceDescription;
import com.kwad.ui.widget.EventPlaceTags;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.FontsUtil;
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
import java.util.Locale;

import retrofit.RetrofitError;

public class AddPlaceNewUiActivity extends KwadToolbarActivity implements AddPhotoDialogFragment.OnAddPhotoListener,DataManager.CreateEventPlaceCallbacks, ConfirmDialogFragment.ConfirmDialogListener, DataManager.DataManagerCallbacks, DataManager.DeleteCallbacks {

    private static final int GRID_PADDING = 20; // in dp
    /**
     * Column count for the category grid. initGridLayout pairs it with an 80 dp column width and a
     * height of three 120 dp rows from dpToPx().
     */
    private static final int NUM_OF_COLUMNS = 3;
    /**
     * Request codes for startActivityForResult. onActivityResult only switches on them when the
     * result is RESULT_OK. The location picker opened from onClick uses the literal 10000 instead,
     * and its result is handled in the non-OK branch.
     */
    private final int REQUEST_CODE_LOCATION = 1000;
    private final int REQUEST_CODE_TIME = 1001;
    private final int REQUEST_CODE_INVITE = 1002;
    private final int REQUEST_CODE_SELECT_FROM_GALLERY = 1003;
    private final int REQUEST_CODE_TAKE_PHOTO = 1004;
    /**
     * Used by launchDescriptionActivity; its result carries the description and a keyword array.
     */
    public static final int REQUEST_CODE_SET_DESCRIPTION = 1005;
    /**
     * Upload descriptors for the photos on screen, kept alongside photoList through
     * addAssetForUpload. Its size is checked against 5 before any photo is added. The banner
     * listeners clear every isBanner flag and then set at most one.
     */
    public List<DataManager.AssetItem> assetItems = new ArrayList<>();
    /**
     * Intent keys for the two edit flows. ACTION_EDIT_PLACE_NEW must come with a non-null "EDIT"
     * string, because that string is compared with equals without a null check throughout the
     * class.
     */
    public static final String ACTION_EDIT_PLACE = "com.kwad.action.editplace";
    public static final String ACTION_EDIT_PLACE_NEW = "com.kwad.action.editplace.new";

    /**
     * Styled fragments built by underline and colorText; constructDetailsString joins the non-null
     * ones.
     */
    private CharSequence eventName;
    private CharSequence eventPlace;
    private CharSequence eventInvitees;
    private CharSequence eventStartTime;
    private CharSequence eventEndTime;
    private CharSequence eventDescription;
    /**
     * Place the item is attached to. It is filled from the edited place, a selected_place JSON
     * extra or the location picker's JSON result.
     */
    private EventPlace mPlace;
    private List<KwadConnection> mInvitees;
    private String mName;
    private String mDescription;
    /**
     * Copied from the BUMP_TYPE extra and passed unchanged to addPlace; it stays null when the
     * extra is absent.
     */
    private String mSelectedBumpType;
    private EventPlaceDescription eventPlaceDescription;
    private EventPlaceTags eventPlaceTags;
    private RelativeLayout eventNameRelative;
    private RelativeLayout locationRelative;
    private LinearLayout contPictures;
    private LinearLayout contPictures1;
    /**
     * Full edit mode from ACTION_EDIT_PLACE. It turns the right action into delete and keeps
     * imgPostButton from posting.
     */
    private boolean isInEditMode = false;
    /**
     * True when the location must come from ChangeLocationActivity. The post path then uses
     * newLocationForAddPlace instead of the Intent's place or LatLng.
     */
    private boolean isAddPlace = false;
    /**
     * Deserialized from the "eventPlace" extra in either edit flow. It is changed in place and
     * returned as "modelPlaceAndEvent".
     */
    private EventPlace eventPlaceToEdit = null;
    private ProgressDialog waitingCreateEventResponseProgressDialog;
    private ImageView imgPostButton;
    private List<String> keywords = new ArrayList<>();
    /**
     * Ids of photos already on the server that the user removed. They are stripped from the
     * place's photo list before updateEvent, and uploadPic sends them to deleteAsset.
     */
    private List<String> assetsToDelete = new ArrayList<>();
    /**
     * File URI given to the camera as EXTRA_OUTPUT. The REQUEST_CODE_TAKE_PHOTO result reads the
     * picture back from this path, so takeNewPhoto must set it before the camera returns.
     */
    private Uri photoUri = null;
    private ImageButton ibName;
    private ImageButton ibLocation;
    private ImageButton ibTime;
    private ImageButton ibFriends;
    private ImageButton ibDescription;
    private ImageButton ibPhotos;
    private ImageButton ibPost;
    private EventPlace oldEventPlace;
    private EditText placeNameEditText;
    private ImageView arrowCategoryImageView;
    private ImageView arrowPhotoImageView;
    private ImageView ivIconAddTitle;
    private ImageView ivIconAddPhoto;
    private ImageView ivIconSelectCategory;
    private TextView textViewLocation;
    private TextView textViewSelectCategory;
    private CustomCategoryGridView categoryGridView;
    private CategoryFilterAdapter categoriesAdapter;
    private ToggleButton privacyOptionView;
    /**
     * Coordinates returned by ChangeLocationActivity; they are also reverse-geocoded for the
     * label.
     */
    private LatLng newLocationForAddPlace;
    private RelativeLayout parentlayoutLabelForChooseImage;
    private RelativeLayout layoutLabelForChooseImage;
    private RelativeLayout addPhotoRelative;
    private RelativeLayout layoutPhoto;
    private ScrollView scrollView;
    private ImageView imgCamera;
    private int columnWidth = 0;
    /**
     * Thumbnail views in display order. The first two sit in contPictures and the rest in
     * contPictures1; the delete listeners rebuild both rows from this list.
     */
    private ArrayList<View> photoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place_new_ui);
        // Both lists start empty for each creation of the activity, before any photo is restored
        // from the Intent.
        assetItems.clear();
        photoList.clear();
        // The EDIT value only picks the title. Any other value under ACTION_EDIT_PLACE_NEW leaves
        // the title unset here.
        if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
        {
            if(getIntent().getStringExtra("EDIT").equals("TITLE"))
            {
                setTitle("Edit Title");
            }
            else if(getIntent().getStringExtra("EDIT").equals("CATEGORY"))
            {
                setTitle("Edit Category");
            }
            else if(getIntent().getStringExtra("EDIT").equals("DESCRIPTION"))
            {
                setTitle("Edit Description");
            }
            else if(getIntent().getStringExtra("EDIT").equals("TAGS"))
            {
                setTitle("Edit Tags");
            }
            else if(getIntent().getStringExtra("EDIT").equals("PHOTOS"))
            {
                setTitle("Edit Photos");
            }
        }
        else
        {
            setTitle(R.string.label_add_an_place);
        }
        setActionItemLeft("Cancel");
        setUpProgressDialog();
        // Single-field edits confirm with "Done"; adding confirms with "Post". Full edit mode
        // replaces this with the delete label further down.
        if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
        {
            setActionItemRight("Done");
        }
        else
        {
            setActionItemRight("Post");
        }
        // An "address" extra pre-fills the place name; without it the field stays empty.
        String address = getIntent().getStringExtra("address");
        eventPlaceTags = (EventPlaceTags) findViewById(R.id.eventPlaceTags);
        eventPlaceDescription = (EventPlaceDescription) findViewById(R.id.eventPlaceDescription);
        eventNameRelative = (RelativeLayout) findViewById(R.id.eventNameRelative);
        privacyOptionView = (ToggleButton) findViewById(R.id.privacyOptionView);
        locationRelative = (RelativeLayout) findViewById(R.id.locationRelative);
        imgPostButton = (ImageView) findViewById(R.id.imgPostButton);
        contPictures = (LinearLayout) findViewById(R.id.contPictures);
        categoryGridView = (CustomCategoryGridView) findViewById(R.id.categoryGridView);
        contPictures1 = (LinearLayout) findViewById(R.id.contPictures1);
        addPhotoRelative = (RelativeLayout) findViewById(R.id.addPhotoRelative);
        scrollView=(ScrollView)findViewById(R.id.scrollViewAddEvent);
        placeNameEditText = (EditText) findViewById(R.id.placeNameEditText);
        placeNameEditText.setText(address);
        arrowCategoryImageView = (ImageView) findViewById(R.id.arrowSelectCategoryImageView);
        arrowPhotoImageView = (ImageView) findViewById(R.id.arrowAddPhotoImageView);
        ivIconAddTitle = (ImageView) findViewById(R.id.ivAddTitle);
        ivIconAddPhoto = (ImageView) findViewById(R.id.ivIconAddPhoto);
        ivIconSelectCategory = (ImageView) findViewById(R.id.ivIconSelectCategory);
        categoriesAdapter = new CategoryFilterAdapter(this);
        addPhotoRelative.setOnClickListener(this);
        findViewById(R.id.selectCategoryRelative).setOnClickListener(this);
        findViewById(R.id.addPhotoRelative).setOnClickListener(this);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        layoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.layoutLabelForChooseImage);
        parentlayoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.parentlayoutLabelForChooseImage);
        textViewSelectCategory = (TextView) findViewById(R.id.textViewSelectCategory);
        if (getIntent().hasExtra("BUMP_TYPE")) {
            mSelectedBumpType = getIntent().getStringExtra("BUMP_TYPE");
        }
        // In a single-field edit, every section except the one being edited is hidden, along with
        // the post button and the privacy toggle. That way the right action only has the one value
        // to collect.
        if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
        {
            if(getIntent().getStringExtra("EDIT").equals("TITLE"))
            {
                eventPlaceDescription.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
            }
            else if(getIntent().getStringExtra("EDIT").equals("CATEGORY"))
            {
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.VISIBLE);
                // The simulated click runs the selectCategoryRelative case of onClick. Because
                // saveNameState skips validation in this mode, the grid animates open at once,
                // before initGridLayout attaches its adapter further down.
                findViewById(R.id.selectCategoryRelative).performClick();
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
            }
            else if(getIntent().getStringExtra("EDIT").equals("DESCRIPTION"))
            {
                eventPlaceDescription.setVisibility(View.VISIBLE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
            }
            else if(getIntent().getStringExtra("EDIT").equals("TAGS"))
            {
                eventPlaceTags.setVisibility(View.VISIBLE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
            }
            else if(getIntent().getStringExtra("EDIT").equals("PHOTOS"))
            {
                addPhotoRelative.setVisibility(View.VISIBLE);
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
            }
        }
        // On the IME Done action, an empty name shows an error and returns true to consume the
        // action. A non-empty name is stored through setName, and returning false lets the default
        // Done handling run.
        placeNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = v.getText().toString();
                    if (name.isEmpty()) {
                        placeNameEditText.setError("input place name");
                        return true;
                    } else {
                        setName(name);
                    }
                }
                return false;
            }
        });

        placeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the title icon's selected state in step with whether the field has text,
                // and clears any validation error while the user types.
                if (placeNameEditText.getText().length() == 0) {
                    ivIconAddTitle.setSelected(false);
                } else {
                    ivIconAddTitle.setSelected(true);
                }
                placeNameEditText.setError(null);
            }
        });

        ivIconSelectCategory.setSelected(true);
        // Full edit mode rebuilds the form from the place JSON. mPlace keeps only the place name
        // and the PId, and onRightActionItemClick later copies the PId back through setPId.
        // getConnectionsData must be non-null here, and only a non-empty list is passed on,
        // because setInvitees reads element 0.
        if (getIntent().hasExtra(ACTION_EDIT_PLACE)) {
            imgPostButton.setVisibility(View.VISIBLE);
            isInEditMode = true;
            setActionItemRight(R.string.delete);
            String jsonString = getIntent().getStringExtra("eventPlace");
            eventPlaceToEdit = new Gson().fromJson(jsonString, EventPlace.class);
            mPlace = new EventPlace();
            mPlace.setPlaceName(eventPlaceToEdit.getPlaceName());
            mPlace.setEpId(eventPlaceToEdit.getPId());
            setNameForEdit(eventPlaceToEdit.getTitle());
            setLocation(eventPlaceToEdit.getPlaceName());
            setPhotos(eventPlaceToEdit.getPhotos(), eventPlaceToEdit.getBannerAsset());
            List<KwadConnection> listConnection = new ArrayList<>();
            if (eventPlaceToEdit.getConnectionsData().size() > 0) {
                listConnection.addAll(eventPlaceToEdit.getConnectionsData());
                setInvitees(listConnection);
            }
        }
        // Fills the one visible section from the serialized place. This must run before
        // initGridLayout, which reads eventPlaceToEdit for a CATEGORY edit.
        if (getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)) {
            String jsonString = getIntent().getStringExtra("eventPlace");
            eventPlaceToEdit = new Gson().fromJson(jsonString, EventPlace.class);
            if(getIntent().getStringExtra("EDIT").equals("TITLE"))
            {
                setNameForEdit(eventPlaceToEdit.getTitle());
            }
            else if(getIntent().getStringExtra("EDIT").equals("CATEGORY"))
            {
            }
            else if(getIntent().getStringExtra("EDIT").equals("DESCRIPTION"))
            {
                eventPlaceDescription.setEventActivity(AddPlaceNewUiActivity.this,eventPlaceToEdit);
                eventPlaceDescription.setIsInEditModeFromDesc(true);
                // A null or blank description shows the "add" layout. Otherwise the editable text
                // view is shown, and the read-only view, prompt and arrow are hidden.
                if(eventPlaceToEdit.getDescription()==null || eventPlaceToEdit.getDescription().toString().trim().length()==0)
                {
                    eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.GONE);
                }
                else
                {
                    eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.descriptionViewEditText).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.descriptionView).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.textAddaDesc).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.arrow).setVisibility(View.GONE);
                    // The Gson round trip gives the widget its values from a separate deserialized
                    // object, so its text is not read from eventPlaceToEdit itself.
                    EventPlace eventPlace = new Gson().fromJson(new Gson().toJson(eventPlaceToEdit), EventPlace.class);
                    eventPlaceDescription.setDescription(eventPlace.getDescription());
                }
            }
            else if(getIntent().getStringExtra("EDIT").equals("TAGS"))
            {
                eventPlaceTags.setEventActivity(AddPlaceNewUiActivity.this,eventPlaceToEdit);
                eventPlaceTags.setIsInEditModeFromTags(true);
                // With no keywords the tags widget keeps its inflated layout. With keywords it
                // opens straight into the add-tag state with the tag flow visible and sized to its
                // content.
                if(eventPlaceToEdit.getKeywords()==null || eventPlaceToEdit.getKeywords().size()==0)
                {
                }
                else
                {
                    eventPlaceTags.findViewById(R.id.layoutForShowTags).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.arrow).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.layoutTagLabel).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.layoutForAddTag).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.addButton).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.addKeywordsField).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.flowlayoutContainer).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.flowlayoutContainer).getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    EventPlace eventPlace = new Gson().fromJson(new Gson().toJson(eventPlaceToEdit), EventPlace.class);
                    eventPlaceTags.setTags(eventPlace.getKeywords());
                }
            }
            else if(getIntent().getStringExtra("EDIT").equals("PHOTOS"))
            {
                setPhotos(eventPlaceToEdit.getPhotos(), eventPlaceToEdit.getBannerAsset());
            }
        }
        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);

        layoutPhoto.setOnClickListener(this);
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);
        // Attaches the category adapter and picks the initial category; it depends on the extras
        // read above.
        initGridLayout();
        applyFont();
        imgPostButton.setOnClickListener(this);
        locationRelative.setOnClickListener(this);
        // The "addplace" and "addplaceforevent" markers only set isAddPlace, so a location must be
        // picked later. Any other non-null selected_place is a place JSON whose title becomes the
        // location label. With no place and no edit flow, a "location" LatLng extra is
        // reverse-geocoded in the background.
        if (getIntent().getStringExtra("selected_place") != null && getIntent().getStringExtra("selected_place").trim().toString().equals("addplace")) {
            isAddPlace = true;
        } else if (getIntent().getStringExtra("selected_place") != null && getIntent().getStringExtra("selected_place").equals("addplaceforevent")) {
            isAddPlace = true;
        } else if (getIntent().getStringExtra("selected_place") != null && !getIntent().getStringExtra("selected_place").equals("addplace")) {
            String jsonString = getIntent().getStringExtra("selected_place");
            mPlace = new Gson().fromJson(jsonString, EventPlace.class);
            setLocation(mPlace.getTitle());
        }  else if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
        {
            if(getIntent().getStringExtra("EDIT").equals("TITLE"))
            {
            }
        }
        else{
            LatLng location=getIntent().getParcelableExtra("location");
            if(location!=null) {
                GetAddressTask getAddressTask = new GetAddressTask(AddPlaceNewUiActivity.this);
                getAddressTask.execute(location);
            }
        }
        // isPrivate defaults to true. The toggle is checked when the place is public, and addPlace
        // receives !isChecked. For example, isPrivate=false checks the toggle and sends false.
        if(getIntent().getBooleanExtra("isPrivate",true))
        {
            privacyOptionView.setChecked(false);
        }
        else{
            privacyOptionView.setChecked(true);
        }
        // Restores the focusability that a category click removes. Returning false lets the
        // EditText still handle the touch itself.
        placeNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (placeNameEditText.isFocused()) {
                    placeNameEditText.setError(null);
                } else {
                    placeNameEditText.setFocusable(true);
                    placeNameEditText.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
    }

    /**
     * Puts the cursor after the last character so editing continues at the end of the title.
     */
    private void setNameForEdit(String title) {
        placeNameEditText.setText(title);
        placeNameEditText.setSelection(placeNameEditText.getText().length());
    }

    private void applyFont() {
        FontsUtil fontsUtil = FontsUtil.getInstance(this);
        TextView eventNameTextView = (TextView) findViewById(R.id.textViewPlaceName);
        TextView addPhotoTextView = (TextView) findViewById(R.id.textViewAddPhoto);
        TextView categoryTextView = (TextView) findViewById(R.id.textViewSelectCategory);
        fontsUtil.setTypeface(eventNameTextView, FontsUtil.Font.MYRIAD_PRO);
        fontsUtil.setTypeface(addPhotoTextView, FontsUtil.Font.MYRIAD_PRO);
        fontsUtil.setTypeface(categoryTextView, FontsUtil.Font.MYRIAD_PRO);
    }
    /**
     * Returns a fixed 120 dp in pixels, rounded to the nearest integer: density 2.0 gives 240.5
     * truncated to 240, and density 1.5 gives 180.5 truncated to 180.
     */
    private int dpToPx() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int padding_in_dp = 120;
        int padding_in_px = (int) (padding_in_dp * displayMetrics.density + 0.5f);
        return padding_in_px;
    }

    /**
     * Sizes the grid to three columns of at least 80 dp and three 120 dp rows, chooses the initial
     * category, then wires selection. The first block uses the "category" extra when
     * selectedCategoryPosition is given, but the chain below sets the category again in every case
     * except a single-field edit other than CATEGORY. So that first block only takes effect there.
     */
    private void initGridLayout() {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                GRID_PADDING, r.getDisplayMetrics());
        columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, r.getDisplayMetrics());
        categoryGridView.setNumColumns(NUM_OF_COLUMNS);
        categoryGridView.setColumnWidth(columnWidth);
        ViewGroup.LayoutParams layoutParams = categoryGridView.getLayoutParams();
        layoutParams.height = dpToPx() * 3;
        categoryGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int selectedPosition = getIntent().getIntExtra("selectedCategoryPosition", -1);
        if (selectedPosition != -1) {
            categoriesAdapter.setSelectedCatIdForPlace(getIntent().getStringExtra("category"));
            textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceNameThroughCatId());
        }

        if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
        {
            if(getIntent().getStringExtra("EDIT").equals("CATEGORY"))
            {
                categoriesAdapter.setSelectedCatIdForPlace(eventPlaceToEdit.getCatId());
                textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceNameThroughCatId());
            }
        } else if (getIntent().getStringExtra("selected_place") != null && getIntent().getStringExtra("selected_place").equals("addplaceforevent")) {
            // A place being added for an event starts on the first entry of placeCategoryIds.
            categoriesAdapter.setSelectedCatIdForPlace(CategoryFilterAdapter.placeCategoryIds[0]);
            textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceNameThroughCatId());
        }
        else {
            categoriesAdapter.setSelectedCatIdForPlace(getIntent().getStringExtra("category"));
            textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceNameThroughCatId());
        }
        categoriesAdapter.setIsEventOrPlace("place");
        categoriesAdapter.notifyDataSetChanged();
        // Tapping a cell maps its position straight into CategoryFilterAdapter.placeCategoryIds,
        // so the adapter's order must match that array. Focus is removed from the name field first
        // so the keyboard does not reappear.
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                placeNameEditText.clearFocus();
                if (placeNameEditText != null && placeNameEditText.isFocused()) {
                    placeNameEditText.setFocusable(false);
                    placeNameEditText.setFocusableInTouchMode(false);
                }
                categoriesAdapter.setSelectedCatIdForPlace(CategoryFilterAdapter.placeCategoryIds[position]);
                categoriesAdapter.notifyDataSetChanged();
                categoryGridView.smoothScrollToPosition(position);
                textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceName(position));
            }
        });
        // Attached last, so the grid's first layout already reflects the chosen category and the
        // "place" mode.
        categoryGridView.setAdapter(categoriesAdapter);
    }

    /**
     * Shows a thumbnail for each non-null stored asset id and loads its image through
     * DataManager.getAsset. Only the asset equal to bannerAsset gets an assetItems entry, through
     * the assetId branch of addAssetForUpload. That also means bannerAsset must be non-null
     * whenever the list has an id. A null or empty list adds nothing.
     */
    public void setPhotos(List<String> assetIds, String bannerAsset) {
        if (assetIds == null || assetIds.size() == 0) {
            return;
        }
        for (String assetId : assetIds) {
            if (assetId != null) {
                DeletableImageView thumbnail = getThumbnailImageView();
                thumbnail.setAssetId(assetId);
                DataManager.getInstance(this).getAsset(assetId, thumbnail.getImageView(), null, false);
                thumbnail.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                    @Override
                    public void onDeleteButton(final String assetId) {
                        KwadLog.log("delete asset", "asset ID to delete: " + assetId);
                        assetsToDelete.add(thumbnail.getAssetId());
                    }
                    @Override
                    public void onDeleteButton(View view, boolean val, String fileName) {
                        addAssetForUpload(null, null, null, thumbnail.getAssetId());
                        if (val) {
                            photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                        }
                        photoList.remove(view);
                        contPictures1.removeAllViews();
                        contPictures.removeAllViews();
                        for (int i = 0; i < photoList.size(); i++) {
                            if (contPictures.getChildCount() > 1)
                                contPictures1.addView(photoList.get(i));
                            else
                                contPictures.addView(photoList.get(i));
                        }
                        if (photoList.size() == 1) {
                            photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                        }
                        if (photoList.size() == 0) {
                            layoutLabelForChooseImage.setVisibility(View.GONE);
                            ivIconAddPhoto.setSelected(false);
                        }
                    }
                });
                thumbnail.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                    @Override
                    public void onUpdateCheckButton(DeletableImageView view, final String fileName) {
                        for (int i = 0; i < assetItems.size(); i++) {
                            assetItems.get(i).isBanner = false;
                        }

                        for (int i = 0; i < assetItems.size(); i++) {
                            if (assetItems.get(i).assetId != null && assetItems.get(i).assetId.equals(thumbnail.getAssetId())) {
                                assetItems.get(i).isBanner = true;
                                break;
                            }
                        }
                    }
                });
                // The current banner gets its assetItems entry and a shown check mark.
                // addThumbnailToContainer moves the mark onto it in PHOTOS edit mode.
                if (bannerAsset.equals(thumbnail.getAssetId())) {
                    addAssetForUpload(null, null, assetId, null);
                    addThumbnailToContainer(thumbnail, true);
                } else {
                    addThumbnailToContainer(thumbnail, false);
                }
            }
        }
    }
    @Override
    public void onLeftActionItemClick() {
        hideKeyboardAfterEdit();
        if (categoryGridView.getVisibility() == View.VISIBLE) {
            animateView(categoryGridView, "hide");
            setUpArrow(-1);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onRightActionItemClick() {
        if (isInEditMode) {
            // Request code 0 marks the delete confirmation. onPositiveClick treats any code other
            // than 10 as a delete.
            DialogFragment frag = ConfirmDialogFragment.newInstance(
                    R.string.dialog_delete_event,
                    R.string.dialog_delete_event_message,
                    R.string.dialog_delete_event_positive,
                    R.string.dialog_delete_event_negative, 0);
            frag.show(getSupportFragmentManager(), "delete");
        } else if (categoryGridView.getVisibility() == View.VISIBLE) {
            animateView(categoryGridView, "hide");
            setUpArrow(-1);
        } else if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW)){
            Intent intent = new Intent();
            hideKeyboardAfterEdit();
            if(getIntent().getStringExtra("EDIT").equals("TITLE"))
            {
                // validateName returns true for an invalid name, so the title is only returned
                // when it has at least three characters.
                if (!validateName()) {
                    intent.putExtra("EDIT", "TITLE");
                    eventPlaceToEdit.setTitle(placeNameEditText.getText().toString());
                    intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                    setResult(1009, intent);
                    finish();
                }
            }
            else if(getIntent().getStringExtra("EDIT").equals("CATEGORY"))
            {
                intent.putExtra("EDIT", "CATEGORY");
                eventPlaceToEdit.setCatId(categoriesAdapter.getSelectedCatId());
                intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                setResult(1009, intent);
                finish();
            }

            else if(getIntent().getStringExtra("EDIT").equals("DESCRIPTION"))
            {
                eventPlaceDescription.setIsInEditModeFromDesc(false);
                intent.putExtra("EDIT", "DESCRIPTION");
                eventPlaceToEdit.setDescription(eventPlaceDescription.getDescription());
                intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                setResult(1009, intent);
                finish();
            }
            else if(getIntent().getStringExtra("EDIT").equals("TAGS"))
            {
                eventPlaceTags.setIsInEditModeFromTags(false);
                intent.putExtra("EDIT", "TAGS");
                eventPlaceToEdit.setKeywords(eventPlaceTags.getTags());
                intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                setResult(1009, intent);
                finish();
            }
            else if(getIntent().getStringExtra("EDIT").equals("PHOTOS"))
            {
                // uploadPic starts the photo uploads and deletions, then returns the result and
                // finishes by itself.
                uploadPic();
            }
        } else {
            // saveNameOrDescriptionState returns true when the name was rejected and its error is
            // already shown; nothing is sent then. A null category id shows a toast instead.
            if (!saveNameOrDescriptionState()) {
                String catId=categoriesAdapter.getSelectedCatId();
                if(catId!=null) {
                    DataManager dm = DataManager.getInstance(this);
                    if (isInEditMode) {
                        eventPlaceToEdit.setTitle(mName);
                        eventPlaceToEdit.setPId(mPlace.getEpId());
                        eventPlaceToEdit.setDescription(mDescription);
                        eventPlaceToEdit.setKeywords(keywords);
                        removePhotoAssetsFromEventDetailsObject(eventPlaceToEdit, assetsToDelete);
                        dm.updateEvent(eventPlaceToEdit, this, this);
                    } else {
                        // The location is resolved in this order: the picker's coordinates when
                        // isAddPlace, then coordinates 0 and 1 of the selected_place JSON as
                        // latitude and longitude, then the "location" extra. Without one, a toast
                        // asks for a location and no request is made.
                        LatLng latlong = null;
                        if (isAddPlace) {
                            if (newLocationForAddPlace != null) {
                                latlong = newLocationForAddPlace;
                            }
                        } else {
                            if (getIntent().getStringExtra("selected_place") != null) {
                                String jsonString = getIntent().getStringExtra("selected_place");
                                mPlace = new Gson().fromJson(jsonString, EventPlace.class);
                                latlong = new LatLng(mPlace.getLocation().getCoordinates().get(0), mPlace.getLocation().getCoordinates().get(1));
                            } else {
                                latlong = getIntent().getParcelableExtra("location");
                            }
                        }
                        if (latlong == null) {
                            Toast.makeText(this, "Please add location", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The created place comes back through onEventPlaceCreateSuccess or
                        // onEventPlaceCreateFailed, which are both this activity. The privacy
                        // argument is the inverse of the toggle, and the current location label is
                        // sent as the address text.
                        dm.addPlace(mName, catId, "", "", "", mSelectedBumpType, latlong, !privacyOptionView.isChecked(), keywords, this, this, textViewLocation.getText().toString());
                    }
                    // The dialog cannot be cancelled, so it stays up until the create, update or
                    // failure callback dismisses it.
                    waitingCreateEventResponseProgressDialog.show();
                }
                else
                {
                    Toast.makeText(this,"Select atleast one category",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens.
     */
    private void hideKeyboardAfterEdit() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // The picker returns a place as JSON; its title becomes the location label.
                case REQUEST_CODE_LOCATION:
                    String jsonString = data.getStringExtra("selected_place");
                    mPlace = new Gson().fromJson(jsonString, EventPlace.class);
                    setLocation(mPlace.getTitle());
                    break;

                case REQUEST_CODE_SELECT_FROM_GALLERY:
                    // The limit counts assetItems, not thumbnails. The photo is shown at half the
                    // first row's current width, and it is registered for upload only when the
                    // content resolver returns a cursor for its display name.
                    if (assetItems.size() < 5) {
                        layoutLabelForChooseImage.setVisibility(View.VISIBLE);
                        layoutPhoto.setActivated(true);
                        Bitmap image = ImageUtils.getImageFromMediastore(this, data.getData());
                        final DeletableImageView imageView = getThumbnailImageView();
                        imageView.getImageView().setImageBitmap(image);
                        imageView.setView(imageView);
                        imageView.findViewById(R.id.layoutphotoinViewParent).getLayoutParams().width=contPictures.getWidth()/2;
                        imageView.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                            @Override
                            public void onDeleteButton(final String assetId) {

                            }

                            @Override
                            public void onDeleteButton(View view, boolean val, String fileName) {
                                // Removes the pending upload with this display name, then rebuilds
                                // the two rows the same way as the stored-photo listener.
                                addAssetForUpload(fileName, null, null, null);
                                if (val) {
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                }
                                photoList.remove(view);
                                contPictures1.removeAllViews();
                                contPictures.removeAllViews();
                                for (int i = 0; i < photoList.size(); i++) {
                                    if (contPictures.getChildCount() > 1)
                                        contPictures1.addView(photoList.get(i));
                                    else
                                        contPictures.addView(photoList.get(i));
                                }
                                if (photoList.size() == 1) {
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                }
                                if (photoList.size() == 0) {
                                    layoutLabelForChooseImage.setVisibility(View.GONE);
                                    ivIconAddPhoto.setSelected(false);
                                }
                            }
                        });
                        imageView.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                            @Override
                            public void onUpdateCheckButton(DeletableImageView view, final String fileName) {
                                // Flags as banner the first pending upload whose file name matches
                                // this thumbnail, after clearing every other flag.
                                for (int i = 0; i < assetItems.size(); i++) {
                                    assetItems.get(i).isBanner = false;
                                }
                                for (int i = 0; i < assetItems.size(); i++) {
                                    if (assetItems.get(i).fileName != null && assetItems.get(i).fileName.equals(fileName)) {
                                        assetItems.get(i).isBanner = true;
                                        break;
                                    }
                                }
                            }
                        });

                        // The thumbnail is added before addAssetForUpload runs. That order matters
                        // because addAssetForUpload decides the banner flag from whether any check
                        // mark is already shown.
                        addThumbnailToContainer(imageView,false);
                        Cursor returnCursor = getContentResolver().query(data.getData(), null, null, null, null);
                        if (returnCursor != null) {
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            returnCursor.moveToFirst();
                            String fileName = returnCursor.getString(nameIndex);
                            returnCursor.close();
                            imageView.setFileName(fileName);
                            if(photoList.size()>0)
                            ivIconAddPhoto.setSelected(true);
                            addAssetForUpload(fileName, data.getData(), null, null);
                        }
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // The first camera photo also opens the photo panel and points the photo arrow up.
                // The picture is read from photoUri, which takeNewPhoto set before launching the
                // camera.
                case REQUEST_CODE_TAKE_PHOTO:
                    if (assetItems.size() < 5) {
                        if (photoList.size() == 0 && parentlayoutLabelForChooseImage.getVisibility() != View.VISIBLE) {
                            setUpArrow(0);
                            animateView(parentlayoutLabelForChooseImage, "show");
                        }

                        layoutLabelForChooseImage.setVisibility(View.GONE);
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // Initialises the image loader with a default configuration before
                        // displayImage is called on it.
                        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                        layoutPhoto.setActivated(true);
                        File photoFile = new File(photoUri.getPath());
                        DeletableImageView cameraImageView = getThumbnailImageView();
                        ImageLoader.getInstance().displayImage("file://" + photoUri.getPath(), cameraImageView.getImageView());
                        cameraImageView.setView(cameraImageView);
                        cameraImageView.findViewById(R.id.layoutphotoinViewParent).getLayoutParams().width=contPictures.getWidth()/2;
                        cameraImageView.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                            @Override
                            public void onDeleteButton(final String assetId) {
                            }

                            @Override
                            public void onDeleteButton(View view, boolean val, String fileName) {
                                addAssetForUpload(fileName, null, null, null);
                                if (val) {
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                }
                                photoList.remove(view);
                                contPictures1.removeAllViews();
                                contPictures.removeAllViews();
                                for (int i = 0; i < photoList.size(); i++) {
                                    if (contPictures.getChildCount() > 1)
                                        contPictures1.addView(photoList.get(i));
                                    else
                                        contPictures.addView(photoList.get(i));
                                }
                                if (photoList.size() == 0) {
                                    ivIconAddPhoto.setSelected(false);
                                }
                            }
                        });
                        cameraImageView.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                            @Override
                            public void onUpdateCheckButton(DeletableImageView view, final String fileName) {
                                for (int i = 0; i < assetItems.size(); i++) {
                                    assetItems.get(i).isBanner = false;
                                }

                                for (int i = 0; i < assetItems.size(); i++) {
                                    if (assetItems.get(i).fileName != null && assetItems.get(i).fileName.equals(fileName)) {
                                        assetItems.get(i).isBanner = true;
                                        break;
                                    }
                                }
                            }
                        });
                        // These checks run before the new thumbnail is added, so they see the old
                        // count. With one photo already present its check mark is re-shown; with
                        // none, the photo icon is selected for the photo about to appear.
                        if(photoList.size() ==1){
                            photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                        }
                        if(photoList.size() == 0){
                            layoutLabelForChooseImage.setVisibility(View.GONE);
                            ivIconAddPhoto.setSelected(true);
                        }
                        addThumbnailToContainer(cameraImageView,false);
                        // The pending upload is named after the file created for the camera, the
                        // same name stored on the thumbnail for later deletion or banner matching.
                        addAssetForUpload(photoFile.getName(), photoUri, null, null);
                        cameraImageView.setFileName(photoFile.getName());
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_CODE_SET_DESCRIPTION:
                    if (resultCode == RESULT_OK) {
                        String description = data.getStringExtra("key_description");
                        setDescription(description);
                        // A returned keyword array replaces the list with a fixed-size
                        // Arrays.asList view; a missing array keeps the current keywords.
                        String[] keywordsArr = data.getStringArrayExtra("key_keywords");
                        if (keywordsArr != null)
                            keywords = Arrays.asList(keywordsArr);
                    }
                    break;
                default:
                    break;

            }
        } else {
            // ChangeLocationActivity reports success with the custom result code 10001 rather than
            // RESULT_OK. Its coordinates are kept for posting and reverse-geocoded into the label.
            switch (requestCode) {
                case 10000:
                    if (resultCode == 10001) {
                        newLocationForAddPlace = data.getParcelableExtra("key_location");
                        GetAddressTask getAddressTask=new GetAddressTask(AddPlaceNewUiActivity.this);
                        getAddressTask.execute(newLocationForAddPlace);
                    }
                    break;
            }
        }
    }

    /**
     * Chooses an action by which argument is non-null. A uri adds a new pending upload. A fileName
     * alone removes the pending upload with that trimmed name. A null assetId removes the entry
     * for the stored asset assetDelete. Otherwise an assetId adds a stored asset flagged as
     * banner. A new upload is flagged as banner when any thumbnail's check mark is shown or when
     * assetItems was empty.
     */
    private void addAssetForUpload(String fileName, Uri uri, String assetId, String assetDelete) {
        if (uri != null) {
            boolean isBanner = false;
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i).findViewById(R.id.checkedButton).isShown()) {
                    isBanner = true;
                    break;
                }
            }
            if (assetItems != null && assetItems.size() == 0) {
                isBanner = true;
            }
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            photoAssetItem.isBanner = isBanner;
            photoAssetItem.type = AddAssetRequest.AssetType.IMAGE_JPEG;
            photoAssetItem.fileName = fileName;
            photoAssetItem.uri = uri;
            assetItems.add(photoAssetItem);
        } else if (fileName != null) {
            for (int i = 0; i < assetItems.size(); i++) {
                // items for already uploaded assets have no file name
                if (assetItems.get(i).fileName != null && assetItems.get(i).fileName.toString().trim().equals(fileName)) {
                    assetItems.remove(i);
                    break;
                }
            }
        } else if (assetId == null) {
            for (int i = 0; i < assetItems.size(); i++) {
                if (assetItems.get(i).assetId==assetDelete) {
                    assetItems.remove(i);
                    break;
                }
            }
        } else {
            DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
            photoAssetItem.assetId = assetId;
            photoAssetItem.isBanner = true;
            assetItems.add(photoAssetItem);
        }
    }

    private DeletableImageView getThumbnailImageView() {
        final DeletableImageView imageView = new DeletableImageView(this);
        return imageView;
    }

    /**
     * Appends the view to photoList and places it: the first two go in contPictures and later ones
     * in contPictures1, so the fourth photo becomes the second child of contPictures1. The very
     * first photo gets the check mark. In a PHOTOS edit, adding the banner moves the mark from the
     * first thumbnail to this one.
     */
    private void addThumbnailToContainer(View view,boolean isBanner) {
        if (view != null) {
            photoList.add(view);
            if (photoList.size() > 2) {
                contPictures1.addView(view);
            } else {
                if(photoList.size() == 1){
                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                }
                contPictures.addView(view);
            }
            if(getIntent().hasExtra(ACTION_EDIT_PLACE_NEW))
            {
                if(getIntent().getStringExtra("EDIT").equals("PHOTOS") && isBanner)
                {
                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.GONE);
                    photoList.get(photoList.size()-1).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no photos the tap opens the add-photo dialog; otherwise it toggles the photo
            // panel and its arrow. An open category grid is collapsed first.
            case R.id.layoutPhoto:
                hideKeyboard();
                if(!saveNameOrDescriptionState()) {
                    if (categoryGridView.getVisibility() == View.VISIBLE) {
                        animateView(categoryGridView, "hide");
                    }
                    if (photoList == null || photoList.size() == 0) {
                        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                        frag.show(getSupportFragmentManager(), "tag_photo");
                    } else {
                        if (parentlayoutLabelForChooseImage.getVisibility() != View.VISIBLE) {
                            setUpArrow(0);
                            animateView(parentlayoutLabelForChooseImage, "show");
                        } else {
                            animateView(parentlayoutLabelForChooseImage, "hide");
                            setUpArrow(-1);
                        }
                    }
                }
                return;
            case R.id.imgCamera:
                hideKeyboard();
                if(!saveNameOrDescriptionState()) {
                    // At five pending uploads no dialog opens, matching the under-5 check in
                    // onActivityResult.
                    if (assetItems.size() == 5) {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    } else {
                        AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                        frag.show(getSupportFragmentManager(), "tag_photo");
                    }
                }
                return;
            // The picker's result arrives in the non-OK branch of onActivityResult under code
            // 10000. Setting isAddPlace makes the post path use the coordinates it returns.
            case R.id.locationRelative:
                hideKeyboard();
                if(!saveNameOrDescriptionState()) {
                    Intent changeLocationIntent = null;
                    changeLocationIntent = new Intent(this, ChangeLocationActivity.class);
                    startActivityForResult(changeLocationIntent, 10000);
                    isAddPlace = true;
                }
                return;
            case R.id.selectCategoryRelative:
                hideKeyboard();
                // Clearing focus before the isFocused check means the focusability flags are only
                // dropped if focus stays on the field. The touch listener restores them later.
                placeNameEditText.clearFocus();
                if (placeNameEditText != null && placeNameEditText.isFocused()) {
                    placeNameEditText.setFocusable(false);
                    placeNameEditText.setFocusableInTouchMode(false);
                }
                if(!saveNameOrDescriptionState()) {
                    if (parentlayoutLabelForChooseImage.getVisibility() == View.VISIBLE) {
                        animateView(parentlayoutLabelForChooseImage, "hide");
                    }
                    if (categoryGridView.getVisibility() != View.VISIBLE) {
                        animateView(categoryGridView, "show");
                        setUpArrow(1);
                    } else {
                        animateView(categoryGridView, "hide");
                        setUpArrow(-1);
                    }
                }
                return;
            // Does nothing in full edit mode. Otherwise a first tap only collapses an open
            // category grid, and later taps follow the same validation, location and addPlace path
            // as onRightActionItemClick.
            case R.id.imgPostButton:
                if(!isInEditMode) {
                    if (categoryGridView.getVisibility() == View.VISIBLE) {
                        animateView(categoryGridView, "hide");
                        setUpArrow(-1);
                        break;
                    }
                    if(!saveNameOrDescriptionState()) {
                        String catId=categoriesAdapter.getSelectedCatId();
                        if(catId!=null) {
                            DataManager dm = DataManager.getInstance(this);
                            if (isInEditMode) {
                                eventPlaceToEdit.setTitle(mName);
                                eventPlaceToEdit.setPId(mPlace.getEpId());
                                eventPlaceToEdit.setDescription(mDescription);
                                eventPlaceToEdit.setKeywords(keywords);
                                removePhotoAssetsFromEventDetailsObject(eventPlaceToEdit, assetsToDelete);
                                dm.updateEvent(eventPlaceToEdit, this, this);
                            } else {
                                LatLng latlong = null;
                                if (isAddPlace) {
                                    if (newLocationForAddPlace != null) {
                                        latlong = newLocationForAddPlace;
                                    }
                                } else {
                                    if (getIntent().getStringExtra("selected_place") != null) {
                                        String jsonString = getIntent().getStringExtra("selected_place");
                                        mPlace = new Gson().fromJson(jsonString, EventPlace.class);
                                        latlong = new LatLng(mPlace.getLocation().getCoordinates().get(0), mPlace.getLocation().getCoordinates().get(1));
                                    } else {
                                        latlong = getIntent().getParcelableExtra("location");
                                    }
                                }
                                if (latlong == null) {
                                    Toast.makeText(this, "Please add location", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                dm.addPlace(mName, catId, "", "", "", mSelectedBumpType, latlong, !privacyOptionView.isChecked(), keywords, this, this, textViewLocation.getText().toString());
                            }
                            waitingCreateEventResponseProgressDialog.show();
                            break;
                        }
                        else
                        {
                            Toast.makeText(this,"Select atleast one category",Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
                break;
            case R.id.labelEditText_Label:
                placeNameEditText.setVisibility(View.VISIBLE);
                showKeyboard(placeNameEditText);
                return;
        }
        super.onClick(view);
    }

    /**
     * -1 points both arrows down, 0 points the photo arrow up and 1 points the category arrow up.
     * Any other value leaves the arrows unchanged.
     */
    private void setUpArrow(int position) {
        switch (position) {
            case -1:
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_down);
                break;
            case 0:
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_up);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_down);
                break;
            case 1:
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_up);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only acts when the name field has focus, which also means getCurrentFocus is non-null.
        if (placeNameEditText.isFocused())
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Removes every id in assetsToDelete from the place's own photo list, so the updateEvent that
     * follows sends the shortened list.
     */
    private void removePhotoAssetsFromEventDetailsObject(EventPlace eventPlace, List<String> assetIdsToDelete) {
        if (eventPlace.getPhotos().size() > 0) {
            eventPlace.getPhotos().removeAll(assetsToDelete);
        }
    }

    /**
     * Hands the current description, if non-empty, and the keywords, as an array, to the editor.
     * Its answer is applied in the REQUEST_CODE_SET_DESCRIPTION case.
     */
    private void launchDescriptionActivity() {
        Intent launchDescriptionActivity = new Intent(getApplicationContext(), AddDescriptionActivity.class);
        if (!TextUtils.isEmpty(mDescription)) {
            launchDescriptionActivity.putExtra("key_description", mDescription);
        }
        if (keywords != null) {
            launchDescriptionActivity.putExtra("key_keywords", keywords.toArray(new String[keywords.size()]));
        }

        startActivityForResult(launchDescriptionActivity, REQUEST_CODE_SET_DESCRIPTION);
    }

    @Override
    public void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void takeNewPhoto() {
        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                File photoFile = MediaUtils.createImageFile(this);
                if (photoFile != null) {
                    photoUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEventPlaceCreateSuccess(final EventPlace event) {
        waitingCreateEventResponseProgressDialog.dismiss();
        if (!isInEditMode) {
            logEvent();
        }
        for (int i = 0; i < assetItems.size(); i++) {
            final DataManager.AssetItem assetItem = assetItems.get(i);
            final Bitmap[] originalBitmap = new Bitmap[1];
            final Bitmap[] compressedBitmap = new Bitmap[1];

            // runOnUiThread runs the block at once when this callback is already on the main
            // thread, so the resized image's uri is in place before addAsset below. From another
            // thread the block is only posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        originalBitmap[0] = MediaStore.Images.Media.getBitmap(getContentResolver(), assetItem.uri);
                        compressedBitmap[0] = BitmapUtils.getResizedBitmap(originalBitmap[0], 500);
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    } finally {
                        // The finally block replaces uri with the re-encoded bitmap's uri whether
                        // or not decoding succeeded.
                        assetItem.uri = BitmapUtils.getImageUri(AddPlaceNewUiActivity.this, compressedBitmap[0]);
                    }
                }
            });
            assetItem.epId = event.getEpId();
            if (assetItems.get(i).isBanner) {
                DataManager.getInstance(this).addAsset(assetItem, new DataManager.AddAssetCallback() {
                    @Override
                    public void onFetchAssetId(String id) {
                        KwadLog.log("****** create event", "setting banner asset");
                        event.setBannerAsset(id);

                        //update event to set the banner asset id
                        DataManager.getInstance(AddPlaceNewUiActivity.this).updateEvent(event, null, null);
                    }

                    @Override
                    public void onAddAssetFailed(String message) {
                        if (message.equals("FORCE_UPDATE")) {
                            Toast.makeText(AddPlaceNewUiActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                            PrefsManager prefsManager = PrefsManager.getInstance(AddPlaceNewUiActivity.this);
                            prefsManager.clearSavedData();
                            Intent i = new Intent(AddPlaceNewUiActivity.this, RegisterActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            KwadLog.log("****** create event", "failed to fetch asset id. proceeding to upload asset");
                            DataManager.getInstance(AddPlaceNewUiActivity.this).addAsset(assetItem);
                        }
                    }
                });
            } else {
                KwadLog.log("****** create event", "uploading asset");
                DataManager.getInstance(this).addAsset(assetItem);
            }
        }
            // A LOCATION edit returns the chosen coordinates in eventPlaceToEdit with result code
            // 1009. For an EVENT it also takes the new place's title and epId as its place;
            // otherwise the place name is cleared. Without picked coordinates it only shows a
            // toast and stays open.
            if (getIntent().hasExtra("EDIT")) {
                if(getIntent().getStringExtra("EDIT").equals("LOCATION")) {
                    LatLng latlong = null;
                    if (newLocationForAddPlace != null) {
                        latlong = newLocationForAddPlace;
                    }
                    if (latlong != null) {
                        String jsonString = getIntent().getStringExtra("eventPlace");
                        Location location = new Location(latlong);
                        eventPlaceToEdit = new Gson().fromJson(jsonString, EventPlace.class);
                        if (eventPlaceToEdit.getType() == SearchResponse.EventPlaceType.EVENT) {
                            eventPlaceToEdit.setPlaceName(event.getTitle());
                            eventPlaceToEdit.setPId(event.getEpId());
                            eventPlaceToEdit.setLocation(location);
                        } else {
                            eventPlaceToEdit.setPlaceName("");
                            eventPlaceToEdit.setLocation(location);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                        intent.putExtra("EDIT", "LOCATION");
                        setResult(1009, intent);
                        finish();
                    } else {
                        Toast.makeText(this, "Please add location", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (getIntent().getStringExtra("selected_place") != null && getIntent().getStringExtra("selected_place").equals("addplaceforevent")) {
                Intent returnIntent = new Intent(AddPlaceNewUiActivity.this, AddEventActivity.class);
                // Passes the new place on as a two-field JSON object with ep_id and title, along
                // with the caller's category and the inverted privacy toggle. The screen both sets
                // its result and starts AddEventActivity.
                returnIntent.putExtra("selected_place", "{\"ep_id\":\"" + event.getEpId() + "\",\"title\":\"" + event.getTitle() + "\"}");
                returnIntent.putExtra("category", getIntent().getStringExtra("categoryForEvent"));
                returnIntent.putExtra("isPrivate", !privacyOptionView.isChecked());
                setResult(RESULT_OK, returnIntent);
                startActivity(returnIntent);
                finish();
            } else {
                Intent detailsIntent = new Intent(AddPlaceNewUiActivity.this, EventDetailsScreen.class);
                detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(event));
                startActivity(detailsIntent);
                finish();
            }
    }

    private void logEvent() {
        // Fetches the profile before logging, because the analytics event needs the college. A
        // FORCE_UPDATE status in either callback clears saved data and sends the user to
        // RegisterActivity.
        DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if(profile.getStatus().equals("SUCCESS"))
                {
                    logEvent(profile);
                }
                else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(AddPlaceNewUiActivity.this, "FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager =PrefsManager.getInstance(AddPlaceNewUiActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(AddPlaceNewUiActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(AddPlaceNewUiActivity.this, "FORCE_UPDATE",Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager =PrefsManager.getInstance(AddPlaceNewUiActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(AddPlaceNewUiActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    private void logEvent(KwadProfile profile) {
        // Tags the "Place Created" event with the profile's college and the user role. A role
        // outside the four cases is logged without a role attribute.
        CustomEvent customEvent = new CustomEvent("Place Created");
        customEvent.putCustomAttribute("University", profile.getCollege());
        DataManager.getInstance(this);
        switch (DataManager.getUserRole()) {
            case LAUNCHSQUAD:
                customEvent.putCustomAttribute("User Role", "Launch Squad");
                break;
            case REGULAR:
                customEvent.putCustomAttribute("User Role", "Regular");
                break;
            case ANONYMOUS:
                customEvent.putCustomAttribute("User Role", "Anonymous");
                break;
            case ADMIN:
                customEvent.putCustomAttribute("User Role", "Admin");
                break;
        }
        Answers.getInstance().logCustom(customEvent);
    }

    @Override
    public void onEventPlaceUpdated(EventPlace ep) {
            waitingCreateEventResponseProgressDialog.dismiss();
            finish();
    }

    @Override
    public void onEventPlaceCreateFailed(String status, EventPlace eventPlace) {
        waitingCreateEventResponseProgressDialog.dismiss();
        oldEventPlace = eventPlace;
        if (status != null && status.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else if (status != null && status.equals("ALREADY_EXISTS")) {
            DialogFragment frag = ConfirmDialogFragment.newInstance(
                    R.string.label_event_exist_title,
                    R.string.label_event_exist_message,
                    R.string.dialog_delete_event_positive,
                    R.string.dialog_delete_event_negative, 10);
            frag.show(getSupportFragmentManager(), "delete");
        } else {
            showMessage("failed to create place");
        }
    }

    @Override
    public void onError(RetrofitError error) {

    }

    /**
     * Keeps the plain name for requests and an underlined copy for the details string.
     */
    private void setName(final String name) {
        mName = name;
        eventName = underline(name);
    }

    /**
     * Updates both the styled fragment and the visible label.
     */
    private void setLocation(final String place) {
        eventPlace = underline(place);
        constructDetailsString();
        textViewLocation.setText(place);
    }

    /**
     * Joins the display names with ", " and drops the last two characters: a list [x, y] becomes
     * "x, y, " and then "x, y". The list must be non-empty, because element 0 is read first.
     */
    private void setInvitees(final List<KwadConnection> invitees) {
        mInvitees = invitees;
        CharSequence csInvitees = TextUtils.concat(underline(invitees.get(0).getDisplayName()), ", ");
        for (int i = 1; i < invitees.size(); i++) {
            csInvitees = TextUtils.concat(csInvitees, underline(invitees.get(i).getDisplayName()), ", ");
        }

        eventInvitees = csInvitees.subSequence(0, csInvitees.length() - 2);
        constructDetailsString();

        //activate button
        ibFriends.setActivated(true);
    }

    private void setDescription(final String description) {
        // An empty description becomes null, so constructDetailsString leaves it out.
        mDescription = description;
        if (TextUtils.isEmpty(description)) {
            eventDescription = null;
        } else {
            eventDescription = colorText(description, Color.BLACK);
        }
        constructDetailsString();

        //activate button
        ibDescription.setActivated(true);
    }

    /**
     * Returns true when the form must not proceed; the name error is already shown.
     */
    private boolean saveNameOrDescriptionState() {
        boolean invalid = saveNameState();
        return invalid;
    }

    private boolean saveNameState() {
        // Single-field edits skip name validation, so every action in that mode counts as valid.
        return getIntent().hasExtra(ACTION_EDIT_PLACE_NEW) ? false : validateName();
    }

    /**
     * Returns true for an invalid name. An empty field reports "input place name", and one or two
     * characters report the length error. For example, "ab" is rejected while "abc" is accepted
     * and stored through setName. Spaces count as characters.
     */
    private boolean validateName() {
        boolean invalid = false;
        if (!placeNameEditText.getText().toString().isEmpty()) {
            if (placeNameEditText.getText().toString().length() < 3) {
                placeNameEditText.setError("Please a enter place name of 3 chars");
                invalid = true;
            } else {
                setName(placeNameEditText.getText().toString());
            }
        } else {
            placeNameEditText.setError("input place name");
            invalid = true;
        }
        return invalid;
    }

    /**
     * Underlines the text and colours it black across its full length. Null or empty input gives
     * an empty span, so the details string shows nothing for it.
     */
    private SpannableString underline(final String text) {
        SpannableString ss;
        if (TextUtils.isEmpty(text)) {
            ss = new SpannableString("");
        } else {
            ss = new SpannableString(text);
            ss.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), 0);
        }
        return ss;
    }

    private SpannableString colorText(final String text, final int color) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return ss;
    }

    private void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Finds the largest power-of-two sample size that keeps both halved dimensions above the
     * request. For a 4000x3000 image with a 500x500 request, the halves are 2000x1500: size 2
     * gives 1000x750, which still fits, so it doubles to 4, where 500 is not above 500, and 4 is
     * returned. An image already within the request returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps
            // both halved dimensions larger than the requested ones
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void setUpProgressDialog() {
        // The dialog cannot be cancelled, so it stays up until a create, update or failure
        // callback dismisses it.
        waitingCreateEventResponseProgressDialog = new ProgressDialog(this);
        waitingCreateEventResponseProgressDialog.setTitle("Create Place");
        waitingCreateEventResponseProgressDialog.setMessage(getString(R.string.dialog_login_content));
        waitingCreateEventResponseProgressDialog.setIndeterminate(true);
        waitingCreateEventResponseProgressDialog.setCancelable(false);
    }

    private CharSequence constructDetailsString() {
        // Joins the available fragments in a fixed order: name, " at " place, the start and end
        // times when both are set, invitees, then the description on a new line. For example, a
        // name and a place alone give "name at place ". The spans of each fragment are kept.
        CharSequence cs = "";
        if (eventName != null) {
            cs = eventName;
        }

        if (eventPlace != null) {
            cs = TextUtils.concat(cs, " at ", eventPlace, " ");
        }

        if (eventStartTime != null && eventEndTime != null) {
            cs = TextUtils.concat(cs, " Starts: ", eventStartTime, " - ", eventEndTime, " ");
        }

        if (eventInvitees != null) {
            cs = TextUtils.concat(cs, " Invites: ", eventInvitees);
        }

        if (eventDescription != null) {
            cs = TextUtils.concat(cs, "\n", eventDescription);
        }

        return cs;
    }

    @Override
    public void onDeleteSuccess(String message) {

    }

    @Override
    public void onDeleteFailed(String message) {

    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == 10)
            placeNameEditText.requestFocus();
        else {
            DataManager.getInstance(this).deleteAsset(Arrays.asList(eventPlaceToEdit.getEpId()), new DataManager.DeleteCallbacks() {
                @Override
                public void onDeleteSuccess(String message) {
                    Toast.makeText(AddPlaceNewUiActivity.this, "Delete success", Toast.LENGTH_SHORT).show();
                    Intent mainIntent = new Intent(AddPlaceNewUiActivity.this, MainKwadActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                }

                @Override
                public void onDeleteFailed(String message) {
                    MyAlertDialogFragment alert = MyAlertDialogFragment.newInstance("Error", message);
                    alert.setCancelable(false);
                    alert.show(getSupportFragmentManager(), "");
                }
            });
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
        if (requestCode == 10) {
            Intent detailsIntent = new Intent(AddPlaceNewUiActivity.this, EventDetailsScreen.class);
            detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(oldEventPlace));
            startActivity(detailsIntent);
            finish();
        }
    }

    /**
     * "show" makes the view visible and slides it down from one view height above. Any other
     * string slides it up by its height and sets it to GONE when the animation ends. The distance
     * is read from getHeight() at call time, so a view that has not been laid out yet moves by 0.
     */
    private void animateView(final View view, String string) {
        Animation animation;
        if (string.equals("show")) {
            animation = new TranslateAnimation(0.0f, 0.0f, -view.getHeight(), 0.0f);
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
            view.setVisibility(View.VISIBLE);
            animation.setAnimationListener(collapselistener);
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.getHeight());
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            };
            animation.setAnimationListener(collapselistener);
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 0);

        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(animation);
    }

    /**
     * Adapter over photoList that disables every row and ignores data-set observers, so changes to
     * the list do not notify a bound view. getView adds the photo view at each position into the
     * layoutDemo container of the inflated row.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private LinearLayout layout;
        EfficientAdapter() {
            mInflater = LayoutInflater.from(AddPlaceNewUiActivity.this);
        }
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
        @Override
        public int getCount() {
            return photoList.size();
        }
        @Override
        public Object getItem(int position) {

            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_photo_collection, null, false);
                layout = (LinearLayout) convertView.findViewById(R.id.layoutDemo);
            }
            layout.addView(photoList.get(position));

            return convertView;
        }
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public int getViewTypeCount() {
            // Reports one view type per item, so the type count grows with photoList.
            return getCount();
        }
        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Sends each pending entry according to its banner flag and whether it has a uri. A banner
     * with a uri is uploaded, then its new id is stored and updateEvent is sent. A banner without
     * a uri is a stored asset, so updateEvent is sent with its id right away. A non-banner with a
     * uri is uploaded, and a non-banner without one is skipped. Then the stored deletions are
     * requested and the result is returned without waiting for any callback.
     */
    void uploadPic(){
        if(assetItems!=null) {
            for (int i = 0; i < assetItems.size(); i++) {
                final DataManager.AssetItem assetItem = assetItems.get(i);
                assetItem.epId = eventPlaceToEdit.getEpId();
                if (assetItems.get(i).isBanner) {
                    if (assetItems.get(i).uri != null) {
                        DataManager.getInstance(this).addAsset(assetItem, new DataManager.AddAssetCallback() {
                            @Override
                            public void onFetchAssetId(String id) {
                                KwadLog.log("****** create event", "setting banner asset");
                                eventPlaceToEdit.setBannerAsset(id);

                                //update event to set the banner asset id
                                DataManager.getInstance(AddPlaceNewUiActivity.this).updateEvent(eventPlaceToEdit, null, null);
                            }

                            @Override
                            public void onAddAssetFailed(String message) {
                                if (message.equals("FORCE_UPDATE")) {
                                    Toast.makeText(AddPlaceNewUiActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                                    PrefsManager prefsManager = PrefsManager.getInstance(AddPlaceNewUiActivity.this);
                                    prefsManager.clearSavedData();
                                    Intent i = new Intent(AddPlaceNewUiActivity.this, RegisterActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    KwadLog.log("****** create event", "failed to fetch asset id. proceeding to upload asset");
                                    DataManager.getInstance(AddPlaceNewUiActivity.this).addAsset(assetItem);
                                }
                            }
                        });
                    } else {
                        KwadLog.log("****** create event", "uploading asset");
                        eventPlaceToEdit.setBannerAsset(assetItems.get(i).assetId);
                        DataManager.getInstance(this).updateEvent(eventPlaceToEdit, null, null);
                    }
                } else {
                    if (assetItems.get(i).uri != null) {
                        KwadLog.log("****** create event", "uploading asset");
                        DataManager.getInstance(this).addAsset(assetItem);
                    }
                }
            }
            // The list is cleared after every upload has been started; each upload keeps its own
            // final reference to its item.
            assetItems.clear();
            DataManager.getInstance(this).deleteAsset(assetsToDelete,this);
            Intent intent = new Intent();
            intent.putExtra("EDIT","PHOTOS");
            intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
            setResult(1009, intent);
            finish();
        }
    }
    /**
     * Joins the non-empty address parts in order: feature name, thoroughfare, locality and admin
     * area each followed by ", ", then postal code, country and phone each after a space, then the
     * URL. The thoroughfare is only added when the feature name is non-empty and differs from it.
     * For example, feature "12", thoroughfare "High St" and locality "Town" give "12, High St,
     * Town, ". A null address returns "".
     */
    public String getAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        String s = "";
        if (address != null) {
            String featureName = address.getFeatureName();
            if (!TextUtils.isEmpty(featureName)) {
                sb.append(featureName).append(", ");
            }
            String thoroughfare = address.getThoroughfare();
            if (!TextUtils.isEmpty(thoroughfare) && !TextUtils.isEmpty(featureName) && !TextUtils.isEmpty(thoroughfare) && !featureName.equals(thoroughfare)) {
                sb.append(thoroughfare).append(", ");
            }
            String localityString = address.getLocality();
            if (!TextUtils.isEmpty(localityString)) {
                sb.append(localityString).append(", ");
            }
            String admin = address.getAdminArea();
            if (!TextUtils.isEmpty(admin)) {
                sb.append(admin).append(", ");
            }
            String postalCode = address.getPostalCode();
            if (!TextUtils.isEmpty(postalCode)) {
                sb.append(postalCode);
            }
            String countryCode = address.getCountryName();
            if (!TextUtils.isEmpty(countryCode)) {
                sb.append(" " + countryCode);
            }
            String ph = address.getPhone();
            if (!TextUtils.isEmpty(ph)) {
                sb.append(" " + ph);
            }
            String url = address.getUrl();
            if (!TextUtils.isEmpty(url)) {
                sb.append(url);
            }
            s = sb.toString();
        }
        return s;
    }
    /**
     * Reverse-geocodes one LatLng off the main thread and writes the result into the location
     * label. The successful flag, set in doInBackground, tells onPostExecute whether the string is
     * an address or the fallback message.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        boolean successful;
        private GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {
            String s = "";
            // Asks the platform Geocoder for at most one address in the device locale. An
            // IOException is printed and handled the same as getting no result.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the current location from the input parameter list
            LatLng loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;
            try {
                /*
                 * Return 1 address.
                 */
                addresses = geocoder.getFromLocation(loc.latitude,
                        loc.longitude, 1);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);

                s=getAddress(address);
                successful=true;
                return s;
            } else {
                successful=false;
                return "No address found";
            }
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            if(successful) {
                // Removes literal "null" text and collapses the empty gaps it leaves. For example,
                // "12, null, Town" becomes "12, , Town" and then "12, Town".
                String s = address.replace("null", "").replace(", ,", ",").replace(",,", ",");
                textViewLocation.setText(s);
            }
            else
            {
                // On failure the label is emptied, so the fallback message shows as a hint rather
                // than as a location.
                textViewLocation.setText("");
                textViewLocation.setHint(address);
            }
        }
    }
}
