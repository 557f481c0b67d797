/*
 * A tag panel for an event place that shows the place's tags either as one comma-joined text line
 * or as removable keyword buttons in a flow layout. The host activity and place must be passed
 * through setEventActivity before any click or typing, because most handlers read or cast that
 * activity. The edit-mode flag chooses how setTags renders its list, and getTags reads back
 * whatever buttons the flow layout holds. Report mode on the host activity blocks editing, and
 * showReportCheckbox slides the row's children sideways to make room for the report checkbox.
 */
package com.kwad.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kwad.model.EventPlace;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.view.FlowLayout;
import com.kwad.utils.DimensUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventPlaceTags extends RelativeLayout implements View.OnClickListener,Reportable
{
	private ViewGroup rootView;
	private TextView tagsView;
	private CheckBox checkBox;
	private ImageView arrow;
	private TextView addButton;
	private EditText addKeywordsField;
	private RelativeLayout layoutForAddTag;
	private RelativeLayout layoutForShowTags;
	private Drawable deleteKeywordButton;
	private Context context;
	private Activity eventDetailsScreen;
	private RelativeLayout layoutTagLabel;
	/**
	 * True while the tag text is expanded to 40 lines; the arrow click flips it.
	 */
	private boolean isOpen=false;
	private FlowLayout.LayoutParams keywordSpacing = new FlowLayout.LayoutParams(10, 10);
	private ScrollView flowlayoutContainer;
	/**
	 * Chooses the setTags rendering path and blocks the edit-screen and action-bar calls in
	 * onClick; set it before calling setTags.
	 */
	private boolean isInEditMode=false;
	private String itemId;
	private EventPlace currentEventPlaceItem;
	private FlowLayout flowLayout;

	public EventPlaceTags(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_event_place_tags, this, true);
		layoutForAddTag=(RelativeLayout)findViewById(R.id.layoutForAddTag);
		layoutTagLabel=(RelativeLayout)findViewById(R.id.layoutTagLabel);
		rootView=(ViewGroup)findViewById(R.id.rootView);
		addButton=(TextView) findViewById(R.id.addButton);
		addKeywordsField=(EditText) findViewById(R.id.addKeywordsField);
		layoutForShowTags=(RelativeLayout)findViewById(R.id.layoutForShowTags);
		tagsView=(TextView) findViewById(R.id.tagView);
		checkBox=(CheckBox) findViewById(R.id.checkBox);
		arrow=(ImageView) findViewById(R.id.arrow);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		flowlayoutContainer = (ScrollView)findViewById(R.id.flowlayoutContainer);
		rootView.setOnClickListener(this);
		layoutTagLabel.setOnClickListener(this);
		addButton.setOnClickListener(this);
		arrow.setOnClickListener(this);
		
		this.context = context;
		FontsUtil.getInstance(context).setTypeface(tagsView, FontsUtil.Font.ARIAL);
		buildDeleteKeywordBitmapDrawable();
		// Every text change hides the host's message input box. If the host activity is not set
		// yet, the lookup throws, and the exception is caught and printed.
		addKeywordsField.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence sequence, int start, int removed, int changeCount) {        	
	        	try {

	        		((MessageInputBox)(eventDetailsScreen.findViewById(R.id.messageInputBox))).setVisibility(View.GONE);       	
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        public void beforeTextChanged(CharSequence sequence, int start, int removing, int changeCount) {
	        	try {
	        	((MessageInputBox)(eventDetailsScreen.findViewById(R.id.messageInputBox))).setVisibility(View.GONE);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }

	        public void afterTextChanged(Editable editable) {
	        	try{
	        	((MessageInputBox)(eventDetailsScreen.findViewById(R.id.messageInputBox))).setVisibility(View.GONE);
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	        }
	    });
		// The message input box is hidden while the keyword field has focus and shown again when
		// the field loses focus.
		addKeywordsField.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				try {
					if(hasFocus){
				((MessageInputBox)(eventDetailsScreen.findViewById(R.id.messageInputBox))).setVisibility(View.GONE);
					}else{
						((MessageInputBox)(eventDetailsScreen.findViewById(R.id.messageInputBox))).setVisibility(View.VISIBLE);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	private void buildDeleteKeywordBitmapDrawable() 
	{
		deleteKeywordButton = getResources().getDrawable(R.drawable.btn_delete_keyword);
	}
	/**
	 * Must run before clicks or typing reach this view; itemId stays null until then.
	 */
	public void setEventActivity(Activity eventDetailsScreen,EventPlace currentEventPlaceItem){
		this.eventDetailsScreen=eventDetailsScreen;
		this.currentEventPlaceItem=currentEventPlaceItem;
		itemId=currentEventPlaceItem.getEpId();
	}
	@Override
	public void showReportCheckbox(boolean visible) {
		if(layoutForAddTag.getVisibility()==View.VISIBLE){
			// Shift width is the checkbox's measured width plus both paddings and both margins.
			// For example, 40 + 4 + 4 + 8 + 8 = 64 px, so every non-CheckBox child of rootView
			// moves 64 px right when shown and 64 px left when hidden.
			int numPixelsReportCheckbox = checkBox.getMeasuredWidth()+checkBox.getPaddingLeft()+checkBox.getPaddingRight()+((MarginLayoutParams)checkBox.getLayoutParams()).leftMargin+((MarginLayoutParams)checkBox.getLayoutParams()).rightMargin;
			final float numPixelsToAdjustX = numPixelsReportCheckbox;
			final boolean isVisible = visible;
			// Each shift is added to the child's current translation, so calls with true and false
			// must alternate or the offsets build up. In this branch the checkbox's own visibility
			// is left unchanged.
			postDelayed(new Runnable() {
				public void run() {
					for (int i = 0; i< rootView.getChildCount(); i++) {
						View v = rootView.getChildAt(i);
						if (!(v instanceof CheckBox)) {
							v.setTranslationX(isVisible ? v.getTranslationX()+numPixelsToAdjustX : v.getTranslationX()-numPixelsToAdjustX);
						}
					}
				}
		}, 100);
	}else{
		int numPixelsReportCheckbox = checkBox.getMeasuredWidth()+checkBox.getPaddingLeft()+checkBox.getPaddingRight()+((MarginLayoutParams)checkBox.getLayoutParams()).leftMargin+((MarginLayoutParams)checkBox.getLayoutParams()).rightMargin;
		final float numPixelsToAdjustX = numPixelsReportCheckbox;
		
		// Outside the add-tag layout the checkbox is toggled here, and set INVISIBLE rather than
		// GONE, so it keeps its place in the layout.
		checkBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		final boolean isVisible = visible;
		postDelayed(new Runnable() {
			public void run() {
				for (int i = 0; i< rootView.getChildCount(); i++) {
					View v = rootView.getChildAt(i);
					if (!(v instanceof CheckBox)) {
						v.setTranslationX(isVisible ? v.getTranslationX()+numPixelsToAdjustX : v.getTranslationX()-numPixelsToAdjustX);
					}
				}
			}
	}, 100);
	}
		
	}
	@Override
	public ArrayList<String> getIdsForReporting() 
	{
		// A list holding just this place's id, which is null if setEventActivity has not run.
		return new ArrayList<String>(Arrays.asList(itemId));
	}
	public void setIsInEditModeFromTags(boolean value){
		isInEditMode=value;
		
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.addButton:
			// Both branches add the typed keyword, so report mode does not change what this button
			// does.
			if((this.eventDetailsScreen instanceof EventDetailsScreen) && ((EventDetailsScreen)this.eventDetailsScreen).isInReportMode()){
				addKeyword();
			}
			else
			{
				addKeyword();
			}
			break;
		case R.id.rootView:
			// The place edit screen opens with "TAGS" only when this widget is not in its own edit
			// mode, the host is not in report mode, and the host is in edit mode. The cast assumes
			// the host is an EventDetailsScreen.
			if(!isInEditMode && !((EventDetailsScreen)this.eventDetailsScreen).isInReportMode() && (((EventDetailsScreen)this.eventDetailsScreen).getIsInEditMode())){
			((EventDetailsScreen)this.eventDetailsScreen).callEventPlaceEdit("TAGS",currentEventPlaceItem);
			}
			break;
		case R.id.layoutTagLabel:
			// Swaps the collapsed label for the keyword field, add button and tag container. The
			// host's Cancel/Done actions and tag mode are set only on the first entry, while not
			// in edit mode.
			if(!((EventDetailsScreen)this.eventDetailsScreen).isInReportMode()){
			layoutTagLabel.setVisibility(View.GONE);
			addKeywordsField.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			flowlayoutContainer.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
			if (!isInEditMode) {
				((EventDetailsScreen)this.eventDetailsScreen).setActionItemLeft(R.string.cancel);
				((EventDetailsScreen)this.eventDetailsScreen).setActionItemRight("Done");
				((EventDetailsScreen)this.eventDetailsScreen).setIsInTagMode(true);
			}
			}
			break;
		case R.id.arrow:
			// Animates maxLines over 200 ms, from 2 up to 40 when opening and back to 2 when
			// closing, and swaps the arrow icon to match.
			if(!isOpen){
				ObjectAnimator animation = ObjectAnimator.ofInt(tagsView, "maxLines", 40);
				animation.setDuration(200).start();
				arrow.setImageResource(R.drawable.ic_arrow_up);
				isOpen=true;
			}else{
				ObjectAnimator animation = ObjectAnimator.ofInt(tagsView, "maxLines", 2);
				animation.setDuration(200).start();
				arrow.setImageResource(R.drawable.ic_arrow_down);
				isOpen=false;
			}
			break;
		default:
				break;
		}
	}
	
	private void addKeyword() 
	{
		// TextUtils.isEmpty skips null or zero-length text, but text of only spaces is still
		// added. The field is cleared only after a keyword has been added.
		String keywordToAdd = addKeywordsField.getText().toString();
		if(!TextUtils.isEmpty(keywordToAdd))
		{
			addKeyword(keywordToAdd);
			addKeywordsField.setText("");
		}
	}
	/**
	 * With "show", the view is made visible first and slides from minus its height to 0; for
	 * example, a 120 px view moves from -120 to 0. Any other value slides it up by its height and
	 * sets it GONE when the animation ends. Both run for 300 ms with an accelerate factor of 0.5.
	 */
	private void animateView(final View v, final String how) {
        Animation animation = null;
        if (how.equals("show")) {
            animation = new TranslateAnimation(0,0,-1 * v.getHeight(), 0);
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {}
            };
            v.setVisibility(View.VISIBLE);
            animation.setAnimationListener(collapselistener);
        } else {
            animation = new TranslateAnimation(0,0, 0, -1 * v.getHeight());
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {v.setVisibility(View.GONE);}
            };
            animation.setAnimationListener(collapselistener);
        }
        Handler handler =  new Handler();
        handler.postDelayed(new Runnable() {public void run() {}}, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(animation);
    }
	public void setTags(List<String> tagList)
	{
		// A null list clears the keyword buttons but leaves the text line unchanged.
		if(tagList == null){
			flowLayout.removeAllViews();
		}else if(!isInEditMode){
			if(tagList.size()!=0){
				// Outside edit mode the tags are joined with commas; ["a","b","c"] becomes
				// "a,b,c".
				String tags = "";
				tags += tagList.get(0);
				
				for(int index = 1; index < tagList.size(); index++) 
				{
					tags +=","+tagList.get(index);
				}
				
				tagsView.setText(tags);
			}
			else
			{
				tagsView.setText("");
			}
		}else{
			// In edit mode each tag is appended as a button without removing buttons already
			// present, so repeated calls add duplicates. An empty list clears the text line
			// instead.
			if(tagList.size()!=0){
				int index = 0;
				while(index < tagList.size()) 
				{
					addKeywordFromShowTag(tagList.get(index));
					index++;
				}
			}
			else
			{
				tagsView.setText("");
			}
		}
	}

	public List<String> getTags()
	{
		// Each child of the flow layout is cast to Button, so it must hold only keyword buttons.
		// Buttons from addKeyword keep their "#" prefix in the returned text. With no children, an
		// empty list is returned and nothing is logged.
		List<String> keywords = new ArrayList<String>();
		keywords.clear();
		String[] keywordsString =  new String[flowLayout.getChildCount()];
		if(keywordsString.length != 0)
			{
				int index = 0;
				while(index < flowLayout.getChildCount()) 
				{
					Button keywordButton = (Button) flowLayout.getChildAt(index);
					keywordsString[index] = keywordButton.getText().toString();
					keywordsString[index] = keywordsString[index];
					
					keywords.add(keywordsString[index]); 
					index++;
				}
				
				KwadLog.log("description", "keywords: "+Arrays.toString(keywordsString));
			}
		return keywords; 
	}
	
	/**
	 * Builds a borderless button labelled "#" plus the keyword, with the delete icon on its left
	 * at 5 dp padding. Tapping the button removes it from the flow layout, so it drops out of the
	 * next getTags result.
	 */
	private void addKeyword(String keyword)
	{
		Button b = new Button(getContext(), null);
		b.setText("#"+keyword);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				flowLayout.removeView(v);
			}
		});
		b.setCompoundDrawablesWithIntrinsicBounds(deleteKeywordButton, null, null, null);
		b.setCompoundDrawablePadding((int) DimensUtils.dpToPx(getContext(), 5));
		// The same layout-params object is shared by every keyword button.
		flowLayout.addView(b,keywordSpacing);
	}
	/**
	 * Same as addKeyword, except the text is used as given with no "#" prefix, so tags loaded by
	 * setTags keep their stored form.
	 */
	private void addKeywordFromShowTag(String keyword)
	{
		Button b = new Button(getContext(), null);
		b.setText(""+keyword);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				flowLayout.removeView(v);
			}
		});
		b.setCompoundDrawablesWithIntrinsicBounds(deleteKeywordButton, null, null, null);
		b.setCompoundDrawablePadding((int) DimensUtils.dpToPx(getContext(), 5));
		flowLayout.addView(b,keywordSpacing);
	}

}
