/*
 * Stand-in for android-wheel's AbstractWheelTextAdapter: the library is not served. Each item is
 * the text of getItemText, shown in the item layout's text view (setItemResource,
 * setItemTextResource) or, with no layout set, in a plain centred TextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No item layout: items are plain TextViews. */
    private static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    private static final int DEFAULT_TEXT_SIZE = 24;

    private final Context context;
    private final LayoutInflater inflater;

    private int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                TextView textView = new TextView(context);
                textView.setTextColor(DEFAULT_TEXT_COLOR);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(DEFAULT_TEXT_SIZE);
                convertView = textView;
            } else {
                convertView = inflater.inflate(itemResourceId, parent, false);
            }
        }
        TextView textView = null;
        if (itemTextResourceId != 0) {
            textView = (TextView) convertView.findViewById(itemTextResourceId);
        } else if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        }
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text != null ? text : "");
        }
        return convertView;
    }
}
