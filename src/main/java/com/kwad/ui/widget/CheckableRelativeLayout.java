/*
 * Adds a checked flag to a RelativeLayout. setChecked saves the flag, has onCreateDrawableState
 * add state_checked through refreshDrawableState, and sets each Checkable direct child to match.
 * Nested grandchildren are left untouched, and toggle simply flips the flag through setChecked.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Row part that can show a checked state: the state is shown through the state_checked drawable
 * state and handed to the Checkable children (e.g. a CheckBox).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again skips the drawable refresh and the child loop.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // extraSpace + 1 leaves room in the returned array for the merged state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
