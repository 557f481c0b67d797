/*
 * A labelled text field for address forms. It reads the same LabelEditText attributes as the
 * general labelled field, but from its own layout, and sets no column weights. Label, hint,
 * password mode, maximum length and colour are applied once in the constructor, and callers then
 * get or set the text or show an error.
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

public class LabelEditTextForAddress extends LinearLayout{

	private TextView label;
	private EditText editText;
	
	public LabelEditTextForAddress(final Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_label_edit_text_address, this);
		this.label = (TextView) this.findViewById(R.id.labelEditText_Label);
		this.editText = (EditText) this.findViewById(R.id.labelEditText_TextField);
		// Attributes are read by index 0 to 4 of the shared LabelEditText styleable, so that
		// styleable's order applies here too.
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
        // Only the value 1 gives password input. Any other value keeps the type from the layout.
        if(input_type == 1){
        	//Password
        	this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
        }
        
        //max length applicable
        int length = attributes.getInt(3, 0);
        // A maximum length of 0 or less adds no filter. A value such as 50 stops input at 50
        // characters.
        if(length > 0){
        	this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
        
        //Color application
        int color = attributes.getColor(4, Color.BLACK);
        // Black unless the attribute gives a colour, and used for both the field and its label.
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
		// Requests focus so the error appears next to the field being edited.
		this.editText.requestFocus();
	}

	public void clearText(){
		this.editText.setText("");
	}
	
	public void setText(CharSequence text){
		this.editText.setText(text);
	}
	
}
