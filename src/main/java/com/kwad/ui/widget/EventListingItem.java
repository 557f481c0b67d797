/*
 * Binds one event or place record to a feed list row. The constructors inflate
 * list_item_feed_eventplace into this layout and cache its child views. setEvent then fills the
 * title, time summary, friend-attendance icon, category icon and banner, sponsor badge and lock
 * icon. The two static category lookups take the target view as an argument, so other code can
 * reuse the same id-to-drawable mapping. For reporting, the row slides its content sideways to
 * make room for a checkbox, and it reports the id saved by the most recent setEvent call.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.utils.FontsUtil;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EventListingItem extends RelativeLayout implements Reportable  {

    private ViewGroup rootView;
    private TextView eventPlaceTitle;
    private ImageView eventPlaceIcon;
    private ImageView friendsIcon;
    private ImageView heroImage;
    private ImageView likeIcon;
    private TextView eventPlaceSummary;
    private RelativeLayout sponsorRelativeLayout;
    private ImageView lockIcon;
    private CheckBox checkBox;
    /**
     * Id of the last bound record. It is null until setEvent runs, and in that case the reporting
     * list holds a single null entry.
     */
    private String itemId;

    public EventListingItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public EventListingItem(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Both constructors call this before anything else, so every view field set here is ready by
     * the time setEvent is called.
     */
    public void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true makes the inflated views children of this layout, which is
        // why the findViewById calls below can be made on this.
        inflater.inflate(R.layout.list_item_feed_eventplace,this, true);
        eventPlaceTitle = (TextView) findViewById(R.id.eventPlaceTitle);
        eventPlaceIcon = (ImageView) findViewById(R.id.eventPlaceIcon);
        friendsIcon = (ImageView) findViewById(R.id.friendsIcon);
        likeIcon = (ImageView) findViewById(R.id.likeIcon);
        eventPlaceSummary = (TextView) findViewById(R.id.eventPlaceLocation);
        heroImage = (ImageView) findViewById(R.id.heroImage);
        sponsorRelativeLayout = (RelativeLayout)findViewById(R.id.rl_sponsor);
        lockIcon = (ImageView)findViewById(R.id.lockIcon);
        
        // The title and summary are given the Arial font once here, so rebinding the row later
        // does not need to set it again.
        FontsUtil.getInstance(getContext()).setTypeface(eventPlaceTitle,FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getContext()).setTypeface(eventPlaceSummary,FontsUtil.Font.ARIAL);
    }
    
    /**
     * Each call overwrites every field it touches, including setting visibility both ways, so a
     * recycled row does not keep state from its previous record.
     */
    public void setEvent(EventPlace event) {
        itemId = event.getEpId();
        eventPlaceTitle.setText(event.getTitle());

        // The like icon is hidden on every bind and is never shown anywhere in this class.
        likeIcon.setVisibility(View.GONE);
        updateAttendingCountLevel(event,friendsIcon);
        
        // The category default banner is set before getAsset is handed the same hero view, so the
        // view already holds a category image when the asset request is made.
        setEventPlaceIconResource(event.getCatId(), eventPlaceIcon);
        setDefaultHeroBanner(event.getCatId(),heroImage);
        
        KwadLog.log(EventListingItem.class.getSimpleName(), "writing get formatted time");
        // Whether start time is empty decides the label format. With times it reads "start - end
        // | "; without a start time it reads "OPEN   |   ". The end time is not checked on its
        // own.
        if (!TextUtils.isEmpty(event.getFormattedStartTime())) {
            eventPlaceSummary.setText(event.getFormattedStartTime() + " - " + event.getFormattedEndTime() + "  | ");
        } else {
            eventPlaceSummary.setText("OPEN" + "   |   ");
        }
        
        DataManager.getInstance(getContext()).getAsset(event.getBannerAsset(), heroImage,null, false);
        
        // This is an exact, case-sensitive match on the bump type, so any other value, including a
        // lower-case "sponsored", hides the sponsor badge.
        if(event.getBumpType().equals("SPONSORED")) {
            sponsorRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            sponsorRelativeLayout.setVisibility(View.GONE);
        }
        if(event.getPrivate()){
            lockIcon.setVisibility(View.VISIBLE);
        }
        else{
            lockIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Method called to toggle visibility of report checkboxes
     *
     * @param isVisible boolean indicating whether the checkbox should be visible. Set to true if it should be visible
     */
    @Override
    public void showReportCheckbox(final boolean isVisible){

        // The shift distance adds the checkbox's measured width, both paddings and both horizontal
        // margins. For example, width 40, padding 4 and 4, and margins 8 and 8 give adjustX = 64.
        // The value is read at call time, so it is 0 if the checkbox has not been measured yet.
        int checkBoxWidth = checkBox.getMeasuredWidth()+checkBox.getPaddingLeft();
        int checkBoxEnd = checkBox.getPaddingRight()+checkBoxWidth
                + ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
        final float adjustX = checkBoxEnd + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
        // When hidden, the checkbox is set INVISIBLE rather than GONE, so it keeps its layout
        // space and its measured width stays available for the next call.
        checkBox.setVisibility(isVisible?VISIBLE:INVISIBLE);

        // The shift runs 100 ms later and is added to each child's current translation rather than
        // set outright. Calls must therefore alternate true and false; two calls with true in a
        // row would move the content by 2 × adjustX.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i<rootView.getChildCount(); i++) {
                    View v = rootView.getChildAt(i);
                    if(!(v instanceof CheckBox)) {
                        v.setTranslationX(isVisible?v.getTranslationX()+adjustX:v.getTranslationX()-adjustX);
                    }
                }
            }
        },100);

    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        // Wraps the single saved id in a new, mutable list that the caller can change without
        // affecting this row.
        return new ArrayList<>(Arrays.asList(itemId));
    }

    /**
     * Buckets a friend count into an image level: above 5 gives 3, 4 to 5 gives 2, 1 to 3 gives 1,
     * and 0 or any negative count gives 0. For example, 5 gives 2 and 6 gives 3.
     */
    public int getFriendsCountLevel(int count) {
        if (count > 5) {
            return 3;
        } else if (count >= 4) {
            return 2;
        } else
            return count >= 1 ? 1 : 0;
    }
    
    /**
     * A level of 0 hides the icon entirely. Levels 1 to 3 are passed to setImageLevel, which picks
     * the matching level of the icon's drawable.
     */
    private void updateAttendingCountLevel(EventPlace item, ImageView icon) {
        int friendCountLevel = getFriendsCountLevel(item.getAttending());
        if (friendCountLevel > 0) {
            icon.setImageLevel(friendCountLevel);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null view makes this a no-op, but categoryId must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public static void setEventPlaceIconResource(String categoryId, ImageView iconImageView) {
        
        if (iconImageView != null) {
            
            // Ids are compared case-insensitively. Several branches accept either of two ids for
            // the same icon, and any id not listed falls back to the generic event icon.
            if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755"))
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
                         
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d"))
                iconImageView.setImageResource(R.drawable.icon_add_school_colored);
                       
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e"))
                iconImageView.setImageResource(R.drawable.icon_add_party_colored);
           
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743"))
                iconImageView.setImageResource(R.drawable.icon_add_food_colored);
                       
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745"))
                iconImageView.setImageResource(R.drawable.icon_add_coffee_colored);
                       
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747"))
                iconImageView.setImageResource(R.drawable.icon_add_barpub_colored);
                      
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749"))
                iconImageView.setImageResource(R.drawable.icon_add_music_colored);

            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b"))
                iconImageView.setImageResource(R.drawable.icon_add_sports_colored);
                      
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752")
                    || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753"))
                iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
                     
            else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c"))
                iconImageView.setImageResource(R.drawable.icon_add_house_colored);
                     
            else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750"))
                iconImageView.setImageResource(R.drawable.icon_add_cluborg_colored);
                         
            else
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
                      
        }
    }

    /**
     * Uses the same id groups as setEventPlaceIconResource, with banners in place of icons. Unlike
     * that method, it does not check for a null view, so both arguments must be non-null.
     */
    public static void setDefaultHeroBanner(String categoryId, ImageView bannerImageView) {
        if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755"))
            bannerImageView.setImageResource(R.drawable.banner_generic_event);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d"))
            bannerImageView.setImageResource(R.drawable.banner_generic_school);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e"))
            bannerImageView.setImageResource(R.drawable.banner_generic_party);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743"))
            bannerImageView.setImageResource(R.drawable.banner_generic_food);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745"))
            bannerImageView.setImageResource(R.drawable.banner_generic_coffee);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747"))
            bannerImageView.setImageResource(R.drawable.banner_generic_barpub);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749"))
            bannerImageView.setImageResource(R.drawable.banner_generic_music);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b"))
            bannerImageView.setImageResource(R.drawable.banner_generic_sports);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752")
                || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753"))
            bannerImageView.setImageResource(R.drawable.banner_generic_outdoor);
        else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c"))
            bannerImageView.setImageResource(R.drawable.banner_generic_house);
        else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750"))
            bannerImageView.setImageResource(R.drawable.banner_generic_cluborg);
        else
            bannerImageView.setImageResource(R.drawable.banner_generic_event);
    }
    
    
}
