/*
 * A widget showing who attends an event or place: the creator's avatar in profile1, up to four
 * connection avatars in profile2 to profile5, and a count of others in common. showConnectionIcons
 * is the entry point: it stores the EventPlace, drops the creator from the connections list, fills
 * the avatars and asks DataManager for the creator's profile. The isFriend flag decides what
 * onProfileDownloaded does with a profile: it either loads the creator's avatar into profile1 or
 * opens ViewProfileActivity. Taps on avatars open profiles, and a tap on the arrow opens the full
 * attendee grid unless the screen is in report mode. showReportCheckbox and getIdsForReporting
 * implement the shared report mode.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.AttendeesGridActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.ui.ViewProfileFragment;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class EventPlaceAttendees extends
    RelativeLayout
    implements View.OnClickListener,
    Reportable,
    DataManager.ProfileCallbacks
{

  private CheckBox checkBox;
  private ViewGroup rootView;
  private CircleImageView profile1, profile2, profile3, profile4, profile5;
  private TextView othersInCommonCountIndicator;

  private String itemId;
  private boolean isOpen;
  private ImageView arrow;
  /**
   * True only while a creator fetch started by a tap is pending; onProfileDownloaded reads it to
   * choose between opening the profile and just loading the avatar.
   */
  private boolean isFriend = false;
  private EventPlace eventPlaceAttendees;
  private EventDetailsScreen eventDetailsScreen;

  /**
   * Used only through BUMP.toString(), which yields "BUMP", to compare with the event's bump type
   * string.
   */
  private enum BumpType {
    BUMP,
    NON_BUMP

  }

  public EventPlaceAttendees(Context context, AttributeSet attrs) {
    super(context, attrs);
    isOpen=false;
    itemId=null;
    isFriend=false;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.widget_event_place_attendees, this, true);
    checkBox = (CheckBox) findViewById(R.id.checkBox);
    rootView = (ViewGroup) findViewById(R.id.rootView);
    arrow = (ImageView) findViewById(R.id.arrow);
    profile1 = (CircleImageView) findViewById(R.id.profile1);
    profile2 = (CircleImageView) findViewById(R.id.profile2);
    profile3 = (CircleImageView) findViewById(R.id.profile3);
    profile4 = (CircleImageView) findViewById(R.id.profile4);
    profile5 = (CircleImageView) findViewById(R.id.profile5);
    othersInCommonCountIndicator = (TextView) findViewById(R.id.othersInCommon);

    // The arrow and all five avatars route to onClick; any of them tapped before
    // showConnectionIcons runs reads a null eventPlaceAttendees.
    arrow.setOnClickListener(this);
    profile1.setOnClickListener(this);
    profile2.setOnClickListener(this);
    profile3.setOnClickListener(this);
    profile4.setOnClickListener(this);
    profile5.setOnClickListener(this);

    FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);
  }

  public void setEventDetailsScreen(EventDetailsScreen eventDetailsScreen){
    this.eventDetailsScreen=eventDetailsScreen;
  }

  /**
   * Must run before setConnections, setAssetForImage and any click, since they all read
   * eventPlaceAttendees.
   */
  public void showConnectionIcons(EventPlace eventPlace) {

    eventPlaceAttendees = eventPlace;
    itemId = eventPlace.getEpId();

    // The creator is shown separately, so drop them from the connections list
    for(int i=0;i<eventPlaceAttendees.getConnectionsData().size();i++){
      // Ids are compared as trimmed strings; only the first match is removed because the loop
      // breaks right after it.
      if(eventPlaceAttendees.getConnectionsData().get(i).getId().toString().trim()
              .equals(eventPlaceAttendees.getCreatorId().toString().trim())){
        eventPlaceAttendees.getConnectionsData().remove(i);
        break;
      }
    }

    setConnections(eventPlace);

    // isFriend is false here, so the reply lands in onProfileDownloaded's avatar branch and fills
    // profile1.
    if(eventPlaceAttendees.getcreator())
      DataManager.getInstance(getContext()).getMyProfile(this);
    else
      DataManager.getInstance(getContext()).getFriendProfile(eventPlaceAttendees.getCreatorId(), this);
  }

  /**
   * Reads the type from eventPlaceAttendees rather than the argument, so showConnectionIcons must
   * already have stored the event.
   */
  public void setConnections(EventPlace eventPlace){

    // With a count of zero the label is hidden but still takes its space.
    if(eventPlace.getAttending() > 0){
      othersInCommonCountIndicator.setVisibility(VISIBLE);
      if(eventPlaceAttendees.getType().equals(SearchResponse.EventPlaceType.PLACE))
        othersInCommonCountIndicator.setText(getContext().getString(R.string.label_others_in_common_place, Integer.toString(eventPlace.getAttending())));
      else
        othersInCommonCountIndicator.setText(getContext().getString(R.string.label_others_in_common_event, Integer.toString(eventPlace.getAttending())));
    }
    else
      othersInCommonCountIndicator.setVisibility(INVISIBLE);


    // Example: two connections fill profile2 and profile3 from indexes 0 and 1 and hide profile4
    // and profile5.
    switch (eventPlace.getConnectionsData().size()) {
      case 0:
        profile2.setVisibility(INVISIBLE);
        setVisibity(profile3);
        setVisibity(profile4);
        setVisibity(profile5);
        break;
      case 1:
        setAssetForImage(profile2,0);
        setVisibity(profile3);
        setVisibity(profile4);
        setVisibity(profile5);
        break;
      case 2:
        setAssetForImage(profile2,0);
        setAssetForImage(profile3,1);
        setVisibity(profile4);
        setVisibity(profile5);
        break;
      case 3:
        setAssetForImage(profile2,0);
        setAssetForImage(profile3,1);
        setAssetForImage(profile4,2);
        setVisibity(profile5);
        break;
      case 4:
        setAssetForImage(profile2,0);
        setAssetForImage(profile3,1);
        setAssetForImage(profile4,2);
        setAssetForImage(profile5,3);
        break;
      // Five or more connections fill the same four slots as four; the rest appear only in the
      // attendee grid.
      default:
        setAssetForImage(profile2,0);
        setAssetForImage(profile3,1);
        setAssetForImage(profile4,2);
        setAssetForImage(profile5,3);
        break;
    }

  }

  /**
   * position indexes the connections list after the creator was removed, so slot n+2 shows the
   * connection at index n.
   */
  void setAssetForImage(CircleImageView profile,int position){

    profile.setVisibility(View.VISIBLE);
    DataManager.getInstance(getContext()).getAsset(eventPlaceAttendees.getConnectionsData().get(position).getPhotoAsset(), profile, null, false);
    // The launcher icon is the fallback when the view has no drawable once getAsset returns.
    if(profile.getDrawable() == null)
      profile.setImageResource(R.drawable.ic_launcher);

  }

  /**
   * Resets isFriend so a still pending creator reply is not opened as a profile; the connection is
   * always opened as FRIEND.
   */
  void callViewProfile(int position) {
    isFriend = false;

    KwadProfile user = eventPlaceAttendees.getConnectionsData().get(position);
    String jsonStr = new Gson().toJson(user);

    Intent profileIntent = new Intent(getContext(), ViewProfileActivity.class);
    profileIntent.putExtra("profile", jsonStr);
    profileIntent.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
    getContext().startActivity(profileIntent);

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.profile1:
        // The creator's profile opens only when the event's bump type is not "BUMP"; otherwise the
        // tap does nothing.
        if (!eventPlaceAttendees.getBumpType().equals(BumpType.BUMP.toString())) {
          callCreatorProfile();
        }
        break;
      case R.id.profile2:
        callViewProfile(0);
        break;
      case R.id.profile3:
        callViewProfile(1);
        break;
      case R.id.profile4:
        callViewProfile(2);
        break;
      case R.id.profile5:
        callViewProfile(3);
        break;
      case R.id.arrow:
        // The whole event is sent as Gson JSON so the grid can rebuild it from the extra.
        if(!eventDetailsScreen.isInReportMode()) {
          Intent photoGridActivityIntent = new Intent(getContext(), AttendeesGridActivity.class);
          photoGridActivityIntent.putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(eventPlaceAttendees));
          getContext().startActivity(photoGridActivityIntent);

        }
        break;
    }
  }

  private void callCreatorProfile() {

    Intent profileIntent = new Intent(getContext(), ViewProfileActivity.class);

    // The user's own profile opens at once with no fetch; any other creator is fetched first, with
    // isFriend set so the reply opens the profile.
    if(eventPlaceAttendees.getcreator()) {
      isFriend = false;
      profileIntent.putExtra("type", ViewProfileFragment.ProfileType.MYPROFILE);
      getContext().startActivity(profileIntent);
    }
    else {
      isFriend = true;
      DataManager.getInstance(getContext()).getFriendProfile(eventPlaceAttendees.getCreatorId(), this);
    }
  }


  @Override
  public void onProfileDownloaded(KwadProfile profile) {

    // Statuses other than "SUCCESS" and "FORCE_UPDATE" are ignored silently.
    if(profile.getStatus().equals("SUCCESS"))
    {

      if(isFriend) {

        String jsonStr = new Gson().toJson(profile);

        Intent profileIntent = new Intent(getContext(), ViewProfileActivity.class);
        profileIntent.putExtra("profile", jsonStr);
        // The type follows the fetched profile's own isFriend, not the widget's flag of the same
        // name.
        profileIntent.putExtra("type", (profile.isFriend()? ViewProfileFragment.ProfileType.FRIEND : ViewProfileFragment.ProfileType.NONFRIEND));
        getContext().startActivity(profileIntent);
        // Cleared after one use so a later avatar fetch is not turned into a profile screen.
        isFriend = false;
      }
      else {
        // This branch serves the fetch from showConnectionIcons and puts the creator's avatar in
        // profile1.
        DataManager.getInstance(getContext()).getAsset(profile.getPhotoAsset(), profile1, null, false);

        if (profile1.getDrawable() == null)
          profile1.setImageResource(R.drawable.ic_launcher);
      }
    }

    else if(profile.getStatus().equals("FORCE_UPDATE")) {
      Toast.makeText(getContext(),"FORCE_UPDATE", Toast.LENGTH_SHORT).show();
    }

  }

  @Override
  public void onProfileUpdated(KwadProfile profile) {

    // Any status other than "FORCE_UPDATE" is reported as a failed download.
    if(profile.getStatus().equals("FORCE_UPDATE")) {
      Toast.makeText(getContext(),"FORCE_UPDATE", Toast.LENGTH_SHORT).show();
    }
    else
      Toast.makeText(getContext(),"Failed to download profile", Toast.LENGTH_SHORT).show();

  }

  @Override
  public void showReportCheckbox(final boolean isVisible) {
    // Same shift as the other report widgets: width plus both paddings plus both margins.
    int checkBoxStart = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
    int checkBoxEnd = checkBoxStart + checkBox.getPaddingRight() +
            ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
    final int totalTranslation = checkBoxEnd + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;

    checkBox.setVisibility(isVisible ? VISIBLE : INVISIBLE);

    postDelayed(new Runnable() {
      public void run() {
        for (int i = 0; i < rootView.getChildCount(); i++) {
          View v = rootView.getChildAt(i);
          if (!(v instanceof CheckBox)) {
            v.setTranslationX(isVisible ? v.getTranslationX() + totalTranslation : v.getTranslationX() - totalTranslation);
          }
        }
      }
    }, 100);
  }

  @Override
  public ArrayList<String> getIdsForReporting() {
    // Holds one element, itemId: null until showConnectionIcons names the event.
    return new ArrayList<String>(Arrays.asList(new String[]{itemId}));
  }

  private void setVisibity( CircleImageView profile)
  {
    // Despite the name, this only hides the avatar, keeping its space in the layout.
    profile.setVisibility(INVISIBLE);
  }

  private void setVisibityVisible(CircleImageView profile)
  {
    profile.setVisibility(VISIBLE);
  }



}
