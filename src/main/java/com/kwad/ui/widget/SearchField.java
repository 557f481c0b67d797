/*
 * Combines a text input with an action image button and reports edits to an
 * OnSearchFieldChangedListener. The hint and the button image come from XML attributes read in the
 * constructor. Every non-empty edit is passed on at once as onStartSearch, with no delay, and
 * clearing the text reports onSearchFieldCleared. A leading search icon is shown only while the
 * field is empty.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class SearchField extends LinearLayout {

    /**
     * Callbacks fire from the text watcher, which runs on the UI thread for every change.
     */
    public static interface OnSearchFieldChangedListener {
        void onSearchFieldCleared();
        void onStartSearch(String searchString);
    }

    private ImageButton ibAction;
    private EditText etInput;

    private InputMethodManager inputMethodManager;
    private OnSearchFieldChangedListener mListener;

    public SearchField(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_search_field, this);

        ibAction = (ImageButton)findViewById(R.id.ibAction);
        etInput = (EditText)findViewById(R.id.etInput);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Reads two styleable sets from the same XML attributes. Both arrays are recycled once the
        // hint and the drawable have been taken from them.
        TypedArray inputFieldAttrs = context.obtainStyledAttributes(attrs, R.styleable.InputField, 0, 0);
        TypedArray searchFieldAttrs = context.obtainStyledAttributes(attrs, R.styleable.SearchField, 0, 0);

        // hint attribute of InputField
        String hintText = inputFieldAttrs.getString(1);
        // A null or empty hint attribute leaves the layout's own hint in place.
        if (hintText != null && !hintText.isEmpty()) {
            etInput.setHint(hintText);
        }

        // action image attribute of SearchField
        Drawable drawableRight = searchFieldAttrs.getDrawable(0);
        // With no action drawable in XML, the button keeps the image set by the layout.
        if (drawableRight != null) {
            ibAction.setImageDrawable(drawableRight);
        }
        inputFieldAttrs.recycle();
        searchFieldAttrs.recycle();

        etInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(final Editable s) {
                // Typed text removes the leading search icon and reports each change. Emptying the
                // field puts the icon back and reports a clear.
                if (s.toString().length() > 0) {
                    etInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (mListener != null) {
                        mListener.onStartSearch(s.toString());
                    }
                } else {
                    etInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_text_hint, 0, 0, 0);
                    if (mListener != null) {
                        mListener.onSearchFieldCleared();
                    }
                }
            }
        });

        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is always consumed, but the keyboard is hidden only when a
                // listener is set.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mListener != null) {
                        inputMethodManager.hideSoftInputFromWindow(etInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        v.getText().toString();
                    }

                    return true; // consume.
                }

                return false; // pass on to other listeners.
            }
        });
    }

    public void setActionClickListener(OnClickListener l) {
        ibAction.setOnClickListener(l);
    }

    public void setOnSearchListener(OnSearchFieldChangedListener onSearchFieldChangedListener) {
        this.mListener = onSearchFieldChangedListener;
    }

    /**
     * Exposes the action button so callers can change its image or visibility.
     */
    public ImageButton getRightActionItem() {
        return ibAction;
    }

    /**
     * Exposes the underlying EditText, for example so callers can read or set its text directly.
     */
    public EditText getLeftActionItem() {
        return etInput;
    }

    public void setHint(String hintText) {
        etInput.setHint(hintText);
    }
}
