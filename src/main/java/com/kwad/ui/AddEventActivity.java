/*
 * Runs the screen that creates an event at a chosen place, edits a whole existing event, or edits
 * one field of an event and hands it back to the caller. onCreate reads the intent extras to pick
 * the mode, shows only the sections that mode needs and fills them from the event JSON. The start
 * and end times come from four-part wheel pickers, which getSelectedDateTime turns into Dates. Up
 * to five photos are tracked twice: as thumbnail views in photoList and as upload entries in
 * assetItems. Posting checks the name, the times and the recurrence, then calls DataManager; its
 * callbacks upload the photos, send invites and move on to the details screen.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.adapters.DayWheelAdapter;
import com.kwad.adapters.HoursWheelAdapter;
import com.kwad.adapters.MinuteWheelAdapter;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest;
import com.kwad.server.DataManager;
import com.kwad.ui.adapters.CategoryFilterAdapter;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.CustomCategoryGridView;
import com.kwad.ui.widget.DeletableImageView;
import com.kwad.ui.widget.EventPlaceDescription;
import com.kwad.ui.widget.EventPlaceTags;
import com.kwad.ui.widget.SelectRecurrence;
import com.kwad.utils.BitmapUtils;
import com.kwad.utils.DateTimeUtils;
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
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import retrofit.RetrofitError;

/**
 * One activity serves three modes. ACTION_EDIT_EVENT sets isInEditMode and turns the right action
 * into Delete. ACTION_EDIT_EVENT_NEW edits a single field and returns it with result code 1009.
 * With neither extra, the screen creates a new event at the place given in "selected_place". It
 * also acts as the callback target for the photo dialog, the confirm dialog and the DataManager
 * create, update and invite requests.
 */
public class AddEventActivity extends KwadToolbarActivity implements View.OnClickListener,
        AddPhotoDialogFragment.OnAddPhotoListener,
        DataManager.CreateEventPlaceCallbacks,
        DataManager.DataManagerCallbacks,
        DataManager.InviteCallbacks, ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * When this extra key is present, onCreate deserializes "eventPlace" and sets isInEditMode.
     * initGridLayout then preselects the event's category, and the right toolbar action shows
     * Delete.
     */
    public static final String ACTION_EDIT_EVENT = "com.kwad.action.editevent";
    /**
     * When this key is present, single-field edit mode is on, and the "EDIT" extra must also be
     * present. The code calls equals on getStringExtra("EDIT") directly, so a missing value
     * throws. Handled values are TITLE, CATEGORY, TIME, DESCRIPTION, TAGS and PHOTOS; LOCATION is
     * only handled when Done is pressed.
     */
    public static final String ACTION_EDIT_EVENT_NEW = "com.kwad.action.editevent.new";
    /**
     * onActivityResult switches on these codes for the time, gallery and camera results. The place
     * picker is started with the literal 1006, and the contact list result is matched as 10000.
     */
    private final int REQUEST_CODE_LOCATION = 1000,
            REQUEST_CODE_TIME = 1001,
            REQUEST_CODE_INVITE = 1002,
            REQUEST_CODE_SELECT_FROM_GALLERY = 1003,
            REQUEST_CODE_TAKE_PHOTO = 1004;
    /**
     * This code is public so other screens can use it. Its result carries "key_description" and an
     * optional "key_keywords" string array.
     */
    public static final int REQUEST_CODE_SET_DESCRIPTION = 1005;

    /**
     * Sets the column count of the category grid; initGridLayout gives each column a width of
     * 80dp.
     */
    private static final int NUM_OF_COLUMNS = 3;

    /**
     * mName is set only through setName, which is reached from validateName or the IME Done
     * action, and it becomes the title sent to addEvent. mSelectedBumpType comes from the
     * "BUMP_TYPE" extra and is passed through unchanged.
     */
    private String mSelectedBumpType,
            mName,
            mDescription;

    /**
     * These two fields are rewritten by getStartTimeToSend and getEndTimeToSend on every label
     * refresh. They therefore follow the current wheel positions, not only the values the user
     * confirmed.
     */
    private Date mStart,
            mEnd;

    /**
     * After the event is created or updated successfully, inviteFriends is sent for this list. It
     * is filled from the contact-picker result or from the connections of the event being edited.
     */
    private List<KwadConnection> mInvitees;

    /**
     * Holds the place the event belongs to; getEpId() is sent as the place id. A result from the
     * place picker replaces it.
     */
    private EventPlace mPlace;

    private ImageView imgCamera;
    private ImageView imgPostButton;

    private TextView selectDateTimeTextView;
    private TextView textViewSelectCategory;
    private TextView textViewLocation;
    private TextView selectedRecurrenceTextView;

    private RelativeLayout layoutPhoto;
    private RelativeLayout eventNameRelative;
    private RelativeLayout locationRelative;
    private RelativeLayout addPhotoRelative;
    private RelativeLayout layoutLabelForChooseImage;
    private RelativeLayout parentlayoutLabelForChooseImage;
    private RelativeLayout recurrenceRelativeLayout;

    private View selectDateTimeView;

    private ToggleButton privacyOptionView;

    private CustomCategoryGridView categoryGridView;

    private CategoryFilterAdapter categoriesAdapter;
    private SelectRecurrence selectRecurrence;

    /**
     * Shown right after addEvent or updateEvent is issued. It is dismissed in the success, update
     * and failure callbacks.
     */
    private ProgressDialog waitingCreateEventResponseProgressDialog;

    /**
     * These four start wheels and the four end wheels below share the same adapters. Wheel index i
     * maps to hour i+1, minute i*15, AM for 0 and PM for 1.
     */
    private WheelView dayStart;
    private WheelView ampmStart;
    private WheelView hourStart;
    private WheelView minuteStart;

    private WheelView ampmEnd;
    private WheelView hourEnd;
    private WheelView minuteEnd;
    private WheelView dayEnd;
    /**
     * Both day wheels read this list, and a wheel's index is the index into it.
     * getSelectedDateTime takes the calendar date from here.
     */
    private List<Date> days;
    private ImageView arrowDateImageView;
    private ImageView arrowPhotoImageView;
    private ImageView arrowCategoryImageView;
    private ImageView ivIconAddTitle;
    private ImageView ivIconSelectedDate;
    private ImageView ivIconAddPhoto;
    private ImageView ivIconSelectCategory;
    private EditText etEventName;
    private LinearLayout contPictures;
    private LinearLayout contPictures1;
    private EventPlaceDescription eventPlaceDescription;
    private EventPlaceTags eventPlaceTags;
    /**
     * Holds one upload entry per photo. A new photo has a uri and a fileName; an existing asset
     * has only an assetId. At most one entry should have isBanner set; the check-mark listeners
     * clear every flag before setting one.
     */
    private List<DataManager.AssetItem> assetItems = new ArrayList<>();
    /**
     * This pattern prints a date with no space between the month and the day. For example, 5 March
     * at 19:30 prints as "Mar5,7:30PM" in an English locale.
     */
    private static SimpleDateFormat monthDayHourMinutesFormatter = new SimpleDateFormat("MMMd,h:mmaa");
    /**
     * isInEditMode is true only under ACTION_EDIT_EVENT. eventPlaceToEdit is filled in both edit
     * modes and is the object that gets changed and sent back or saved.
     */
    private boolean isInEditMode = false;
    private EventPlace eventPlaceToEdit = null;
    private String selectedCatId;
    /**
     * keywords is replaced when a description result arrives. assetsToDelete collects the ids of
     * existing photos removed by the user; before updateEvent they are taken out of the event's
     * photo list.
     */
    private List<String> keywords = new ArrayList<String>();
    private List<String> assetsToDelete = new ArrayList<String>();

    /**
     * Holds the file Uri given to the camera as EXTRA_OUTPUT. The REQUEST_CODE_TAKE_PHOTO result
     * reads it back to find the captured image.
     */
    private Uri photoUri = null;

    private int columnWidth = 0;

    /**
     * Holds the thumbnail views in the order they were added. The first two are shown in
     * contPictures and any further ones in contPictures1. Both pick handlers and the camera icon
     * enforce a limit of five.
     */
    private ArrayList<View> photoList = new ArrayList<View>();

    /**
     * Index 0 is "am" and index 1 is "pm". These match Calendar.AM and Calendar.PM, so
     * getSelectedDateTime can pass the wheel index straight to Calendar.AM_PM.
     */
    private String[] ampmArray = {"am", "pm"};

    /**
     * The order of steps matters. eventPlaceToEdit must be parsed before initGridLayout and
     * setUpWheelView, because both read it in the edit modes. applyFont must run before
     * setUpWheelView, because it assigns selectDateTimeTextView, which the first label refresh
     * writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        photoList.clear();

        // In single-field mode the toolbar title follows the "EDIT" value. An unknown value leaves
        // the title unset; otherwise the add-event title is used.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            if (getIntent().getStringExtra("EDIT").equals("TITLE")) {
                setTitle("Edit Title");
            } else if (getIntent().getStringExtra("EDIT").equals("CATEGORY")) {
                setTitle("Edit Category");
            } else if (getIntent().getStringExtra("EDIT").equals("TIME")) {
                setTitle("Edit Time");
            } else if (getIntent().getStringExtra("EDIT").equals("DESCRIPTION")) {
                setTitle("Edit Description");
            } else if (getIntent().getStringExtra("EDIT").equals("TAGS")) {
                setTitle("Edit Tags");
            } else if (getIntent().getStringExtra("EDIT").equals("PHOTOS")) {
                setTitle("Edit Photos");
            }
        } else {
            setTitle(R.string.label_add_an_event);
        }
        setActionItemLeft("Cancel");

        setUpProgressDialog();

        // The right action reads Done in single-field mode and Post otherwise. In full edit mode
        // it is later replaced with Delete.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW))
            setActionItemRight("Done");
        else
            setActionItemRight("Post");

        eventNameRelative = (RelativeLayout) findViewById(R.id.eventNameRelative);
        privacyOptionView = (ToggleButton) findViewById(R.id.privacyOptionView);
        locationRelative = (RelativeLayout) findViewById(R.id.locationRelative);
        imgPostButton = (ImageView) findViewById(R.id.imgPostButton);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        etEventName = (EditText) findViewById(R.id.labelEditTextEventName);
        contPictures = (LinearLayout) findViewById(R.id.contPictures);
        categoryGridView = (CustomCategoryGridView) findViewById(R.id.categoryGridView);
        contPictures1 = (LinearLayout) findViewById(R.id.contPictures1);
        addPhotoRelative = (RelativeLayout) findViewById(R.id.addPhotoRelative);
        selectDateTimeView = findViewById(R.id.view_select_time);
        arrowCategoryImageView = (ImageView) findViewById(R.id.arrowSelectCategoryImageView);
        arrowDateImageView = (ImageView) findViewById(R.id.arrowSelectDateTimeImageView);
        arrowPhotoImageView = (ImageView) findViewById(R.id.arrowAddPhotoImageView);
        ivIconAddTitle = (ImageView) findViewById(R.id.ivAddTitle);
        ivIconSelectedDate = (ImageView) findViewById(R.id.ivIconSelectDate);
        ivIconAddPhoto = (ImageView) findViewById(R.id.ivIconAddPhoto);
        ivIconSelectCategory = (ImageView) findViewById(R.id.ivIconSelectCategory);
        parentlayoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.parentlayoutLabelForChooseImage);
        textViewSelectCategory = (TextView) findViewById(R.id.textViewSelectCategory);
        selectRecurrence = (SelectRecurrence) findViewById(R.id.select_recurrence);
        recurrenceRelativeLayout = (RelativeLayout) findViewById(R.id.rl_recurrence);
        selectedRecurrenceTextView = (TextView) findViewById(R.id.tv_recurrence);

        // Passes this activity to the recurrence widget so it can call back into it, for example
        // through the public setRecurrence method.
        selectRecurrence.setAddEventActivity(this);
        findViewById(R.id.rl_recurrence).setOnClickListener(this);
        categoriesAdapter = new CategoryFilterAdapter(this);
        // -1 means the caller gave no position. A valid position indexes
        // CategoryFilterAdapter.placeCategoryIds. initGridLayout sets the selection again from
        // "category" or from the event, and because it runs later, its choice is the one that
        // remains.
        int selectedPosition = getIntent().getIntExtra("selectedCategoryPosition", -1);
        if (selectedPosition != -1) {
            textViewSelectCategory.setText(categoriesAdapter.getSelectedPlaceName(selectedPosition));
            categoriesAdapter.setSelectedCatIdForEvent(CategoryFilterAdapter.placeCategoryIds[selectedPosition]);
        }
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        layoutLabelForChooseImage = (RelativeLayout) findViewById(R.id.layoutLabelForChooseImage);
        eventPlaceTags = (EventPlaceTags) findViewById(R.id.eventPlaceTags);
        eventPlaceDescription = (EventPlaceDescription) findViewById(R.id.eventPlaceDescription);
        addPhotoRelative.setOnClickListener(this);
        findViewById(R.id.selectCategoryRelative).setOnClickListener(this);
        findViewById(R.id.selectDateAndTimeRelative).setOnClickListener(this);
        findViewById(R.id.addPhotoRelative).setOnClickListener(this);
        if (getIntent().hasExtra("BUMP_TYPE")) {
            mSelectedBumpType = getIntent().getStringExtra("BUMP_TYPE");
        }

        // Hides the date section first, then shows only the section named by "EDIT". For CATEGORY
        // and TIME, performClick also opens the panel through onClick at once. That works because
        // saveNameOrDescriptionState returns false in this mode, so the missing name check does
        // not block it.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            findViewById(R.id.selectDateAndTimeRelative).setVisibility(View.GONE);
            if (getIntent().getStringExtra("EDIT").equals("TITLE")) {
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("EDIT").equals("CATEGORY")) {
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.VISIBLE);
                // This runs before layout, so the grid's height is still 0 and the slide animation
                // in animateView covers no distance. The grid just appears.
                findViewById(R.id.selectCategoryRelative).performClick();
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("EDIT").equals("TIME")) {
                findViewById(R.id.selectDateAndTimeRelative).setVisibility(View.VISIBLE);
                findViewById(R.id.selectDateAndTimeRelative).performClick();
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("EDIT").equals("DESCRIPTION")) {
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.VISIBLE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("EDIT").equals("TAGS")) {
                eventPlaceTags.setVisibility(View.VISIBLE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                addPhotoRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            } else if (getIntent().getStringExtra("EDIT").equals("PHOTOS")) {
                addPhotoRelative.setVisibility(View.VISIBLE);
                eventPlaceTags.setVisibility(View.GONE);
                eventPlaceDescription.setVisibility(View.GONE);
                eventNameRelative.setVisibility(View.GONE);
                locationRelative.setVisibility(View.GONE);
                findViewById(R.id.selectCategoryRelative).setVisibility(View.GONE);
                imgPostButton.setVisibility(View.GONE);
                privacyOptionView.setVisibility(View.GONE);
                recurrenceRelativeLayout.setVisibility(View.GONE);
            }
            recurrenceRelativeLayout.setOnClickListener(this);
        }
        // On IME Done, an empty name shows an error and returns true, which consumes the action
        // and keeps the keyboard up. A non-empty name is stored through setName, and false is
        // returned so the default Done handling still runs. The three-character minimum is
        // enforced later, in validateName.
        etEventName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String name = v.getText().toString();

                    if (name.isEmpty()) {
                        etEventName.setError("input event name");
                        return true;
                    } else {
                        setName(name);
                        ivIconAddTitle.setSelected(true);

                    }
                }
                return false;
            }
        });

        // Only afterTextChanged does work. It keeps the title icon's selected state in step with
        // whether the field is empty, and it clears any error shown earlier by validateName or the
        // Done handler as soon as the user types.
        etEventName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etEventName.getText().length() == 0)
                    ivIconAddTitle.setSelected(false);
                else
                    ivIconAddTitle.setSelected(true);

                etEventName.setError(null);
            }
        });

        // The date and category rows always start with a value (the wheel defaults and a
        // preselected category), so their icons begin in the selected state.
        ivIconSelectedDate.setSelected(true);

        ivIconSelectCategory.setSelected(true);


        // Full edit mode builds a fresh mPlace from the event's place name and pId. When saving,
        // eventPlaceToEdit.setPId(mPlace.getEpId()) writes that id back, unless the place picker
        // has since replaced mPlace.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT)) {
            imgPostButton.setVisibility(View.VISIBLE);
            isInEditMode = true;
            setActionItemRight(R.string.delete);
            String jsonString = getIntent().getStringExtra("eventPlace");
            eventPlaceToEdit = (new Gson()).fromJson(jsonString, EventPlace.class);

            mPlace = new EventPlace();
            mPlace.setPlaceName(eventPlaceToEdit.getPlaceName());
            mPlace.setEpId(eventPlaceToEdit.getPId());
            setNameForEdit(eventPlaceToEdit.getTitle());
            setLocation(eventPlaceToEdit.getPlaceName());
            setPhotos(eventPlaceToEdit.getPhotos());
            Date startDate = DateTimeUtils.parseDateString(eventPlaceToEdit.getStartTime());
            Date endDate = DateTimeUtils.parseDateString(eventPlaceToEdit.getEndTime());
            setTime(startDate, endDate);
            List<KwadConnection> listConnection = new ArrayList<KwadConnection>();
            // setInvitees reads element 0, so it is called only when the event has at least one
            // connection.
            if (eventPlaceToEdit.getConnectionsData().size() > 0) {
                listConnection.addAll(eventPlaceToEdit.getConnectionsData());
                setInvitees(listConnection);
            }
        } else if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            if (getIntent().getStringExtra("EDIT").equals("TITLE")) {

            }
        } else {
            // Create mode expects "selected_place" as EventPlace JSON. The place's title is what
            // the location row shows.
            String jsonString = getIntent().getStringExtra("selected_place");
            mPlace = new Gson().fromJson(jsonString, EventPlace.class);
            setLocation(mPlace.getTitle());

        }


        // Single-field mode parses "eventPlace" into eventPlaceToEdit. onRightActionItemClick
        // changes this object and returns it as "modelPlaceAndEvent", while setUpWheelView and
        // initGridLayout read it during setup.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            String jsonString = getIntent().getStringExtra("eventPlace");
            eventPlaceToEdit = (new Gson()).fromJson(jsonString, EventPlace.class);
            if (getIntent().getStringExtra("EDIT").equals("TITLE")) {
                setNameForEdit(eventPlaceToEdit.getTitle());
            } else if (getIntent().getStringExtra("EDIT").equals("CATEGORY")) {


            } else if (getIntent().getStringExtra("EDIT").equals("TIME")) {
                Date startDate = DateTimeUtils.parseDateString(eventPlaceToEdit.getStartTime());
                Date endDate = DateTimeUtils.parseDateString(eventPlaceToEdit.getEndTime());
                setTime(startDate, endDate);
            } else if (getIntent().getStringExtra("EDIT").equals("DESCRIPTION")) {
                // The description widget gets the event and an edit flag. A non-blank description
                // opens the editable view already filled in; a blank or null one shows the empty
                // "add" layout.
                eventPlaceDescription.setEventActivity(this, eventPlaceToEdit);
                eventPlaceDescription.setIsInEditModeFromDesc(true);
                if (eventPlaceToEdit.getDescription() != null && eventPlaceToEdit.getDescription().toString().trim().length() != 0) {
                    eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.descriptionViewEditText).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.descriptionView).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.textAddaDesc).setVisibility(View.GONE);
                    eventPlaceDescription.findViewById(R.id.arrow).setVisibility(View.GONE);
                    // The Gson toJson/fromJson round trip makes a separate EventPlace, and the
                    // description is read from that copy. The edited text reaches eventPlaceToEdit
                    // only through setDescription when Done is pressed.
                    eventPlaceDescription.setDescription(new Gson().fromJson(new Gson().toJson(eventPlaceToEdit), EventPlace.class).getDescription());
                } else {
                    eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.VISIBLE);
                    eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.GONE);
                }
            } else if (getIntent().getStringExtra("EDIT").equals("TAGS")) {
                eventPlaceTags.setEventActivity(this, eventPlaceToEdit);
                eventPlaceTags.setIsInEditModeFromTags(true);
                // When the event already has keywords, the tag editor opens expanded. Setting the
                // flow container's height to WRAP_CONTENT lets all existing tags show.
                if (eventPlaceToEdit.getKeywords() != null && eventPlaceToEdit.getKeywords().size() != 0) {
                    eventPlaceTags.findViewById(R.id.layoutForShowTags).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.arrow).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.layoutTagLabel).setVisibility(View.GONE);
                    eventPlaceTags.findViewById(R.id.layoutForAddTag).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.addButton).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.addKeywordsField).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.flowlayoutContainer).setVisibility(View.VISIBLE);
                    eventPlaceTags.findViewById(R.id.flowlayoutContainer).getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The tags come from a Gson copy, so the list handed to the widget is a new
                    // list, not the event's own keywords list. Edits reach the event only through
                    // setKeywords on Done.
                    eventPlaceTags.setTags(new Gson().fromJson(new Gson().toJson(eventPlaceToEdit), EventPlace.class).getKeywords());
                }
            } else if (getIntent().getStringExtra("EDIT").equals("PHOTOS")) {
                setPhotos(eventPlaceToEdit.getPhotos());
            }
        }

        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
        layoutPhoto.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        locationRelative.setOnClickListener(this);
        // initGridLayout needs categoriesAdapter and, in the edit modes, eventPlaceToEdit.
        // applyFont assigns the date label that setUpWheelView writes to at its end, so these
        // three calls must stay in this order.
        initGridLayout();
        applyFont();
        setUpWheelView();
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {

            if (getIntent().getStringExtra("EDIT").equals("TITLE")) {

            }
        } else if (!isInEditMode) {
            String jsonString = getIntent().getStringExtra("selected_place");
            mPlace = new Gson().fromJson(jsonString, EventPlace.class);
            setLocation(mPlace.getTitle());
        }
        imgPostButton.setOnClickListener(this);
        // "isPrivate" defaults to true when absent. The toggle is checked only for a public event,
        // and addEvent receives !isChecked() as its privacy flag. For example, a missing extra
        // gives an unchecked toggle, and the event is sent as private.
        if (getIntent().getBooleanExtra("isPrivate", true)) {
            privacyOptionView.setChecked(false);
        } else {
            privacyOptionView.setChecked(true);
        }
    }


    /**
     * Sets the text and moves the cursor to the end. It does not set mName: single-field TITLE
     * mode reads the EditText directly on Done, and the other modes fill mName through
     * validateName.
     */
    private void setNameForEdit(String title) {
        etEventName.setText(title);
        etEventName.setSelection(etEventName.getText().length());
    }

    /**
     * Besides applying the font, this assigns the selectDateTimeTextView field. Every
     * setEventPlaceTimeLabel call writes to it, so it must run before the wheels are set up.
     */
    private void applyFont() {
        FontsUtil fontsUtil = FontsUtil.getInstance(this);
        TextView eventNameTextView = (TextView) findViewById(R.id.textViewEventName);
        selectDateTimeTextView = (TextView) findViewById(R.id.textViewSelectDate);
        TextView addPhotoTextView = (TextView) findViewById(R.id.textViewAddPhoto);

        fontsUtil.setTypeface(eventNameTextView, FontsUtil.Font.MYRIAD_PRO);
        fontsUtil.setTypeface(addPhotoTextView, FontsUtil.Font.MYRIAD_PRO);
        fontsUtil.setTypeface(selectDateTimeTextView, FontsUtil.Font.MYRIAD_PRO);
        fontsUtil.setTypeface(textViewSelectCategory, FontsUtil.Font.MYRIAD_PRO);
    }

    /**
     * Request code 10 belongs to the "event already exists" dialog raised in
     * onEventPlaceCreateFailed. Its negative button opens the existing event, saved in
     * oldEventPlace, in the details screen and closes this one. The delete dialog (code 0) does
     * nothing here.
     */
    @Override
    public void onNegativeClick(int requestCode) {
        if (requestCode == 10) {
            Intent detailsIntent = new Intent(this, EventDetailsScreen.class);
            detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(oldEventPlace));
            startActivity(detailsIntent);
            finish();
        }
    }

    /**
     * The list starts with the current instant, followed by the remaining days of this month. Then
     * 366 more dates are added, one per loop pass, starting at the 1st of next month and moving to
     * the next month once dayOfMonth passes that month's length. For example, on the 28th of a
     * 30-day month the list holds 1 + 2 + 366 = 369 entries. Each entry keeps the current time of
     * day, which getSelectedDateTime later overwrites.
     */
    private List<Date> initializeDates() {
        List<Date> dates = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        dates.add(currentDate);
        int nDate = cal.get(Calendar.DAY_OF_MONTH);
        int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Fills the days after today up to the month's last day. For example, if nDate is 28 and
        // maxDate is 30, days 29 and 30 are added.
        for (int i = nDate; i < maxDate; i++) {
            cal.set(Calendar.DAY_OF_MONTH, i + 1);
            dates.add(cal.getTime());
        }

        int dayOfMonth = 1;
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // When dayOfMonth passes the current month's maximum, the calendar moves to the 1st of the
        // next month. The counter restarts at 1 and then increments to 2, so every month gets days
        // 1 to max exactly once.
        for (int i = 0; i < 366; i++) {

            if (dayOfMonth > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {

                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                dayOfMonth = 1;
            } else {
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
            dayOfMonth++;
            dates.add(cal.getTime());
        }
        return dates;
    }


    /**
     * Builds the adapters once and shares them between the start and end wheels. It then positions
     * the wheels, either from the edited event or from now. The change listeners are attached only
     * after this initial positioning, so those setCurrentItem calls do not trigger the
     * start-to-end adjustment logic. It ends with one label refresh.
     */
    private void setUpWheelView() {
        days = initializeDates();
        DayWheelAdapter dAdapter = new DayWheelAdapter(this, days);
        dayStart = (WheelView) findViewById(R.id.day);
        dayStart.setViewAdapter(dAdapter);


        HoursWheelAdapter hAdapter = new HoursWheelAdapter(this, 1, 12);
        hAdapter.setItemResource(R.layout.wheel_item_time);
        hAdapter.setItemTextResource(R.id.time_item);
        hourStart = (WheelView) findViewById(R.id.hour);
        hourStart.setViewAdapter(hAdapter);


        MinuteWheelAdapter mAdapter = new MinuteWheelAdapter(this, 0, 59);
        mAdapter.setItemResource(R.layout.wheel_item_time);
        mAdapter.setItemTextResource(R.id.time_item);
        minuteStart = (WheelView) findViewById(R.id.minute);
        minuteStart.setViewAdapter(mAdapter);


        ArrayWheelAdapter<String> aAdapter = new ArrayWheelAdapter<String>(this, ampmArray);
        aAdapter.setItemResource(R.layout.wheel_item_time);
        aAdapter.setItemTextResource(R.id.time_item);
        ampmStart = (WheelView) findViewById(R.id.ampm);
        ampmStart.setViewAdapter(aAdapter);


        dayEnd = (WheelView) findViewById(R.id.dayEnd);
        hourEnd = (WheelView) findViewById(R.id.hourEnd);
        minuteEnd = (WheelView) findViewById(R.id.minuteEnd);
        ampmEnd = (WheelView) findViewById(R.id.ampmEnd);

        dayEnd.setViewAdapter(dAdapter);
        hourEnd.setViewAdapter(hAdapter);
        minuteEnd.setViewAdapter(mAdapter);
        ampmEnd.setViewAdapter(aAdapter);


        // In single-field mode the wheels show the event's stored times. Calendar.HOUR 0, which is
        // 12 o'clock, maps to index 11. Other hours map to hour-1. Minutes round down to a
        // quarter, so 7:40 gives index 2, which is :30.
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            DateTimeUtils.parseDateString(eventPlaceToEdit.getStartTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateTimeUtils.parseDateString(eventPlaceToEdit.getStartTime()));
            int hour = cal.get(Calendar.HOUR);
            hourStart.setCurrentItem(hour == 0 ? 11 : hour - 1);

            int minute = cal.get(Calendar.MINUTE);
            minuteStart.setCurrentItem(minute / 15);

            int am_pm = cal.get(Calendar.AM_PM);
            ampmStart.setCurrentItem(am_pm);
            // Matches the day wheel by comparing Date.toString prefixes. days.get(i).toString() up
            // to three characters before its first colon gives something like "Tue Mar 05" with no
            // year. The first entry whose weekday, month and day appear in the event's date wins.
            // If nothing matches, the wheel stays at index 0, which is today.
            for (int i = 0; i < days.size(); i++) {
                if (getDateAccToFormat(DateTimeUtils.parseDateString(eventPlaceToEdit.getStartTime())).get(0).toString()
                        .contains(days.get(i).toString().substring(0, days.get(i).toString().indexOf(":") - 3))) {
                    dayStart.setCurrentItem(i);
                    break;
                }
            }

            Calendar calEndTime = Calendar.getInstance();
            calEndTime.setTime(DateTimeUtils.parseDateString(eventPlaceToEdit.getEndTime()));
            hour = calEndTime.get(Calendar.HOUR);
            hourEnd.setCurrentItem(hour == 0 ? 11 : hour - 1);
            minute = calEndTime.get(Calendar.MINUTE);
            minuteEnd.setCurrentItem(minute / 15);
            am_pm = calEndTime.get(Calendar.AM_PM);
            ampmEnd.setCurrentItem(am_pm);
            for (int i = 0; i < days.size(); i++) {
                if (getDateAccToFormat(DateTimeUtils.parseDateString(eventPlaceToEdit.getEndTime())).get(0).toString().contains(days.get(i).toString().substring(0, days.get(i).toString().indexOf(":") - 3))) {
                    dayEnd.setCurrentItem(i);
                    break;
                }
            }
            setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
        } else {
            // In create mode the start is now, rounded down to a quarter hour, and the end is
            // fifteen minutes from now, also rounded down. For example, at 7:52 pm the start is
            // 7:45 pm (hour index 6, minute index 3, PM) and the end becomes 8:00 pm from 8:07.
            // Both day wheels stay at index 0.
            Calendar cal = Calendar.getInstance();

            int hour = cal.get(Calendar.HOUR);
            hourStart.setCurrentItem(hour == 0 ? 11 : hour - 1);

            int minute = cal.get(Calendar.MINUTE);
            if (minute == 0) {
                minuteStart.setCurrentItem(minute);
            } else if (minute > 0 && minute < 15) {
                minuteStart.setCurrentItem(0);
            } else if (minute >= 15 && minute < 30) {
                minuteStart.setCurrentItem(1);
            } else if (minute >= 30 && minute < 45) {
                minuteStart.setCurrentItem(2);
            } else if (minute >= 45) {
                minuteStart.setCurrentItem(3);
            }

            int am_pm = cal.get(Calendar.AM_PM);
            ampmStart.setCurrentItem(am_pm);

            Calendar calNew = Calendar.getInstance();
            calNew.add(Calendar.MINUTE, 15);
            hour = calNew.get(Calendar.HOUR);
            minute = calNew.get(Calendar.MINUTE);
            am_pm = calNew.get(Calendar.AM_PM);

            hourEnd.setCurrentItem(hour == 0 ? 11 : hour - 1);
            if (minute == 0) {
                minuteEnd.setCurrentItem(minute);
            } else if (minute > 0 && minute < 15) {
                minuteEnd.setCurrentItem(0);
            } else if (minute >= 15 && minute < 30) {
                minuteEnd.setCurrentItem(1);
            } else if (minute >= 30 && minute < 45) {
                minuteEnd.setCurrentItem(2);
            } else if (minute >= 45) {
                minuteEnd.setCurrentItem(3);
            }
            ampmEnd.setCurrentItem(am_pm);

        }
        // When the start day moves forward, the end day is pulled along if it was on or before the
        // old start day. For example, start 3 to 5 with end 3 moves the end to 5. Moving backward
        // leaves the end day alone. Every change then refreshes the label.
        dayStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {


                if (oldValue < newValue) {
                    int dayStartCurrentIndex = dayStart.getCurrentItem();
                    if (dayEnd.getCurrentItem() < oldValue) {
                        dayEnd.setCurrentItem(dayStartCurrentIndex);
                    } else if (dayEnd.getCurrentItem() == oldValue && dayStartCurrentIndex < dayEnd.getViewAdapter().getItemsCount()) {
                        dayEnd.setCurrentItem(dayStartCurrentIndex);
                    }
                }

                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());

            }
        });


        // When the start hour moves forward with the start minute at :45 (index 3), the end hour
        // goes one past the start, and 12 o'clock (index 11) wraps to 1 o'clock (index 0). For
        // example, moving to 8:45 sets the end hour to 9. Otherwise, and on any backward move, the
        // end hour copies the start hour. The end's AM/PM and minute are not touched.
        hourStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (oldValue < newValue) {
                    if (minuteStart.getCurrentItem() == 3) {
                        if (hourStart.getCurrentItem() == 11) {
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(0);
                            }
                        } else {
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(dayStartCurrentIndex + 1);
                            }
                        }
                    } else {
                        if (hourStart.getCurrentItem() == 11 && minuteStart.getCurrentItem() == 3) {
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(dayStartCurrentIndex + 1);
                            }
                        } else {
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(dayStartCurrentIndex);
                            }
                        }
                    }
                } else if (oldValue > newValue) {
                    int dayStartCurrentIndex = hourStart.getCurrentItem();
                    if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                        hourEnd.setCurrentItem(dayStartCurrentIndex);
                    }
                }

                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        // Keeps the end a quarter hour after the start. A forward move from :00 or :15 sets the
        // end minute to start+1. A forward move from :30 sets the end to :00 of the next hour,
        // wrapping 12 to 1. For example, 7:30 to 7:45 gives an end of 8:00. A backward move from
        // :30 or :45 sets the end to start+1 in the start's hour, and a move back from :15 sets
        // the end to :15.
        minuteStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int minuteEndCurrentValue = minuteEnd.getCurrentItem();

                if (oldValue < newValue) {
                    if (oldValue < 2) {
                        minuteEnd.setCurrentItem(minuteStart.getCurrentItem() + 1);
                    } else if (oldValue == 2) {
                        if (hourStart.getCurrentItem() == 11) {
                            minuteEnd.setCurrentItem(0);
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(0);
                            }
                        } else {
                            minuteEnd.setCurrentItem(0);
                            int dayStartCurrentIndex = hourStart.getCurrentItem();
                            if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                                hourEnd.setCurrentItem(dayStartCurrentIndex + 1);
                            }
                        }
                    }
                } else if (oldValue > newValue) {
                    if (oldValue > 1) {
                        minuteEnd.setCurrentItem(minuteStart.getCurrentItem() + 1);
                        int dayStartCurrentIndex = hourStart.getCurrentItem();
                        if (dayStartCurrentIndex < hourEnd.getViewAdapter().getItemsCount()) {
                            hourEnd.setCurrentItem(dayStartCurrentIndex);
                        }
                    } else if (oldValue == 1) {
                        minuteEnd.setCurrentItem(1);
                    }
                }

                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        // None of the end wheels or the start AM/PM wheel adjusts other wheels; each one only
        // refreshes the label.
        dayEnd.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        hourEnd.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        minuteEnd.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        ampmEnd.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        ampmStart.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());
            }
        });

        setEventPlaceTimeLabel(getStartTimeToSend(), getEndTimeToSend());

    }

    /**
     * Builds the label text from the two formatted time strings through getTimeOpen and shows it
     * in the date row.
     */
    public void setEventPlaceTimeLabel(String startTime, String endTime) {
        StringBuilder labelTime = new StringBuilder();
        String timeOpen = getTimeOpen(startTime, endTime);
        selectDateTimeTextView.setText(timeOpen);
    }


    /**
     * Returns a one-element list holding a Date for the same instant as the input.
     */
    private ArrayList<Date> getDateAccToFormat(Date date) {

        ArrayList<Date> dates = new ArrayList<Date>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date currentDate = cal.getTime();
        dates.add(currentDate);


        return dates;
    }


    /**
     * Converts a fixed 120dp to pixels, rounding to the nearest pixel. For example, at density 2.0
     * this gives 240, so the grid below is set to 960px, which fits four rows.
     */
    private int dpToPx() {

        int dp = 120;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5);

        return px;
    }


    /**
     * Sizes the grid at three 80dp columns with a height of four 120dp rows. It preselects the
     * category from the edited event, or in create mode from the "category" extra, then sets the
     * adapter to event categories. The click listener and the adapter are attached last.
     */
    private void initGridLayout() {

        columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, getResources().getDisplayMetrics());
        categoryGridView.setNumColumns(NUM_OF_COLUMNS);
        categoryGridView.setColumnWidth(columnWidth);
        categoryGridView.getLayoutParams().height = dpToPx() * 4;
        categoryGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        int selectedPosition = getIntent().getIntExtra("selectedCategoryPosition", 0);
        if (getIntent().hasExtra(ACTION_EDIT_EVENT)) {
            categoriesAdapter.setSelectedCatIdForEvent(eventPlaceToEdit.getCatId());
            textViewSelectCategory.setText(categoriesAdapter.getSelectedEventNameThroughCatId());
        } else if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            if (getIntent().getStringExtra("EDIT").equals("CATEGORY")) {
                categoriesAdapter.setSelectedCatIdForEvent(eventPlaceToEdit.getCatId());
                textViewSelectCategory.setText(categoriesAdapter.getSelectedEventNameThroughCatId());
            }

        } else {
            categoriesAdapter.setSelectedCatIdForEvent(getIntent().getStringExtra("category"));
            textViewSelectCategory.setText(categoriesAdapter.getSelectedEventNameThroughCatId());
        }

        categoriesAdapter.setIsEventOrPlace("event");
        categoriesAdapter.notifyDataSetChanged();


        // Tapping a cell selects the id at that position in eCategoryIds and redraws the grid to
        // show the new selection. The visible category name is updated as well; the id is read
        // back through getSelectedCatId when posting.
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoriesAdapter.setSelectedCatIdForEvent(CategoryFilterAdapter.eCategoryIds[position]);
                categoriesAdapter.notifyDataSetChanged();
                textViewSelectCategory.setText(categoriesAdapter.getSelectedEventName(position));
            }
        });
        categoryGridView.setAdapter(categoriesAdapter);

    }

    /**
     * For each existing asset id, this builds a thumbnail, starts loading its image through
     * DataManager, attaches delete and check-mark listeners, adds it to the containers and
     * registers an assetId entry in assetItems. A null list throws at the loop.
     */
    public void setPhotos(List<String> assetIds) {
        for (String assetId : assetIds) {
            final DeletableImageView thumbnailView = getThumbnailImageView();
            thumbnailView.setAssetId(assetId);
            DataManager.getInstance(this).getAsset(assetId, thumbnailView.getImageView(), null, false);
            thumbnailView.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                @Override
                public void onDeleteButton(String assetId) {
                    KwadLog.log("delete asset", "asset ID to delete: " + assetId);
                    assetsToDelete.add(assetId);
                }

                @Override
                public void onDeleteButton(View v, boolean isVisible, String fileName) {
                    addAssetForUpload(null, null, null, thumbnailView.getAssetId());
                    if (isVisible) {
                        photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                    }
                    photoList.remove(v);
                    contPictures1.removeAllViews();
                    contPictures.removeAllViews();
                    for (int i = 0; i < photoList.size(); i++) {


                        if (contPictures.getChildCount() > 1)
                            contPictures1.addView(photoList.get(i));
                        else
                            contPictures.addView(photoList.get(i));
                    }
                    if (photoList.size() == 1)
                        photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                    if (photoList.size() == 0) {
                        layoutLabelForChooseImage.setVisibility(View.GONE);
                        ivIconAddPhoto.setSelected(false);
                    }

                }

            });

            // Makes the tapped existing photo the banner. Every entry is cleared, then the first
            // entry whose assetId equals this thumbnail's id is flagged.
            thumbnailView.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                @Override
                public void onUpdateCheckButton(DeletableImageView imageview, String fileName) {

                    for (int i = 0; i < assetItems.size(); i++) {
                        assetItems.get(i).isBanner = false;
                    }
                    for (int i = 0; i < assetItems.size(); i++) {
                        if (assetItems.get(i).assetId != null
                                && assetItems.get(i).assetId.equals(thumbnailView.getAssetId())) {
                            assetItems.get(i).isBanner = true;
                            break;
                        }
                    }
                }


            });

            addThumbnailToContainer(thumbnailView);
            // The call runs after addThumbnailToContainer, so the new thumbnail is already in
            // photoList. The entry is flagged as banner if any thumbnail's check mark is currently
            // shown.
            addAssetForUpload(null,null,assetId,null);

        }
    }

    /**
     * Cancel first closes the category grid if it is open; only a second press leaves the screen
     * through onBackPressed.
     */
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

    /**
     * In full edit mode this action is Delete: it opens a confirm dialog with request code 0,
     * which onPositiveClick handles. In single-field mode it writes the edited field into
     * eventPlaceToEdit and returns it with result code 1009. In create mode it validates the name,
     * the times and the recurrence, then calls addEvent.
     */
    @Override
    public void onRightActionItemClick() {
        if (isInEditMode) {
            DialogFragment frag = ConfirmDialogFragment.newInstance(
                    R.string.dialog_delete_event, R.string.dialog_delete_event_message,
                    R.string.dialog_delete_event_positive, R.string.dialog_delete_event_negative, 0);
            frag.show(getSupportFragmentManager(), "delete");
            return;
        } else {
            if (categoryGridView.getVisibility() == View.VISIBLE) {
                animateView(categoryGridView, "hide");
                setUpArrow(-1);
            } else if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
                hideKeyboardAfterEdit();
                Intent intent = new Intent();
                if (getIntent().getStringExtra("EDIT").equals("TITLE")) {
                    // validateName returns true on error, so this branch runs only for a name of
                    // three or more characters.
                    if (!validateName()) {
                        intent.putExtra("EDIT", "TITLE");
                        eventPlaceToEdit.setTitle(etEventName.getText().toString());
                        intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                        setResult(1009, intent);
                        finish();
                    }
                } else if (getIntent().getStringExtra("EDIT").equals("CATEGORY")) {
                    intent.putExtra("EDIT", "CATEGORY");
                    eventPlaceToEdit.setCatId(categoriesAdapter.getSelectedCatId());
                    intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                    setResult(1009, intent);
                    finish();
                } else if (getIntent().getStringExtra("EDIT").equals("TIME")) {
                    intent.putExtra("EDIT", "TIME");
                    Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
                    Date endDate = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);

                    // Both wheel sets are read again here. The result is accepted only when the
                    // end is strictly after the start.
                    if (areValidDates(startDate, endDate)) {
                        mStart = startDate;
                        mEnd = endDate;
                        String sStartDate = DateTimeUtils.formatDate(mStart);
                        String sEndDate = DateTimeUtils.formatDate(mEnd);
                        eventPlaceToEdit.setStartTime(sStartDate);
                        eventPlaceToEdit.setEndTime(sEndDate);
                        intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                        setResult(1009, intent);
                        finish();
                    } else {
                        showMessage("Invalid time");
                    }
                } else if (getIntent().getStringExtra("EDIT").equals("LOCATION")) {

                    eventPlaceToEdit.setPlaceName("");
                    intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                    intent.putExtra("EDIT", "LOCATION");
                    setResult(1009, intent);
                    finish();
                } else if (getIntent().getStringExtra("EDIT").equals("DESCRIPTION")) {
                    eventPlaceDescription.setIsInEditModeFromDesc(false);
                    intent.putExtra("EDIT", "DESCRIPTION");
                    eventPlaceToEdit.setDescription(eventPlaceDescription.getDescription());
                    intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                    setResult(1009, intent);
                    finish();
                } else if (getIntent().getStringExtra("EDIT").equals("TAGS")) {
                    eventPlaceTags.setIsInEditModeFromTags(false);
                    intent.putExtra("EDIT", "TAGS");
                    eventPlaceToEdit.setKeywords(eventPlaceTags.getTags());
                    intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                    setResult(1009, intent);
                    finish();
                } else if (getIntent().getStringExtra("EDIT").equals("PHOTOS")) {
                    // At least one photo entry is needed. Each returned photo is a string: the
                    // content or file Uri for a new image, or the asset id for an existing one.
                    // The full entry list goes along as "assetPhoto" so the caller can upload new
                    // images.
                    if (assetItems.size() == 0) {
                        Toast.makeText(this, R.string.label_one_image, Toast.LENGTH_LONG).show();
                    } else {
                        Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
                        Date endDate = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);

                        if (areValidDates(startDate, endDate)) {
                            mStart = startDate;
                            mEnd = endDate;

                            List<String> listPhotos = new ArrayList<String>();
                            for (int i = 0; i < assetItems.size(); i++) {
                                if (assetItems.get(i).uri != null)
                                    listPhotos.add(String.valueOf(assetItems.get(i).uri));
                                else
                                    listPhotos.add(String.valueOf(assetItems.get(i).assetId));
                            }

                            intent.putExtra("EDIT", "PHOTOS");
                            eventPlaceToEdit.setPhotos(listPhotos);
                            intent.putExtra("assetPhoto", (Serializable) assetItems);
                            intent.putExtra("modelPlaceAndEvent", eventPlaceToEdit);
                            setResult(1009, intent);
                            finish();
                        } else {
                            showMessage("Invalid time");
                        }
                    }
                }

            } else {
                // Stops the post when the name is missing or shorter than three characters. As a
                // side effect, a valid name is stored in mName.
                if (saveNameOrDescriptionState()) {
                    return;
                }

                DataManager dm = DataManager.getInstance(this);


                Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
                Date endDate = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);

                // Equal times are rejected. For example, 7:00 pm to 7:00 pm fails end.after(start)
                // and shows "Invalid time".
                if (areValidDates(startDate, endDate)) {
                    mStart = startDate;
                    mEnd = endDate;

                    String sStartDate = DateTimeUtils.formatDate(mStart);
                    String sEndDate = DateTimeUtils.formatDate(mEnd);

                    if (isInEditMode) {
                        eventPlaceToEdit.setTitle(mName);
                        eventPlaceToEdit.setPId(mPlace.getEpId());
                        eventPlaceToEdit.setStartTime(sStartDate);
                        eventPlaceToEdit.setEndTime(sEndDate);
                        eventPlaceToEdit.setDescription(mDescription);
                        eventPlaceToEdit.setKeywords(keywords);

                        removePhotoAssetsFromEventDetailsObject(eventPlaceToEdit, assetsToDelete);
                        dm.updateEvent(eventPlaceToEdit, this, this);
                    } else {

                        if (categoriesAdapter != null)
                            selectedCatId = categoriesAdapter.getSelectedCatId();


                        // Rejects a span that is longer than one period of the chosen recurrence
                        // before any request is sent; isValidRecurrence shows its own toast.
                        if(!isValidRecurrence(startDate,endDate)){
                            return;
                        }

                        String recurrenceEndDate= selectRecurrence.getRecurrenceEndDate(mEnd);

                        // The privacy argument is the inverse of the toggle. The recurrence option
                        // and its end date come from the recurrence widget; the end date is
                        // derived from mEnd.
                        dm.addEvent(mName, selectedCatId, mPlace.getEpId(), sStartDate, sEndDate,
                                mDescription, mSelectedBumpType,keywords, !privacyOptionView.isChecked(),selectRecurrence.getSelectedOption(),recurrenceEndDate,"", this, this);
                    }
                    // Shown after the request is issued and not cancelable. The create, update or
                    // failure callback dismisses it.
                    waitingCreateEventResponseProgressDialog.show();

                } else {
                    showMessage("Invalid time");
                }
            }
        }
    }

    /**
     * Results with RESULT_OK are switched by request code. The place picker answers with the
     * custom code 1007 rather than RESULT_OK, which is why request code 1006 is handled in the
     * else branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TIME:

                    mStart = (Date) data.getSerializableExtra("time_start");
                    mEnd = (Date) data.getSerializableExtra("time_end");

                    setTime(mStart, mEnd);
                    break;
                case REQUEST_CODE_SELECT_FROM_GALLERY:

                    // Picking from the gallery is limited to five photos. The picked bitmap is
                    // shown in a new thumbnail at half the width of contPictures, so two fit in a
                    // row. The delete and check-mark listeners find the upload entry by the file's
                    // display name.
                    if (photoList.size() < 5) {
                        layoutLabelForChooseImage.setVisibility(View.VISIBLE);
                        layoutPhoto.setActivated(true);
                        Bitmap image = ImageUtils.getImageFromMediastore(this, data.getData());
                        final DeletableImageView imageView = getThumbnailImageView();
                        imageView.getImageView().setImageBitmap(image);
                        imageView.setView(imageView);
                        imageView.findViewById(R.id.layoutphotoinViewParent).getLayoutParams().width = contPictures.getWidth() / 2;

                        imageView.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                            @Override
                            public void onDeleteButton(String assetId) {
                            }

                            @Override
                            public void onDeleteButton(View v, boolean isVisible, String fileName) {

                                // Passing only a file name makes addAssetForUpload remove the
                                // first entry whose trimmed fileName equals it.
                                addAssetForUpload(fileName, null, null, null);
                                if (isVisible) {
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                }
                                photoList.remove(v);
                                contPictures1.removeAllViews();
                                contPictures.removeAllViews();
                                for (int i = 0; i < photoList.size(); i++) {

                                    if (contPictures.getChildCount() > 1)
                                        contPictures1.addView(photoList.get(i));
                                    else
                                        contPictures.addView(photoList.get(i));
                                }


                                if (photoList.size() == 1)
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                if (photoList.size() == 0) {
                                    ivIconAddPhoto.setSelected(false);
                                    layoutLabelForChooseImage.setVisibility(View.GONE);
                                }
                            }
                        });


                        imageView.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                            @Override
                            public void onUpdateCheckButton(DeletableImageView imageview, String fileName) {


                                for (int i = 0; i < assetItems.size(); i++) {
                                    assetItems.get(i).isBanner = false;
                                }
                                for (int i = 0; i < assetItems.size(); i++) {
                                    if (assetItems.get(i).fileName != null && assetItems.get(i).fileName.equals(fileName))

                                    {

                                        assetItems.get(i).isBanner = true;
                                        break;

                                    }
                                }
                            }
                        });

                        addThumbnailToContainer(imageView);
                        // DISPLAY_NAME becomes the key linking the thumbnail to its upload entry.
                        // Two picks with the same display name share a key, and lookups then hit
                        // the first matching entry. If the query returns no cursor, the thumbnail
                        // is shown but no upload entry is added.
                        Cursor returnCursor =
                                getContentResolver().query(data.getData(), null, null, null, null);
                        if (returnCursor != null) {
                            returnCursor.moveToFirst();


                            String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            returnCursor.close();
                            imageView.setFileName(fileName);
                            // This runs after addThumbnailToContainer, so the last item in
                            // photoList is the new thumbnail. addAssetForUpload checks that item's
                            // check mark when choosing the banner.
                            addAssetForUpload(fileName, data.getData(), null, null);


                            ivIconAddPhoto.setSelected(true);
                        }
                        break;
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    if (photoList.size() < 5) {
                        layoutLabelForChooseImage.setVisibility(View.GONE);
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

                        layoutPhoto.setSelected(true);
                        File photoFile = new File(photoUri.getPath());

                        final DeletableImageView imageView = getThumbnailImageView();
                        ImageLoader.getInstance().displayImage("file://" + photoUri.getPath(), imageView.getImageView());
                        imageView.setView(imageView);
                        imageView.findViewById(R.id.layoutphotoinViewParent).getLayoutParams().width = contPictures.getWidth() / 2;

                        imageView.setDeleteListener(new DeletableImageView.OnDeleteListener() {
                            @Override
                            public void onDeleteButton(String assetId) {
                            }

                            @Override
                            public void onDeleteButton(View v, boolean isVisible, String fileName) {

                                addAssetForUpload(fileName, null, null, null);
                                if (isVisible) {
                                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                                }
                                photoList.remove(v);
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
                        imageView.setUpdateCheckListener(new DeletableImageView.OnUpdateCheckListener() {
                            @Override
                            public void onUpdateCheckButton(DeletableImageView imageview, String fileName) {

                                for (int i = 0; i < assetItems.size(); i++) {
                                    assetItems.get(i).isBanner = false;
                                }

                                for (int i = 0; i < assetItems.size(); i++) {
                                    if (assetItems.get(i).fileName != null && assetItems.get(i).fileName.equals(fileName))

                                    {

                                        assetItems.get(i).isBanner = true;
                                        break;

                                    }
                                }
                            }
                        });
                        if (photoList.size() == 1)
                            photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                        if (photoList.size() == 0) {
                            layoutLabelForChooseImage.setVisibility(View.GONE);
                            ivIconAddPhoto.setSelected(false);
                        }
                        addThumbnailToContainer(imageView);
                        layoutLabelForChooseImage.setVisibility(View.VISIBLE);
                        // Registers the captured file after its thumbnail is in photoList, with
                        // photoUri as the upload Uri and the file's own name as the key.
                        addAssetForUpload(photoFile.getName(), photoUri, null, null);
                        imageView.setFileName(photoFile.getName());
                        break;
                    } else {
                        Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // The description is always replaced. Keywords are replaced only when the array is
                // present, and Arrays.asList gives a fixed-size list backed by that array.
                case REQUEST_CODE_SET_DESCRIPTION:
                    if (resultCode == RESULT_OK) {
                        String description = data.getStringExtra("key_description");
                        setDescription(description);
                        String[] keywordsArr = data.getStringArrayExtra("key_keywords");
                        if (keywordsArr != null) {
                            keywords = Arrays.asList(keywordsArr);
                        }
                    }

                    break;
                // The contact result must contain "selected_contacts", because the loop reads it
                // without a null check. setInvitees then reads element 0, so an empty selection
                // would throw there.
                case 10000:
                    ArrayList<KwadConnection> selectedFriendsList =
                            data.getParcelableArrayListExtra("selected_contacts");
                    for (KwadConnection o : selectedFriendsList) {
                        KwadLog.log("selected", "selected: " + o.getDisplayName());
                    }
                    mInvitees = selectedFriendsList;
                    setInvitees(mInvitees);
                    break;
                default:
                    break;
            }
        } else {

            switch (requestCode) {
                case 1006:
                    if (resultCode == 1007) {
                        String jsonString = data.getStringExtra("selected_place");
                        mPlace = (new Gson()).fromJson(jsonString, EventPlace.class);

                        setLocation(mPlace.getTitle());
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * The mode is chosen by which argument is non-null. A uri adds a new photo entry. A fileName
     * alone removes the entry with that name. An assetId adds an entry for an existing asset.
     * Otherwise, the entry matching oldAssetId is removed.
     */
    private void addAssetForUpload(String fileName, Uri uri, String assetId,String oldAssetId) {


        // A new photo becomes the banner if the last thumbnail's check mark is shown, or if it is
        // the first entry. For example, on the first gallery pick assetItems is empty, so the
        // entry is flagged.
        if (uri != null) {
            // A new photo is flagged as banner when its own thumbnail's check mark is on screen,
            // or when it is the first item in the list.
            boolean isBanner = false;
            if (photoList.size() > 0
                    && photoList.get(photoList.size() - 1).findViewById(R.id.checkedButton).isShown()) {
                isBanner = true;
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

        } else {
            if(fileName!=null) {
                for (int i = 0; i < assetItems.size(); i++) {
                    if (assetItems.get(i).fileName != null
                            && assetItems.get(i).fileName.toString().trim().equals(fileName)) {
                        assetItems.remove(i);
                        break;
                    }
                }
            }
            else
            {
                if(assetId!=null)
                {
                    // For an existing asset, isShown() is true only when a check mark is visible
                    // and attached. The entry is flagged if any thumbnail currently shows one.
                    boolean isBanner = false;
                    for (int i = 0; i < photoList.size(); i++) {
                        if (photoList.get(i).findViewById(R.id.checkedButton).isShown()) {
                            isBanner = true;
                            break;
                        }
                    }
                    DataManager.AssetItem photoAssetItem = new DataManager.AssetItem();
                    photoAssetItem.assetId = assetId;
                    photoAssetItem.isBanner = isBanner;
                    assetItems.add(photoAssetItem);
                }
                else
                {
                    for (int i = 0; i < assetItems.size(); i++) {
                        if (assetItems.get(i).assetId == oldAssetId) {
                            assetItems.remove(i);
                            break;
                        }
                    }
                }

            }
          }

    }

    /**
     * Each photo gets its own new DeletableImageView, which is later stored in photoList and one
     * of the two rows.
     */
    private DeletableImageView getThumbnailImageView() {
        DeletableImageView imageView = new DeletableImageView(this);


        return imageView;
    }


    /**
     * The first two thumbnails go in contPictures and the third onward in contPictures1. The first
     * thumbnail gets the check mark, which marks it as the default banner. In single-field PHOTOS
     * mode the first thumbnail's check mark is shown again after every add.
     */
    private void addThumbnailToContainer(View imageView) {
        if (imageView != null) {
            photoList.add(imageView);
            if (photoList.size() > 2) {
                contPictures1.addView(imageView);
            } else {
                if (photoList.size() == 1) {
                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                }
                contPictures.addView(imageView);
            }

            if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
                if (getIntent().getStringExtra("EDIT").equals("PHOTOS")) {

                    photoList.get(0).findViewById(R.id.checkedButton).setVisibility(View.VISIBLE);
                }

            }


        }


    }

    /**
     * Each section header hides at most one other open panel (the else-if chain stops at the first
     * it finds) and then toggles its own. In create and full edit mode, every header except
     * recurrence requires a valid name first, so a name under three characters shows an error and
     * stops the click.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // With no photos yet, tapping the photo row opens the add-photo dialog; otherwise it
            // shows or hides the thumbnail strip.
            case R.id.layoutPhoto:

                hideKeyboard();
                if (saveNameOrDescriptionState()) {
                    return;
                }

                if (categoryGridView.getVisibility() == View.VISIBLE) {
                    animateView(categoryGridView, "hide");
                } else if (selectDateTimeView.getVisibility() == View.VISIBLE) {
                    animateView(selectDateTimeView, "hide");
                } else if (selectRecurrence.getVisibility() == View.VISIBLE) {
                    animateView(selectRecurrence, "hide");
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

                    break;
                }
                break;


            case R.id.selectDateAndTimeRelative:
                hideKeyboard();
                if (saveNameOrDescriptionState()) {
                    return;
                }

                if (categoryGridView.getVisibility() == View.VISIBLE) {
                    animateView(categoryGridView, "hide");
                } else if (selectRecurrence.getVisibility() == View.VISIBLE) {
                    animateView(selectRecurrence, "hide");
                } else if (parentlayoutLabelForChooseImage.getVisibility() == View.VISIBLE) {
                    animateView(parentlayoutLabelForChooseImage, "hide");
                }
                if (selectDateTimeView.getVisibility() != View.VISIBLE) {
                    animateView(selectDateTimeView, "show");
                    setUpArrow(0);
                } else {
                    animateView(selectDateTimeView, "hide");
                    setUpArrow(-1);
                }
                break;

            case R.id.rl_recurrence:
                if (saveNameOrDescriptionState()) {
                    return;
                }

                if (selectDateTimeView.getVisibility() == View.VISIBLE) {
                    animateView(selectDateTimeView, "hide");
                } else if (parentlayoutLabelForChooseImage.getVisibility() == View.VISIBLE) {
                    animateView(parentlayoutLabelForChooseImage, "hide");
                } else if (categoryGridView.getVisibility() == View.VISIBLE) {
                    animateView(categoryGridView, "hide");
                }
                hideKeyboard();
                if (selectRecurrence.getVisibility()==View.GONE) {
                    animateView(selectRecurrence, "show");
                } else {
                    animateView(selectRecurrence, "hide");
                }
                break;

            case R.id.imgCamera:
                hideKeyboard();
                if (saveNameOrDescriptionState()) {
                    return;
                }

                // The count is checked before opening the dialog. The gallery and camera results
                // check it again.
                if (photoList.size() == 5) {
                    Toast.makeText(this, "Cannot add more than 5 pictures", Toast.LENGTH_SHORT).show();
                } else {
                    AddPhotoDialogFragment frag = new AddPhotoDialogFragment();
                    frag.show(getSupportFragmentManager(), "tag_photo");
                }
                break;

            // Opens the place picker with request code 1006 and passes the caller's "latlng"
            // through. The chosen place returns through onActivityResult with result code 1007.
            case R.id.locationRelative:
                hideKeyboard();

                if (saveNameOrDescriptionState()) {
                    return;
                }

                Intent nearMeIntent = new Intent(this, WhereIsItActivity.class);
                nearMeIntent.putExtra("from_where", "AddEventActivity");
                nearMeIntent.putExtra("type", "event");
                nearMeIntent.putExtra("latlng",
                        (Parcelable) getIntent().getParcelableExtra("latlng"));
                startActivityForResult(nearMeIntent, 1006);

                break;
            case R.id.selectCategoryRelative:
                hideKeyboard();
                if (saveNameOrDescriptionState()) {
                    return;
                }

                if (selectDateTimeView.getVisibility() == View.VISIBLE) {
                    animateView(selectDateTimeView, "hide");
                } else if (parentlayoutLabelForChooseImage.getVisibility() == View.VISIBLE) {
                    animateView(parentlayoutLabelForChooseImage, "hide");
                } else if (selectRecurrence.getVisibility() == View.VISIBLE) {
                    animateView(selectRecurrence, "hide");
                }
                if (categoryGridView.getVisibility() != View.VISIBLE) {
                    animateView(categoryGridView, "show");
                    setUpArrow(2);
                } else {
                    animateView(categoryGridView, "hide");
                    setUpArrow(-1);
                }

                break;
            // Follows the same steps as the create path of the right action, but here the
            // recurrence check runs in both create and full edit mode. In edit mode the event's
            // fields are overwritten from the current state and deleted photo ids are removed
            // before updateEvent.
            case R.id.imgPostButton:
                    if (categoryGridView.getVisibility() == View.VISIBLE) {
                        animateView(categoryGridView, "hide");
                        setUpArrow(-1);
                    } else {
                        if (saveNameOrDescriptionState()) {
                            return;
                        }

                        DataManager dm = DataManager.getInstance(this);
                        Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
                        Date endDate = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);
                        if (areValidDates(startDate, endDate)) {
                            mStart = startDate;
                            mEnd = endDate;

                            if(!isValidRecurrence(startDate,endDate)){
                                return;
                            }

                            String sStartDate = DateTimeUtils.formatDate(mStart);
                            String sEndDate = DateTimeUtils.formatDate(mEnd);
                            String recurrenceEndDate= selectRecurrence.getRecurrenceEndDate(mEnd);

                            if (isInEditMode) {
                                eventPlaceToEdit.setTitle(mName);
                                eventPlaceToEdit.setPId(mPlace.getEpId());
                                eventPlaceToEdit.setStartTime(sStartDate);
                                eventPlaceToEdit.setEndTime(sEndDate);
                                eventPlaceToEdit.setDescription(mDescription);
                                eventPlaceToEdit.setKeywords(keywords);

                                removePhotoAssetsFromEventDetailsObject(eventPlaceToEdit, assetsToDelete);
                                dm.updateEvent(eventPlaceToEdit, this, this);
                            } else {
                                if (categoriesAdapter != null)
                                    selectedCatId = categoriesAdapter.getSelectedCatId();
                                dm.addEvent(mName, selectedCatId, mPlace.getEpId(), sStartDate, sEndDate,
                                        mDescription, mSelectedBumpType,keywords, !privacyOptionView.isChecked(),selectRecurrence.getSelectedOption(),recurrenceEndDate,"", this, this);
                            }


                            waitingCreateEventResponseProgressDialog.show();

                        } else {
                            showMessage("Invalid time");
                            break;
                        }
                    }

                break;
            case R.id.labelEditText_Label:
                etEventName.setVisibility(View.VISIBLE);
                showKeyboard(etEventName);
                break;
            default:
                // Any other view id goes to the toolbar base class's click handling.
                super.onClick(v);
        }
    }

    /**
     * -1 turns all three arrows down. 0, 1 and 2 turn up the date, photo or category arrow and
     * turn the other two down.
     */
    private void setUpArrow(int isDate0Photo1Category2) {
        switch (isDate0Photo1Category2) {
            case -1:
                arrowDateImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_down);
                break;
            case 0:
                arrowDateImageView.setImageResource(R.drawable.ic_arrow_up);
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_down);
                break;
            case 1:
                arrowDateImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_up);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_down);
                break;
            case 2:
                arrowDateImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowPhotoImageView.setImageResource(R.drawable.ic_arrow_down);
                arrowCategoryImageView.setImageResource(R.drawable.ic_arrow_up);
                break;
        }
    }

    /**
     * Hides the keyboard only when the name field has focus. In that case getCurrentFocus() is
     * non-null.
     */
    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etEventName.isFocused()) {

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard for whatever view has focus, and does nothing when no view has focus.
     */
    private void hideKeyboardAfterEdit() {
        InputMethodManager systemService =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Removes every id in assetsToDelete from the event's photo list by equals. The list must be
     * mutable; an empty list is skipped.
     */
    private void removePhotoAssetsFromEventDetailsObject(EventPlace eventPlace, List<String> assetIdsToDelete){
        if(eventPlace.getPhotos().size() > 0){
            eventPlace.getPhotos().removeAll(assetsToDelete);
        }
    }


    /**
     * Asks a picker for a JPEG image and shows the thumbnail strip at once; the result arrives as
     * REQUEST_CODE_SELECT_FROM_GALLERY.
     */
    @Override
    public void selectFromGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM_GALLERY);
        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only when some app can handle ACTION_IMAGE_CAPTURE. The image file is created first; if
     * that throws IOException, nothing is launched. The file's Uri is kept in photoUri, because
     * the camera writes to it and the result handler reads it back.
     */
    @Override
    public void takeNewPhoto() {

        parentlayoutLabelForChooseImage.setVisibility(View.VISIBLE);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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

    /**
     * Called when the server accepts the event. It dismisses the wait dialog and logs analytics
     * only for a new event. It then starts an upload for every photo entry, invites the chosen
     * contacts and leaves the screen. Each entry gets the new event's epId so the upload attaches
     * to it.
     */
    @Override
    public void onEventPlaceCreateSuccess(final EventPlace event) {

        waitingCreateEventResponseProgressDialog.dismiss();

        if(!isInEditMode) {
            logEvent();
        }

        for (int i = 0; i < assetItems.size(); i++) {
            final DataManager.AssetItem assetItem = assetItems.get(i);
            final Bitmap[] originalBitmap = new Bitmap[1];
            final Bitmap[] compressedBitmap = new Bitmap[1];

            // runOnUiThread runs the block immediately when called on the UI thread and otherwise
            // queues it. The block loads the picked image, resizes it with
            // BitmapUtils.getResizedBitmap using 500, and replaces the entry's uri with one for
            // the resized bitmap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        originalBitmap[0] = MediaStore.Images.Media.getBitmap(AddEventActivity.this.getContentResolver(), assetItem.uri);
                        compressedBitmap[0] = BitmapUtils.getResizedBitmap(originalBitmap[0], 500);
                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    } finally {
                        assetItem.uri = BitmapUtils.getImageUri(AddEventActivity.this, compressedBitmap[0]);
                    }
                }
            });

            assetItem.epId = event.getEpId();

            // The banner photo is uploaded with a callback. When its asset id comes back, it is
            // set as the event's banner and the event is updated again without callbacks. Other
            // photos are uploaded without waiting for anything.
            if(assetItems.get(i).isBanner){
                DataManager.getInstance(this).addAsset(assetItem, new DataManager.AddAssetCallback() {
                    @Override
                    public void onFetchAssetId(String assetId) {
                        KwadLog.log("create event", "setting banner asset");

                        event.setBannerAsset(assetId);
                        DataManager.getInstance(AddEventActivity.this).updateEvent(event, null, null);
                    }

                    // FORCE_UPDATE clears saved data and sends the user to registration. Any other
                    // failure retries the same entry with a plain addAsset.
                    @Override
                    public void onAddAssetFailed(String status) {
                        if(status.equals("FORCE_UPDATE")){
                            Toast.makeText(AddEventActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                            PrefsManager prefsManager = PrefsManager.getInstance(AddEventActivity.this);
                            prefsManager.clearSavedData();
                            Intent intent = new Intent(AddEventActivity.this,
                                    RegisterActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            KwadLog.log("create event", "failed to fetch asset id. proceeding to upload asset");
                            DataManager.getInstance(AddEventActivity.this).addAsset(assetItem);
                        }
                    }
                });
            }
            else {
                KwadLog.log("create event", "uploading asset");
                DataManager.getInstance(this).addAsset(assetItem);
            }

        }


        if (mInvitees != null && mInvitees.size() > 0) {
            DataManager.getInstance(this).inviteFriends(event.getEpId(), mInvitees, null, this, this);
        }

        // When opened from a place detail screen, this returns result 1011 to it; otherwise it
        // opens the new event's details and closes.
        String fromWhere = getIntent().getStringExtra("from_where");
        if (fromWhere != null && fromWhere.equalsIgnoreCase("place_detail")) {
            setResult(1011);
            finish();
        } else {
            Intent detailsIntent = new Intent(this, EventDetailsScreen.class);
            detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(event));
            startActivity(detailsIntent);
            finish();
        }
    }

    /**
     * Fetches the user's profile and logs the creation only when its status is SUCCESS. A
     * FORCE_UPDATE status from either callback clears saved data and opens registration.
     */
    private void logEvent(){
        DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if (profile.getStatus().equals("SUCCESS")) {
                    logEvent(profile);
                } else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(AddEventActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(AddEventActivity.this);
                    prefsManager.clearSavedData();
                    Intent intent = new Intent(AddEventActivity.this,
                            RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Toast.makeText(AddEventActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(AddEventActivity.this);
                    prefsManager.clearSavedData();
                    Intent intent = new Intent(AddEventActivity.this,
                            RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Holds the conflicting event from an ALREADY_EXISTS failure so that onNegativeClick can open
     * it.
     */
    private EventPlace oldEventPlace;

    /**
     * Sends a Crashlytics Answers "Event Created" event with the profile's college and a role
     * label. Only the four listed roles add the role attribute.
     */
    private void logEvent(KwadProfile profile) {
        CustomEvent customEvent = new CustomEvent("Event Created");
        customEvent.putCustomAttribute("University", profile.getCollege());
        switch (DataManager.getInstance(this).getUserRole()) {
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

    /**
     * An update finishes the screen without a result, after sending invites when any contacts were
     * chosen.
     */
    @Override
    public void onEventPlaceUpdated(EventPlace ep) {
        waitingCreateEventResponseProgressDialog.dismiss();
        if (mInvitees != null && mInvitees.size() > 0) {
            DataManager.getInstance(this).inviteFriends(ep.getEpId(), mInvitees, null, this, this);
        }
        finish();
    }

    /**
     * FORCE_UPDATE clears saved data and goes to registration. ALREADY_EXISTS keeps the existing
     * event and asks the user through a dialog with request code 10. Any other status, including
     * null, shows a generic failure message.
     */
    @Override
    public void onEventPlaceCreateFailed(String status, EventPlace eventPlace) {
        waitingCreateEventResponseProgressDialog.dismiss();
        if(status != null && status.equalsIgnoreCase("FORCE_UPDATE")) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent intent = new Intent(this,
                    RegisterActivity.class);
            startActivity(intent);
            finish();
        }
        else if (status!=null && status.equals("ALREADY_EXISTS")) {
            oldEventPlace = eventPlace;
            DialogFragment frag = ConfirmDialogFragment.newInstance(
                    R.string.label_event_exist_title, R.string.label_event_exist_message,
                    R.string.dialog_delete_event_positive, R.string.dialog_delete_event_negative, 10);
            frag.show(getSupportFragmentManager(), "delete");
        } else {
            showMessage("failed to create event");
        }
    }

    @Override
    public void onError(RetrofitError retrofitError) {

    }

    /**
     * Stores the name that addEvent and updateEvent use as the event title.
     */
    private void setName(String name) {
        mName = name;
        underline(name);
    }

    private void setLocation(String place) {
        underline(place);
        textViewLocation.setText(place);
    }

    /**
     * Acts only when both dates are non-null, storing them as mStart and mEnd.
     */
    private void setTime(Date startDate, Date endDate) {
        if (startDate != null && endDate != null) {
            mStart = startDate;
            mEnd = endDate;

            String startDateString, endDateString;

            if (DateTimeUtils.isDayOfMonthLater(startDate, endDate)) {
                startDateString = DateTimeUtils.formatDateToMonthDayOfMonthYear(startDate);
                endDateString = DateTimeUtils.formatDateToMonthDayOfMonthYear(endDate);
            } else {
                startDateString = DateTimeUtils.getHour(startDate);
                endDateString = DateTimeUtils.getHour(endDate);
            }
            underline(startDateString);
            underline(endDateString);
        }

    }

    /**
     * The list must hold at least one contact, because element 0 is read without a check. Names
     * are joined with ", " and the trailing two characters are cut off. For example, "Alpha" and
     * "Beta" give "Alpha, Beta, ", which becomes "Alpha, Beta".
     */
    private void setInvitees(List<KwadConnection> invitees) {
        mInvitees = invitees;

        CharSequence csInvitees = TextUtils.concat(underline(invitees.get(0).getDisplayName()), ", ");

        for (int i = 1; i < invitees.size(); i++) {
            csInvitees = TextUtils.concat(csInvitees,
                    underline(invitees.get(i).getDisplayName()), ", ");
        }

        CharSequence inviteeText = csInvitees.subSequence(0, csInvitees.length() - 2);

    }

    /**
     * Stores the text that is sent as the description in both addEvent and updateEvent.
     */
    private void setDescription(String description) {
        mDescription = description;

    }

    /**
     * A return value of true means stop: the name is invalid and an error is already shown on the
     * field.
     */
    private boolean saveNameOrDescriptionState() {
        return saveNameState();
    }

    /**
     * Single-field edit skips the check, because the title field may be hidden there.
     */
    private boolean saveNameState() {
        if (getIntent().hasExtra(ACTION_EDIT_EVENT_NEW)) {
            return false;
        }
        return validateName();
    }

    /**
     * Returns true on error. An empty field shows "input place name", and one or two characters
     * show the three-character message. For example, "ab" returns true, while "abc" returns false
     * and stores mName as "abc".
     */
    private boolean validateName() {
        boolean hasError = true;

        if (!etEventName.getText().toString().isEmpty()) {
            if (etEventName.getText().toString().length() < 3) {
                etEventName.setError("Please a enter place name of 3 chars");

            } else {
                setName(etEventName.getText().toString());

                hasError = false;
            }

        } else {
            etEventName.setError("input place name");
        }

        return hasError;
    }

    /**
     * Null or empty text gives an empty SpannableString; otherwise the whole text is underlined
     * and colored black.
     */
    private SpannableString underline(String text) {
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

    /**
     * Colors the whole text; a null text would throw when the SpannableString is built.
     */
    private SpannableString colorText(String text, int color) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);

        return ss;
    }


    private void showKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until a
     * DataManager callback dismisses it.
     */
    private void setUpProgressDialog() {
        waitingCreateEventResponseProgressDialog = new ProgressDialog(this);
        waitingCreateEventResponseProgressDialog.setTitle("Create Event");
        waitingCreateEventResponseProgressDialog.setMessage(getString(R.string.dialog_login_content));
        waitingCreateEventResponseProgressDialog.setIndeterminate(true);
        waitingCreateEventResponseProgressDialog.setCancelable(false);

    }


    @Override
    public void onInviteSuccess() {

    }

    /**
     * Only FORCE_UPDATE is acted on: saved data is cleared and registration opens. Other invite
     * failures are ignored.
     */
    @Override
    public void onInviteFailed(String status) {

        if(status.equals("FORCE_UPDATE")){
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent intent = new Intent(this,
                    RegisterActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Code 10, the duplicate-event dialog, refocuses the name field so the user can rename. Any
     * other code, meaning the delete dialog, deletes the event by its epId, returns to the main
     * screen with CLEAR_TOP on success, and shows the status in an alert on failure.
     */
    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == 10) {
            etEventName.requestFocus();
        } else {
            DataManager.getInstance(AddEventActivity.this).deleteAsset(Arrays.asList(eventPlaceToEdit.getEpId()), new DataManager.DeleteCallbacks() {
                @Override
                public void onDeleteSuccess(String message) {
                    Toast.makeText(AddEventActivity.this, "Delete success", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(AddEventActivity.this, MainKwadActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AddEventActivity.this.startActivity(intent);
                    finish();
                }

                @Override
                public void onDeleteFailed(String status) {
                    MyAlertDialogFragment alert =
                            MyAlertDialogFragment.newInstance("Error", status);
                    alert.setCancelable(false);
                    alert.show(getSupportFragmentManager(), "");
                }
            });

        }
    }

    /**
     * Showing sets VISIBLE first and slides the view down from minus its height. Hiding slides it
     * up and sets GONE only when the animation ends, so the 300ms before that still read as
     * VISIBLE to the checks in onClick. A view with height 0 does not move.
     */
    private void animateView(final View v, String show_hide) {
        Animation animation;
        if (show_hide.equals("show")) {
            animation = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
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
            v.setVisibility(View.VISIBLE);
            animation.setAnimationListener(collapselistener);
        } else {
            animation = new TranslateAnimation(0, 0, 0, -v.getHeight());
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    v.setVisibility(View.GONE);
                }
            };
            animation.setAnimationListener(collapselistener);
        }

        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(animation);

    }


    /**
     * Turns four wheel indexes into a Date on the chosen day. For example, hour index 6, minute
     * index 2 and AM/PM index 1 give 7:30 PM. Index 11 with PM gives 12:30 PM (noon hour), and
     * with AM gives 12:30 AM (midnight hour). Seconds and milliseconds are zeroed so comparisons
     * use whole minutes.
     */
    private Date getSelectedDateTime(WheelView day, WheelView hour, WheelView minute, WheelView ampm) {

        int iHour = hour.getCurrentItem() + 1;
        int iMin = minute.getCurrentItem() * 15;
        int iAmPm = ampm.getCurrentItem();
        Date date = days.get(day.getCurrentItem());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int monthInt = calendar.get(Calendar.MONTH);


        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        if (iHour == 12) {
            // Calendar.HOUR runs 0..11: 12 o'clock is 0 (12 would roll over into the next half-day).
            cal.set(Calendar.HOUR, 0);
        } else {
            cal.set(Calendar.HOUR, iHour);
        }

        cal.set(Calendar.MINUTE, iMin);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, iAmPm);

        cal.set(Calendar.MONTH, monthInt);

        return cal.getTime();
    }


    /**
     * The comparison is strict, so an end equal to the start is invalid.
     */
    private boolean areValidDates(Date start, Date end) {
        return end.after(start);
    }


    public String getFormattedStartTime(String startTimeFromWheel) {
        return this.getFormattedTime(startTimeFromWheel);
    }

    public String getFormattedEndTime(String endTimeFromWheel) {
        return this.getFormattedTime(endTimeFromWheel);
    }


    /**
     * An empty or null input gives "". Otherwise the string is parsed by DateTimeUtils and printed
     * with the shared "MMMd,h:mmaa" pattern.
     */
    private String getFormattedTime(String startTime) {
        if (TextUtils.isEmpty(startTime))
            return "";

        Date eventStartTime = DateTimeUtils.parseDateString(startTime);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(Calendar.getInstance().getTime());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(eventStartTime);


        return monthDayHourMinutesFormatter.format(eventStartTime);
    }


    /**
     * Joins the start and end as "start - end". When both fall on the same month and day ("MMdd",
     * so the year is ignored), the end drops its date and prints as "h:mm aa". For example:
     * "Mar5,7:00PM - 9:00 PM", but across days "Mar5,7:00PM - Mar6,1:00AM".
     */
    private String getTimeOpen(String startTimeFromWheel, String endTimeFromWheel) {

        Date openDate = DateTimeUtils.parseDateString(startTimeFromWheel);
        Date endDate = DateTimeUtils.parseDateString(endTimeFromWheel);
        SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMdd");

        String startTime = this.getFormattedStartTime(startTimeFromWheel);
        String endTime = this.getFormattedEndTime(endTimeFromWheel);

        StringBuilder timeStringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(startTime)) {
            timeStringBuilder.append(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            timeStringBuilder.append(" - ");

            String startTempDate = dateOnlyFormatter.format(openDate);
            String endTempDate = dateOnlyFormatter.format(endDate);
            if (startTempDate.equalsIgnoreCase(endTempDate)) {
                SimpleDateFormat hoursMinutesFormatter = new SimpleDateFormat("h:mm aa");
                endTime = hoursMinutesFormatter.format(endDate);
            }
            timeStringBuilder.append(endTime);
        }
        String newTime = timeStringBuilder.toString();
        return newTime;
    }

    /**
     * Reading the start also overwrites mStart, so each label refresh keeps mStart in step with
     * the wheels.
     */
    private String getStartTimeToSend() {

        Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);

        mStart = startDate;


        String sStartDate = DateTimeUtils.formatDate(mStart);

        return sStartDate;
    }

    /**
     * Overwrites both mStart and mEnd before formatting the end.
     */
    private String getEndTimeToSend() {
        Date startDate = getSelectedDateTime(dayStart, hourStart, minuteStart, ampmStart);
        Date endDate = getSelectedDateTime(dayEnd, hourEnd, minuteEnd, ampmEnd);

        mStart = startDate;
        mEnd = endDate;

        String sEndDate = DateTimeUtils.formatDate(mEnd);
        return sEndDate;
    }

    /**
     * The argument is a string resource id, passed to TextView.setText(int).
     */
    public void setRecurrence(int string){
        selectedRecurrenceTextView.setText(string);
    }

    /**
     * Caps the event span by the recurrence period: 24 hours for DAILY, 7 days for WEEKLY and 30
     * days for MONTHLY. Any other option passes. For example, a DAILY event from 7 pm to 8 pm the
     * next day is 25 hours and is rejected with a toast.
     */
    public boolean isValidRecurrence( Date startDate,Date endDate){
        SelectRecurrence.RecurrenceOptions selectedRecurrenceOption=selectRecurrence.getSelectedOption();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        long start = startCalendar.getTimeInMillis();


        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        long end = endCalendar.getTimeInMillis();

        long diff =end-start;
        // 30 days is 2,592,000,000 ms, which is more than int can hold, so the product starts from
        // 24L. The 7-day limit below is 604,800,000 and still fits in int.
        long miliOfWeek = 24L * 60 * 60 * 1000 * 30;
        switch (selectedRecurrenceOption){
            case DAILY:
               if(diff>24*60*60*1000){
                   Toast.makeText(this,"Your event start date and end date is longer than 24hrs.", Toast.LENGTH_LONG).show();
                   return false;
               }
                break;
            case WEEKLY:
                if(diff>24*60*60*1000*7){
                    Toast.makeText(this,"Your event start date and end date is longer than week.", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case MONTHLY:
                if(diff>miliOfWeek){
                    Toast.makeText(this,"Your event start date and end date is longer than month.", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
        }

        return true;
    }

}
