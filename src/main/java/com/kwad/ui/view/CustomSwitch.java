package com.kwad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Switch that passes state changes to one OnCheckedCall. silentlySetChecked changes the state
 * without notifying it.
 */
public class CustomSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {

	public interface OnCheckedCall {
		void onCheckedChanged(boolean value);
	}

	/**
	 * Listener for the switch value
	 */
	private OnCheckedCall listener = null;
	/**
	 * Boolean flag for checking the value of the switch state change is from a listener or not
	 */
	private boolean isSilent;

	/**
	 * Constructor
	 */
	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(this);
	}

	public CustomSwitch(Context context) {
		super(context);
		setOnCheckedChangeListener(this);
	}

	/**
	 * Setter
	 */
	public void setListener(OnCheckedCall call) {
		this.listener = call;
	}

	public void silentlySetChecked(boolean checked) {
		isSilent = true;
		// setChecked calls onCheckedChanged synchronously, so the flag suppresses only this one
		// change.
		setChecked(checked);
		isSilent = false;
	}

	/**
	 * Listen to the state change of the switch
	 * 
	 * @param buttonView
	 *            the switch
	 * @param isChecked
	 *            True if switch is on, false otherwise
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isSilent && listener != null) {
			// Changes made before setListener is called are not passed on.
			listener.onCheckedChanged(isChecked);
		}
	}
}
