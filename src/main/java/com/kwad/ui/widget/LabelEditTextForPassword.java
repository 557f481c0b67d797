/*
 * Builds a labelled text field from a layout, then styles it from LabelEditText XML attributes:
 * label text, hint, optional password masking, a length cap and one colour for both views. Callers
 * read and write the entered text, and show validation errors, only through the wrapper methods.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class LabelEditTextForPassword extends LinearLayout {
	private TextView label;
	private EditText editText;

	public LabelEditTextForPassword(Context context, AttributeSet attrs) {
		super(context, attrs);

		// load the view
		inflate(context, R.layout.widget_label_edit_text_password, this);
		label = (TextView) findViewById(R.id.labelEditText_Label);
		editText = (EditText) findViewById(R.id.labelEditText_TextField);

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

		// set the input type
		int inputType = a.getInt(0, 0);
		// Only the value 1 masks the text; any other value keeps the input type set by the layout.
		if (inputType == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// max chars
		int maxChars = a.getInt(3, 0);
		if (maxChars > 0) {
			// The new filter array replaces any filters set by the layout; a cap of 0 or an absent
			// attribute leaves the length unlimited.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
		}
		
		// color
		final int selectedColor = a.getColor(4, Color.BLACK);
		editText.setTextColor(selectedColor);
		label.setTextColor(selectedColor);
		a.recycle();
	}

	public String getText() {
		return editText.getText().toString();
	}
	
	public void setError(CharSequence errorMessage) {
		editText.setError(errorMessage);
		// Focus moves to the field because the error popup is shown only while the field has
		// focus.
		editText.requestFocus();
	}
	
	public void clearText() {
		editText.setText("");
	}
	
	public void setText(CharSequence text) {
		editText.setText(text);
	}
}
