/*
 * Inflates the add-event row and sets its label font. When asked, it slides the row's other
 * children sideways to make room for a report checkbox. It reports no ids.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class AddEvent extends RelativeLayout implements Reportable {

	private RelativeLayout rootView;
	private CheckBox checkBox;

	/**
	 * Constructor
	 */
	public AddEvent(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_add_event, this, true);

		rootView = (RelativeLayout) findViewById(R.id.rootView);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		/* Font */
		TextView addEventText = (TextView) findViewById(R.id.addEventText);
		FontsUtil.getInstance(context).setTypeface(addEventText, FontsUtil.Font.ARIAL);
	}

	@Override
	public void showReportCheckbox(final boolean isVisible) {
		/* Checkbox width including padding and margins */
		int checkBoxWidth = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
		// This is the horizontal space the checkbox takes. For example, a measured width of 40 px,
		// padding of 4 + 4 and margins of 8 + 8 give 40 + 4 + 4 + 8 = 56 here, and 64 once the
		// right margin is added below.
		checkBoxWidth = checkBox.getPaddingRight() + checkBoxWidth + ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
		final float adjustX = ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).rightMargin + checkBoxWidth;
		
		// The space is measured at call time, but the shift runs 100 ms later. Each shift is added
		// to the current translation, so calls with true and false must alternate, or the children
		// drift further each time.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < rootView.getChildCount() ; i++) {
					View v = rootView.getChildAt(i);
					// The checkbox itself stays in place while the other children move.
					if (v instanceof CheckBox) continue;
					v.setTranslationX(isVisible ? v.getTranslationX() + adjustX : v.getTranslationX() - adjustX);
				}
			}
		}, 100);
	}

	@Override
	public ArrayList<String> getIdsForReporting() {
		// Callers get null rather than an empty list.
		return null;
	}
}
