/*
 * Drives a category picker that switches between two fixed lists, event categories and place
 * categories, each row showing a label and an icon. setIsEventOrPlace records the mode and calls
 * enableEventMode or enablePlaceMode. getCount, getItem, getCategoryId and getView then index the
 * parallel arrays for that mode by position. The selected category id is shared state, set through
 * the two setSelectedCatIdFor methods or defaulted to the first id. Once a mode string is set,
 * getView draws the matching row with a big icon at 0.9 alpha and every other row with the small
 * icon at 0.2 alpha.
 */
package com.kwad.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

@SuppressWarnings({
        "rawtypes", "unchecked"
})
public class CategoryFilterAdapter extends ArrayAdapter {
	private LayoutInflater mInflater;
	private int optionCount;
	/*
	 * the events and categories in the below array should coincide the order
	 * exactly
	 */
	public static String[] events = new String[] { "Food", "Coffee", "Bar",
			"Music", "Sports", "School", "Party", "Group", "Outdoor",
			"General" };
	/*
	 * it is organised in the order of FOOD,COFFEE,BAR,MUSIC,SPORTS,SCHOOL,PARTY,
	 * GROUP,OUTDOOR AND GENERAL
	 */
	public static String[] eCategoryIds = new String[] {
			"54b83a2be4b06b211e892742", "54b83a2be4b06b211e892744",
			"54b83a2be4b06b211e892746", "54b83a2be4b06b211e892748",
			"54b83a2be4b06b211e89274a", "54b83a2be4b06b211e89274c",
			"54b83a2be4b06b211e89274e", "54b83a2be4b06b211e892750",
			"54b83a2be4b06b211e892752", "54b83a2be4b06b211e892754" };
	// Nine place ids, parallel by index to places, placeIcons and placeIconsBig. Party and Group
	// from events have no place id, and the last id pairs with the label Place.
	public static String[] placeCategoryIds = new String[] {
			"54b83a2be4b06b211e892743", "54b83a2be4b06b211e892745",
			"54b83a2be4b06b211e892747", "54b83a2be4b06b211e892749",
			"54b83a2be4b06b211e89274b", "54b83a2be4b06b211e89274d",
			"54b83a2be4b06b211e892753", "54b83a2be4b06b211e892755",
			"54d56cceeca14131c5fb3d9c" };
	// Shared by both modes. It can still hold an event id after a switch to place mode, in which
	// case no place row matches and every row is dimmed.
	private String selectedCatId;
	private Context context;
	private boolean isPlace;
	// Only the exact string "event" selects event arrays in getView; any other non-null value
	// selects place arrays, and null disables highlighting.
	private String isEventOrPlace;
	/*
	 * Event_Small icons
	 */
	int[] eventIcons = {
			R.drawable.icon_add_food_colored,
			R.drawable.icon_add_coffee_colored,
			R.drawable.icon_add_barpub_colored,
			R.drawable.icon_add_music_colored,
			R.drawable.icon_add_sports_colored,
			R.drawable.icon_add_school_colored,
			R.drawable.icon_add_party_colored,
			R.drawable.icon_add_cluborg_colored,
			R.drawable.icon_add_outdoor_colored,
			R.drawable.icon_add_event_colored };
	/*
	 * Event_Big icons
	 */
	int[] eventIconsBig = {
			R.drawable.icon_add_food_colored_big,
			R.drawable.icon_add_coffee_colored_big,
			R.drawable.icon_add_barpub_colored_big,
			R.drawable.icon_add_music_colored_big,
			R.drawable.icon_add_sports_colored_big,
			R.drawable.icon_add_school_colored_big,
			R.drawable.icon_add_party_colored_big,
			R.drawable.icon_add_cluborg_colored_big,
			R.drawable.icon_add_outdoor_colored_big,
			R.drawable.icon_add_event_colored_big };
	String[] places = new String[] { "Food", "Coffee", "Bar", "Music",
			"Sports", "School", "Outdoor", "General", "Place" };
	int[] placeIcons = { R.drawable.icon_add_place_food_colored_form,
			R.drawable.icon_add_place_coffee_colored_form,
			R.drawable.icon_add_place_bar_colored_form,
			R.drawable.icon_add_place_music_colored_form,
			R.drawable.icon_add_place_sports_colored_form,
			R.drawable.icon_add_place_school_colored_form,
			R.drawable.icon_add_place_outside_colored_form,
			R.drawable.icon_add_place_general_colored_form,
			R.drawable.icon_add_place_house_colored_form };
	/*
	 * Big Place Icons
	 */
	int[] placeIconsBig = { R.drawable.icon_add_place_food_colored_form_big,
			R.drawable.icon_add_place_coffee_colored_form_big,
			R.drawable.icon_add_place_bar_colored_form_big,
			R.drawable.icon_add_place_music_colored_form_big,
			R.drawable.icon_add_place_sports_colored_form_big,
			R.drawable.icon_add_place_school_colored_form_big,
			R.drawable.icon_add_place_outside_colored_form_big,
			R.drawable.icon_add_place_general_colored_form_big,
			R.drawable.icon_add_place_house_colored_form_big };

	public CategoryFilterAdapter(Context context) {
		// No items are handed to ArrayAdapter. The count and items come from the overridden
		// methods reading the arrays here.
		super(context, R.layout.list_category_item_options_filter);
		mInflater = LayoutInflater.from(context);
		optionCount = events.length;
		this.context = context;
	}

	public boolean hasStableIds() {
		return true;
	}

	public int getCount() {
		// isPlace starts false, so a new adapter shows the 10 event rows, and place mode shows 9.
		return isPlace ? places.length : events.length;
	}

	public String getSelectedPlaceName(int position) {
		// position must be below 9, the length of places, or the array access throws.
		return places[position];
	}

	public String getSelectedEventName(int position) {
		return events[position];
	}

	public void setSelectedCatIdForEvent(String selectedCatId) {
		this.selectedCatId = selectedCatId;
		// A null id falls back to the first event id, whose label in events is Food.
		if (this.selectedCatId == null) {
			this.selectedCatId = eCategoryIds[0];
		}
	}

	public void setSelectedCatIdForPlace(String selectedCatId) {
		this.selectedCatId = selectedCatId;
		if (this.selectedCatId == null) {
			this.selectedCatId = placeCategoryIds[0];
		}

	}

	public String getSelectedEventNameThroughCatId() {
		// Linear search over the event ids. A null or unknown selectedCatId matches nothing and
		// yields an empty string.
		String selectedEventName = "";
		int eventCount = eCategoryIds.length;
		for (int i = 0; i < eventCount; i++) {
			if (eCategoryIds[i].equals(selectedCatId)) {
				selectedEventName = events[i];
				break;
			}
		}
		return selectedEventName;
	}

	public String getSelectedPlacetNameThroughCatId() {
		// Finds selectedCatId in placeCategoryIds and returns the label at the same index of
		// places, or an empty string with no match.
		String selectedPlaceName = "";
		int eventCount = placeCategoryIds.length;
		for (int i = 0; i < eventCount; i++) {
			if (placeCategoryIds[i].equals(selectedCatId)) {
				selectedPlaceName = places[i];
				break;
			}
		}
		return selectedPlaceName;

	}

	public String getSelectedPlaceNameThroughCatId() {
		String selectedPlaceName = "";
		int placeCount = placeCategoryIds.length;
		for (int i = 0; i < placeCount; i++) {
			if (placeCategoryIds[i].equals(selectedCatId)) {
				selectedPlaceName = places[i];
				break;
			}
		}
		return selectedPlaceName;

	}

	public String getItem(int position) {

		// Returns the label shown in the row, not an id; getCategoryId gives the id at the same
		// position.
		return isPlace ? places[position] : events[position];
	}

	private class ViewHolder {
		TextView textCat;
		ImageView imageForCat;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder caches both child views in the row's tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_category_item_options_filter, parent,
					false);
			holder = new ViewHolder();
			holder.textCat = (TextView) convertView.findViewById(R.id.textCat);
			holder.imageForCat = (ImageView) convertView
					.findViewById(R.id.imageForCat);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isPlace) {
			holder.textCat.setText(places[position]);
			holder.imageForCat.setImageResource(placeIcons[position]);
		} else {
			holder.textCat.setText(events[position]);
			holder.imageForCat.setImageResource(eventIcons[position]);
		}

		// Highlight the selected category, dim the others
		if (isEventOrPlace != null) {

			if (isEventOrPlace.equals("event")) {
				// A null selection is filled in and stored, so drawing a row also fixes the field
				// to the first event id.
				if (selectedCatId == null) {
					selectedCatId = eCategoryIds[0];
				}
				// trim applies only to the array entry, and the match is case-sensitive. Example:
				// a selectedCatId equal to eCategoryIds[2] makes row 2, Bar, nearly opaque with
				// its big icon and dims the other nine rows.
				if (selectedCatId.equals(eCategoryIds[position].trim())) {
					convertView.setAlpha(0.9f);
					holder.textCat.setText(events[position]);
					holder.imageForCat.setImageResource(eventIconsBig[position]);
				} else {
					// Every branch in this block sets alpha, text and icon, so a reused row never
					// keeps the highlight of the row it showed before.
					convertView.setAlpha(0.2f);
					holder.textCat.setText(events[position]);
					holder.imageForCat.setImageResource(eventIcons[position]);
				}
			} else {
				if (selectedCatId == null) {
					// A null selection in place mode becomes the first place id, again stored back
					// into the field.
					selectedCatId = placeCategoryIds[0];
				}
				if (selectedCatId
						.equals(placeCategoryIds[position].trim())) {
					convertView.setAlpha(0.9f);
					holder.textCat.setText(places[position]);
					holder.imageForCat.setImageResource(placeIconsBig[position]);
				} else {
					holder.textCat.setText(places[position]);
					holder.imageForCat.setImageResource(placeIcons[position]);
					convertView.setAlpha(0.2f);
				}

			}

		}

		return convertView;
	}

	public void enablePlaceMode() {
		// notifyDataSetChanged makes the list redraw with the new count and arrays.
		isPlace = true;
		optionCount = places.length;
		notifyDataSetChanged();

	}

	public void enableEventMode() {
		isPlace = false;
		optionCount = events.length;
		notifyDataSetChanged();
	}

	public String getCategoryId(int position) {
		// position indexes the active mode's ids: 0 to 9 in event mode, 0 to 8 in place mode.
		return isPlace ? placeCategoryIds[position] : eCategoryIds[position];

	}

	public void setIsEventOrPlace(String isEventOrPlace) {
		this.isEventOrPlace = isEventOrPlace;
		// equals is called on the argument, so it must not be null. The mode string is stored
		// before the switch so the redraw triggered by notifyDataSetChanged already highlights
		// within the new list.
		if (isEventOrPlace.equals("event")) {
			enableEventMode();
		}

		else {
			enablePlaceMode();
		}
	}

	public String getSelectedCatId() {
		// A null or empty selection returns the first place id even in event mode.
		// setSelectedCatIdForEvent, by contrast, falls back to the first event id.
		return (selectedCatId == null || selectedCatId.equalsIgnoreCase("")) ? placeCategoryIds[0]
				: selectedCatId;
	}

}
