/*
 * onMeasure and onLayout walk the children with the same line-breaking rule, so each child is laid
 * out on the line where it was measured. A child wraps only when it is not first on its line and
 * its right edge would pass the right padding. GONE children take no space. Layout reuses the
 * measured sizes against the width it is given, so the two passes agree while that width equals
 * the measured one.
 */
package com.kwad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (e.g. keyword buttons) out left to right and starts a new line when the next
 * child does not fit. The gaps after and below each child come from its FlowLayout.LayoutParams.
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        /**
         * @param horizontalSpacing pixels between this child and the next one on its line
         * @param verticalSpacing   pixels between this child's line and the next line
         */
        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        /**
         * For children declared in XML; they get no extra spacing.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.horizontalSpacing = 0;
            this.verticalSpacing = 0;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit everything stays on one line. Otherwise the limit is the width minus
        // the right padding: 300 px with 16 px right padding gives 284.
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedRight = getPaddingLeft();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Lines grow downwards without limit, so only the width constrains a child.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            // The x > getPaddingLeft() test keeps a child wider than the line alone on its own
            // line instead of wrapping it forever. With maxRight 284, a 100 px child at x 200
            // wraps to the left padding, while a 300 px child at the line start stays and
            // overflows.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Taken before the spacing is added, so the measured width ends at the widest line's
            // last child with no trailing gap.
            usedRight = Math.max(usedRight, x + childWidth);
            x += childWidth + lp.horizontalSpacing;
            // Line height includes the vertical spacing, so the gap below the last line is part of
            // the measured height too.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }

        // resolveSize lets an EXACTLY spec win and caps the wanted size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(usedRight + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Each child keeps its measured size and is top-aligned within its line.
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + lp.horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight + lp.verticalSpacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default and converted params carry no spacing. checkLayoutParams makes every child hold
        // this class, which the casts in onMeasure and onLayout depend on.
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params' width and height are dropped; the result is WRAP_CONTENT in both
        // directions.
        return new LayoutParams(0, 0);
    }
}
