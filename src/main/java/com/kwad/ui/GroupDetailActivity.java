/*
 * Shows one group's name, description, logo and member avatars, and lets the user edit or delete
 * it. The group arrives as a sticky KwadGroup on EventBus: registerSticky at the end of onCreate
 * delivers the latest one to onEvent, which redraws the screen and keeps it in groupObject. Edit
 * sends that group as Gson JSON to AddGroupActivity and reposts the returned group as sticky.
 * Delete goes through a ConfirmDialogFragment, whose positive answer calls
 * DataManager.deleteGroup.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.events.GroupsUpdatedEvent;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.ConfirmDialogFragment;
import com.kwad.utils.DimensUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit.RetrofitError;

public class GroupDetailActivity extends KwadToolbarActivity implements
		ConfirmDialogFragment.ConfirmDialogListener {

	private TextView groupName;
	private TextView descriptionView;
	private TextView deleteGroupButton;
	private TextView groupEventsButton;

	// logo
	private ImageView groupLogo;

	// avatars
	private LinearLayout contAvatar;

	// Dialog Fragment request codes
	private static final int REQUEST_CODE_DELETE_GROUP = 9010;

	/**
	 * The group last delivered to onEvent. Edit and delete both act on it, and it stays null until
	 * a sticky group has arrived.
	 */
	private KwadGroup groupObject;

	/**
	 * Kept apart from REQUEST_CODE_DELETE_GROUP because that code returns through the dialog's
	 * onPositiveClick, while this one returns through onActivityResult.
	 */
	private static final int REQUEST_CODE_EDIT_GROUP = 9100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		setTitle(R.string.label_my_groups);
		setActionItemRight(R.string.edit);

		groupLogo = (ImageView) findViewById(R.id.logo);

		groupName = (TextView) findViewById(R.id.tvName);
		descriptionView = (TextView) findViewById(R.id.descriptionView);

		deleteGroupButton = (TextView) findViewById(R.id.deleteGroupButton);

		groupEventsButton = (TextView) findViewById(R.id.groupEventsButton);

		contAvatar = (LinearLayout) findViewById(R.id.contAvatar);

		groupEventsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		deleteGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogFragment frag = ConfirmDialogFragment.newInstance(
						R.string.dialog_delete_group,
						R.string.dialog_delete_group_message,
						R.string.dialog_delete_group_positive,
						R.string.dialog_delete_group_negative,
						REQUEST_CODE_DELETE_GROUP);
				frag.show(getSupportFragmentManager(), "");
			}
		});

		// Registered last because a waiting sticky group is delivered at once to onEvent, which
		// needs every view looked up above.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onRightActionItemClick() {

		// The current group travels as Gson JSON under "group", and the edited copy is read back
		// under the same key.
		Intent intent = new Intent(this, AddGroupActivity.class);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(groupObject);
		intent.putExtra("group", jsonStr);
		startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as a cancelled edit, leaves the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EDIT_GROUP:
				String jsonStr = data.getStringExtra("group");
				Gson gson = new Gson();
				KwadGroup editedGroup = gson.fromJson(jsonStr, KwadGroup.class);
				// The edited group is posted as the new sticky event, so it is redrawn through
				// onEvent, which also replaces groupObject, and survives recreation.
				EventBus.getDefault().postSticky(editedGroup);
				break;
			}
		}
	}

	public void onEvent(KwadGroup group) {

		this.groupObject = group;
		groupName.setText(group.getDisplayName());
		// A null or empty description hides both the text and divider3.
		if (group.getDescription() == null
				|| group.getDescription().equals("")) {
			descriptionView.setVisibility(View.GONE);
			findViewById(R.id.divider3).setVisibility(View.GONE);
		} else {
			descriptionView.setText(group.getDescription());
			descriptionView.setVisibility(View.VISIBLE);
			findViewById(R.id.divider3).setVisibility(View.VISIBLE);
		}

		// Cleared first because onEvent runs again after each edit. Without this, the member
		// avatars would be added again.
		contAvatar.removeAllViews();

		DataManager.getInstance(this).getAsset(group.getPhotoUri(), groupLogo,
				null, false);

		int avatarWidthHeight = (int) (DimensUtils.dpToPx(this, 60));
		int marginPx = (int) (DimensUtils.dpToPx(this, 5));

		// One LayoutParams object, a square 60 dp side with 5 dp margins, is shared by every
		// avatar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				avatarWidthHeight, avatarWidthHeight);
		params.setMargins(marginPx, marginPx, marginPx, marginPx);

		// add avatars for group members
		for (int i = 0; i < group.getMembers().size(); i++) {

			final KwadProfile profile = group.getMembers().get(i);

			CircleImageView newAvatar = new CircleImageView(this);
			newAvatar.setLayoutParams(params);
			// The launcher icon is a placeholder until getAsset loads the member's photo into the
			// view.
			newAvatar.setImageResource(R.drawable.ic_launcher);
			newAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// profile is final and captured per loop pass, so each avatar opens its own
					// member's profile.
					Gson gson = new Gson();
					String jsonStr = gson.toJson(profile);

					// Open the member's profile
					Intent profileIntent = new Intent(GroupDetailActivity.this,
							ViewProfileActivity.class);
					profileIntent.putExtra("profile", jsonStr);
					profileIntent.putExtra("type",
							ViewProfileFragment.ProfileType.FRIEND);
					GroupDetailActivity.this.startActivity(profileIntent);
				}
			});
			contAvatar.addView(newAvatar);
			DataManager.getInstance(this).getAsset(profile.getPhotoAsset(),
					newAvatar, null, false);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerSticky in onCreate, so the bus stops delivering to this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNegativeClick(int requestCode) {
	}

	/**
	 * Only the delete dialog's request code is handled. Any other code does nothing.
	 */
	@Override
	public void onPositiveClick(int requestCode) {

		switch (requestCode) {

		case REQUEST_CODE_DELETE_GROUP:

			DataManager.getInstance(this).deleteGroup(
					groupObject,
					new DataManager.DeleteGroupCallbacks() {

						@Override
						public void onGroupDeleteSuccess(List<Boolean> res) {

							Toast.makeText(GroupDetailActivity.this,
									"Group deleted successfully",
									Toast.LENGTH_SHORT).show();

							// Tells other subscribers that the group list changed. Result code 10
							// is set before onBackPressed closes this screen, so the caller
							// receives it.
							EventBus.getDefault()
									.post(new GroupsUpdatedEvent());

							GroupDetailActivity.this.setResult(10);

							onBackPressed();
						}

						@Override
						public void onGroupDeleteFailure(String res) {

							// FORCE_UPDATE clears all saved preferences and sends the user to
							// registration. Any other failure text shows a failure message.
							if (res.equals("FORCE_UPDATE")) {
								Toast.makeText(GroupDetailActivity.this,
										"FORCE_UPDATE", Toast.LENGTH_SHORT)
										.show();
								PrefsManager prefsManager = PrefsManager
										.getInstance(GroupDetailActivity.this);
								prefsManager.clearSavedData();

								Intent i = new Intent(GroupDetailActivity.this,
										RegisterActivity.class);
								GroupDetailActivity.this.startActivity(i);

								// finish keeps this screen from staying behind the registration
								// screen.
								GroupDetailActivity.this.finish();

							} else {
								Toast.makeText(GroupDetailActivity.this,
										"Failed to delete group",
										Toast.LENGTH_SHORT).show();
							}

						}
					}, new DataManager.DataManagerCallbacks() {

						// Retrofit transport errors show the same message as a failed delete.
						@Override
						public void onError(RetrofitError res) {

							Toast.makeText(GroupDetailActivity.this,
									"Failed to delete group",
									Toast.LENGTH_SHORT).show();
						}
					});

			break;
		}

	}

}
