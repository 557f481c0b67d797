/*
 * Edits a first and last name that arrive in the "edit_first_name" and "edit_last_name" extras.
 * Done validates both fields and, if they pass, returns them as "first_name" and "last_name" with
 * RESULT_OK before finishing. Cancel simply goes back without setting a result.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.kwad.utils.FontsUtil;
import com.kwad.utils.ValidationUtils;
import com.kwad.whatsbumpin.R;

public class EditNameActivity extends KwadToolbarActivity {

    private EditText firstNameField, lastNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        setTitle(R.string.title_create_your_profile);
        setActionItemLeft(R.string.cancel);
        setActionItemRight(R.string.done);

        firstNameField = (EditText) findViewById(R.id.firstNameField);
        lastNameField = (EditText) findViewById(R.id.lastNameField);

        FontsUtil.getInstance(getApplicationContext()).setTypeface(firstNameField, FontsUtil.Font.ARIAL);
        FontsUtil.getInstance(getApplicationContext()).setTypeface(lastNameField, FontsUtil.Font.ARIAL);

        // load in first and last names
        String first = getIntent().getStringExtra("edit_first_name");
        String last = getIntent().getStringExtra("edit_last_name");
        firstNameField.setText(first);
        lastNameField.setText(last);

        firstNameField.requestFocus();
    }

    @Override
    public void onLeftActionItemClick() {
        // No result is set on this path, so the caller receives RESULT_CANCELED with no data.
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // The names are returned exactly as typed, without trimming.
        if (isValidInput()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("first_name", firstNameField.getText().toString());
            returnIntent.putExtra("last_name", lastNameField.getText().toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * The && short-circuits, so if the first name fails, the last name is not checked; only one
     * error shows at a time, and focus goes to that field.
     */
    private boolean isValidInput() {
        return isValidField(firstNameField, "enter first name") &&
                isValidField(lastNameField, "enter last name");
    }

    /**
     * A field fails when it is empty or when ValidationUtils reports NOT_ALPHANUMERIC; it then
     * gets an error and takes focus.
     */
    private boolean isValidField(EditText editText, CharSequence error) {
        boolean valid = false;
        if (editText.getText().toString().isEmpty()) {
            editText.setError(error);
            editText.requestFocus();
        } else if (ValidationUtils.isAlphaNumeric(editText.getText().toString())
                == ValidationUtils.ErrorCode.NOT_ALPHANUMERIC) {
            editText.setError("not alphanumeric");
            editText.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
}
