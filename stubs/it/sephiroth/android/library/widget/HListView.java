/*
 * Stand-in for HListView: the library is not served. A small working horizontal list: it lays
 * out its adapter's views left to right from the first visible position (only those that fit, so
 * very long adapters work), scrolls when dragged sideways, and reports a tap on an item to its
 * OnItemClickListener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    /** Adapter position of the leftmost child. */
    private int firstPosition;
    /** How far the leftmost child is scrolled out of view to the left, in pixels. */
    private int scrollOffset;
    private final List<View> scrapViews = new ArrayList<>();

    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        firstPosition = 0;
        scrollOffset = 0;
        scrapViews.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Shows position as the leftmost item, x pixels from the left edge.
     */
    public void setSelectionFromLeft(int position, int x) {
        firstPosition = Math.max(0, position);
        scrollOffset = -x;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // as tall as the items
            View item = adapter != null && adapter.getCount() > 0 ? obtainView(0) : null;
            int itemHeight = 0;
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                scrapViews.add(item);
            }
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(itemHeight, height) : itemHeight;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            scrapViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        int width = right - left;
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        if (firstPosition >= count) {
            firstPosition = count - 1;
            scrollOffset = 0;
        }
        // Scrolled back past the leftmost child: earlier items come in.
        while (scrollOffset < 0 && firstPosition > 0) {
            firstPosition--;
            View item = obtainView(firstPosition);
            scrollOffset += measureItem(item, height);
            scrapViews.add(item);
        }
        scrollOffset = Math.max(0, scrollOffset);

        int x = getPaddingLeft() - scrollOffset;
        for (int position = firstPosition; position < count && x < width; position++) {
            View item = obtainView(position);
            int itemWidth = measureItem(item, height);
            // Nothing stops a drag at the end of the list: once firstPosition is the last item,
            // this skip no longer applies. The last item is then laid out at whatever x the drag
            // gives, even wholly past the left edge. The library's HListView instead keeps its
            // last item in view and stops scrolling there.
            if (x + itemWidth <= getPaddingLeft() && position + 1 < count && getChildCount() == 0) {
                // Scrolled out of view to the left: the next item becomes the first.
                firstPosition = position + 1;
                scrollOffset -= itemWidth;
                x += itemWidth;
                scrapViews.add(item);
                continue;
            }
            addViewInLayout(item, -1, item.getLayoutParams() != null ? item.getLayoutParams()
                    : generateDefaultLayoutParams(), true);
            item.layout(x, getPaddingTop(), x + itemWidth, getPaddingTop() + item.getMeasuredHeight());
            x += itemWidth;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private View obtainView(int position) {
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        return adapter.getView(position, convertView, this);
    }

    private int measureItem(View item, int height) {
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return item.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taken over from the items once the finger moves sideways.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(event.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollOffset -= Math.round(event.getX() - lastX);
                    requestLayout();
                }
                lastX = event.getX();
                return true;
            // Lifting the finger stops the list where it is, with no fling, and a press held on an
            // item never becomes a long click. The library's HListView, like ListView, flings on
            // with the finger's speed and reports long presses to its OnItemLongClickListener.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickItemAt(Math.round(event.getX()));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void clickItemAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                int position = firstPosition + i;
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }
}
