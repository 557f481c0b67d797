/*
 * Sends a free-text suggestion about one event or place while a progress dialog covers the
 * request. Send trims and checks the text, shows the dialog, then passes this activity to
 * DataManager.suggestAnEdit twice: once for its general callbacks and once for the suggestion
 * callback. Each of the three outcomes, onSuccess, onFailure and onError, dismisses the dialog
 * first.
 */
package com.kwad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.model.EventPlace;
import com.kwad.server.DataManager;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import retrofit.RetrofitError;

/**
 * Lets the user tell the creator what is wrong with an event or place. The EventPlace comes as the
 * Parcelable extra "EVENT_NAME"; the text goes to the server with DataManager.suggestAnEdit.
 */
public class SuggestAnEditActivity extends KwadToolbarActivity implements DataManager.DataManagerCallbacks,
        DataManager.SuggestAnEditCallBack {

    private EventPlace eventPlace;
    private EditText suggestionField;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_an_edit);
        setTitle("Suggest an Edit");
        setActionItemLeft(R.string.cancel);
        setActionItemRight("Send");

        // When the extra is absent the title view is left with its layout text.
        eventPlace = getIntent().getParcelableExtra("EVENT_NAME");
        suggestionField = (EditText) findViewById(R.id.suggestionField);
        if (eventPlace != null) {
            ((TextView) findViewById(R.id.eventPlaceTitle)).setText(eventPlace.getTitle());
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Sending your suggestion");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onLeftActionItemClick() {
        onBackPressed();
    }

    @Override
    public void onRightActionItemClick() {
        // Trimmed so that text of only spaces counts as empty: "   " becomes "", the field shows
        // an error, and nothing is sent.
        String suggestion = suggestionField.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            suggestionField.setError("Please tell us what should change");
            return;
        }
        progressDialog.show();
        DataManager.getInstance(this).suggestAnEdit(eventPlace, suggestion, this, this);
    }

    @Override
    public void onSuccess(String status) {
        progressDialog.dismiss();
        Toast.makeText(this, "Thanks, your suggestion has been sent", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure(String message) {
        progressDialog.dismiss();
        // The server's signal for an outdated app: saved data is cleared, RegisterActivity opens,
        // and this screen finishes so Back cannot return to it.
        if ("FORCE_UPDATE".equals(message)) {
            Toast.makeText(this, "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            prefsManager.clearSavedData();
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {
            showMessage("Your suggestion could not be sent, please try again");
        }
    }

    @Override
    public void onError(RetrofitError error) {
        progressDialog.dismiss();
        // A Retrofit transport or HTTP error gets the same message as a server-side failure, and
        // the typed text stays in the field for another try.
        showMessage("Your suggestion could not be sent, please try again");
    }
}
