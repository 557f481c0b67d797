/*
 * A reusable input row that pairs a text field with an action button. The hint and the button
 * label can come from XML attributes and can be changed later. Callers read or clear the typed
 * text and attach their own click handler to the button.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

public class InputField extends LinearLayout {

    private EditText etInput;
    private Button btnAction;

    public InputField(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_input_field, this);
        this.btnAction = (Button) this.findViewById(R.id.btnAction);
        this.etInput = (EditText) this.findViewById(R.id.etInput);

        // The values are read by position in the InputField styleable, so the order of its
        // attributes must match the indexes used below.
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.InputField, 0, 0);
        // index 1: hint text
        String hint_string = attributes.getString(1);
        // A missing or empty attribute keeps whatever hint the inflated layout already has.
        if (!TextUtils.isEmpty(hint_string)) {
            this.etInput.setHint(hint_string);
        }
        // index 0: action button text
        String action_string = attributes.getString(0);
        if(!TextUtils.isEmpty(action_string)){
            this.btnAction.setText(action_string);
        }
        // The TypedArray must be recycled once its values have been read, because the framework
        // reuses these arrays.
        attributes.recycle();
    }

    public String getInputText(){
        return this.etInput.getText().toString();
    }

    public void clear(){
        this.etInput.setText("");
    }

    public void setActionText(String action){
        this.btnAction.setText(action);
    }

    public void setActionText(int resid){
        this.btnAction.setText(resid);
    }
    public void setActionClickListener(View.OnClickListener l){
        this.btnAction.setOnClickListener(l);
    }

    public void setInputHint(String action){
        this.etInput.setHint(action);
    }

    public void setInputHint(int resid){
        this.etInput.setHint(resid);
    }

    /**
     * Clears focus on the container and on the inner field, so the field also loses the cursor and
     * keyboard focus.
     */
    @Override
    public void clearFocus() {
        KwadLog.log("Input Field","on Back Pressed");
        super.clearFocus();
        this.etInput.clearFocus();
    }
}
