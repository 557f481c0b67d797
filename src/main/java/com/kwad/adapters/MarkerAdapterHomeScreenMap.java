/*
 * Supplies the contents of Google Map marker info windows: each marker is looked up in a
 * caller-supplied map to its EventPlace, and one shared overlay view is filled with the place's
 * title, address and category icon, up to four connection rows and a count of any extra
 * connections. The filled view is registered with the MapWrapperLayout and returned to the map.
 * Touches on the overlay go to an OnInfoWindowElemTouchListener whose onClickConfirmed receives a
 * button number: 1 opens event details, and 2 to 5 open the profile of the connection at index 0
 * to 3. getInfoContents must run before a click is handled, because it tells the listener which
 * marker is showing. Because the one view is reused for every marker, each call sets the
 * visibility of every row again.
 */
package com.kwad.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.ui.ViewProfileFragment;
import com.kwad.ui.interfaces.OnInfoWindowElemTouchListener;
import com.kwad.ui.view.MapWrapperLayout;
import com.kwad.whatsbumpin.R;

import java.util.HashMap;

public class MarkerAdapterHomeScreenMap implements GoogleMap.InfoWindowAdapter {
    private View placeAddressView;
    private View firstFriendView;
    private View secondFriendView;
    private View thirdFriendView;
    private View fourthFriendView;
    private LayoutInflater layoutInflater;
    /**
     * Marker-to-place lookup shared with the caller by reference; both getInfoContents and the
     * click handler read it, so a marker missing from it yields a null EventPlace.
     */
    private HashMap<Marker, EventPlace> markers;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * The single overlay view reused for every marker; the five fields above point at its child
     * views and are found once, in initializeView.
     */
    private View infoWindow;
    private RelativeLayout moreRelativeLayout;
    private Activity activity;
    /**
     * Built once in initializeView; getInfoContents updates its marker before each window is
     * shown.
     */
    private OnInfoWindowElemTouchListener touchListener;

    public MarkerAdapterHomeScreenMap(Activity activity, HashMap<Marker, EventPlace> markers,
        MapWrapperLayout mapWrapperLayout) {
        this.markers = markers;
        layoutInflater = activity.getLayoutInflater();
        this.activity = activity;
        this.mapWrapperLayout = mapWrapperLayout;
        // Must run last, because inflation needs layoutInflater and the listener's clicks need
        // activity and markers already set.
        initializeView();
    }

    private void initializeView() {
        // Inflated without a parent because the map, not a view hierarchy, places this view on
        // screen.
        infoWindow = layoutInflater.inflate(R.layout.map_overlay_item, null);
        placeAddressView = ((View) infoWindow.findViewById(R.id.v_place_address));
        firstFriendView = infoWindow.findViewById(R.id.v_friend_one_detail);
        secondFriendView = infoWindow.findViewById(R.id.v_friend_two_detail);
        thirdFriendView = infoWindow.findViewById(R.id.v_friend_third_detail);
        fourthFriendView = infoWindow.findViewById(R.id.v_friend_fourth_detail);
        moreRelativeLayout = (RelativeLayout) infoWindow.findViewById(R.id.rel_more);
        touchListener = new OnInfoWindowElemTouchListener(infoWindow) {
            @Override
            protected void onClickConfirmed(View v, Marker marker, int button) {
                // The marker here is the one last passed to setMarker by getInfoContents, so it
                // matches the window on screen.
                EventPlace event = markers.get(marker);
                switch (button) {
                    case 1:
                        Intent detailsIntent = new Intent(activity, EventDetailsScreen .class);
                        // The whole EventPlace goes across as a Gson JSON string under
                        // Constants.KEY_EVENT_PLACE, so the details screen has to parse it back
                        // into an EventPlace.
                        String jsonEventPlace = new Gson().toJson(event);
                        detailsIntent.putExtra(Constants.KEY_EVENT_PLACE, jsonEventPlace);
                        activity.startActivity(detailsIntent);
                        break;
                    case 2:
                        startProfileActivity((KwadProfile) event.getConnectionsData().get(0));
                        break;
                    case 3:
                        // The size checks mean a tap on a row that was hidden for a shorter list
                        // opens nothing; for example, with two connections, button 4 falls through
                        // to break.
                        if (event.getConnectionsData().size() > 1) {
                            startProfileActivity((KwadProfile) event.getConnectionsData().get(1));
                        }
                        break;
                    case 4:
                        if (event.getConnectionsData().size() > 2) {
                            startProfileActivity((KwadProfile) event.getConnectionsData().get(2));
                        }
                        break;
                    case 5:
                        if (event.getConnectionsData().size() > 3) {
                            startProfileActivity((KwadProfile) event.getConnectionsData().get(3));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Attached to the root so that touches anywhere in the overlay reach the listener, which
        // then decides which button was hit.
        infoWindow.setOnTouchListener(touchListener);
    }

    /**
     * The profile is passed as a Gson JSON string under "profile", together with a "type" extra of
     * FRIEND, for ViewProfileActivity to read.
     */
    private void startProfileActivity(KwadProfile profile) {
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        String profileJson = new Gson().toJson(profile);
        intent.putExtra("profile", profileJson);
        intent.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
        activity.startActivity(intent);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map calls getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Set before the empty check, so clicks are tied to this marker even when the map falls
        // back to its default contents.
        touchListener.setMarker(marker);
        EventPlace eventPlace = markers.get(marker);
        // Null from getInfoContents makes the map draw its default contents, so a place with no
        // connections never shows this overlay.
        if (eventPlace.getConnectionsData() == null || eventPlace.getConnectionsData().size() == 0) {
            return null;
        }
        setLocationDetail(eventPlace);
        // Branches go from the largest list to the smallest, and each one sets every row either
        // visible or GONE, because the shared view still holds the previous marker's state.
        if (eventPlace.getConnectionsData().size() > 4) {
            setFriendDetail(firstFriendView, (KwadProfile) eventPlace.getConnectionsData().get(0));
            setFriendDetail(secondFriendView, (KwadProfile) eventPlace.getConnectionsData().get(1));
            setFriendDetail(thirdFriendView, (KwadProfile) eventPlace.getConnectionsData().get(2));
            setFriendDetail(fourthFriendView, (KwadProfile) eventPlace.getConnectionsData().get(3));
            moreRelativeLayout.setVisibility(View.VISIBLE);
            TextView tvMore = (TextView) moreRelativeLayout.findViewById(R.id.tv_more);
            // The badge shows size minus 4. For example, with 6 connections and four rows shown it
            // reads "2".
            tvMore.setText("" + (eventPlace.getConnectionsData().size() - 4));
        } else if (eventPlace.getConnectionsData().size() > 3) {
            // Exactly four connections: all four rows are filled and the more badge is hidden,
            // since there is nothing left to count.
            setFriendDetail(firstFriendView, (KwadProfile) eventPlace.getConnectionsData().get(0));
            setFriendDetail(secondFriendView, (KwadProfile) eventPlace.getConnectionsData().get(1));
            setFriendDetail(thirdFriendView, (KwadProfile) eventPlace.getConnectionsData().get(2));
            setFriendDetail(fourthFriendView, (KwadProfile) eventPlace.getConnectionsData().get(3));
            moreRelativeLayout.setVisibility(View.GONE);
        } else if (eventPlace.getConnectionsData().size() > 2) {
            setFriendDetail(firstFriendView, (KwadProfile) eventPlace.getConnectionsData().get(0));
            setFriendDetail(secondFriendView, (KwadProfile) eventPlace.getConnectionsData().get(1));
            setFriendDetail(thirdFriendView, (KwadProfile) eventPlace.getConnectionsData().get(2));
            // Exactly three connections: without this GONE, a fourth row left visible by an
            // earlier marker with more connections would still show that marker's friend.
            fourthFriendView.setVisibility(View.GONE);
            moreRelativeLayout.setVisibility(View.GONE);
        } else if (eventPlace.getConnectionsData().size() > 1) {
            setFriendDetail(firstFriendView, (KwadProfile) eventPlace.getConnectionsData().get(0));
            setFriendDetail(secondFriendView, (KwadProfile) eventPlace.getConnectionsData().get(1));
            thirdFriendView.setVisibility(View.GONE);
            fourthFriendView.setVisibility(View.GONE);
            moreRelativeLayout.setVisibility(View.GONE);
        } else {
            // Only one connection reaches this branch, because the empty case returned earlier.
            setFriendDetail(firstFriendView, (KwadProfile) eventPlace.getConnectionsData().get(0));
            secondFriendView.setVisibility(View.GONE);
            thirdFriendView.setVisibility(View.GONE);
            fourthFriendView.setVisibility(View.GONE);
            moreRelativeLayout.setVisibility(View.GONE);
        }
        // Called on every build, so the wrapper always holds the marker and view of the most
        // recently built window.
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    private void setFriendDetail(View friendView, KwadProfile profile) {
        // Makes the row visible first, undoing a GONE left by an earlier marker with fewer
        // connections.
        friendView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) friendView.findViewById(R.id.logo);
        TextView friendName = (TextView) friendView.findViewById(R.id.tv_friend_name);
        // Image loading is handed to the DataManager singleton, which fills the row's ImageView
        // from the profile's photo URI.
        DataManager.getInstance(activity).downloadImage(profile.getPhotoUri(), imageView);
        friendName.setText(profile.getDisplayName());
    }

    private void setLocationDetail(EventPlace eventPlace) {
        ImageView imageView = (ImageView) placeAddressView.findViewById(R.id.iv_category_img);
        // The icon is chosen from the place's category ID by setEventPlaceIconResource below.
        setEventPlaceIconResource(eventPlace.getCatId(), imageView);
        TextView placeNameTextView = (TextView) placeAddressView.findViewById(R.id.tv_street);
        TextView addressTextView = (TextView) placeAddressView.findViewById(R.id.tv_address);
        placeNameTextView.setText(eventPlace.getTitle());
        addressTextView.setText(eventPlace.getAddress());
    }

    /**
     * Sets Category icon according to category ID
     */
    public void setEventPlaceIconResource(String categoryId, ImageView iconImageView) {
        // A null ImageView leaves everything unchanged.
        if (iconImageView != null) {
            // IDs are compared ignoring case, in this order, and the first match wins; most
            // branches accept two IDs for one drawable, and any ID not listed gets the fallback
            // icon.
            if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892754") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892755")) {
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274c") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274d")) {
                iconImageView.setImageResource(R.drawable.icon_add_school_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274e")) {
                iconImageView.setImageResource(R.drawable.icon_add_party_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892742") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892743")) {
                iconImageView.setImageResource(R.drawable.icon_add_food_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892744") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892745")) {
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892746") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892747")) {
                iconImageView.setImageResource(R.drawable.icon_add_barpub_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892748") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892749")) {
                iconImageView.setImageResource(R.drawable.icon_add_music_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274a") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e89274b")) {
                iconImageView.setImageResource(R.drawable.icon_add_sports_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892752") || categoryId.equalsIgnoreCase("54b83a2be4b06b211e892753")) {
                iconImageView.setImageResource(R.drawable.icon_add_outdoor_colored);
            } else if (categoryId.equalsIgnoreCase("54d56cceeca14131c5fb3d9c")) {
                iconImageView.setImageResource(R.drawable.icon_add_house_colored);
            } else if (categoryId.equalsIgnoreCase("54b83a2be4b06b211e892750")) {
                iconImageView.setImageResource(R.drawable.icon_add_cluborg_colored);
            } else {
                // If category is not found, by default use icon for general event
                iconImageView.setImageResource(R.drawable.icon_add_event_colored);
            }
        }
    }

}
