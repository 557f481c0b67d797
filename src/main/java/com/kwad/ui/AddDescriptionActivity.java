/*
 * Edits a free-text description and a list of keywords, then returns both to the caller under
 * KEY_DESCRIPTION and KEY_KEYWORDS. Existing values come in through the same intent keys. Keywords
 * exist only as Button children of the FlowLayout: addKeyword creates them, tapping one removes
 * it, and the done action reads their texts back in layout order.
 */
package com.kwad.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kwad.ui.view.FlowLayout;
import com.kwad.utils.DimensUtils;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

public class AddDescriptionActivity extends KwadToolbarActivity implements View.OnClickListener {

    /**
     * The same keys name the incoming extras and the returned result.
     */
    public static final String KEY_DESCRIPTION = "key_description";
    public static final String KEY_KEYWORDS = "key_keywords";


    private TextView addKeywordButton;
    private FlowLayout flowLayout;
    /**
     * One params instance is reused for every keyword button.
     */
    private FlowLayout.LayoutParams keywordSpacing = new FlowLayout.LayoutParams(10, 10);
    private TextView descriptionField;
    private EditText keywordField;
    Drawable deleteKeywordButton;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_description);

        setTitle(R.string.title_add_a_description);

        buildDeleteKeywordBitmapDrawable();

        addKeywordButton = (TextView) findViewById(R.id.addButton);
        keywordField = (EditText) findViewById(R.id.addKeywordsField);
        descriptionField = (EditText) findViewById(R.id.descriptionField);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);

        addKeywordButton.setOnClickListener(this);
        setActionItemRight(R.string.done);

        populateFieldsIfHasExistingData();
    }

    private void buildDeleteKeywordBitmapDrawable() {
        // Loaded once and shared by every keyword button as its left icon.
        deleteKeywordButton = getResources().getDrawable(R.drawable.btn_delete_keyword);
    }

    /**
     * Keywords are restored before the description; a missing or null keyword array is skipped.
     */
    private void populateFieldsIfHasExistingData(){
        if (getIntent().hasExtra(KEY_KEYWORDS)) {
            String[] keywords = getIntent().getStringArrayExtra(KEY_KEYWORDS);
            if (keywords != null) {
                for (String s : keywords) {
                    addKeyword(s);
                }
            }
        }
        if (getIntent().hasExtra(KEY_DESCRIPTION)) {
            descriptionField.setText(getIntent().getStringExtra(KEY_DESCRIPTION));
        }
    }

    @Override
    public void onRightActionItemClick() {

        String description = descriptionField.getText().toString();
        // Each child is cast to Button, which holds because only addKeyword adds views to this
        // layout.
        String[] keywords = new String[flowLayout.getChildCount()];
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            Button k = (Button) flowLayout.getChildAt(i);
            keywords[i] = k.getText().toString();
        }

        // Empty on a screen opened with nothing closes without a result; clearing earlier text or
        // keywords is returned like any other change.
        String[] givenKeywords = getIntent().getStringArrayExtra(KEY_KEYWORDS);
        if(TextUtils.isEmpty(description) && keywords.length == 0 && !getIntent().hasExtra(KEY_DESCRIPTION)
                && (givenKeywords == null || givenKeywords.length == 0)){
            finish();
            return;
        }

        KwadLog.log("description", "description: " + description);
        KwadLog.log("description","keywords: " + TextUtils.join(", ", keywords));

        // Both keys are always returned, the keyword array possibly empty, so the caller can tell
        // cleared values from untouched ones.
        Intent resultData = new Intent();
        resultData.putExtra(KEY_DESCRIPTION, description);
        resultData.putExtra(KEY_KEYWORDS, keywords);
        setResult(RESULT_OK, resultData);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, discarding edits.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * An empty keyword field returns without reaching super.onClick; a non-empty one is added, the
     * field cleared, and control falls through to super.onClick. Other ids go straight to the
     * parent's onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                String keywordToAdd = keywordField.getText().toString();
                if (!TextUtils.isEmpty(keywordToAdd)) {
                    addKeyword(keywordToAdd);
                    keywordField.setText("");
                    break;
                }
                return;


        }
        super.onClick(v);
    }

    /**
     * No duplicate check: adding the same text twice creates two buttons, and both are returned.
     */
    private void addKeyword(String keywordToAdd) {
        Button b = new Button(AddDescriptionActivity.this, null);
        b.setText(keywordToAdd);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowLayout.removeView(v);
            }
        });
        b.setCompoundDrawablesWithIntrinsicBounds(deleteKeywordButton, null, null, null);
        // Five dp are converted to pixels for the gap between icon and text.
        b.setCompoundDrawablePadding((int) DimensUtils.dpToPx(AddDescriptionActivity.this, 5));
        flowLayout.addView(b, keywordSpacing);
    }
}
