/*
 * Pairs a label with an EditText and a clear button that is visible only while the field has text.
 * The label and hint text come from XML attributes. setAsSearchField turns the keyboard action
 * into a search key that reports non-empty queries through Searchable. The other methods pass
 * straight through to the EditText.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class SimpleLabelEditText extends LinearLayout {
    private TextView label;
    private EditText editText;
    private ImageView clearFieldButton;

    public SimpleLabelEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);

        String labelText;
        String hintText;

        inflate(context, R.layout.widget_simple_label_edit_text, this);

        label = (TextView)findViewById(R.id.labelEditText_Label);
        editText = (EditText)findViewById(R.id.labelEditText_TextField);
        clearFieldButton = (ImageView)findViewById(R.id.clearFieldButton);

        // Runs on every change, including changes made by setText, so the clear button follows the
        // text whatever its source.
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(final Editable s) {
                if (s.toString().length() > 0) {
                    clearFieldButton.setVisibility(VISIBLE);
                } else {
                    clearFieldButton.setVisibility(GONE);
                }
            }
        });

        clearFieldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchString();
            }
        });

        // The label is read from index 1 and the hint from index 2 of this styleable; an empty or
        // missing value keeps the layout's text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText, 0, 0);
        // label text attribute
        labelText = a.getString(1);
        if (!TextUtils.isEmpty(labelText)) {
            label.setText(labelText);
        }

        // hint attribute
        hintText = a.getString(2);
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }
        a.recycle();
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Focus moves to the field so the error is shown where the user will see it.
     */
    public void setError(CharSequence error) {
        editText.setError(error);
        editText.requestFocus();
    }

    public void setText(CharSequence charSequence) {
        editText.setText(charSequence);
    }

    public void setHint(CharSequence charSequence) {
        editText.setHint(charSequence);
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Replaces any editor action listener set earlier. The search key is consumed whenever
     * searchable is non-null, but an empty query is not reported.
     */
    public void setAsSearchField(final Searchable searchable) {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (searchable != null)) {
                    String message = v.getText().toString();
                    if (!TextUtils.isEmpty(message)) {
                        searchable.onSearchStarted(message);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The watcher sets the button to GONE during setText(""); the INVISIBLE that follows then
     * replaces GONE, so the button keeps its space.
     */
    public void clearSearchString() {
        editText.setText("");
        clearFieldButton.setVisibility(INVISIBLE);
    }

    public static interface Searchable {
        void onSearchStarted(String query);
    }
}
