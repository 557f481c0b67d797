/*
 * Builds the same labelled field as the password variant, without the length cap, plus a
 * question-mark icon that opens an alert dialog built from the activity's cell-number error
 * strings. The dialog is shown through the CreateProfileActivity handed to setActivity, so that
 * call has to come before the icon is tapped.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.ui.CreateProfileActivity;
import com.kwad.whatsbumpin.R;

public class LabelEditTextForPhone extends LinearLayout {
	private TextView label;
	private EditText editText;
	/**
	 * Supplies the strings and the fragment manager for the dialog; it stays null until
	 * setActivity is called.
	 */
	private CreateProfileActivity activity;
	
	public LabelEditTextForPhone(Context context, AttributeSet attrs) {
		super(context, attrs);

		// load the view
		inflate(context, R.layout.widget_label_edit_text_phone, this);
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
		if (inputType == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		// color
		final int selectedColor = a.getColor(4, Color.BLACK);
		// The colour is already copied into selectedColor, so the array can be recycled before the
		// colour is applied.
		a.recycle();
		editText.setTextColor(selectedColor);
		label.setTextColor(selectedColor);
		
		// show the question mark dialog
		findViewById(R.id.iv_question_mark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();			
			}
		});
	}
	
	public void setActivity(CreateProfileActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each tap builds a fresh dialog fragment and shows it under the tag tag_error through the
	 * activity's support fragment manager.
	 */
	private void showDialog() {
		DialogFragment newFragment = AlertDialogFragment.newInstance(
				activity.getString(R.string.label_cell_number_error_title),
				activity.getString(R.string.label_cell_number_error_message));
		newFragment.show(activity.getSupportFragmentManager(), "tag_error");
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
