/*
 * A labelled text field for the create-profile form, built from its own layout and the shared
 * LabelEditText attributes. The constructor applies label, hint, password mode for input type 1, a
 * length limit when it is above 0, and one colour for both views. No column weights are set. The
 * remaining methods read, set or clear the text and attach an error that also takes focus.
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

public class LabelEditTextForCreateProfile extends LinearLayout{

	private TextView label;
	private EditText editText;
	
	public LabelEditTextForCreateProfile(final Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_label_edit_text_create_profile, this);
		this.label = (TextView) this.findViewById(R.id.labelEditText_Label);
		this.editText = (EditText) this.findViewById(R.id.labelEditText_TextField);
		// Indexes 0 to 4 refer to the LabelEditText styleable, so a change to that styleable's
		// order affects this class as well.
		TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.LabelEditText, 0, 0);
		
		//Label
        String labelS = attributes.getString(1);
        if (!TextUtils.isEmpty(labelS)) {
            this.label.setText(labelS);
        }
        
        //Hint
        String hint = attributes.getString(2);
        if (!TextUtils.isEmpty(hint)) {
            this.editText.setHint(hint);
        }
        
        //Input Type
        int input_type = attributes.getInt(0, 0);
        // An input type other than 1, including the default 0, keeps the layout's own input type.
        if(input_type == 1){
        	//Password
        	this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
        }
        
        //max length applicable
        int length = attributes.getInt(3, 0);
        // For example, a length of 20 adds a filter that stops input at 20 characters, while 0
        // means no limit.
        if(length > 0){
        	this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
        
        //Color application
        int color = attributes.getColor(4, Color.BLACK);
        // The colour defaults to black and is set on both views, so the label always matches the
        // field.
        this.editText.setTextColor(color);
        this.label.setTextColor(color);
        attributes.recycle();
        
	}
	
	public String getText(){
		return this.editText.getText().toString();
	}
	
	/**
	 * @param error
	 */
	public void setError(CharSequence error){
		this.editText.setError(error);
		// The field takes focus so its error message shows next to it.
		this.editText.requestFocus();
	}

	public void clearText(){
		this.editText.setText("");
	}
	
	public void setText(CharSequence text){
		this.editText.setText(text);
	}
	
}
