/*
 * Shows one event or place and lets the user rate, comment, invite, report and edit it, by filling
 * a set of custom widgets from an EventPlace and reacting to the asynchronous results DataManager
 * sends back. The item comes either as Gson JSON in the launching intent, or, when opened from a
 * notification, as an id saved under "ep_id" that is fetched with getEventPlaceDetails. In that
 * second case onDetailsDownloaded stores the item in currentEventPlaceItem and redraws it through
 * initViews. Report, description, tags and edit modes are boolean flags that decide what the left
 * and right action items do, and saving or cancelling clears them. Details and comments are
 * fetched again on resume, on swipe-to-refresh, after invites and every fifteen minutes by a Timer
 * whose work is posted to the main thread, except while editing. Confirm dialogs and child
 * activities report back through numeric request codes handled in onPositiveClick, onNegativeClick
 * and onActivityResult.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.adapters.InviteStatusAdapter;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadProfile;
import com.kwad.models.AddAssetRequest.AssetType;
import com.kwad.models.InviteStatusRequest;
import com.kwad.models.InviteStatusResponse;
import com.kwad.models.Location;
import com.kwad.models.SearchResponse.EventPlaceType;
import com.kwad.models.test.CommentResponseStatus;
import com.kwad.server.DataManager;
import com.kwad.server.DataManager.AssetItem;
import com.kwad.server.DataManager.ProfileCallbacks;
import com.kwad.server.DataManager.UserRole;
import com.kwad.ui.adapters.CategoryFilterAdapter;
import com.kwad.ui.view.FlowLayout;
import com.kwad.ui.widget.AddEvent;
import com.kwad.ui.widget.AddPhotoDialogFragment;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.ui.widget.EventLocationAction;
import com.kwad.ui.widget.EventPlaceAction;
import com.kwad.ui.widget.EventPlaceAddPhotos;
import com.kwad.ui.widget.EventPlaceAttendees;
import com.kwad.ui.widget.EventPlaceCommentListing;
import com.kwad.ui.widget.EventPlaceDescription;
import com.kwad.ui.widget.EventPlaceHeader;
import com.kwad.ui.widget.EventPlaceTags;
import com.kwad.ui.widget.EventPlaceThumbnails;
import com.kwad.ui.widget.EventTimeAction;
import com.kwad.ui.widget.EventsListing;
import com.kwad.ui.widget.InviteesListing;
import com.kwad.ui.widget.MessageInputBox;
import com.kwad.ui.widget.Reportable;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.FontsUtil.Font;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

/**
 * Implements each DataManager callback interface that it passes as "this", so the screen itself
 * receives the results of the detail, update, invite, invite-status and report requests. The
 * comment, delete and profile requests use anonymous callbacks instead.
 */
public class EventDetailsScreen extends KwadDrawerActivity implements
		DataManager.EventPlaceDetailsCallbacks, DataManager.DataManagerCallbacks,
		DataManager.EventPlaceDetailsPostCommentsCallbacks,
		SwipeRefreshLayout.OnRefreshListener, DataManager.CreateEventPlaceCallbacks,
		DataManager.InviteCallbacks, DataManager.InvitedStatusCallBacks,
		DataManager.ReportAbuseCallbacks, View.OnClickListener {
	private EventPlaceHeader eventPlaceHeader;
	private EventPlaceAction eventPlaceAction;
	private EventTimeAction eventTimeAction;
	private EventLocationAction eventLocationAction;
	private EventPlaceAttendees eventPlaceAttendees;
	private EventPlaceAddPhotos eventPlaceAddPhotos;
	private EventPlaceDescription eventPlaceDescription;
	private EventPlaceTags eventPlaceTag;
	private EventPlaceThumbnails eventPlaceThumbnails;
	/**
	 * Hosts the invitee tabs; the invite-again button and its layouts are looked up inside this
	 * view in onCreate.
	 */
	private InviteesListing inviteeListing = null;
	private EventPlaceCommentListing eventPlaceCommentListing;
	private EventsListing eventsListingWidget;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView reportAProblemButton;
	private TextView suggestAnEditButton;
	private MessageInputBox messageInputBox;
	private ScrollView scrollView;
	private LinearLayout contentView;
	private AddEvent addEvent;
	private View dvaftereventlist;
	private Activity eventDetailsScreen;
	private TextView deletePostmButton;
	/**
	 * The item on screen. It is null until initValues or the first onDetailsDownloaded runs, and
	 * most handlers call getEpId or getType on it without a null check, so they rely on an item
	 * having been loaded.
	 */
	public EventPlace currentEventPlaceItem;
	/**
	 * Set by onEventPlaceCreateFailed; the negative answer to dialog code 10 reopens the screen
	 * with this item.
	 */
	private EventPlace oldEventPlace;
	/**
	 * Running total of invitees across the YES, NEW and NO status responses; the invitee listing
	 * is hidden when the total is zero.
	 */
	int invitedProfileSize = 0;
	private RelativeLayout inviteesDetail;
	private RelativeLayout layoutEventsScreen;
	private TextView inviteAgainButton;
	private RelativeLayout layout_invite_again;
	LatLng latlngs;

    /**
     * Timer runs its task on its own background thread, so the task only posts to handler, which
     * was created with the activity on the main thread, and the views and DataManager calls run
     * there.
     */
    private Timer timer;
    private TimerTask timerTask;
    private final Handler handler = new Handler();
	/**
	 * Boolean extra set to true when AddEventActivity is opened to edit an existing event rather
	 * than create one.
	 */
	public static final String ACTION_EDIT_EVENT_NEW = "com.kwad.action.editevent.new";
	/**
	 * Assigned only on the notification path in onCreate; getEpId and the other readers fetch the
	 * PrefsManager instance themselves.
	 */
	private static PrefsManager prefsManager;
    /**
     * Gson JSON of the EventPlace passed in the launching intent under Constants.KEY_EVENT_PLACE.
     */
    private String jsonStr;
	/**
	 * Used only to delay the scroll to the comment list after a comment is posted.
	 */
	private Handler uiHandler = new Handler();
	
	/**
	 * onRightActionItemClick tests these flags in the order report, description, tags, edit, and
	 * onLeftActionItemClick in the order description, tags, edit, so when several are set only the
	 * first matching branch runs.
	 */
	private boolean isInReportMode = false;
	private boolean isInDescriptionMode = false;
	public boolean isInEditMode = false;
	private boolean isInTagsMode = false;
	/**
	 * Rebuilt from the tag buttons every time tags are saved, then stored on
	 * currentEventPlaceItem.
	 */
	private List<String> keywords = new ArrayList<String>();
	private Uri photoUri = null;
	/**
	 * Shared list handed to the photo widgets' uploadAsset calls; addAssetForUpload clears it and
	 * fills it with one item.
	 */
	private List<AssetItem> assetItems = new ArrayList<AssetItem>();
	/**
	 * Latest photo picked or taken for the add-photos or thumbnails widget; the code-30 dialog
	 * answers set its addAll flag and upload it again.
	 */
	private AssetItem photoAssetItem;
	/**
	 * Set by GoToPlaceDetailScreen so the next details response opens a new screen instead of
	 * replacing this item.
	 */
	private boolean isPlaceDetailForNewPage = false;
    /**
     * Contacts returned by the picker for request code 10000, sent straight to inviteFriends.
     */
    private List<KwadConnection> mInvitees;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_events_screen);
		layoutEventsScreen = (RelativeLayout) findViewById(R.id.layoutEventsScreen);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		eventPlaceHeader = (EventPlaceHeader) findViewById(R.id.eventPlaceHeader);
		eventTimeAction = (EventTimeAction) findViewById(R.id.eventTimeAction);

		eventLocationAction = (EventLocationAction) findViewById(R.id.eventLocationAction);
		eventPlaceAction = (EventPlaceAction) findViewById(R.id.eventPlaceAction);
		eventPlaceAttendees = (EventPlaceAttendees) findViewById(R.id.eventPlaceAttendees);
		eventPlaceAddPhotos = (EventPlaceAddPhotos) findViewById(R.id.eventPlaceAddPhotos);
		eventPlaceDescription = (EventPlaceDescription) findViewById(R.id.eventPlaceDescription);
		eventPlaceTag = (EventPlaceTags) findViewById(R.id.eventPlaceTag);
		eventPlaceThumbnails = (EventPlaceThumbnails) findViewById(R.id.eventPlaceThumbnails);
		inviteeListing = (InviteesListing) findViewById(R.id.inviteeListing);
		// These three views are found inside inviteeListing, not the activity root, so their ids
		// only have to be unique within that widget.
		inviteAgainButton = (TextView) inviteeListing.findViewById(R.id.txt_invite_again);
		layout_invite_again = (RelativeLayout)inviteeListing.findViewById(R.id.layout_invite_again);
		inviteesDetail = (RelativeLayout)inviteeListing.findViewById(R.id.inviteesDetail);
		eventPlaceCommentListing = (EventPlaceCommentListing) findViewById(R.id.eventPlaceCommentListing);
		eventsListingWidget = (EventsListing) findViewById(R.id.eventsListingWidget);
		reportAProblemButton = (TextView) findViewById(R.id.reportAProblemButton);
		suggestAnEditButton = (TextView) findViewById(R.id.suggestAnEditButton);
		messageInputBox = (MessageInputBox) findViewById(R.id.messageInputBox);
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		contentView = (LinearLayout) findViewById(R.id.reportContentView);
		deletePostmButton = (TextView) findViewById(R.id.deletePostmButton);
		addEvent = (AddEvent)findViewById(R.id.addEvent);
		dvaftereventlist = findViewById(R.id.dvaftereventlist);
		
		// These widgets get a reference to this screen before any item is loaded, so they can call
		// back into it.
		eventPlaceAttendees.setEventDetailsScreen(this);
		eventsListingWidget.setEventDetailsScreen(this);
		eventPlaceAction.setEventDetailsScreen(this);

		/**
		 * Switches the view into report mode
		 */
		reportAProblemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paired with setReportMode(false), which calls setStateChange(true) again when
				// report mode ends.
				setReportMode(true);
				eventPlaceAction.setStateChange(false);
			}
		});
		
		
		/**
		 * Opens the suggest-an-edit screen for this event or place
		 */
		suggestAnEditButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent mIntent = new Intent(EventDetailsScreen.this, SuggestAnEditActivity.class);
				// Rebuilds the EventPlace from the launching intent's JSON rather than passing
				// currentEventPlaceItem, so the suggest-an-edit screen gets the item as it was
				// when this screen opened.
				mIntent.putExtra("EVENT_NAME", (Parcelable) new Gson().fromJson(getIntent().getStringExtra(Constants.KEY_EVENT_PLACE),EventPlace.class));
				startActivity(mIntent);
			}
		});
		
		/**
		 * Set listener to swipe-to-refresh layout component
		 */
		swipeRefreshLayout.setOnRefreshListener(this);
		// The spinner cycles through these four colours in order.
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		deletePostmButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Deleting is ignored while in report mode. Otherwise the confirm dialog uses
				// request code 0, which onPositiveClick maps to deleteAsset.
				if(!isInReportMode())
				{
					DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.dialog_delete_event,
							R.string.dialog_delete_event_message, R.string.dialog_delete_event_positive,
							R.string.dialog_delete_event_negative,0); 
					frag.show(getSupportFragmentManager(), "delete");
				}
			}
		});
		inviteAgainButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Index 1 of the invitee pager must hold a NoResponseInvitationFragment, because
				// the item is cast to that type.
				InviteesListing.InviteeFragmentAdapter adapter = inviteeListing.getFragmentAdapter();
				NoResponseInvitationFragment item = (NoResponseInvitationFragment) adapter.getItem(1);
				InviteStatusAdapter inviteAdapter =item.getInviteStatusAdapter();
				int count =inviteAdapter.getCount();
				ArrayList<KwadConnection> kwadConnection = new ArrayList<KwadConnection>();
				for (int i=0;i<count;i++){
					InviteStatusResponse selectedItem=(InviteStatusResponse) inviteAdapter.getItem(i);
					// Only users whose isProfileSelected flag equals 1 are invited again. Each one
					// is copied field by field into a new KwadProfile, and that profile is added
					// to the connection list.
					if(selectedItem.getUser().isProfileSelected()==1){
						KwadProfile kwadProfile = new KwadProfile();
						kwadProfile.setId(selectedItem.getUser().getId());
						kwadProfile.setCollege(selectedItem.getUser().getCollege());
						kwadProfile.setEmail(selectedItem.getUser().getEmail());
						kwadProfile.setFirstName(selectedItem.getUser().getFirstName());
						kwadProfile.setLastName(selectedItem.getUser().getLastName());
						kwadProfile.setPhotoAsset(selectedItem.getUser().getPhotoAsset());
						kwadProfile.setRole(selectedItem.getUser().getRole());
						kwadProfile.setYear(selectedItem.getUser().getYear());
						kwadConnection.add(kwadProfile);
					}
				}
				// The list is sent even when no one is selected. Both callbacks are this screen,
				// so onInviteSuccess or onInviteFailed reloads the details.
				DataManager.getInstance(EventDetailsScreen.this).inviteFriends(currentEventPlaceItem.getEpId(), kwadConnection, null, EventDetailsScreen.this, EventDetailsScreen.this);
			}
		});
		FontsUtil.getInstance(this).setTypeface(this.reportAProblemButton, Font.ARIAL);
		// On the notification path the id comes from the saved "ep_id" preference and
		// currentEventPlaceItem stays null until onDetailsDownloaded. Otherwise the item is
		// decoded from the intent JSON and drawn at once, and an empty extra leaves the screen
		// unfilled.
		if (getIntent().hasExtra("isFromNotification")) {
			// Read by onDetailsDownloaded and getComments to decide whether to fetch comments and
			// whether to open the comment list.
			from_notification=true;
			 prefsManager =
					PrefsManager.getInstance(this);
			String item= prefsManager.getString("ep_id");
			
			// Every getEventPlaceDetails call in this class passes the same second argument, 5.
			DataManager.getInstance(this).getEventPlaceDetails(item, 5, this, this);
		}else{
		jsonStr = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
		if(!TextUtils.isEmpty(jsonStr)){
			EventPlace item = new Gson().fromJson(jsonStr, EventPlace.class);
			initValues(item);
		}
		}
		addEvent.setOnClickListener(this);
		// A touch anywhere on the scroll view lets ancestors intercept touches again, undoing the
		// disallow set by the tag container. Returning false leaves the scrolling itself to the
		// ScrollView.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				eventPlaceTag.findViewById(R.id.rootView).getParent().requestDisallowInterceptTouchEvent(false);
				inviteesDetail.getParent().requestDisallowInterceptTouchEvent(false);
				
				return false;
			}
		});
		// A touch in the tag container stops its parent from intercepting, so dragging inside the
		// tags does not scroll the outer ScrollView until the next touch on the scroll view resets
		// it.
		eventPlaceTag.findViewById(R.id.flowlayoutContainer).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				return false;
			}
		});
		// Returns false, so touches on the invitee details pass on unhandled.
		inviteesDetail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Started after the item is set, but the task also checks for a null item, because on the
		// notification path it may still be loading.
		startTimer();
	}

	/**
	 * Called from onDestroy; cancelling drops all future runs, and the null check turns a second
	 * call into a no-op.
	 */
	public void stoptimertask() {

	    if (timer != null) {
	        timer.cancel();
	        timer = null;
	    }
	    
	}
	/**
	 * Builds the task that startTimer schedules. run only posts to handler, and the posted work
	 * skips refreshing while editing or before any item is loaded; otherwise it requests details
	 * and comments, as onResume does.
	 */
	public void initializeTimerTask() {

	    timerTask = new TimerTask() {
	        public void run() {

	            handler.post(new Runnable() {
	                public void run() {
	                	
	                	if(!isInEditMode){
		                	if(currentEventPlaceItem!=null){
		               		DataManager.getInstance(EventDetailsScreen.this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, EventDetailsScreen.this, EventDetailsScreen.this);
		               		getComments(currentEventPlaceItem);
		               		}
	                	}
	                }
	            });
	        }
	    };            
	    
	}

	/**
	 * Each call makes a new Timer and task. The first run comes 900000 ms (15 × 60 × 1000) after
	 * the call, and the runs repeat at that interval until stoptimertask.
	 */
	public void startTimer() {
		timer = new Timer();
	    initializeTimerTask();
	    // refresh every 15 minutes
	    timer.schedule(timerTask, 15*60* 1000, 15*60 * 1000);

	}


	/**
	 * Only the add-event button is handled here; any other id goes to the drawer activity's
	 * handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addEvent:
		{
			// In report mode the tap is ignored. Otherwise AddEventActivity opens with this place
			// as JSON and request code 1010, and a result code of 1011 makes onActivityResult
			// reload the details.
			if(!isInReportMode())
			{
				Intent startmapIntent= new Intent(this,AddEventActivity.class);
				startmapIntent.putExtra("isPrivate", false);
				startmapIntent.putExtra("selected_place", new Gson().toJson(currentEventPlaceItem));
				startmapIntent.putExtra("from_where", "place_detail");
				startActivityForResult(startmapIntent, 1010);

			}
			// Returns so the click does not also reach the drawer activity's handler.
			return;
		}
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * On the notification path currentEventPlaceItem is null until the first details response;
	 * the id asked for then is the saved "ep_id".
	 */
	public String getEpId(){
		return currentEventPlaceItem != null ? currentEventPlaceItem.getEpId() : PrefsManager.getInstance(this).getString("ep_id");
	}
	
	@Override
	public void onPositiveClick(int requestCode) {
		if (requestCode==0) {
			// Deletes by this item's epId. On success the app returns to MainKwadActivity with
			// CLEAR_TOP, which drops the activities above it. On failure the error text is shown
			// in an alert that cannot be dismissed by tapping outside.
			DataManager.getInstance(this).deleteAsset(Arrays.asList(currentEventPlaceItem.getEpId()), 
					new DataManager.DeleteCallbacks() {
						@Override
						public void onDeleteSuccess(String response) {
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(EventDetailsScreen.this,"Delete success" , 0).show();
							Intent intent = new Intent(EventDetailsScreen.this, MainKwadActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

						@Override
						public void onDeleteFailed(String errorDetails) {
							MyAlertDialogFragment alert = 
									MyAlertDialogFragment.newInstance("Error",
											errorDetails);
							alert.setCancelable(false);
							alert.show(getSupportFragmentManager(), "");
						}
					});
		} else if(requestCode==10) {
			// confirming the "event exists" dialog keeps the current screen
		}
		else if(requestCode==20)
		{
			// Code 20 is the recurrence dialog; the positive answer sends the update with
			// isEditAll set to true.
			updateEvent(true);
		}
		else if(requestCode==30)
		{
			// photoAssetItem is assigned in onActivityResult for codes 1020, 1021, 1030 and 1031,
			// so this branch depends on a photo having been picked first.
			photoAssetItem.addAll = true;
			eventPlaceAddPhotos.uploadAsset(photoAssetItem, assetItems);
		}
		else{
				// Logout: removes geofences, logs out on the server side, wipes saved preferences
				// and starts LoginActivity.
				removeGeofences();
				DataManager.getInstance(this).logoutUser(null);
				getPrefsManager().clearSavedData();
				Intent intent = new Intent(this, LoginActivity.class);
				// Each setFlags call replaces the earlier flags, so only NEW_TASK | CLEAR_TASK
				// from the last call takes effect, and that pair clears the whole task before
				// LoginActivity starts.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
		}
	}

	private void removeGeofences() {
		// Sends the delete action to GeofenceService as a started-service intent; the work happens
		// in that service.
		startService(new Intent(this, com.kwad.geofence.GeofenceService.class).setAction("com.kwad.DELETE_GEOFENCES"));
	}

	@Override
	public void onLeftActionItemClick() {
		if(isInDescriptionMode)
		{
			// Cancelling a description edit shows the add-description prompt again and hides the
			// text and the editor. Nothing is written to the item.
			setActionItemLeft("");
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.VISIBLE);
			 eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.GONE);
			 eventPlaceDescription.findViewById(R.id.edtDescription).setVisibility(View.GONE);
			 eventPlaceDescription.findViewById(R.id.layoutDescLabel).setVisibility(View.VISIBLE);
			 eventPlaceDescription.findViewById(R.id.textAddDescLabel).setVisibility(View.GONE);
			 hideKeyboard();
			
			isInEditMode=false;
			eventPlaceHeader.setNormalMode();
			isInDescriptionMode=false;
			deletePostmButton.setVisibility(View.GONE);
		}
		else if(isInTagsMode)
		{
			setActionItemLeft("");
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			eventPlaceTag.findViewById(R.id.layoutTagLabel).setVisibility(View.VISIBLE);
			eventPlaceTag.findViewById(R.id.addButton).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.addKeywordsField).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			eventPlaceTag.findViewById(R.id.flowlayoutContainer).setVisibility(View.GONE);
			// Clears the tag buttons shown in the widget; the item's keywords are not changed.
			eventPlaceTag.setTags(null);
			isInEditMode=false;
			eventPlaceHeader.setNormalMode();
			
			isInTagsMode = false;
			deletePostmButton.setVisibility(View.GONE);
		}
		else if(isInEditMode)
		{
			setActionItemLeft("");
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			deletePostmButton.setVisibility(View.GONE);
			isInEditMode=false;
			eventPlaceHeader.setNormalMode();
		}
		else
			setReportMode(false);
		// Runs for every branch, including leaving report mode.
		hideKeyboard();
	}
	
	private void hideKeyboard() {
		// Only hide the keyboard if a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
		    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The flags value 0 hides the keyboard whether it was opened implicitly or explicitly.
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
	}

	/**
	 * Passing false leaves description mode and resets the action items, edit flag and header.
	 * Passing true only sets the flag and leaves the views to the caller.
	 */
	private void setDescMode(boolean b)
	{
		if(!b)
		{
			eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
			 eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
			
			setActionItemLeft("");
			setActionItemRight("");
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			
			isInEditMode=false;
			eventPlaceHeader.setNormalMode();
		}
		isInDescriptionMode = b;
	}
	/**
	 * Same contract as setDescMode: false resets the tag layouts, action items and edit state, and
	 * true only sets the flag.
	 */
	private void setTagMode(boolean b)
	{
		if(!b)
		{
			eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.VISIBLE);
			
			
			setActionItemLeft("");
			setActionItemRight("");
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			
			isInEditMode=false;
			eventPlaceHeader.setNormalMode();
		}
		isInTagsMode = b;
	}
	
	/**
	 * Entering hides the report button and message box, turns the action items into cancel and
	 * report, and shows the checkboxes. Leaving reverses each step and also re-enables
	 * eventPlaceAction's state change, which the report button had turned off.
	 */
	private void setReportMode(boolean b)
	{
		
		if(b)
		{
			reportAProblemButton.setVisibility(View.INVISIBLE);
			setActionItemLeft(R.string.cancel);
			setActionItemRight(R.string.report);
			messageInputBox.setVisibility(View.GONE);
			toggleReportableWidgetsVisibility(true);
		}
		else
		{
			eventPlaceAction.setStateChange(true);
			reportAProblemButton.setVisibility(View.VISIBLE);
			messageInputBox.setVisibility(View.VISIBLE);
			toggleReportableWidgetsVisibility(false);
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			setActionItemLeft("");
			
		}
		isInReportMode = b;
	}
	
	public boolean isInReportMode() {
		return isInReportMode;
	}
	
	/**
	 * Only direct children of the report content view that implement Reportable are toggled; views
	 * nested deeper are not reached by this loop.
	 */
	private void toggleReportableWidgetsVisibility(boolean isVisible) {
		for(int i = 0; i < contentView.getChildCount(); i++) {
			View v = contentView.getChildAt(i);
			if(v instanceof Reportable) {
				((Reportable)v).showReportCheckbox(isVisible);
			}
		}
	}
	/**
	 * Back first leaves report mode. A screen opened from a notification then goes to
	 * NotificationActivity and finishes, instead of returning to the previous activity.
	 */
	@Override
	public void onBackPressed() {
		if(isInReportMode) {
			setReportMode(false);
		} else{
			if(getIntent().hasExtra("isFromNotification")){
            	startActivity(new Intent(this,NotificationActivity.class));
        		finish();
            }
			else{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onRightActionItemClick() {
		if(isInReportMode)
		{
			View v;
			// The ids that each Reportable collected are only logged; reportAbuse is sent with
			// just this item's epId.
			for(int i = 0; i < contentView.getChildCount(); i++) {
				v = contentView.getChildAt(i);
				if(v instanceof Reportable) {
					KwadLog.log("report", "report: " + ((Reportable)v).getIdsForReporting());
				}
			}
			
			DataManager.getInstance(this).reportAbuse(currentEventPlaceItem.getEpId(), this);
		
			setReportMode(false);
		}
		
		else if(isInDescriptionMode)
		{		
			// Checks the description already stored on currentEventPlaceItem, so the widget must
			// have written the edited text into it. Blank or whitespace-only text shows a toast
			// and stays in description mode; otherwise dialog 20 decides between updateEvent(true)
			// and updateEvent(false).
			if(currentEventPlaceItem.getDescription()==null || currentEventPlaceItem.getDescription().toString().trim().length()==0 )
			{
				Toast.makeText(this, "Please enter text",Toast.LENGTH_SHORT).show();
			}
			else
			{
				 DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.label_recorrence_update_title,
							R.string.label_recorrence_update_message, R.string.label_recorrence_update_yes,
							R.string.label_recorrence_update_no,20); 
					frag.show(getSupportFragmentManager(), "delete");
			}
		}
		else if(isInTagsMode)
		{
			// The array is sized from the FlowLayout's child count, so with no tag buttons its
			// length is 0 and nothing is saved.
			String[] keywordsString = new String[((FlowLayout)eventPlaceTag.findViewById(
					R.id.flowLayout)).getChildCount()];
			if(keywordsString.length==0)
				Toast.makeText(this, "Please enter keywords",Toast.LENGTH_SHORT).show();				
			else
			{
				keywords.clear();
				// keywords is cleared first so earlier saves do not leave stale entries. Each
				// child of the FlowLayout is cast to Button and its text becomes one keyword, in
				// layout order.
				for(int i = 0; i < 
						((FlowLayout)eventPlaceTag.findViewById(
								R.id.flowLayout)).getChildCount(); i++) {
					Button button = (Button) ( (FlowLayout)eventPlaceTag.findViewById(
							R.id.flowLayout)).getChildAt(i);
					keywordsString[i] = button.getText().toString();
					keywords.add(keywordsString[i]);
				}
				KwadLog.log("description", "keywords: " + (keywordsString.toString()));
				eventPlaceTag.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				eventPlaceTag.findViewById(R.id.flowlayoutContainer).setVisibility(View.GONE);
				
				currentEventPlaceItem.setKeywords(keywords);
				DataManager dm = DataManager.getInstance(this);
				// Places and events use different update calls, both with this screen as callback.
				// The mode is left at once, without waiting for the response.
				if(currentEventPlaceItem.getType()==EventPlaceType.PLACE) {
					dm.updatePlace(currentEventPlaceItem, this, this);
				} else {
					dm.updateEvent(currentEventPlaceItem, this, this);
					
				}
				setTagMode(false);
				isInEditMode=false;
				eventPlaceHeader.setNormalMode();
				deletePostmButton.setVisibility(View.GONE);
				hideKeyboard();
				
				
			}
		}
		else if(isInEditMode)
		{
			eventPlaceHeader.setNormalMode();
			setActionItemLeft("");
			setActionItemVisible(true);
			setActionItemRightImageResource(R.drawable.icon_overflow_menu);
			DataManager dm = DataManager.getInstance(this);
			if(currentEventPlaceItem.getType()==EventPlaceType.PLACE) {
				dm.updatePlace(currentEventPlaceItem, this, this);
			} else
			{
				// A non-recurring event is updated once. A recurring event is updated straight
				// away and then dialog 20 asks about the other occurrences, and either answer
				// sends a further update through updateEvent.
				if(currentEventPlaceItem.getRecurrence_type().equals("NEVER"))
					dm.updateEvent(currentEventPlaceItem, this, this);
				else{
					dm.updateEvent(currentEventPlaceItem, this, this);
					DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.label_recorrence_update_title,
								R.string.label_recorrence_update_message, R.string.label_recorrence_update_yes,
								R.string.label_recorrence_update_no,20); 
						frag.show(getSupportFragmentManager(), "recorrence");
				}
				
				
			}
			isInEditMode=false;
			deletePostmButton.setVisibility(View.GONE);
			// The add-event button is shown again only for places; initViews keeps it hidden for
			// events.
			if(currentEventPlaceItem.getType()==EventPlaceType.PLACE) {
				addEvent.setVisibility(View.VISIBLE);
			}
			
		}
		else
			super.onRightActionItemClick();
	}

	/**
	 * Shared by both answers of dialog 20: true applies the change to all occurrences and false to
	 * this one only. It sends the update and shows the spinner until onEventPlaceUpdated or
	 * onError stops it, then leaves description and edit modes.
	 */
	private void updateEvent(boolean isIt)
	{
		DataManager dm = DataManager.getInstance(this);
		currentEventPlaceItem.setIsEditAll(isIt);		
		if(currentEventPlaceItem.getType()==EventPlaceType.PLACE) {
			dm.updatePlace(currentEventPlaceItem, this, this);
		} else
		{
			dm.updateEvent(currentEventPlaceItem, this, this);
			
		}
		swipeRefreshLayout.setRefreshing(true);
		
		
		setDescMode(false);
		isInEditMode = false;
		eventPlaceHeader.setNormalMode();
		
		deletePostmButton.setVisibility(View.GONE);
		hideKeyboard();
	}
	
    /**
     * Stores the item before drawing it, so the widgets and later handlers refer to the same
     * object.
     */
    private void initValues(EventPlace item) {
		currentEventPlaceItem = item;
		initViews(currentEventPlaceItem,0);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		hideKeyboard();
		if(!isInEditMode) {
			if(currentEventPlaceItem!=null){
				DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, this, this);
				getComments(currentEventPlaceItem);
			}
		}
		else {
			setActionItemVisible(false);
		}
	}
    /**
     * Requests the invitees of item that have the given answer status; onInvitedStatusDownloaded
     * chains the requests for YES, NEW and NO.
     */
    private void getInviteStatus(EventPlace item, String statusType) {
		InviteStatusRequest request =new InviteStatusRequest();
		request.setStatus(statusType);
		request.setEventId(item.getEpId());
		DataManager.getInstance(this).getInvitedProfileList(this, this, request);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK ) {
			switch(requestCode) {
			case 10000:
			{
				if(data != null) {
					// The picked contacts replace mInvitees and are invited at once; null data
					// returns without inviting.
					final ArrayList<KwadConnection> selectedFriendsList = data.getParcelableArrayListExtra("selected_contacts");
					mInvitees = selectedFriendsList;
					DataManager.getInstance(this).inviteFriends(currentEventPlaceItem.getEpId(), mInvitees, null, this, this);
				} else  {
					return;
				}
				break;
			}
			case 1003:
				// Get the Uri of the selected file 
				Uri uri = data.getData();
				//get the original image and set that image in the image view
				Bitmap image = ImageUtils.getImageFromMediastore(this, data.getData());
				
				// The display name is taken from the DISPLAY_NAME column of the first row of a
				// query on the returned Uri. A null cursor returns without attaching anything.
				Cursor returnCursor = getContentResolver().query(data.getData(), null, null, null, null);
				if(returnCursor != null) {
					returnCursor.moveToFirst();
					String displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					returnCursor.close();
					// Attaches the picked image to the message box with an upload item that
					// ImageUtils builds for this item's epId; false marks it as not taken by the
					// camera.
					messageInputBox.setImagesAssets(image,false, ImageUtils.addAssetForUpload(displayName, uri, currentEventPlaceItem.getEpId()));
				} else {
					return;
				}
				break;
			case 1004:
				// Camera path: the widget chose the output Uri before capture, so the result
				// intent is not read. The file name is the last path segment, taken with
				// File.getName.
				Uri photouri = messageInputBox.getPhotoUri();
				File file = new File(photouri.getPath());
				messageInputBox.setImagesAssets(null,true ,ImageUtils.addAssetForUpload(file.getName(), photouri, currentEventPlaceItem.getEpId()));
				break;
			case 1020:
				
				Bitmap imagePhoto = ImageUtils.getImageFromMediastore(this, data.getData());
				
				Cursor returnCursor1 = getContentResolver().query(data.getData(), null, null, null, null);
				if(returnCursor1 != null) {
					returnCursor1.moveToFirst();
					String displayName = returnCursor1.getString(returnCursor1.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					returnCursor1.close();
					// The widget uploads the picked image, then photoAssetItem is rebuilt for the
					// same picture so that the dialog-30 answers can upload it again with addAll
					// set.
					eventPlaceAddPhotos.uploadAsset(imagePhoto,displayName,data.getData(), assetItems);
					photoAssetItem = new AssetItem();
					photoAssetItem.type = AssetType.IMAGE_JPEG;
					photoAssetItem.fileName = displayName;
					photoAssetItem.uri = data.getData();
				} else {
					return;
				}
				break;
			/**
			 * This will get called when user returns from camera 
			 * activity after taking a photo
			 */
			case 1021:
				// Camera result for the add-photos widget, which picked the output Uri itself. The
				// file name comes from that path, as in case 1004.
				photouri = eventPlaceAddPhotos.getPhotoUri();
				file = new File(photouri.getPath());
				eventPlaceAddPhotos.uploadAsset(null, file.getName(),photouri, assetItems);
				photoAssetItem = new AssetItem();
				photoAssetItem.type = AssetType.IMAGE_JPEG;
				photoAssetItem.fileName = file.getName();
				photoAssetItem.uri = photouri;
				break;
			
			case 1030:
				
				Bitmap imagePhoto1 = ImageUtils.getImageFromMediastore(this, data.getData());
				
				Cursor returnCursor11 = getContentResolver().query(data.getData(), null, null, null, null);
				if(returnCursor11 != null) {
					returnCursor11.moveToFirst();
					String displayName = returnCursor11.getString(returnCursor11.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					returnCursor11.close();
					
					// Same flow as 1020, but the upload goes to the thumbnails widget.
					eventPlaceThumbnails.uploadAsset(imagePhoto1,displayName,data.getData(), assetItems);
					photoAssetItem = new AssetItem();
					photoAssetItem.type = AssetType.IMAGE_JPEG;
					photoAssetItem.fileName = displayName;
					photoAssetItem.uri = data.getData();
				} else {
					return;
				}
				break;
			/**
			 * This will get called when user returns from camera 
			 * activity after taking a photo
			 */
			case 1031:
				// Camera result for the thumbnails widget, handled like 1021.
				photouri = eventPlaceThumbnails.getPhotoUri();
				file = new File(photouri.getPath());
				eventPlaceThumbnails.uploadAsset(null, file.getName(),photouri, assetItems);
				photoAssetItem = new AssetItem();
				photoAssetItem.type = AssetType.IMAGE_JPEG;
				photoAssetItem.fileName = file.getName();
				photoAssetItem.uri = photouri;
				break;
			default:
				break;
			}
		}else{
			switch(requestCode) {
			// 1008 returns from the edit screens. Result 1009 carries the edited item under
			// "modelPlaceAndEvent" and the edited field under "EDIT".
			case 1008: 
				if(resultCode == 1009)
				{
					Parcelable modelPlace=data.getParcelableExtra("modelPlaceAndEvent");
					// The returned object replaces currentEventPlaceItem, so later saves and
					// refreshes use the edited copy.
					currentEventPlaceItem = (EventPlace) modelPlace;
					// TITLE is tested in its own if, apart from the chain that starts with
					// CATEGORY, so a title edit refreshes only the header and the screen title.
					if(data.getStringExtra("EDIT").equals("TITLE"))
					{
						eventPlaceHeader.setEventPlace((EventPlace) modelPlace);
						setTitle(currentEventPlaceItem.getTitle());
					}
					if(data.getStringExtra("EDIT").equals("CATEGORY"))
					{
						setDefaultBannerAndIcon((EventPlace) modelPlace);
						eventPlaceHeader.setEventPlace((EventPlace) modelPlace);
					}
					else if(data.getStringExtra("EDIT").equals("TIME"))
					{
						eventTimeAction.setEventActivity(this);
						eventTimeAction.setEventPlaceTimeLabel((EventPlace) modelPlace);
					}
					else if(data.getStringExtra("EDIT").equals("LOCATION"))
					{
						eventLocationAction.setEventActivity(this);
						eventLocationAction.setEventPlaceLocationLabel((EventPlace) modelPlace);
					}
					else if(data.getStringExtra("EDIT").equals("DESCRIPTION"))
					{
						eventPlaceDescription.setEventActivity(this,currentEventPlaceItem);
						// The description is read from a Gson round trip of the returned object,
						// so the widget gets a separate copy instead of the instance now held in
						// currentEventPlaceItem.
						eventPlaceDescription.setDescription(new Gson().fromJson(new Gson().toJson(modelPlace), EventPlace.class).getDescription());					
					}
					else if(data.getStringExtra("EDIT").equals("TAGS"))
					{
						eventPlaceTag.setEventActivity(this,currentEventPlaceItem);
						
						eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.GONE);
						eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.VISIBLE);
						
						eventPlaceTag.setTags(new Gson().fromJson(new Gson().toJson(modelPlace), EventPlace.class).getKeywords());					
					}
					else if(data.getStringExtra("EDIT").equals("PHOTOS"))
					{
						// A photo edit leaves edit mode as a save would, then reloads the details
						// from the server to show the changed photos.
						eventPlaceHeader.setNormalMode();
						setActionItemLeft("");
						setActionItemRightImageResource(R.drawable.icon_overflow_menu);
						
						isInEditMode=false;
						deletePostmButton.setVisibility(View.GONE);
						if(currentEventPlaceItem.getType()==EventPlaceType.PLACE) {
							addEvent.setVisibility(View.VISIBLE);
						}
						DataManager.getInstance(EventDetailsScreen.this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5,EventDetailsScreen.this, EventDetailsScreen.this);
					}
				}
				else
				{
					// Result 10001 is a picked location. The new LatLng always replaces the
					// location, and a non-empty address also becomes both the address and the
					// place name.
					if(resultCode==10001)
					{
						String address = data.getStringExtra("key_location_address");
						LatLng latLng = data.getParcelableExtra("key_location");
						Location location = new Location(latLng);
						if(address!=null && !address.equals("")){
							currentEventPlaceItem.setAddress(address);
							currentEventPlaceItem.setPlaceName(address);
							currentEventPlaceItem.setLocation(location);
							eventLocationAction.setEventPlaceLocationLabel(currentEventPlaceItem);
						}
						else {
							currentEventPlaceItem.setLocation(location);
							eventLocationAction.setEventPlaceLocationLabel(currentEventPlaceItem);
						}
					}
				}
				break;
			case 1010:
				// 1011 is the add-event screen's success result; the details are reloaded so the
				// new event can appear in the list.
				if(resultCode == 1011)
				{
					DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, this, this);
				}
				break;
			}
		}
		// Runs after every result except the early returns above.
		setActionItemVisible(false);
	}

	
	/**
	 * Asks whether a photo applies to all occurrences; request code 30 sends the answer to
	 * onPositiveClick or onNegativeClick.
	 */
	private void showDialogForRecurrence() {
		DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.label_recorrence_update_title_photo,
				R.string.label_recorrence_update_message_photo, R.string.dialog_delete_event_positive,
				R.string.dialog_delete_event_negative,30); 
		frag.show(getSupportFragmentManager(), "photo");
	}
	
	/**
	 * Fetches the comments of item and hands them to the comment listing. item is final because
	 * the anonymous callback uses it after this method returns.
	 */
	private void getComments(final EventPlace item) {
		DataManager.getInstance(this).getComment(item.getEpId(),
		new DataManager.EventPlaceDetailsGetCommentsCallbacks() {
					@Override
					public void onCommentsDownloaded(CommentResponseStatus comments) {
						// Only a SUCCESS status updates the list and stops the spinner.
						// FORCE_UPDATE clears saved data and opens RegisterActivity. Any other
						// status is ignored.
						if(comments.getStatus().equals("SUCCESS"))
						{
			                           // For a notification that opened the screen with a
			                           // "more_comments" extra, the first successful load passes
			                           // true to setCommentListing and clears from_notification,
			                           // so later loads pass false.
			                           Boolean isCommentsScreen=false;
			                		   if(getIntent().hasExtra("more_comments")){
			 							  if(from_notification){
			 								  from_notification=false;
			 								  isCommentsScreen=true;   
			 							  }

			 							}
							if(swipeRefreshLayout.isRefreshing())
								swipeRefreshLayout.setRefreshing(false);
							eventPlaceCommentListing.setCommentListing(item,
									comments.getData(),isCommentsScreen);
						}
						
						if(comments.getStatus().equals("FORCE_UPDATE"))
						{
							Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
							PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
							pm.clearSavedData();
							Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}
					@Override
					public void onCommentsDownloadedFailure(String string) {
						if(string.equals("FORCE_UPDATE"))
						{
							Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
							PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
							pm.clearSavedData();
							Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}
				},
				new DataManager.DataManagerCallbacks() {
					@Override
					public void onError(RetrofitError error) {
						// Errors are only logged here; the spinner keeps its current state.
						Log.e("TAG", error.toString());
					}
				});
	}

	/**
	 * Maps the category id, ignoring case, to a banner and icon. Most categories accept two ids,
	 * and an event gets an icon_category drawable while a place gets the transparent detail icon.
	 * An unknown id gets the general icon and event banner, the same as the first branch.
	 */
	private void setDefaultBannerAndIcon(EventPlace item) {
		Drawable banner = null;
		Drawable icon = null;
		if (item.getCatId()
				.equalsIgnoreCase("54b83a2be4b06b211e892754")||item.getCatId()
				.equalsIgnoreCase("54b83a2be4b06b211e892755")) {

			if (item.getType() == EventPlaceType.EVENT) {
				icon = getResources().getDrawable(
						R.drawable.icon_category_general);
			} else {
				icon = getResources().getDrawable(
						R.drawable.icon_add_place_general_transparent_detail);
			}
			banner = getResources().getDrawable(
					R.drawable.banner_generic_event);
			
		}
		else if (item.getCatId()
					.equalsIgnoreCase("54b83a2be4b06b211e89274c")||item.getCatId()
					.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {

				if (item.getType() == EventPlaceType.EVENT) {
					icon = getResources().getDrawable(
							R.drawable.icon_category_school);
				} else {
					icon = getResources().getDrawable(
							R.drawable.icon_add_place_school_transparent_detail);
				}
				banner = getResources().getDrawable(
						R.drawable.banner_generic_school);
				
		}

			else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {

		// The party category uses the same icon for events and places.
		if (item.getType() == EventPlaceType.EVENT) {
			icon = getResources().getDrawable(
					R.drawable.icon_category_event_party);
		} else {
			icon = getResources().getDrawable(
					R.drawable.icon_category_event_party);
		}
		banner = getResources().getDrawable(
				R.drawable.banner_generic_party);
		
}

		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892742")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892743")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_food);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_food_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_food);
}
		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892744")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892745")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_coffee);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_coffee_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_coffee);
}


		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892746")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892747")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_bar_club);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_bar_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_barpub);
}


		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892748")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892749")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_music);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_music_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_music);
}


		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e89274a")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_sports);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_sports_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_sports);
}


		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892750")) {

// The club category also uses one icon for both types.
if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_cluborg);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_category_cluborg);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_cluborg);
}
		else if (item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892752")||item.getCatId()
		.equalsIgnoreCase("54b83a2be4b06b211e892753")) {

if (item.getType() == EventPlaceType.EVENT) {
	icon = getResources().getDrawable(
			R.drawable.icon_category_outdoor);
} else {
	icon = getResources().getDrawable(
			R.drawable.icon_add_place_outside_transparent_detail);
}
banner = getResources().getDrawable(
		R.drawable.banner_generic_outdoor);
}
		else if (item.getCatId()
		.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {

	if (item.getType() == EventPlaceType.EVENT) {
		icon = getResources().getDrawable(
				R.drawable.icon_category_place_house);
	} else {
		icon = getResources().getDrawable(
				R.drawable.icon_add_place_house_transparent_detail);
	}
	banner = getResources().getDrawable(
			R.drawable.banner_generic_house);
	}
		else {

	// Fallback for any id not matched above; it mirrors the first branch.
	if (item.getType() == EventPlaceType.EVENT) {
		icon = getResources().getDrawable(
				R.drawable.icon_category_general);
	} else {
		icon = getResources().getDrawable(
				R.drawable.icon_add_place_general_transparent_detail);
	}
	banner = getResources().getDrawable(
			R.drawable.banner_generic_event);
	}

		
		 
		// Every branch assigns both drawables, so neither can still be null here.
		eventPlaceHeader.setEventPlaceBanner(banner);
		eventPlaceHeader.setEventPlaceIcon(icon);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventPlaceAction.closePostAttendActionDialog();
		stoptimertask();
	}

	@Override
	public void onError(RetrofitError error) {
		KwadLog.log("event place", "error: " + error.toString());
		if(swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(this, "Network error, please try again", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDetailsDownloaded(EventPlace p) {
		if(swipeRefreshLayout.isRefreshing())
		{
			swipeRefreshLayout.setRefreshing(false);
		}
		// The FORCE_UPDATE status wipes saved data and sends the user to RegisterActivity instead
		// of drawing the response.
		if(p.getStatus().equalsIgnoreCase("FORCE_UPDATE")) {
			Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
			PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
			pm.clearSavedData();
			Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
			startActivity(i);
			finish();
		} else {
			// The LatLng is carried over from the item already held. It is not taken from the
			// response. Opened from a notification, no item is held yet.
			if (currentEventPlaceItem != null)
				p.setLocationLatLng(currentEventPlaceItem.getLocationLatLng());
			KwadLog.log("event place", "response: " + p.getTitle());
			// A response requested by GoToPlaceDetailScreen belongs to the parent place. It opens
			// in a new EventDetailsScreen, and the flag is cleared so that later responses update
			// this screen again.
			if(isPlaceDetailForNewPage){
				isPlaceDetailForNewPage = false;
				Gson gson = new Gson();
				Intent intent = new Intent(EventDetailsScreen.this, EventDetailsScreen.class);
				intent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(p));
				startActivity(intent);
			} else{
				currentEventPlaceItem = p;
				initViews(currentEventPlaceItem,1);
				// On the notification path each response also fetches comments with the spinner
				// on. getComments clears from_notification only when the "more_comments" extra
				// exists, so without that extra every later response fetches comments as well.
				if (getIntent().hasExtra("isFromNotification")) {
					 if(from_notification){
						swipeRefreshLayout.setRefreshing(true);
						 getComments(currentEventPlaceItem);
					 }

				}
			}
		}
	}

	/**
	 * Pushes each field of item into its widget and is run again on every details response.
	 * Creators and ADMIN or LAUNCHSQUAD users get add-description and add-tag prompts when those
	 * are empty, while other users see those sections hidden.
	 */
	private void initViews(EventPlace item, int pos) {
		setTitle(item.getTitle());
		eventPlaceHeader.setEventActivity(this);
		eventPlaceHeader.setEventPlace(item);
		// A place has no time row, so the time widget is hidden; only events show it.
		if(item.getType() == EventPlaceType.PLACE) {
			eventTimeAction.setVisibility(View.GONE);
		}
		else {
			eventTimeAction.setEventActivity(this);
			eventTimeAction.setEventPlaceTimeLabel(item);
		}
		eventLocationAction.setEventActivity(this);
		eventLocationAction.setEventPlaceLocationLabel(item);
		eventPlaceAddPhotos.setEventActivity(this);
		eventPlaceAddPhotos.setFragActivity(this);
		eventPlaceAddPhotos.setEventPlace(item);
		eventPlaceAction.setPositiveRatingCounter(item.getPositiveRatings());
		eventPlaceAction.setPositiveRatingCounter(item.getPositiveRatings());
		eventPlaceAction.setNegativeRatingCounter(item.getNegativeRatings());

		// Editors: blank or whitespace-only text shows the add-description layout, and otherwise
		// the text from a Gson copy of the item is shown.
		if(item.getcreator()|| (DataManager.getInstance(this).getUserRole() ==  UserRole.ADMIN)
				|| (DataManager.getInstance(this).getUserRole() ==  UserRole.LAUNCHSQUAD) ) {
			eventPlaceDescription.setEventActivity(this,item);
			eventPlaceDescription.setIsInEditModeFromDesc(false);
			if(item.getDescription()==null||item.getDescription().toString().trim().length()==0){
				eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.VISIBLE);
				eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.GONE);
				}
			else{
				eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
				eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
				eventPlaceDescription.findViewById(R.id.textAddaDesc).setVisibility(View.GONE);
				eventPlaceDescription.setDescription(new Gson().fromJson(new Gson().toJson(item), EventPlace.class).getDescription());					
				}
			
		} else {
			eventPlaceDescription.setEventActivity(this,item);
			// Non-editors: an empty description hides both the widget and its root view, and a
			// later response with text shows them again.
			if(item.getDescription()==null || item.getDescription().toString().trim().length()==0){
				eventPlaceDescription.findViewById(R.id.rootView).setVisibility(View.GONE);
				eventPlaceDescription.setVisibility(View.GONE);
			}
			else{
				eventPlaceDescription.setVisibility(View.VISIBLE);
				eventPlaceDescription.findViewById(R.id.rootView).setVisibility(View.VISIBLE);
				eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
				eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
				eventPlaceDescription.findViewById(R.id.textAddaDesc).setVisibility(View.GONE);
				eventPlaceDescription.setDescription(new Gson().fromJson(new Gson().toJson(item), EventPlace.class).getDescription());					
			}
			}

		if(item.getcreator() ||(DataManager.getInstance(this).getUserRole() ==  UserRole.ADMIN)
				|| (DataManager.getInstance(this).getUserRole() ==  UserRole.LAUNCHSQUAD) ) {
			eventPlaceTag.setEventActivity(this,item);
			// Editors with no keywords see the add-tag layout with its label, without the add
			// button or input field.
			if(item.getKeywords()==null || item.getKeywords().size()==0)
			{
				eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.VISIBLE);
				eventPlaceTag.findViewById(R.id.layoutTagLabel).setVisibility(View.VISIBLE);
				eventPlaceTag.findViewById(R.id.addButton).setVisibility(View.GONE);
				eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.GONE);
				eventPlaceTag.findViewById(R.id.addKeywordsField).setVisibility(View.GONE);
			}else{
				eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.GONE);
				eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.VISIBLE);
				eventPlaceTag.setTags(new Gson().fromJson(new Gson().toJson(item), EventPlace.class).getKeywords());
			}
		} else {
			eventPlaceTag.setEventActivity(this,item);
			// Non-editors with no keywords see the whole tag section hidden.
			if(item.getKeywords()==null || item.getKeywords().size()==0){
				eventPlaceTag.findViewById(R.id.rootView).setVisibility(View.GONE);
				eventPlaceTag.setVisibility(View.GONE);
			}
			else{
				eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.GONE);
				eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.VISIBLE);
				eventPlaceTag.setTags(new Gson().fromJson(new Gson().toJson(item), EventPlace.class).getKeywords());		
			}
		}
		// Adding a sub-event is offered only on places.
		if(item.getType()==EventPlaceType.EVENT) {
			addEvent.setVisibility(View.GONE);
		} else {
			addEvent.setVisibility(View.VISIBLE);
		}
		
		eventsListingWidget.setEventListing(item.getSubEvents());
		eventPlaceAttendees.showConnectionIcons(item);
		eventPlaceThumbnails.setEventActivity(this);
		eventPlaceThumbnails.setFragActivity(this);
		eventPlaceThumbnails.setThumbnails(item, null);
		
		// Starts the invite-status chain with YES; each response requests the next status until
		// NO.
		getInviteStatus(item, "YES");
		eventPlaceAction.setEventPlace(item);
		setDefaultBannerAndIcon(item);
		messageInputBox.setEventPlace(this,item);
		messageInputBox.setFragActivity(this);
		// Events hide the rating counter and the sub-event list with its divider. Places set the
		// list again and show the divider.
		if(item.getType()==EventPlaceType.EVENT) {
			
			eventPlaceAction.hideRatingCounter();
			eventsListingWidget.setVisibility(View.GONE);
			dvaftereventlist.setVisibility(View.GONE);
		}
		else {
			eventsListingWidget.setEventListing(item.getSubEvents());
			dvaftereventlist.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onPostComment(boolean success) {
		if(success) {
			logCommentAddedEvent();
			getComments(currentEventPlaceItem);
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scrollView.scrollTo(0, eventPlaceCommentListing.getTop());
				}
			}, 100);
		}
	}
	
	private void logCommentAddedEvent() {
		// Fetches the user's own profile first, because the analytics event records the college.
		// Only a SUCCESS profile is logged, and FORCE_UPDATE sends the user to RegisterActivity.
		DataManager.getInstance(this).getMyProfile(new ProfileCallbacks() {
			@Override
			public void onProfileDownloaded(KwadProfile profile) {
				if(profile.getStatus().equals("SUCCESS")) {
					logCommentAddedEvent(profile);
				} else if(profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(EventDetailsScreen.this, "FORCE_UPDATE",0).show();
					PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
					pm.clearSavedData();
					Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}

			@Override
			public void onProfileUpdated(KwadProfile profile) {
				if(profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(EventDetailsScreen.this, "FORCE_UPDATE",0).show();
					PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
					pm.clearSavedData();
					Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}
	
	private void logCommentAddedEvent(KwadProfile profile) {
		// Logs a "Comment Added" custom event to Answers with the college as University and the
		// current role as User Role. A role not among the four cases gets no User Role attribute.
		CustomEvent event = new CustomEvent("Comment Added");
		event.putCustomAttribute("University", profile.getCollege());
		switch(DataManager.getInstance(this).getUserRole()) {
		case LAUNCHSQUAD:
			event.putCustomAttribute("User Role", "Launch Squad");
			break;
		case REGULAR:
			event.putCustomAttribute("User Role", "Regular");
			break;
		case ANONYMOUS:
			event.putCustomAttribute("User Role", "Anonymous");
			break;
		case ADMIN:
			event.putCustomAttribute("User Role", "Admin");
			break;
		}
		Answers.getInstance().logCustom(event);
	}

	@Override
	public void onRefresh() {
		if(currentEventPlaceItem!=null) {
		DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, this, this);
		}
	}

	@Override
	public void onInviteSuccess() {
		Toast.makeText(this, "Invite successfully sent",Toast.LENGTH_LONG).show();
		DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, this, this);
	}

	@Override
	public void onInviteFailed(String details) {
		if(details.equals("FORCE_UPDATE"))
		{
			Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
			PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
			pm.clearSavedData();
			Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			Toast.makeText(this, "Invite failed",Toast.LENGTH_LONG).show();
			DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getEpId(), 5, this, this);
		}
	}

	@Override
	public void onReportAbuseCompleted(boolean status) {
		if(status)
			Toast.makeText(this, "Report has been filed successfully",Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "Report failed",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReportAbuseFailure(String errorDetails) {
		if(errorDetails.equals("FORCE_UPDATE"))
		{
			Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
			PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
			pm.clearSavedData();
			Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
		
	}

	@Override
	public void onEventPlaceCreateSuccess(EventPlace eventPlace) {
		
	}

	@Override
	public void onEventPlaceUpdated(EventPlace eventPlace) {
		if(swipeRefreshLayout.isRefreshing())
		{
			swipeRefreshLayout.setRefreshing(false);
		}
		eventPlaceDescription.setEventActivity(this,currentEventPlaceItem);
		eventPlaceDescription.setIsInEditModeFromDesc(false);
		if(currentEventPlaceItem.getDescription()==null||currentEventPlaceItem.getDescription().toString().trim().length()==0){
			eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.VISIBLE);
			eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.GONE);
			}
		else{

			eventPlaceDescription.findViewById(R.id.layoutForAddDesc).setVisibility(View.GONE);
			eventPlaceDescription.findViewById(R.id.layoutForShowDesc).setVisibility(View.VISIBLE);
			eventPlaceDescription.findViewById(R.id.textAddaDesc).setVisibility(View.GONE);
			eventPlaceDescription.setDescription(new Gson().fromJson(new Gson().toJson(currentEventPlaceItem), EventPlace.class).getDescription());					
		}
			
		eventPlaceTag.setEventActivity(this,currentEventPlaceItem);
		if(currentEventPlaceItem.getKeywords()==null || currentEventPlaceItem.getKeywords().size()==0)
		{
			eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.VISIBLE);
			eventPlaceTag.findViewById(R.id.layoutTagLabel).setVisibility(View.VISIBLE);
			eventPlaceTag.findViewById(R.id.addButton).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.addKeywordsField).setVisibility(View.GONE);
		}else{
			eventPlaceTag.findViewById(R.id.layoutForAddTag).setVisibility(View.GONE);
			eventPlaceTag.findViewById(R.id.layoutForShowTags).setVisibility(View.VISIBLE);
			eventPlaceTag.setTags(new Gson().fromJson(new Gson().toJson(currentEventPlaceItem), EventPlace.class).getKeywords());
		}
	}

	@Override
	public void onNegativeClick(int requestCode) {
		if(requestCode==10) {
			Intent intent = new Intent(this, EventDetailsScreen.class);
			intent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(oldEventPlace));
			startActivity(intent);
			finish();
		} else if(requestCode==20) {
			updateEvent(false);
		}
		else if(requestCode==30) {
			photoAssetItem.addAll = false;
			eventPlaceAddPhotos.uploadAsset(photoAssetItem, assetItems);
		} else {
			super.onNegativeClick(requestCode);
		}
	}
	
	@Override
	public void onEventPlaceCreateFailed(String errorDetails,EventPlace oldEventPlace) {
		
		this.oldEventPlace=oldEventPlace;
		if(errorDetails!=null&&errorDetails.equalsIgnoreCase("FORCE_UPDATE")) {
			Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
			PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
			pm.clearSavedData();
			Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
		else if(errorDetails!=null&&errorDetails.equals("ALREADY_EXISTS")) {
			DialogFragment frag = ConfirmDialogFragment.newInstance(R.string.label_event_exist_title,
					R.string.label_event_exist_message, R.string.dialog_delete_event_positive,
					R.string.dialog_delete_event_negative,10); 
			frag.show(getSupportFragmentManager(), "delete");
			
		} else {
			showMessage("failed to update an event");
		}
	}

	/**
	 * Sets only the flag; the views and action items are left to the caller.
	 */
	public void setIsInDEscriptionMode(boolean b) {
		isInDescriptionMode = b; 
	}

	/**
	 * Turning edit mode on or off clears the description and tag modes. The delete button is made
	 * visible either way, while its divider follows the flag.
	 */
	public void setIsInEditMode(boolean b) {
		isInTagsMode = false;
		isInDescriptionMode = false;
		isInEditMode = b;
		deletePostmButton.setVisibility(View.VISIBLE);
		if(isInEditMode) {
			findViewById(R.id.divDeletePost).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.divDeletePost).setVisibility(View.GONE);
		}
		
	}
	
	public boolean getIsInEditMode() {
		return isInEditMode;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Sets only the flag; setTagMode(false) is what resets the views.
	 */
	public void setIsInTagMode(boolean b) {
		isInTagsMode=b;
	}

	/**
	 * Opens an editor for one field, picking the activity by type and field. The item goes as JSON
	 * under "eventPlace" and the field under "EDIT", and every launch uses request code 1008.
	 * DESCRIPTION and TAGS do nothing when the current item has none, and an unmatched field opens
	 * the type's default editor without "EDIT".
	 */
	public void callEventPlaceEdit(String editFor,EventPlace eventPlace) {
		
		String placeString= new Gson().toJson(eventPlace);
		Intent intent=new Intent();
		intent.putExtra("eventPlace", placeString);
		switch(eventPlace.getType()) {
		case PLACE:
			intent.setClass(this, AddPlaceNewUiActivity.class);
			intent.putExtra("com.kwad.action.editplace.new", true);
			if(editFor.equals("TITLE"))
			{
				intent.putExtra("EDIT", "TITLE");
			}
			else if(editFor.equals("CATEGORY"))
			{
				intent.putExtra("EDIT", "CATEGORY");
				intent.putExtra("categoryId", eventPlace.getCatId());
			}
			else if(editFor.equals("LOCATION"))
			{
				// Location edits for places go to ChangeLocationActivity in edit mode, with the
				// current location.
				intent.setClass(this, ChangeLocationActivity.class);
				intent.putExtra("for_what", "edit_location");
				intent.putExtra("location", currentEventPlaceItem.getLocation());
				intent.putExtra("EDIT", "LOCATION");
			}
			else if(editFor.equals("DESCRIPTION"))
			{
				if(currentEventPlaceItem.getDescription()==null ||currentEventPlaceItem.getDescription().toString().trim().length()==0)
				{
					return;
				}else
				{
				intent.putExtra("EDIT", "DESCRIPTION");
				}
			}
			else if(editFor.equals("TAGS"))
			{	
				if(currentEventPlaceItem.getKeywords()==null || currentEventPlaceItem.getKeywords().size()==0)
				{
					return;
				}
				else
				{
				intent.putExtra("EDIT", "TAGS");
				}
			} else if(editFor.equals("PHOTOS")) {
				// PHOTOS launches right away and returns, so none of the other extras for places
				// are added.
				intent.setClass(this, EditPhotos.class);
				intent.putExtra("EDIT", "PHOTOS");
				startActivityForResult(intent, 1008);
				return;
			}
			startActivityForResult(intent, 1008);
			break;
		case EVENT:
			intent.setClass(this, AddEventActivity.class);
			intent.putExtra(ACTION_EDIT_EVENT_NEW, true);
			if(editFor.equals("TITLE")) {
				intent.putExtra("EDIT", "TITLE");
			} else if(editFor.equals("CATEGORY")) {
				intent.putExtra("EDIT", "CATEGORY");	
			}else if(editFor.equals("LOCATION"))
			{
				// Location edits for events go to WhereIsItActivity with the first entry of
				// CategoryFilterAdapter.eCategoryIds and the type name in lower case.
				intent.setClass(this, WhereIsItActivity.class);
				intent.putExtra("category", CategoryFilterAdapter.eCategoryIds[0]);
				intent.putExtra("isPrivate", false);
				intent.putExtra("type", ""+eventPlace.getType().toString().toLowerCase());
				intent.putExtra("EDIT", "LOCATION");
			}
			else if(editFor.equals("DESCRIPTION"))
			{
				if(currentEventPlaceItem.getDescription()==null || currentEventPlaceItem.getDescription().toString().trim().length()==0)
				{
					return ;
				}
				else
				{
					intent.putExtra("EDIT", "DESCRIPTION");
				}
			}
			else if(editFor.equals("TAGS"))
			{
				if(currentEventPlaceItem.getKeywords()==null || currentEventPlaceItem.getKeywords().size()==0)
				{
					return ;
				}
				else
				{
					intent.putExtra("EDIT", "TAGS");
				}
			}else if(editFor.equals("PHOTOS")) {
				// The place-edit flag is also set for events when EditPhotos is opened.
				intent.putExtra("com.kwad.action.editplace.new", true);
				intent.setClass(this, EditPhotos.class);
				intent.putExtra("EDIT", "PHOTOS");
				startActivityForResult(intent, 1008);
				return;
			}else if(editFor.equals("TIME"))
			{
				intent.putExtra("EDIT", "TIME");
			}
			startActivityForResult(intent, 1008);
			break;
		default:
			break;
		}
	}

	/**
	 * For an event, requests its parent place by getPId, and the flag makes onDetailsDownloaded
	 * open that place as a new screen. For a place, opens ChangeLocationActivity in view mode on
	 * its location.
	 */
	public void GoToPlaceDetailScreen() {

		if(currentEventPlaceItem.getType()==EventPlaceType.EVENT)
		{
			isPlaceDetailForNewPage = true;
			DataManager.getInstance(this).getEventPlaceDetails(currentEventPlaceItem.getPId(), 5, this, this);
		}
		else
		{
			Intent intent = new Intent(this, ChangeLocationActivity.class);
			intent.putExtra("for_what","view_location");
			intent.putExtra("place_location", currentEventPlaceItem.getLocation());
			startActivity(intent);
		}
	}
	/**
	 * Replaces assetItems with one JPEG item for uri and sends it; a null uri only empties the
	 * list.
	 */
	private void addAssetForUpload(String displayName, Uri uri) {
		assetItems.clear();
		if(uri != null) {
			AssetItem item = new AssetItem();
			item.type = AssetType.IMAGE_JPEG;
			item.fileName = displayName;
			item.uri = uri;
			assetItems.add(item);
			sendImage();
		}
	}
	/**
	 * Stamps each queued asset with this item's epId, marks it as not a banner and hands it to
	 * addAsset. The spinner is turned on and off within the same call on the main thread.
	 */
	private void sendImage() {
		swipeRefreshLayout.setRefreshing(true);
		for(int i = 0; i < assetItems.size(); i++) {
			AssetItem assetItem = assetItems.get(i);
			assetItem.epId = currentEventPlaceItem.getEpId();
			assetItem.isBanner = false;
			DataManager.getInstance(this).addAsset(assetItem);
		}
		swipeRefreshLayout.setRefreshing(false);
	}
	
	
	 
	/**
	 * Shows AddPhotoDialogFragment with the tag "tag_photo".
	 */
	public void callPhotoFragment()
	{
	 AddPhotoDialogFragment frag = new AddPhotoDialogFragment(); 
		frag.show(getSupportFragmentManager(), "tag_photo"); 
	}
	 /**
	  * True from onCreate's notification path until getComments clears it in the "more_comments"
	  * case.
	  */
	 boolean from_notification=false;
	@Override
	public void onInvitedStatusDownloaded(List<InviteStatusResponse> response,
			String statusType) {
		if(statusType.equals("YES"))
		{ 
			invitedProfileSize=response.size();
			inviteeListing.setAdapterForInvite(response);
			getInviteStatus(currentEventPlaceItem, "NEW");
		}
		else if(statusType.equals("NEW"))
		{
			invitedProfileSize+=response.size();
			inviteeListing.setAdapterForNoResponse(response);
			getInviteStatus(currentEventPlaceItem, "NO");
		}
		else if(statusType.equals("NO"))
		{
			invitedProfileSize+=response.size();
			inviteeListing.setAdapterForRejected(response);
			if(invitedProfileSize==0)
				inviteeListing.setVisibility(View.GONE);
			else
				inviteeListing.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInvitedStatusDownloadedFailure(String errorDetails) {
		if(errorDetails.equals("FORCE_UPDATE"))
		{
			Toast.makeText(EventDetailsScreen.this,"FORCE_UPDATE", 0).show();
			PrefsManager pm = PrefsManager.getInstance(EventDetailsScreen.this);
			pm.clearSavedData();
			Intent i = new Intent(EventDetailsScreen.this, RegisterActivity.class);
			startActivity(i);
			finish();
		}
	}
}
