/*
 * Hosts a map fragment for choosing a location. At creation, the "for_what" intent extra switches
 * the map into view mode or edit mode. The left action item, labelled cancel, just goes back. The
 * public keys and request/response codes are exposed for other classes.
 */
package com.kwad.ui;

import android.net.Uri;
import android.os.Bundle;

import com.kwad.models.Location;
import com.kwad.whatsbumpin.R;

public class ChangeLocationActivity extends KwadToolbarActivity
    implements OnFragmentInteractionListener {

  public static final String KEY_LOCATION = "key_location";
  public static final String KEY_LOCATION_ADDRESS = "key_location_address";

  public static final int CHANGE_LOCATION_REQUEST_CODE = 10000;
  public static final int CHANGE_LOCATION_RESPONSE_CODE = 10001;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_change_location);

    setTitle(R.string.title_select_a_location);
    setActionItemLeft(R.string.cancel);
    checkForViewLocation();
  }

  /**
   * Checks for the specific type of data view by the user. It can be Location to view or Edit
   */
  private void checkForViewLocation() {
    // A missing extra, or any value other than the two handled, leaves the map fragment in its
    // default setup.
    String forWhat = getIntent().getStringExtra("for_what");
    if (forWhat != null) {
      // Assumes the layout's fragment_map slot holds a ThingsToDoMapsFragment.
      ThingsToDoMapsFragment thingsToDoMapsFragment =
          (ThingsToDoMapsFragment) getSupportFragmentManager()
              .findFragmentById(R.id.fragment_map);

      if (forWhat.equals("view_location")) {
        // View mode reads the "place_location" extra, while edit mode reads a different key,
        // "location".
        thingsToDoMapsFragment.setUpForViewLocation((Location)getIntent()
                .getParcelableExtra("place_location"));
        setTitle("Location");
      } else if (forWhat.equals("edit_location")) {
        Location location = (Location) getIntent().getParcelableExtra("location");
        thingsToDoMapsFragment.setOldLocation(location);
      }
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {

  }

  @Override
  public void onLeftActionItemClick() {
    // Cancel behaves exactly like the back button.
    super.onBackPressed();
  }

  @Override
  public void onRightActionItemClick() {
    super.onRightActionItemClick();
  }
}
