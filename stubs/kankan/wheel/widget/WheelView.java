/*
 * Stand-in for android-wheel's WheelView: the library is not served. A small working wheel: it
 * shows its adapter's current item in the middle with its neighbours above and below, moves one
 * item per item height dragged, and tells its OnWheelChangedListeners when the current item
 * changes. An index outside the adapter's items is ignored.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;
    private static final float NEIGHBOUR_ALPHA = 0.4f;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private float dragY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int index = currentItem - VISIBLE_ITEMS / 2; index <= currentItem + VISIBLE_ITEMS / 2; index++) {
            View item = viewAdapter.getItem(index, null, this);
            if (item == null) {
                // An empty slot above the first item or below the last, as tall as an item.
                item = viewAdapter.getItem(currentItem, null, this);
                if (item == null) {
                    return;
                }
                item.setVisibility(INVISIBLE);
            } else if (index != currentItem) {
                item.setAlpha(NEIGHBOUR_ALPHA);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The wheel takes every drag; its items only display.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
                if (itemHeight <= 0) {
                    return true;
                }
                // Dragging up brings the next item to the middle.
                while (dragY - event.getY() >= itemHeight) {
                    dragY -= itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                while (event.getY() - dragY >= itemHeight) {
                    dragY += itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
