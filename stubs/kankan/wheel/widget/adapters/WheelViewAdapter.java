/*
 * Stand-in for android-wheel's WheelViewAdapter: the library is not served. The items a WheelView
 * shows.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view of the item at index, reusing convertView when it is not null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
