/*
 * Implements a settings row with a label, a description and an on/off switch, whose initial values
 * come from XML attributes of the NotificationSettingsItem styleable. Toggling the switch reports
 * to one listener and passes the row itself, so a single listener can tell several rows apart. The
 * public methods read or set the switch state by delegating to CustomSwitch.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.ui.view.CustomSwitch;
import com.kwad.whatsbumpin.R;

public class NotificationSettingsItem extends RelativeLayout {

	private CustomSwitch notificationSwitch;
	private TextView notificationDetailTextView;
	private TextView notificationLabelTextView;
	private NotificationSettingsItem.OnCheckedListener checkedListener;

	public NotificationSettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.widget_notification_settings, this);

		notificationLabelTextView = (TextView) findViewById(R.id.tv_notification_label);
		notificationDetailTextView = (TextView) findViewById(R.id.tv_notification_description);
		notificationSwitch = (CustomSwitch) findViewById(R.id.switch_notification);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotificationSettingsItem, 0, 0);

		// Attributes are read by index: 0 the label, 1 the description, 2 the initial state, which
		// defaults to off.
		String label = typedArray.getString(0);
		String description = typedArray.getString(1);
		boolean checked = typedArray.getBoolean(2, false);
		typedArray.recycle();

		notificationLabelTextView.setText(label);
		notificationDetailTextView.setText(description);
		// The initial state is applied before the switch listener is attached below, so it never
		// reaches checkedListener.
		notificationSwitch.setChecked(checked);

		notificationSwitch.setListener(new CustomSwitch.OnCheckedCall() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				// setCheckedListener must have been called before the user can toggle the switch,
				// since the call is made without a null check.
				checkedListener.onCheckedChanged(NotificationSettingsItem.this, isChecked);
			}
		});
	}

	public boolean isChecked() {
		return notificationSwitch.isChecked();
	}

	public void setChecked(boolean status) {
		notificationSwitch.setChecked(status);
	}

	public void silentlySetChecked(boolean status) {
		notificationSwitch.silentlySetChecked(status);
	}

	public void setCheckedListener(NotificationSettingsItem.OnCheckedListener listener) {
		this.checkedListener = listener;
	}

	public interface OnCheckedListener {
		void onCheckedChanged(NotificationSettingsItem thisSwitch, boolean isChecked);
	}
}
