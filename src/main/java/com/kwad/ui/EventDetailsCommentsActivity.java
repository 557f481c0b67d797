/*
 * Shows the comments of one event place, parsed from a JSON intent extra, and keeps them current
 * from the server. Comments passed in the intent are shown at once, then getComments fetches the
 * list again on create, on pull-to-refresh and after a successful post. Each successful fetch goes
 * through updateCommentsList, which swaps the adapter's list and stops the refresh spinner. In
 * report mode the list allows several checked rows, and the right action item collects the post
 * IDs of the checked rows. Gallery and camera results are handed to the message input box as
 * upload assets, and a FORCE_UPDATE status in the comment or profile callbacks clears saved data
 * and opens RegisterActivity.
 */
package com.kwad.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.GetCommentsResponse;
import com.kwad.models.test.CommentResponseStatus;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.MessageInputBox;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.ImageUtils;
import com.kwad.utils.KwadLog;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
* This is the activity for showing list of comments from different users
*/
public class EventDetailsCommentsActivity extends KwadToolbarActivity
		implements
		DataManager.EventPlaceDetailsPostCommentsCallbacks,
		SwipeRefreshLayout.OnRefreshListener{
	private MessageInputBox commentBox;
	private ListView listView;
	/**
	 * Replaced as a whole by updateCommentsList rather than filled in place; the adapter starts
	 * with this same reference.
	 */
	private List<GetCommentsResponse> commentsList = new ArrayList<GetCommentsResponse>();
	private CommentsAdapter commentsAdapter;
	private Handler uiHandler = new Handler();
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Static, so it is shared by every instance of this activity; set in onCreate and read by each
	 * comment fetch, by the upload steps in onActivityResult and by preview clicks in the adapter.
	 */
	private static EventPlace currentEventPlaceItem;
	/**
	 * Chosen once in onCreate from the intent; it picks the adapter's row layout, the list's
	 * choice mode, the action items and what the right action item does.
	 */
	private boolean isReportMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details_comments);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (ListView) findViewById(R.id.commentsListView);
		commentBox = (MessageInputBox) findViewById(R.id.messageInputBox);
		// Without the extra the flag stays false and the screen opens in normal comment mode.
		if (getIntent().hasExtra("key_is_report_mode")){
			isReportMode = getIntent().getBooleanExtra("key_is_report_mode", false);
		}
		if (isReportMode){
			commentsAdapter = new CommentsAdapter(this, commentsList, isReportMode);
			// Multiple choice mode makes the ListView remember checked positions, which getView
			// mirrors into each row's checkbox and onRightActionItemClick reads.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			setActionItemLeft(R.string.cancel);
			setActionItemRight(R.string.report);
		}else{
			commentsAdapter = new CommentsAdapter(this, commentsList);
		}

		listView.setAdapter(commentsAdapter);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		setTitle(R.string.title_more_comments);

		String eventPlaceItemString = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
		currentEventPlaceItem = new Gson().fromJson(eventPlaceItemString, EventPlace.class);

		commentBox.setEventPlace(this, currentEventPlaceItem);
		commentBox.setFragActivity(this);

		// Comments passed in by the caller are shown right away, and the fetch that follows
		// replaces them when the server answers.
		ArrayList<GetCommentsResponse> initialComments = getIntent().getParcelableArrayListExtra(Constants.KEY_COMMENTS_LIST);
		if (initialComments != null){
			onEvent(initialComments);
		}
		getComments(currentEventPlaceItem);
	}


	@Override
	public void onBackPressed() {
		// Runs the toolbar's left action handling before the normal back behavior.
		super.onLeftActionItemClick();
		super.onBackPressed();
	}


	@Override
	public void onRightActionItemClick() {
		super.onRightActionItemClick();
		if (isReportMode){
			ArrayList<String> idsToReport = new ArrayList<String>();
			// Maps list positions to checked flags; for example {0: true, 3: false, 5: true} adds
			// the post IDs of rows 0 and 5 only.
			SparseBooleanArray selectedContactsValues = listView.getCheckedItemPositions();
			for (int i=0;i<selectedContactsValues.size(); i++){
				// The array also keeps positions that were unchecked again
				if (selectedContactsValues.valueAt(i)) {
					idsToReport.add(((GetCommentsResponse) listView.getItemAtPosition(selectedContactsValues.keyAt(i))).getPostId());
				}
			}
			KwadLog.log("report", "IDs to report: " + idsToReport.toString());
			Toast.makeText(this, "Report Abuse API not yet implemented", Toast.LENGTH_SHORT).show();
			// Leaves the screen once the selection has been read.
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public entry that hands a comment list to updateCommentsList; onCreate uses it for the
	 * comments from the intent.
	 */
	public void onEvent(ArrayList<GetCommentsResponse> items) {
		updateCommentsList(items);
	}

	/**
	 * Replaces the list reference instead of copying into it. This also ends a pull-to-refresh.
	 */
	private void updateCommentsList(List<GetCommentsResponse> items) {
		commentsList = items;
		// The adapter's getItem and getCount read its own items field, so the new list must be set
		// on it and notifyDataSetChanged called before the rows change.
		commentsAdapter.setItems(commentsList);
		commentsAdapter.notifyDataSetChanged();
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Only SUCCESS changes the list. FORCE_UPDATE, whether in a response or as a failure status,
	 * clears saved data, opens RegisterActivity and finishes this screen. Other statuses leave the
	 * list and spinner as they are; a RetrofitError stops the spinner and shows a message.
	 */
	private void getComments(EventPlace item) {
		// Fetches by the event place's epId; the first callback object handles status answers and
		// the second handles transport errors.
		DataManager.getInstance(EventDetailsCommentsActivity.this).getComment(item.getEpId(),
				new DataManager.EventPlaceDetailsGetCommentsCallbacks() {

					@Override
					public void onCommentsDownloaded(CommentResponseStatus comments) {
						// A SUCCESS response replaces the whole list with its data, which also
						// ends any pull-to-refresh spinner.
						if (comments.getStatus().equals("SUCCESS")) {
							updateCommentsList(comments.getData());
						} else if (comments.getStatus().equals("FORCE_UPDATE")) {
							Toast.makeText(com.kwad.ui.EventDetailsCommentsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
							PrefsManager prefsManager = PrefsManager.getInstance(com.kwad.ui.EventDetailsCommentsActivity.this);
							prefsManager.clearSavedData();
							Intent i = new Intent(com.kwad.ui.EventDetailsCommentsActivity.this, RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}

					@Override
					public void onCommentsDownloadedFailure(String status) {
						if (status.equals("FORCE_UPDATE")) {
							Toast.makeText(com.kwad.ui.EventDetailsCommentsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
							PrefsManager prefsManager = PrefsManager.getInstance(com.kwad.ui.EventDetailsCommentsActivity.this);
							prefsManager.clearSavedData();
							Intent i = new Intent(com.kwad.ui.EventDetailsCommentsActivity.this, RegisterActivity.class);
							startActivity(i);
							finish();
						}
					}

				},
				new DataManager.DataManagerCallbacks() {
					@Override
					public void onError(RetrofitError error) {
						// Stops the spinner here because updateCommentsList, which normally stops
						// it, does not run on an error.
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}
						Toast.makeText(com.kwad.ui.EventDetailsCommentsActivity.this, "Could not load comments. Pull down to try again.", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPostComment(boolean result) {
		// Only a successful post triggers the analytics event and a new fetch; the spinner is
		// shown so the fetch's updateCommentsList can stop it.
		if (result) {
			logEvent();
			getComments(currentEventPlaceItem);
			swipeRefreshLayout.setRefreshing(true);
		}
	}

    private void logEvent() {
        // The analytics event needs the user's college, so the profile is fetched first and the
        // event is logged only on SUCCESS.
        DataManager.getInstance(this).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if(profile.getStatus().equals("SUCCESS")){
                    logEvent(profile);
                }else if(profile.getStatus().equals("FORCE_UPDATE")){
					Toast.makeText(com.kwad.ui.EventDetailsCommentsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(EventDetailsCommentsActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(EventDetailsCommentsActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                // An updated profile is only checked for FORCE_UPDATE; it never logs the event.
                if(profile.getStatus().equals("FORCE_UPDATE")) {
					Toast.makeText(com.kwad.ui.EventDetailsCommentsActivity.this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
					PrefsManager prefsManager = PrefsManager.getInstance(EventDetailsCommentsActivity.this);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(EventDetailsCommentsActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    private void logEvent(KwadProfile profile) {
        // Records a "Comment Added" event with the user's college and a readable role label.
        CustomEvent commentEvent = new CustomEvent("Comment Added");
        commentEvent.putCustomAttribute("University", profile.getCollege());
        DataManager dataManager = DataManager.getInstance(this);
        // The role comes from DataManager, not from the profile; a role outside these four cases
        // leaves the event without a role attribute.
        switch (dataManager.getUserRole()) {
            case LAUNCHSQUAD:
                commentEvent.putCustomAttribute("User Role","Launch Squad");
                break;
            case REGULAR:
                commentEvent.putCustomAttribute("User Role",	"Regular");
                break;
            case ANONYMOUS:
                commentEvent.putCustomAttribute("User Role",	"Anonymous");
                break;
            case ADMIN:
                commentEvent.putCustomAttribute("User Role",	"Admin");
                break;

        }
        Answers.getInstance().logCustom(commentEvent);
    }
	@Override
	public void onRefresh() {
		// Pull-to-refresh just refetches; the spinner stops in updateCommentsList on SUCCESS or in
		// onError.
		getComments(currentEventPlaceItem);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results change nothing, and only request codes 1003 and 1004 are handled.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1003:
					// For 1003 the picked content Uri comes from the result intent and is decoded
					// into a bitmap before its display name is looked up.
					Bitmap image = ImageUtils.getImageFromMediastore(this, data.getData());

					Cursor returnCursor =
							this.getContentResolver().query(data.getData(), null, null, null, null);
					if (returnCursor != null) {
						String fileName = null;
						try {
							int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
							// moveToFirst fails on an empty cursor and getColumnIndex gives -1
							// when the column is missing; either way fileName stays null.
							if (returnCursor.moveToFirst() && nameIndex >= 0) {
								fileName = returnCursor.getString(nameIndex);
							}
						} finally {
							returnCursor.close();
						}

						// Without a display name no asset is registered, even though the bitmap
						// was already decoded.
						if (fileName != null) {
							// Register the picked image for upload
							commentBox.setImagesAssets(image,false,ImageUtils.addAssetForUpload(fileName, data.getData(), currentEventPlaceItem.getEpId()));
						}
					}
					break;
				case 1004:
					// For 1004 the Uri comes from the input box, not from the result intent, and
					// the file name is taken from its path.
					Uri photoUri = commentBox.getPhotoUri();
					File photoFile = new File(photoUri.getPath());

					// Register the captured photo for upload
					commentBox.setImagesAssets(null,true,ImageUtils.addAssetForUpload(photoFile.getName(), photoUri, currentEventPlaceItem.getEpId()));
					break;
			}
		}
	}

	/**
	 * Row adapter that keeps its own items list and overrides getItem and getCount, so
	 * ArrayAdapter's internal list is not used for drawing rows.
	 */
	private class CommentsAdapter extends ArrayAdapter<GetCommentsResponse>{
		private LayoutInflater inflater;
		private List<GetCommentsResponse> items = new ArrayList<GetCommentsResponse>();
		private boolean isReportMode = false;

		public CommentsAdapter(Context context, List<GetCommentsResponse> items) {
			super(context, 0, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public CommentsAdapter(Context context, List<GetCommentsResponse> items, boolean isReportMode) {
			super(context, 0, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isReportMode = isReportMode;
		}

		/**
		 * A null list becomes an empty one, so getCount returns 0 instead of failing.
		 */
		public void setItems(List<GetCommentsResponse> items){
			if (items == null){
				this.items = new ArrayList<GetCommentsResponse>();
			}else{
				this.items = items;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GetCommentsResponse item = getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				// Report mode inflates a different row layout; rows are then reused through the
				// ViewHolder stored in the tag.
				convertView = inflater.inflate(isReportMode?R.layout.list_item_event_place_comment:R.layout.widget_event_place_comment,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.commenterName.setText(item.getName());
			holder.comment.setText(item.getContent());
			holder.relativePostTime.setText(DateTimeUtils.getRelativeTime(item.getTimestamp()));
			// Rows are recycled, so the checkbox is reset from the ListView's checked state on
			// every bind rather than kept in the row.
			holder.reportCheckBox.setChecked(((ListView) parent).isItemChecked(position));
			final DataManager dataManager = DataManager.getInstance(getContext());
			dataManager.getAsset(item.getProfileAsset(), holder.avatar, null, false);
			if(item.getAssetId() != null){
				// The placeholder is set before loading so a recycled row does not show the
				// previous comment's picture while this one loads.
				holder.pic1.setImageResource(R.drawable.ic_launcher);
				dataManager.getAsset(item.getAssetId(), holder.pic1, null, true);
				holder.pic1.setVisibility(View.VISIBLE);
				// A tap opens PreviewImageActivity with the asset ID and the current event place
				// as JSON.
				holder.pic1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent previewImageIntent = new Intent(getContext(), PreviewImageActivity.class);
						previewImageIntent.putExtra(Constants.KEY_PREVIEW_FROM, Constants.PREVIEW_FROM_COMMENTS);
						previewImageIntent.putExtra(Constants.KEY_ASSETID, item.getAssetId());
						previewImageIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(currentEventPlaceItem));
						getContext().startActivity(previewImageIntent);
					}
				});
			}else{
				// Comments without an attached asset hide the picture view completely.
				holder.pic1.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public GetCommentsResponse getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Holds the row's child views, found once per inflated row; the three text views are set
		 * to Arial when it is built.
		 */
		class ViewHolder {
			private CircleImageView avatar;
			private TextView comment;
			private TextView relativePostTime;
			private TextView commenterName;
			private ImageView pic1;
			private CheckBox reportCheckBox;
			public ViewHolder(final View root) {

				avatar = (CircleImageView) root.findViewById(R.id.avatar1);
				relativePostTime = (TextView) root.findViewById(R.id.relativePostTimeView);
				commenterName = (TextView) root.findViewById(R.id.commenterName);
				comment = (TextView) root.findViewById(R.id.comment);
				pic1 = (ImageView) root.findViewById(R.id.pic1);
				reportCheckBox = (CheckBox) root.findViewById(R.id.checkBox);
				FontsUtil.getInstance(getContext()).setTypeface(relativePostTime, FontsUtil.Font.ARIAL);
				FontsUtil.getInstance(getContext()).setTypeface(commenterName, FontsUtil.Font.ARIAL);
				FontsUtil.getInstance(getContext()).setTypeface(comment, FontsUtil.Font.ARIAL);
			}
		}
	}
}
