/*
 * Turns typing in a labelled autocomplete field into debounced address searches and shows the
 * returned addresses as suggestions. Each edit resets a 500 ms timer; when it fires, non-empty
 * text goes to the Searchable set by setAsSearchField. Results are fed in through setSearchResult,
 * which swaps in a new AddressAdapter on the UI thread. A picked suggestion goes back through
 * onSelectAddresss, and an optional extra TextWatcher gets every text callback first.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.ui.adapters.AddressAdapter;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapAddressSearchField extends LinearLayout {	
	private List<Address> results = new ArrayList<Address>();

	// the label and text box
	private TextView label;
	private AutoCompleteTextView editText;
	private ImageView clearFieldButton;

	private Searchable searchable;
	/**
	 * Created along with the view, so it posts to the thread that built the view, normally the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler();

	private AddressAdapter resultAdapter;
	/**
	 * Only one forwarded watcher is kept; addTextWatcher replaces any earlier one.
	 */
	private TextWatcher subclassTextWatcher;
	private Timer timer = new Timer();	
	private final long DELAY = 500; // milliseconds

	public MapAddressSearchField(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.widget_simple_label_autocomplete, this);
		label = (TextView) findViewById(R.id.labelEditText_Label);
		editText = (AutoCompleteTextView) findViewById(R.id.labelAutoComplete_TextField);
		clearFieldButton = (ImageView) findViewById(R.id.clearFieldButton);
		
		resultAdapter = 
				new AddressAdapter(getContext(), results);
		editText.setAdapter(resultAdapter);

		// change the labels if necessary
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText, 0, 0);

		// get the label
		String labelText = a.getString(1);
		if (!TextUtils.isEmpty(labelText)) {
			label.setText(labelText);
		}

		// get the hint/default value
		String defaultText = a.getString(2);
		if (!TextUtils.isEmpty(defaultText)) {
			editText.setHint(defaultText);
		}
		a.recycle();

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (subclassTextWatcher != null) {
					subclassTextWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (subclassTextWatcher != null) {
					subclassTextWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (subclassTextWatcher != null) {
					subclassTextWatcher.afterTextChanged(s);
				}	
				
				if (s.toString().length() > 0) {
					clearFieldButton.setVisibility(View.VISIBLE);
				} else {
					clearFieldButton.setVisibility(View.GONE);
				}

				// start the search once typing has paused
				final String searchString = s.toString();
				// A cancelled Timer cannot take new tasks, so each edit drops the old one and its
				// pending search and starts a fresh one. Typing 'a' then 'b' 200 ms apart drops
				// the 'a' search and sends only 'ab', 500 ms after the second key.
				timer.cancel();
				timer = new Timer();
				timer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								// Runs on the Timer's own thread, not the UI thread. The text was
								// captured when the edit happened, and empty text never starts a
								// search.
								if (searchable != null) {
									if (!TextUtils.isEmpty(searchString)) {
										searchable.onSearchStarted(searchString);
									}
								}                	
							}
						}, 
						DELAY
						);
			}
		});
		
		clearFieldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSearchString();
			}
		});
		
		editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int index, long arg3) {
				// The item comes from the adapter attached at click time, which is the latest one
				// set by setSearchResult.
				Address selectedLocation = ((AddressAdapter) av.getAdapter()).getItem(index);
				if (searchable != null) {
					searchable.onSelectAddresss(selectedLocation);
				}
			}
		});
	}

	public void addTextWatcher(TextWatcher childWatcher) {
		this.subclassTextWatcher = childWatcher;
	}

	public void setAsSearchField(Searchable searchable) {
		this.searchable = searchable;		
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setError(CharSequence errorMessage) {
		editText.setError(errorMessage);
		editText.requestFocus();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void setSearchResult(final List<Address> address) {		
		// Posting lets callers pass results from any thread, while the view and adapter are
		// touched only on the handler's thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				results = address;
				resultAdapter = 
						new AddressAdapter(getContext(), results);
				editText.setAdapter(resultAdapter);
				resultAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public void clearSearchString() {
		// Emptying the text fires the watcher, which hides the button with GONE. The next line
		// runs after that, so the button ends up INVISIBLE and keeps its space. The empty text
		// also schedules a timer run, which starts no search.
		editText.setText("");
		clearFieldButton.setVisibility(View.INVISIBLE);
		editText.setHint("");
	}

	public interface Searchable {
		public void onSearchStarted(String searchString);

		public void onSelectAddresss(Address address);
	}
}
