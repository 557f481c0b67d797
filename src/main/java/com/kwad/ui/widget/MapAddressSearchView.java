package com.kwad.ui.widget;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Autocomplete view that writes a readable address into the field when an Address suggestion is
 * picked, instead of the default conversion.
 */
public class MapAddressSearchView extends AutoCompleteTextView {
	public MapAddressSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		if (selectedItem instanceof Address) {
			return getAddress((Address) selectedItem);	
		} else {
			return super.convertSelectionToString(selectedItem);
		}
	}	  
	
	/**
	 * Shorter than MapAddressSearchFieldWithHint.getAddress: only street, locality, admin area and
	 * country, each omitted when empty. A null address gives "", and a full one gives for example
	 * "High St, Leeds, West Yorkshire, UK".
	 */
	public String getAddress(Address address) {
		// compile a string containing the address details
		StringBuilder addressText = new StringBuilder();				

		if (address == null) {
			return addressText.toString();	        	
		}	

		// add the details about the street, if available
		String line = address.getThoroughfare();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line).append(", ");
		}

		// add the town availabe
		line = address.getLocality();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line).append(", ");
		}

		// add the administrative area
		line = address.getAdminArea();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line).append(", ");
		}

		// add the country name
		line = address.getCountryName();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line);
		}

		return addressText.toString();
	}
}
