/*
 * Lets the user choose a visibility level and opens the privacy policy in an external browser. On
 * create, the radio button matching the stored DataManager visibility is checked. On every stop,
 * the currently checked button is mapped back to a Visibility value and written through
 * DataManager. Back navigation returns to the main activity instead of simply finishing.
 */
package com.kwad.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kwad.server.DataManager;
import com.kwad.utils.IntentUtils;
import com.kwad.utils.KwadLog;
import com.kwad.whatsbumpin.R;

public class PrivacySettingsActivity extends KwadDrawerActivity {
	
	private RadioGroup visibilityOptionsGroup;
	private TextView privacyPolicyButton;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_settings);

		setTitle(R.string.title_privacy_settings);
		
		visibilityOptionsGroup = (RadioGroup) findViewById(R.id.visibilityOptionsGroup);
		privacyPolicyButton = (TextView) findViewById(R.id.buttonPrivacyPolicy);
		// Adds the underline flag to the text's existing paint flags, so the button looks like a
		// link.
		privacyPolicyButton.setPaintFlags(privacyPolicyButton.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick ( View v ) {
						IntentUtils.launchUrlToExternalBrowser(
								PrivacySettingsActivity.this,
								getString(R.string.url_privacy_policy));
					}
				});
		
		privacyPolicyButton.setClickable(true);
		privacyPolicyButton
				.setMovementMethod(LinkMovementMethod.getInstance());
		final String url = getString(R.string.url_privacy_policy);
		setUserPreferences();
	}
	
	/**
	 * Set Visibility preference as set in prefs
	 */
	private void setUserPreferences () {
		// The radio buttons inside visibilityOptionsGroup must be ordered exactly like the
		// Visibility constants. Otherwise the wrong option is checked.
		DataManager.Visibility visibility = DataManager.getInstance(this).getVisibilityMode();
		// depends upon the ordinal of the enum
		int childIndex = visibility.ordinal();
		((RadioButton) visibilityOptionsGroup.getChildAt(childIndex))
				.setChecked(true);
	}
	
	@Override
	protected void onStop () {
		super.onStop();
		// Saving runs on each onStop, which includes leaving through back navigation.
		savePrivacySetting();
	}
	
	@Override
	public void onBackPressed () {
		goBackToMainActivity(this);
	}
	
	/**
	 * Save UserPreferences
	 */
	private void savePrivacySetting () {
		// Returns −1 when nothing is checked. That value matches no case, so the stored visibility
		// is left unchanged.
		int selectedVisibilityId = visibilityOptionsGroup
				.getCheckedRadioButtonId();
		switch ( selectedVisibilityId ) {
		case R.id.optionPublicVisibility:
			KwadLog.log("privacy", "visibility: public");
			DataManager.getInstance(this).setVisibility(DataManager.Visibility.PUBLIC);
			break;
		case R.id.optionPrivateVisibility:
			KwadLog.log("privacy", "visibility: private");
			DataManager.getInstance(this).setVisibility(DataManager.Visibility.PRIVATE);
			break;
		case R.id.optionInvisibleVisibility:
			KwadLog.log("privacy", "visibility: invisible");
			DataManager.getInstance(this).setVisibility(DataManager.Visibility.ANONYMOUS);
			break;
		}
	}
	
}
