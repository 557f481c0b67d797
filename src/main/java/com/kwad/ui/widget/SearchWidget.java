package com.kwad.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

/**
 * Search box with a separate TextView (searchPseudoHint) acting as the hint, shown only while the
 * field is empty, and a clear button. A search starts when the keyboard's search key is pressed
 * (also with an empty field, so screens can ask for a keyword) or when setSearchString puts a text
 * in the box. Emptying the box, by hand or with the clear button, reports onSearchFieldCleared.
 */
public class SearchWidget extends FrameLayout {

    public interface OnSearchFieldChangedListener {
        void onStartSearch(String searchString);
        void onSearchFieldCleared();
    }

    private EditText searchField;
    private TextView searchPseudoHint;
    private ImageView clearSearchFieldButton;
    private OnSearchFieldChangedListener mListener;
    private InputMethodManager inputMethodManager;
    /**
     * Whether the field held text before the latest edit, so clearing is reported once.
     */
    private boolean hasText = false;

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_search_widget, this);
        searchField = (EditText) findViewById(R.id.searchField);
        searchPseudoHint = (TextView) findViewById(R.id.searchPseudoHint);
        clearSearchFieldButton = (ImageView) findViewById(R.id.clearSearchFieldButton);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchPseudoHint.setVisibility(View.GONE);
                    clearSearchFieldButton.setVisibility(View.VISIBLE);
                    hasText = true;
                } else {
                    searchPseudoHint.setVisibility(View.VISIBLE);
                    clearSearchFieldButton.setVisibility(View.GONE);
                    if (hasText) {
                        hasText = false;
                        if (mListener != null) {
                            mListener.onSearchFieldCleared();
                        }
                    }
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter key arrives as IME_NULL, once for its down and once for its up.
                boolean isEnterDown = actionId == EditorInfo.IME_NULL && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnterDown) {
                    inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    startSearch(getText());
                    return true;
                }
                return false;
            }
        });

        clearSearchFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchString();
            }
        });
    }

    public void setOnStartSearchListener(OnSearchFieldChangedListener listener) {
        this.mListener = listener;
    }

    public String getText() {
        return searchField.getText().toString();
    }

    /**
     * Shows the string in the box and searches for it at once, e.g. "category:Music" from the
     * filter drawer.
     */
    public void setSearchString(String searchString) {
        searchField.setText(searchString);
        searchField.setSelection(searchField.getText().length());
        startSearch(searchString);
    }

    /**
     * Empties the box; onSearchFieldCleared is reported only if it held text.
     */
    public void clearSearchString() {
        searchField.setText("");
    }

    public void setSearchPseudoHint(String hint) {
        searchPseudoHint.setText(hint);
    }

    private void startSearch(String searchString) {
        if (mListener != null) {
            mListener.onStartSearch(searchString);
        }
    }
}
