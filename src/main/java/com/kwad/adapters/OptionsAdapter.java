/*
 * ArrayAdapter that shows a looping list of category options in one of two modes, event or place.
 * Each mode has parallel arrays of display names, IDs and icons, where the same index describes
 * the same option. getCount reports Integer.MAX_VALUE, and getView and getCategoryId wrap the
 * position by the current mode's length, so the options repeat as the list scrolls. The adapter
 * starts in event mode; enablePlaceMode and enableEventMode swap the length in use and refresh the
 * list.
 */
package com.kwad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class OptionsAdapter extends ArrayAdapter {



  private LayoutInflater mInflater;

  /**
   * Event mode: the name, ID and icon at the same index form one option, so the three arrays must
   * stay the same length (10 each) and in the same order.
   */
  private String[] eCategoryDisplayName = new String[] {
    "Food", "Coffee", "Bar", "Music", "Sports", "School", "Party", "Group",
    "Outdoor", "General"
  };

  private String[] eCategoryIds = new String[] {
    "54b83a2be4b06b211e892742",
    "54b83a2be4b06b211e892744",
    "54b83a2be4b06b211e892746",
    "54b83a2be4b06b211e892748",
    "54b83a2be4b06b211e89274a",
    "54b83a2be4b06b211e89274c",
    "54b83a2be4b06b211e89274e",
    "54b83a2be4b06b211e892750",
    "54b83a2be4b06b211e892752",
    "54b83a2be4b06b211e892754",
  };

  private int[] eCategoryIcons = new int[] {
    R.drawable.ic_category_food,
    R.drawable.ic_category_coffee,
    R.drawable.ic_category_bar_club,
    R.drawable.ic_category_music,
    R.drawable.ic_category_sports,
    R.drawable.ic_category_school,
    R.drawable.ic_category_event_party,
    R.drawable.ic_category_cluborg,
    R.drawable.ic_category_outdoor,
    R.drawable.ic_category_general,
  };

  /**
   * Place mode: 9 entries, matching placeCategoryIds and pCategoryIcons index for index.
   */
  private String[] pCategoryDisplayName = new String[] {
    "Food", "Coffee", "Bar", "Music", "Sports", "School", "Outdoor", "General", "Place"
  };

  private  String[] placeCategoryIds = new String[] {
    "54b83a2be4b06b211e892743",
    "54b83a2be4b06b211e892745",
    "54b83a2be4b06b211e892747",
    "54b83a2be4b06b211e892749",
    "54b83a2be4b06b211e89274b",
    "54b83a2be4b06b211e89274d",
    "54b83a2be4b06b211e892753",
    "54b83a2be4b06b211e892755",
    "54d56cceeca14131c5fb3d9c"
  };

  private int[] pCategoryIcons = new int[] {
    R.drawable.icon_add_place_food_transparent,
    R.drawable.icon_add_place_coffee_transparent,
    R.drawable.icon_add_place_bar_transparent,
    R.drawable.icon_add_place_music_transparent,
    R.drawable.icon_add_place_sports_transparent,
    R.drawable.icon_add_place_school_transparent,
    R.drawable.icon_add_place_outside_transparent,
    R.drawable.icon_add_place_general_transparent,
    R.drawable.icon_add_place_house_transparent,
  };


  private boolean isPlace;
  /**
   * The length of the current mode's arrays; getView wraps positions by it, so it has to change
   * whenever isPlace does.
   */
  private int optionCount;

  public OptionsAdapter(Context context) {
    super(context, R.layout.list_item_options);
    mInflater = LayoutInflater.from(context);
    // isPlace starts false, so the starting length is the event list's 10.
    optionCount = eCategoryDisplayName.length;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public int getCount() {
    return Integer.MAX_VALUE; // Simulate infinite list
  }



  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = mInflater.inflate(R.layout.list_item_options, parent, false);
    }

    // Example: position 23 becomes 23 % 10 = 3, "Music", in event mode, or 23 % 9 = 5, "School",
    // in place mode.
    position = position % optionCount;
    if (isPlace) {
      ((TextView) view).setText(pCategoryDisplayName[position]);
      ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, pCategoryIcons[position], 0, 0);
    } else {
      ((TextView) view).setText(eCategoryDisplayName[position]);
      ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, eCategoryIcons[position], 0, 0);
    }
    return view;
  }

  public void enablePlaceMode() {
    if (!isPlace) {
      // Switch to place type
      isPlace = true;
      optionCount = pCategoryDisplayName.length;
      // Tells the list to rebind the visible rows with the new mode's names and icons.
      notifyDataSetChanged();
    }
  }

  public void enableEventMode() {
    if (isPlace) {
      // Switch to event type
      isPlace = false;
      optionCount = eCategoryDisplayName.length;
      // Only switches when place mode is on, so repeated calls do not trigger extra refreshes.
      notifyDataSetChanged();
    }
  }


  /**
   * Gets the categoryId of the category at the specified position
   */
  public String getCategoryId(int position) {
    // Wraps the position the same way getView does, so a raw list position returns the ID of the
    // label shown there; for example, position 12 in event mode becomes 12 % 10 = 2, the third
    // event ID.
    if (isPlace) {
      position = position % placeCategoryIds.length;
      return placeCategoryIds[position];
    } else {
      position = position % eCategoryIds.length;
      return eCategoryIds[position];

    }

  }

}
