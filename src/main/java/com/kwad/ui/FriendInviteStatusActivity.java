/*
 * Offers the user several ways to invite friends and routes each button to one of them. The
 * Facebook button builds an Open Graph action around a bundled image and shows it in the SDK share
 * dialog, or opens a web feed dialog when the share dialog can't be shown. The Twitter, Instagram
 * and contacts buttons open the friends-list screen for that channel, and the decline button
 * closes the screen. A callback manager receives activity results so SDK dialogs can report back,
 * and a local broadcast registered in onCreate and removed in onDestroy lets other screens close
 * this one.
 */
package com.kwad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.kwad.Constants;
import com.kwad.sns.AbstractSocialChannelApi;
import com.kwad.sns.FacebookSnsApi;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

public class FriendInviteStatusActivity extends Activity implements View.OnClickListener {

    private ImageButton facebookButton, twitterButton, instagramButton, contactsButton;
    private Button noThanksButton;
    /**
     * Carries activity results back to the callbacks registered on SDK dialogs; both the share
     * dialog and the app invite dialog register on this one instance.
     */
    private CallbackManager callbackManager;
    private AppInviteDialog appInviteDialog;
    /**
     * Held so onDestroy unregisters exactly the instance that onCreate registered.
     */
    private FinishActivityBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_successful);

        // Reuses the manager held by FacebookSnsApi when it has one, so callbacks registered there
        // and here see the same results; otherwise a new one is created for this screen.
        callbackManager = FacebookSnsApi.getCallbackManager();
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        noThanksButton = (Button) findViewById(R.id.noThanksButton);
        facebookButton = (ImageButton) findViewById(R.id.inviteFromFacebookButton);
        twitterButton = (ImageButton) findViewById(R.id.inviteFromTwitterButton);
        instagramButton = (ImageButton) findViewById(R.id.inviteFromInstagramButton);
        contactsButton = (ImageButton) findViewById(R.id.inviteFromContactsButton);

        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        noThanksButton.setOnClickListener(this);

        // Paired with unregisterReceiverForFinish in onDestroy, so the receiver stays live for the
        // activity's whole lifetime.
        registerReceiverForFinish();
    }

    private void registerReceiverForFinish() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new FinishActivityBroadcastReceiver();
        // Any local broadcast with this action string finishes the activity; the sender needs no
        // reference to it.
        IntentFilter intentFilter = new IntentFilter("finish_kwad_activity");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiverForFinish() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, dialogs launched through the SDK would never reach their
        // onSuccess, onCancel or onError callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverForFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inviteFromFacebookButton:

			// Decoded again on every click; the same bitmap becomes the photo attached to the
			// action below.
			Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_graph_story_icon);
			List<Bitmap> imagesList = new ArrayList<Bitmap>();
			imagesList.add(image);


			ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder();

			// The object type and the action property name below are both "college_event", and the
			// preview property name set later must match that property.
			objectBuilder.putString("og:type", "college_event");
			objectBuilder.putString("og:url", "http://www.app-site.example").putString("og:title", "Download What's Bumpin!")
					.putString("og:description", "I would like to be friends with you on What’s Bumpin. Your friends are Bumpin, why shouldn’t you?");

			SharePhoto.Builder eventPhotoBuilder = new SharePhoto.Builder();
			eventPhotoBuilder.setBitmap(image);
			eventPhotoBuilder.setUserGenerated(true);
			// Declared image size sent with the photo as extra parameters; the bitmap itself is
			// not resized here.
			eventPhotoBuilder.setParameter("og:image:height", "600");
			eventPhotoBuilder.setParameter("og:image:width", "300");

			SharePhoto eventPhotoObject = eventPhotoBuilder.build();
			ShareOpenGraphObject object = objectBuilder.build();

			ShareOpenGraphAction.Builder openGraphActionBuilder1 = new ShareOpenGraphAction.Builder();
			// Custom action type in the app's namespace; the object goes under the "college_event"
			// property and the photo under "image".
			openGraphActionBuilder1.setActionType("whatsbumpin:find");
			openGraphActionBuilder1.putObject("college_event", object);
			openGraphActionBuilder1.putPhoto("image", eventPhotoObject);

			ShareOpenGraphAction action = openGraphActionBuilder1.build();
			ShareOpenGraphContent.Builder eventContentBuilder = new ShareOpenGraphContent.Builder();
			eventContentBuilder.setAction(action).setPreviewPropertyName("college_event") ;

			ShareOpenGraphContent eventContent = eventContentBuilder.build();
			ShareDialog eventShareDialog = new ShareDialog(this);
			// Can we present the share dialog for regular links?
			boolean canShareLinkWithFacebook = ShareDialog.canShow(ShareLinkContent.class);
			// When the share dialog can't be shown, publishFeedDialog posts a plain description
			// and link through a web dialog instead.
			if (canShareLinkWithFacebook) {
				// Registered on the shared callbackManager, which onActivityResult feeds; all
				// three callbacks are empty, so the share outcome is not reported on this path.
				eventShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {

					}
				});
				eventShareDialog.show(eventContent);
			} else {
				publishFeedDialog();
			}
			break;
		// The remaining channels all go through the same friends-list screen, told apart only by
		// the channel value.
		case R.id.inviteFromTwitterButton:
			launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel.TWITTER);
			break;
		case R.id.inviteFromContactsButton:
			launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel.CONTACTS);
			break;
		case R.id.inviteFromInstagramButton:
			launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel.INSTAGRAM);
			break;
		case R.id.noThanksButton:
			finish();
			break;
		}

	}



    /**
     * The channel enum travels as a Serializable extra under KEY_SELECTED_SOCIAL_CHANNEL; this
     * activity stays on the back stack underneath.
     */
    public void launchFriendsListActivity(AbstractSocialChannelApi.SocialChannel socialChannel) {
        Intent facebookFriendsListActivityIntent = new Intent(this, SocialChannelFriendsListActivity.class);
        facebookFriendsListActivityIntent.putExtra(Constants.KEY_SELECTED_SOCIAL_CHANNEL, socialChannel);
        startActivity(facebookFriendsListActivityIntent);
    }


	/**
	 * Builds a web "feed" dialog from a Bundle holding a description and a link, and reports the
	 * result with a toast.
	 */
	private void publishFeedDialog() {

		Bundle params = new Bundle();
		params.putString("description", "I would like to be friends with you on What’s Bumpin. Your friends are Bumpin, why shouldn’t you?");
		params.putString("link", "http://www.app-site.example");

		WebDialog feedDialog = (
            new WebDialog.Builder(this, "feed",
                    params)).build();

		feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// A null error with a post_id means the post went up; a null error without one, or
				// a cancel exception, means the user backed out; any other exception counts as an
				// error.
				if (error == null) {
					// When the story is posted, echo the success
					final String postId = values.getString("post_id");
					if (postId != null) {
						Toast.makeText(FriendInviteStatusActivity.this.getApplicationContext(), "Published",
								Toast.LENGTH_SHORT).show();
					} else {
						// User clicked the Cancel button
						Toast.makeText(FriendInviteStatusActivity.this.getApplicationContext().getApplicationContext(), "Publish cancelled",
								Toast.LENGTH_SHORT).show();
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					// User clicked the "x" button
					Toast.makeText(FriendInviteStatusActivity.this.getApplicationContext(), "Publish cancelled",
							Toast.LENGTH_SHORT).show();
				} else {
					// Generic, ex: network error
					Toast.makeText(FriendInviteStatusActivity.this.getApplicationContext(), "Error posting story",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		feedDialog.show();
	}

    /**
     * Builds invite content from an app link and a preview image, then shows the invite dialog
     * only if the SDK says it can. Failures arrive in onError as a long toast joining the message,
     * the cause and the exception's string form. If the dialog can't be shown, a plain alert
     * appears instead.
     */
    public void presentAppInviteDialog() {

        appInviteDialog = new AppInviteDialog(this);
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl("http://applink-host.example/applink.html")
                .setPreviewImageUrl(
                        "https://lh3.ggpht.com/NQq_lowa3LVbO6HxCrGVMnOfcNCG-KgRlk3Wdllqnq_bzm4Ce_8bTUtR294iuxVb7_Q=h900")
                .build();
        if (AppInviteDialog.canShow()) {
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(getApplicationContext(),
                            error.getMessage() + "\n" + error.getCause() + "\n" + error.toString(), Toast.LENGTH_LONG)
                            .show();
                }
            });
            appInviteDialog.show(content);
        } else {
            showError("Error!");
        }



    }

    /**
     * The same text fills the title and the body; the OK button has no listener, so pressing it
     * only dismisses the alert.
     */
    private void showError(String messageError) {
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);
        alert_dialog.setTitle(messageError).setMessage(messageError).setPositiveButton("OK!", null);
        alert_dialog.show();
    }

    /**
     * An inner class, so onReceive can finish the enclosing activity; the intent's contents are
     * not read.
     */
    private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FriendInviteStatusActivity.this.finish();
        }


    }

}
