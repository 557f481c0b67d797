/*
 * Base activity that gives screens a Toolbar with a custom title and left and right action items.
 * It sends their clicks to the active KwadFragment, or, when none is set, to the activity's own
 * overridable hooks. The toolbar views are looked up in the setContentView overrides, so the title
 * and action-item setters work only after content is set. Each instance also listens for the local
 * broadcast "finish_kwad_activity" from onCreate until onDestroy and finishes when it arrives. The
 * visible flag controls the notification badge on navDrawerNotifCount.
 */
package com.kwad.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.ui.interfaces.ICustomActionBar;
import com.kwad.utils.DimensUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

public class KwadToolbarActivity extends ActionBarActivity implements View.OnClickListener, ICustomActionBar {
	private TextView titleView;
	private TextView actionItemLeft;
	private View actionItemRight;
	private Toolbar toolbar;
	private PrefsManager prefsManager;
	/**
	 * When this is non-null, it receives toolbar clicks instead of the activity's own hooks.
	 */
	public KwadFragment activeFragment;
	private FinishActivityBroadcastReceiver receiver;
	/**
	 * Set by setActionItemVisible. While false, setActionItemBadge hides the badge whatever the
	 * count.
	 */
	private boolean visible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsManager = PrefsManager.getInstance(this);
		registerReceiverForFinish();
	}

	public PrefsManager getPrefsManager() {
		return prefsManager;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every layout used with this activity must contain R.id.toolbar and the action bar ids,
		// because setUpToolbar looks them up right after the content is set.
		super.setContentView(layoutResID);
		setUpToolbar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setUpToolbar();
	}

	public String serializeToJson(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// titleView is assigned in setUpToolbar, so titles can be set only after setContentView.
		titleView.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}


	@Override
	public void onClick(View view) {
		// All right-item variants give their new view the id actionItemRight, so text and image
		// buttons both land in the second case.
		switch(view.getId()) {
			case R.id.tvActionItemLeft:

				if(activeFragment!=null) {
					activeFragment.onLeftActionItemClick();
				} else {
					onLeftActionItemClick();
				}

				break;

			case R.id.actionItemRight:
				if(activeFragment!=null) {
					activeFragment.onRightActionItemClick();
				} else {
					onRightActionItemClick();
				}
				break;

		}
	}

	protected void setUpToolbar(){

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// The title is capped at half the screen width; for example, a screen 1080 px wide gives a
		// maximum of 540 px.
		int maxWidth = (int)(width * .5);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.layout_actionbar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionItemLeft = (TextView)findViewById(R.id.tvActionItemLeft);
		// This is the placeholder from the layout. setRight reuses its layout params for every
		// replacement view.
		actionItemRight = (View) findViewById(R.id.actionItemRight);

		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setMaxWidth(maxWidth);
	}

	public void setActiveFragment(KwadFragment fragment) {
		activeFragment = fragment;
	}

	protected void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Empty hooks that subclasses override when no active fragment takes the click.
	 */
	public void onLeftActionItemClick(){

	}

	public void onRightActionItemClick(){

	}


	public void setActionItemLeft(int resId){
		setActionItemLeft(getString(resId));
	}

	public void setActionItemLeft(String text){
		// Null or empty text hides the left item. INVISIBLE keeps its space, so the title does not
		// shift.
		if(TextUtils.isEmpty(text)){
			actionItemLeft.setVisibility(View.INVISIBLE);
		}else{
			actionItemLeft.setText(text);
			actionItemLeft.setVisibility(View.VISIBLE);
			actionItemLeft.setOnClickListener(this);
		}
	}


	public View setActionItemBadge(int noOfItems) {
		TextView notifCount = (TextView) findViewById(R.id.navDrawerNotifCount);
		if (visible){
			// A count of 5 shows "5"; zero or a negative count hides the badge.
			if (noOfItems > 0) {
				notifCount.setVisibility(View.VISIBLE);
				notifCount.setText(noOfItems + "");
			} else {
				notifCount.setVisibility(View.GONE);
			}
		}else {
			notifCount.setVisibility(View.GONE);
		}
		return notifCount;
	}

	public View setActionItemVisible(boolean visible) {
		TextView notifCount = (TextView) findViewById(R.id.navDrawerNotifCount);
		this.visible = visible;
		if (visible){
				notifCount.setVisibility(View.VISIBLE);
		}else {
			notifCount.setVisibility(View.GONE);
		}
		return notifCount;
	}


	/**
	 * Shows or hides the badge without changing the visible flag that setActionItemBadge checks.
	 */
	public View SetActionBadge(boolean value) {

		TextView notifCount = (TextView) findViewById(R.id.navDrawerNotifCount);

		if (value){
			notifCount.setVisibility(View.VISIBLE);
		}else {
			notifCount.setVisibility(View.GONE);
		}

		return notifCount;
	}

	public void removeActionItemRight(){
		// With null, setRight removes the current right view and adds nothing.
		setRight(null);
	}

	@Override
	public View setActionItemRight(int resId){
		return setActionItemRight(getString(resId));
	}
	public View setActionItemRight(String text){

		// A new view is built on each call, and setRight takes out the previous one.
		TextView rightActionTextButton = new TextView(this);
		rightActionTextButton.setText(text);
		rightActionTextButton.setTextAppearance(this, R.style.ActionBarActionText);
		rightActionTextButton.setId(R.id.actionItemRight);
		// 10 dp is converted to pixels, so the padding looks the same across screen densities.
		int padding = (int) DimensUtils.dpToPx(this, 10);
		rightActionTextButton.setPadding(padding, padding, padding, padding);
		rightActionTextButton.setOnClickListener(this);
		rightActionTextButton.setGravity(Gravity.CENTER);

		setRight(rightActionTextButton);

		return rightActionTextButton;
	}

	@Override
	public View setActionItemRightImageDrawable(Drawable drawable) {
		ImageButton imageButton = new ImageButton(this);
		imageButton.setBackgroundResource(android.R.color.transparent);
		imageButton.setImageDrawable(drawable);
		imageButton.setId(R.id.actionItemRight);
		imageButton.setOnClickListener(this);
		setRight(imageButton);

		return imageButton;
	}

	@Override
	public View setActionItemRightImageResource(int resId) {
		ImageButton imageButton = new ImageButton(this);
		imageButton.setBackgroundResource(android.R.color.transparent);
		imageButton.setImageResource(resId);
		imageButton.setId(R.id.actionItemRight);
		imageButton.setOnClickListener(this);
		setRight(imageButton);

		return imageButton;
	}

	public void setRight(View customView){
		// The custom view is inflated from layout_actionbar in setUpToolbar and is cast to
		// RelativeLayout here.
		RelativeLayout actionBarLayout = (RelativeLayout)getSupportActionBar().getCustomView();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionItemRight.getLayoutParams();

		// The current right view, whether the placeholder or an earlier replacement, is found by
		// its shared id and removed. The new view is inserted at child index 2 with the
		// placeholder's params.
		View v = actionBarLayout.findViewById(R.id.actionItemRight);

		if(v != null){
			actionBarLayout.removeView(v);
		}

		if(customView != null){
			actionBarLayout.addView(customView, 2, params);
		}
	}


	private void registerReceiverForFinish() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

		receiver = new FinishActivityBroadcastReceiver();

		// Because every instance registers, one broadcast of this action finishes all live
		// KwadToolbarActivity instances in the process.
		broadcastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiverForFinish();
	}

	private void unregisterReceiverForFinish() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

		broadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * The receiver is registered in onCreate and removed in onDestroy, and on receipt it only
	 * calls finish.
	 */
	private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
