/*
 * Implements a navigation drawer row holding a label and a notification badge, both settable from
 * XML attributes of the NavDrawerItem styleable or from code.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.whatsbumpin.R;

public class NavDrawerItem extends LinearLayout {

	private TextView labelDrawerItem;
	private TextView notifCount;

	public NavDrawerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_navigation_drawer_item, this);

		labelDrawerItem = (TextView) findViewById(R.id.navDrawerItemLabel);
		notifCount = (TextView) findViewById(R.id.navDrawerNotifCount);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItem, 0, 0);

		// Attributes are read by index, 0 for the label and 1 for the count, following the
		// styleable's declaration order; an empty label keeps whatever text the layout sets.
		String label = typedArray.getString(0);
		if (!TextUtils.isEmpty(label)) setText(label);

		int count = typedArray.getInt(1, 0);
		typedArray.recycle();
		setNotifCount(count);
	}

	public void setText(CharSequence charSequence) {
		labelDrawerItem.setText(charSequence);
	}

	/**
	 * Only a positive count shows the badge: 3 shows "3", while 0 or a negative value hides it.
	 */
	public void setNotifCount(int count) {
		if (count > 0) {
			notifCount.setText(String.valueOf(count));
			notifCount.setVisibility(View.VISIBLE);
		} else {
			notifCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The count is parsed from the badge text, which hiding does not clear: after setNotifCount(5)
	 * then setNotifCount(0) this still returns 5.
	 */
	public int getNotifCount() {
		return Integer.valueOf(notifCount.getText().toString());
	}
}
