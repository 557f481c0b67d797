/*
 * Places its own hint label and a clear button over a MapAddressSearchView. Text typed into the
 * box is geocoded on a worker thread 500 ms after the last edit, and up to five matches are posted
 * back as dropdown suggestions. Picking one fills the box and notifies the
 * OnSearchAddressLocationListener. setAddress reverse-geocodes a LatLng into the box, and
 * skipAddressSearch marks text written by code so that it is not searched again.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.ui.adapters.AddressAdapter;
import com.kwad.whatsbumpin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapAddressSearchFieldWithHint extends FrameLayout {	
	private List<Address> results = new ArrayList<Address>();
	private MapAddressSearchView searchField;
	private TextView searchPseudoHint;
	private ImageView clearSearchFieldButton;
	private OnSearchAddressLocationListener listener;
	/**
	 * Receives failures and picked suggestions; every call on it is skipped while it is null.
	 */
	private OnSearchAddressLocationListener searchListener;
	private AddressAdapter resultAdapter;
	private Timer timer = new Timer();
	private final long DELAY = 500; // milliseconds
	private Handler uiHandler = new Handler();
	private InputMethodManager in;
	/**
	 * Set just before a programmatic setText. The next non-empty text change clears it instead of
	 * scheduling a search, so each set suppresses one search.
	 */
	private volatile boolean skipAddressSearch = false;
	public MapAddressSearchFieldWithHint(Context context) {
		super(context);
		initWidget(context);
	}

	public MapAddressSearchFieldWithHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	private void initWidget(Context context) {
		// load the view into the search box
		inflate(context, R.layout.widget_map_address_search, this);
		searchField = (MapAddressSearchView) findViewById(R.id.searchField);
		searchPseudoHint = (TextView) findViewById(R.id.searchPseudoHint);
		clearSearchFieldButton = (ImageView) findViewById(R.id.clearSearchFieldButton);
		in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// add the text watcher (hint show / not show + clear button)
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// Non-empty text hides the pseudo-hint and shows the clear button; empty text does
				// the reverse and schedules nothing.
				if (s.toString().length() > 0) {
					searchPseudoHint.setVisibility(View.GONE);
					clearSearchFieldButton.setVisibility(View.VISIBLE);
					if (skipAddressSearch) {
						skipAddressSearch = false;
					} else {
						// search for the string after a certain amount of time
						
						timer.cancel();
						timer = new Timer();
						timer.schedule(
								new TimerTask() {
									@Override
									public void run() {
										// s.toString() is read when the timer fires, not when the
										// edit happened, and it runs on the Timer's thread.
										searchAddress(s.toString());               	
									}
								}, 
								DELAY
								);
					}
				}
				else {
					searchPseudoHint.setVisibility(View.VISIBLE);
					clearSearchFieldButton.setVisibility(View.GONE);
				}	
			}
		});
		
		// add clear button listener
		clearSearchFieldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSearchString();
			}
		});
	}

	public String getText() {
		return searchField.getText().toString();
	}
	
	public void setAddress(LatLng location) {
		new GetAddressTask(getContext()).execute(location);
	}

	public void searchAddress(final String location) {
		// search for the string
		new Thread() {
			@Override
			public void run() {
				// convert address to a latlng
				Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());
				try {
					// Asks for at most 5 matches. A null or empty list reports 'Address not
					// found'; an IOException reports the search error message instead.
					List<Address> address = geoCoder.getFromLocationName(location, 5);	

					if (address != null && address.size() > 0) {
						setSearchResult(address);
					} else {
						if (searchListener != null) {
							searchListener.searchFailed("Address not found");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();

					if (searchListener != null) {
						searchListener.searchFailed("Error searching for address");
					}
				}
			}
		}.start();
	}
	
	public void setSearchListener(OnSearchAddressLocationListener listener) {
		this.searchListener = listener;
	}
	
	public void setSearchResult(final List<Address> address) {		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				results = address;
				resultAdapter = 
						new AddressAdapter(getContext(), results);
				searchField.setAdapter(resultAdapter);
			    // The click listener is attached again with each result set, and it acts only when
			    // a search listener exists.
			    searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						if (searchListener != null) {
							// The flag is set before setText so the watcher skips searching the
							// formatted address being written.
							skipAddressSearch = true;
							searchField.setText(
									getAddress(((AddressAdapter) parent.getAdapter()).getItem(pos)));
							searchListener.onSelectSuggestedAddress(
									((AddressAdapter) parent.getAdapter()).getItem(pos));
						}	
					}
			    });
				
				resultAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Joins the non-empty parts with ', ' up to the admin area, appends the postal code bare, then
	 * adds country, phone and URL each after a space. With feature F, thoroughfare T, locality L,
	 * admin area A, postal code P and country C, the result is 'F, T, L, A, P C'. A null address
	 * gives an empty string.
	 */
	public String getAddress(Address address) {
		// compile a string containing the address details
		StringBuilder addressText = new StringBuilder();				

		if (address == null) {
			return addressText.toString();	        	
		}	

		// add the building details, if available
		String line = address.getFeatureName();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line).append(", ");
		}

		// add the details about the street, if available
		line = address.getThoroughfare();
		// The thoroughfare is kept only when a feature name exists and differs from it, so a
		// street that equals the feature name appears once.
		if (!TextUtils.isEmpty(line) && 
				!TextUtils.isEmpty(address.getFeatureName()) && 
				!TextUtils.isEmpty(line) && 
				!address.getFeatureName().equals(line)) {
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

		// add the postal code details
		line = address.getPostalCode();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(line);
		}

		// add the country name
		line = address.getCountryName();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(" " + line);
		}

		// add phone number
		line = address.getPhone();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(" " + line);
		}

		// add the url, if present
		line = address.getUrl();
		if (!TextUtils.isEmpty(line)) {
			addressText.append(" " + line);
		}

		return addressText.toString();
	}
	
	public void setSearchString(String searchString) {		
		searchField.setText(searchString);
		// These lines run after the watcher has reacted to setText, so the hint stays hidden and
		// the button stays shown even for an empty string. Non-empty text also triggers a
		// debounced search, because the skip flag is not set.
		searchPseudoHint.setVisibility(View.GONE);
		clearSearchFieldButton.setVisibility(View.VISIBLE);
	}
	
	public void clearSearchString() {
		searchField.setText("");
		searchPseudoHint.setVisibility(View.VISIBLE);
		clearSearchFieldButton.setVisibility(View.GONE);
	}

	private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
		Context mContext;
		boolean successful;

		/**
		 * Initialise the GetAddress task
		 * @param context	the activity context
		 */
		private GetAddressTask(Context context) {
			super();
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}
		
		@Override
		protected String doInBackground(LatLng... loc) {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			String addressText = "";
			List<Address> addresses = null;

			LatLng location = loc[0];

			try {
				// Reverse-geocodes to a single result; an IOException leaves addresses null and
				// falls through to the not-found branch.
				addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				addressText = String.format("%s, %s, %s",
						address.getMaxAddressLineIndex() >= 0 ? address
								.getAddressLine(0) : "", address
								.getLocality(), address.getCountryName());
				
				successful = true;
			} else {
				successful = false;
				addressText = "No address found";
			}
			
			return addressText;
		}
		
		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);		
			// Runs on the UI thread, and AsyncTask makes successful, written in doInBackground,
			// visible here. On failure the 'No address found' text is dropped and the box is left
			// unchanged.
			if (successful) {
				// the text is set programmatically, so don't search for it again
				skipAddressSearch = true;
				searchField.setText(address);
			}
		}
	}
	
	public interface OnSearchAddressLocationListener {
		void searchFailed(String message);
		void onSelectSuggestedAddress(Address address);
	}
}
