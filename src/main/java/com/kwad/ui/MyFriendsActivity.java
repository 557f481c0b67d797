/*
 * Shows a screen titled My Friends, where Cancel acts as back and Done closes with RESULT_OK.
 */
package com.kwad.ui;

import android.os.Bundle;

public class MyFriendsActivity extends KwadActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle("My Friends");
		this.setActionItemLeft("Cancel");
		this.setActionItemRight("Done");
	}
	
	@Override
	public void onLeftActionItemClick() {
		onBackPressed();
	}
	
	@Override
	public void onRightActionItemClick() {
		// RESULT_OK tells the caller that Done was chosen, while Cancel leaves the result that
		// back gives.
		setResult(RESULT_OK);
		finish();
	}
}
