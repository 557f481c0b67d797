/*
 * Shows the SearchResponse items passed in the launching intent as three stacked sections:
 * ongoing, upcoming and past. onCreate binds the section views, reads the list, and
 * FiletCategoryData splits it into three lists by timeline string before setData builds one
 * inflated row per item inside the matching container. Each row is tagged with its index inside
 * its own section list and given a section-wide view id. onClick uses that id to pick the list and
 * the tag to pick the item, then opens EventDetailsScreen with the item as JSON. The three lists
 * must stay unchanged once the rows exist, because the tags index into them.
 */
package com.kwad.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.models.SearchResponse;
import com.kwad.models.SearchResponse.EventPlaceType;
import com.kwad.ui.adapters.FeedListAdapter;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class EventsListingActivity extends KwadDrawerActivity
    implements View.OnClickListener {

  private FeedListAdapter adapter;
  private ListView eventsListView;
  /**
   * Unsorted list exactly as read from the intent; its items are copied by reference into the
   * three section lists.
   */
  private ArrayList<SearchResponse> eventPlaces;

  /**
   * Items whose timeline is neither "PAST" nor "UPCOMING". Row tags in the ongoing section are
   * positions in this list.
   */
  private ArrayList<SearchResponse>  OngoingList ;
  private ArrayList<SearchResponse>  UpcomingList;
  private ArrayList<SearchResponse>  PastList;

  /**
   * Used by addEventPlaceView for every row, so it must be assigned before FiletCategoryData runs.
   */
  private LayoutInflater inflater;
  /**
   * Included header layouts, each with a headerTitle TextView. upcoming_header titles the ongoing
   * section, event_invite_header the upcoming one, and place_invite_header the past one.
   */
  private View upcoming_header;
  private View event_invite_header;
  private View place_invite_header;
  /**
   * The *_header_parent layouts are hidden when their section is empty. The *_view_parent layouts
   * receive the inflated rows.
   */
  private LinearLayout linear_upcoming_header_parent;
  private LinearLayout linear_event_invite_header_parent;
  private LinearLayout linear_place_invite_header_parent;
  private LinearLayout linear_upcoming_view_parent;
  private LinearLayout linear_event_invite_view_parent;
  private LinearLayout linear_place_invite_view_parent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_events_listing);
    setTitle(R.string.title_events);

    // Must follow setContentView, since the lookups read the inflated layout, and must precede
    // FiletCategoryData, whose setData call writes into these views.
    InitView();
    // The intent is expected to carry this extra; FiletCategoryData calls size() on the result
    // directly.
    eventPlaces=getIntent().getParcelableArrayListExtra(Constants.KEY_EVENTS_LISTING);
    // Assigned before FiletCategoryData because building the rows needs the inflater.
    inflater=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    OngoingList=new ArrayList<SearchResponse>();
    UpcomingList=new ArrayList<SearchResponse>();
    PastList=new ArrayList<SearchResponse>();
    FiletCategoryData(eventPlaces);
  }

  /**
   * Partitions in input order with exact, case-sensitive string matches; any other timeline value,
   * including lowercase variants, lands in OngoingList. Every item must have a non-null timeline.
   * Example: timelines [PAST, ONGOING, UPCOMING, PAST] put items 0 and 3 in PastList, item 2 in
   * UpcomingList and item 1 in OngoingList.
   */
  private void FiletCategoryData(ArrayList<SearchResponse> eventPlaces) {

    for (int i=0;i<eventPlaces.size();i++)
    {
      if (eventPlaces.get(i).getEventTimeLine().equals("PAST"))
        PastList.add(eventPlaces.get(i));
      else if(eventPlaces.get(i).getEventTimeLine().equals("UPCOMING"))
        UpcomingList.add(eventPlaces.get(i));
      else
        OngoingList.add(eventPlaces.get(i));
    }
    // Runs once, after all three lists are complete, so the row tags match final list positions.
    setData();
  }

  private void InitView()
  {
    upcoming_header=(View)findViewById(R.id.upcoming_header);
    event_invite_header=(View)findViewById(R.id.event_invite_header);
    place_invite_header=(View)findViewById(R.id.place_invite_header);
    linear_upcoming_header_parent=(LinearLayout)findViewById(R.id.linear_upcoming_header_parent);
    linear_event_invite_header_parent=(LinearLayout)findViewById(R.id.linear_event_invite_header_parent);
    linear_place_invite_header_parent=(LinearLayout)findViewById(R.id.linear_place_invite_header_parent);
    linear_upcoming_view_parent=(LinearLayout)findViewById(R.id.linear_upcoming_view_parent);
    linear_event_invite_view_parent=(LinearLayout)findViewById(R.id.linear_event_invite_view_parent);
    linear_place_invite_view_parent=(LinearLayout)findViewById(R.id.linear_place_invite_view_parent);
  }

   /**
    * Handles the sections in the same way: set the header title, then either add one row per item
    * or hide the whole header block when the list is empty.
    */
   private void setData()
   {
     ((TextView)upcoming_header.findViewById(R.id.headerTitle)).setText(R.string.ongoing);
     if (OngoingList!=null && OngoingList.size()>0)
     {
       // Visits the list from last to first; how that orders the rows depends on the insert index
       // used in addEventPlaceView.
       for (int i=OngoingList.size()-1;i>=0;i--)
         addEventPlaceView(linear_upcoming_view_parent,OngoingList.get(i),i,EventViewType.ONGOING_EVENT);
     }
     else
       linear_upcoming_header_parent.setVisibility(View.GONE);

     ((TextView)event_invite_header.findViewById(R.id.headerTitle)).setText(R.string.upcoming);
     if (UpcomingList!=null && UpcomingList.size()>0)
     { for (int i=UpcomingList.size()-1;i>=0;i--)
       addEventPlaceView(linear_event_invite_view_parent,UpcomingList.get(i),i,EventViewType.UPCOMING_EVENT);
     }
     else
       linear_event_invite_header_parent.setVisibility(View.GONE);


     ((TextView)place_invite_header.findViewById(R.id.headerTitle)).setText(R.string.past);
     if (PastList!=null && PastList.size()>0)
     { for (int i=PastList.size()-1;i>=0;i--)
       addEventPlaceView(linear_place_invite_view_parent,PastList.get(i),i,EventViewType.PAST_EVENT);
     }
     else
       linear_place_invite_header_parent.setVisibility(View.GONE);
   }

  /**
   * Selects the view id given to a row, which is how onClick knows which section list the row's
   * tag indexes.
   */
  private enum EventViewType
  {
    ONGOING_EVENT,UPCOMING_EVENT,PAST_EVENT
  }
  /**
   * Builds one complete row for eventPlace, inserts it into parentLinearLayout, and records
   * position and section on the row for onClick.
   */
  private void addEventPlaceView(LinearLayout parentLinearLayout, SearchResponse eventPlace, int position,EventViewType type) {

    // Inflated without a parent, so layout params declared on the row's root element are not
    // applied; the container's defaults apply when it is added.
    View root = inflater.inflate(R.layout.list_item_feed_eventplace, null);
    ImageView eventPlaceIcon = (ImageView) root.findViewById(R.id.eventPlaceIcon);
    ImageView friendsIcon = (ImageView) root.findViewById(R.id.friendsIcon);
    ImageView likeIcon = (ImageView) root.findViewById(R.id.likeIcon);
    ImageView rightArrow = (ImageView) root.findViewById(R.id.rightArrow);
    TextView eventPlaceTitle = (TextView) root.findViewById(R.id.eventPlaceTitle);
    TextView eventPlaceSummary = (TextView) root.findViewById(R.id.eventPlaceLocation);
    ImageView heroImage = (ImageView) root.findViewById(R.id.heroImage);
    TextView sponsorTextView = (TextView) root.findViewById(R.id.tv_sponsor);
    RelativeLayout sponsorLayout = (RelativeLayout) root.findViewById(R.id.rl_sponsor);
    ImageView lockIcon=(ImageView) root.findViewById(R.id.lockIcon);

    ImageView imgRecurance = (ImageView) root.findViewById(R.id.imgRecurance);

    FontsUtil.getInstance(this).setTypeface(eventPlaceTitle, FontsUtil.Font.ARIAL);
    FontsUtil.getInstance(this).setTypeface(eventPlaceSummary, FontsUtil.Font.ARIAL);
    FontsUtil.getInstance(this).setTypeface(sponsorTextView, FontsUtil.Font.ARIAL);

    eventPlaceTitle.setText(eventPlace.getTitle());

    // Places show their address and other types show the formatted start and end times; both end
    // with a "  |  " separator.
    if(eventPlace.getType().equals(SearchResponse.EventPlaceType.PLACE)) {
      eventPlaceSummary.setText(eventPlace.getAddress() + "  |  ");
    }
    else {
      eventPlaceSummary.setText(eventPlace.getFormattedStartTime() + " - " + eventPlace.getFormattedEndTime() + "  |  ");
    }

    // The recurrence icon is only switched for events; for other types it keeps the visibility
    // from the row layout. An event must have a non-null recurrence type, and anything other than
    // "NEVER" shows the icon.
    if(eventPlace.getType().equals(SearchResponse.EventPlaceType.EVENT))
    {
      if(!eventPlace.getRecurrence_type().equals("NEVER"))
      {
        imgRecurance.setVisibility(View.VISIBLE);
      }
      else
      {
        imgRecurance.setVisibility(View.GONE);
      }
    }

    // The arrow is shown in both branches. Only places get the rating thumb; every other type
    // hides it.
    if (eventPlace.getType() == SearchResponse.EventPlaceType.PLACE) {

      rightArrow.setVisibility(View.VISIBLE);
      updateRatingView(eventPlace, likeIcon);
    } else {
      rightArrow.setVisibility(View.VISIBLE);
      likeIcon.setVisibility(View.GONE);
    }

    updateAttendingCountLevel(eventPlace, friendsIcon);
    this.setEventPlaceIconResource(eventPlace.getCatId(), eventPlaceIcon, eventPlace.getType());
    this.setDefaultHeroBanner(eventPlace.getCatId(), heroImage);

    // The null check guards the string comparison. Only the exact value "SPONSORED" shows the
    // sponsor badge.
    if (eventPlace.getBumpType() != null && eventPlace.getBumpType().equals("SPONSORED")) {
      sponsorLayout.setVisibility(View.VISIBLE);
    } else {
      sponsorLayout.setVisibility(View.GONE);
    }

    if(eventPlace.getPrivate())
    {
      lockIcon.setImageResource(R.drawable.lock);
    }
    else
    {
      lockIcon.setImageResource(R.drawable.unlock);
    }


    // Inserts before the current last child. For example, with one existing child X and a list [A,
    // B, C] visited from C down to A, the container ends as C, B, A, X. If the container starts
    // empty, the first insert uses index -1, which Android treats as append.
    parentLinearLayout.addView(root,parentLinearLayout.getChildCount()-1);
    // The tag is the index within the section list, not the position in the container. onClick
    // turns it back into an int through toString and parseInt.
    root.setTag(position);
    root.setOnClickListener(this);

    // Every row in a section gets the same id, so the id identifies the section only; the tag
    // identifies the item.
    switch (type)
    {
      case ONGOING_EVENT:
        root.setId(R.id.ongoing_event);
        break;
      case UPCOMING_EVENT:
        root.setId(R.id.upcoming_event);
               break;
      case PAST_EVENT:
        root.setId(R.id.past_event);
             break;

    }

  }

  /**
   * Sets rating view for Place.
   *
   * @param item Instance of SearchResponse
   */
  public void updateRatingView(SearchResponse item, ImageView levelImageView) {

    // More positive than negative ratings shows a thumbs-up. No ratings at all hides the icon.
    // Anything else, including a nonzero tie such as 3 to 3, shows a thumbs-down.
    if (item.getPositiveRatings() > item.getNegativeRatings()) {
      levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsup);
    } else if (item.getPositiveRatings() == 0 && item.getNegativeRatings() == 0) {
      levelImageView.setVisibility(View.GONE);
    } else {
      levelImageView.setImageResource(R.drawable.icon_location_list_item_thumbsdown);
    }
  }

  /**
   * Sets attending count level for EventPlace.
   *
   * @param item Instance of SearchResponse.
   */
  private void updateAttendingCountLevel(SearchResponse item, ImageView friendsIcon) {

    // Level 0 hides the icon. Otherwise setImageLevel selects the matching level of the icon's
    // drawable. For example, 4 attending gives level 2.
    int level = this.getFriendsCountLevel(item.getAttending());

    if(level > 0) {
      friendsIcon.setImageLevel(level);
      friendsIcon.setVisibility(View.VISIBLE);
    } else {
      friendsIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the image level representing the given attending count.
   *
   * @param eventCount Attending count.
   * @return 0 for none, 1 for 1-3, 2 for 4-5, 3 for more than 5.
   */
  public int getFriendsCountLevel(int eventCount) {

    // Every branch overwrites this initial value. Counts of 0 or below give 0; for example, 6
    // gives 3 and 5 gives 2.
    int level = 1;
    if (eventCount > 5) {
      level = 3;
    } else if (eventCount >= 4) {
      level = 2;
    } else if (eventCount >= 1) {
      level = 1;
    } else {
      level = 0;
    }

    return level;
  }

  /**
   * Sets relevant drawable icon for EventPlace with given category Id.
   *
   * @param categoryId Category Id of EventPlace.
   */
  public void setEventPlaceIconResource(String categoryId, ImageView iconImageView, SearchResponse.EventPlaceType type) {

    // Only the view is null-checked; categoryId must be non-null. Ids are compared ignoring case.
    // Most categories pick an event icon or a place icon by type, while party and club categories
    // use one icon for either type. Unknown ids fall back to the general icons.
    if (iconImageView != null) {
      // General places
      if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_event_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_general_colored);
        }
        // School
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_school_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_school_colored);
        }
        // PartyHouse
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
        iconImageView.setImageResource(R.drawable.icon_add_party_colored);

        // Fast Food & Restaurants
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_food_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_food_colored);
        }
        // Coffee & Tea
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_event_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_coffee_colored);
        }
        // Bars & Pubs
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_barpub_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_bar_colored);
        }
        // Music Venues
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_music_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_music_colored);
        }
        // Sports Clubs
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_sports_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_sports_colored);
        }
        // Outdoor & Recreation :
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") ||
          categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
        }
        // House
      } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {

        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_house_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_house_colored);
        }
        // Clubs & Organizations
      } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
        iconImageView.setImageResource(R.drawable.icon_add_cluborg_colored);
      } else {
        // default
        if (type == EventPlaceType.EVENT) {
          iconImageView.setImageResource(R.drawable.icon_add_event_colored);
        } else {
          iconImageView.setImageResource(R.drawable.icon_add_place_general_colored);
        }
      }
    }
  }

  /**
   * Uses the same category id groups as setEventPlaceIconResource but ignores the type. Both the
   * general ids and any unknown id get the generic event banner. categoryId and the view must be
   * non-null.
   */
  public void setDefaultHeroBanner(String categoryId, ImageView bannerImageView) {

    // Sets the default banner drawable for the given category Id.

    // General places
    if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {

      bannerImageView.setImageResource(R.drawable.banner_generic_event);
      // School
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_school);
      // PartyHouse
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_party);
      // Fast Food & Restaurants
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_food);
      // Coffee & Tea
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_coffee);
      // Bars & Pubs
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_barpub);
      // Music Venues
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_music);
      // Sports Clubs
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_sports);
      // Outdoor & Recreation
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") ||
        categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_outdoor);
      // House
    } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_house);
      // Clubs & Organizations
    } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
      bannerImageView.setImageResource(R.drawable.banner_generic_cluborg);
    } else {
      // default
      bannerImageView.setImageResource(R.drawable.banner_generic_event);
    }
  }

  private void startEventDetailActivity(SearchResponse eventPlace) {

    Intent showEventPlaceDetailsIntent = new Intent(this,EventDetailsScreen.class);
    Gson gson = new Gson();

    // The item crosses to the detail screen as a Gson JSON string under KEY_EVENT_PLACE, not as a
    // Parcelable.
    showEventPlaceDetailsIntent.putExtra(Constants.KEY_EVENT_PLACE, gson.toJson(eventPlace));
    startActivity(showEventPlaceDetailsIntent);
  }

  @Override
  public void onClick(View view) {

    // The drawer base class sees every click first; then the rows from addEventPlaceView are
    // routed by their section id.
    super.onClick(view);
    switch (view.getId())
    {
      case R.id.ongoing_event:
        // The parsed tag indexes the same list the row was built from. Clicks with any other id
        // reach the default case and are ignored here.
        startEventDetailActivity(OngoingList.get(Integer.parseInt(view.getTag().toString())));
        break;
      case R.id.upcoming_event:
        startEventDetailActivity(UpcomingList.get(Integer.parseInt(view.getTag().toString())));
        break;
      case R.id.past_event:
        startEventDetailActivity(PastList.get(Integer.parseInt(view.getTag().toString())));
        break;

      default:
        break;
    }
  }
}
