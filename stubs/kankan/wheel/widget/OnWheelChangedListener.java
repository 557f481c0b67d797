/*
 * Stand-in for android-wheel's OnWheelChangedListener: the library is not served. Told when a
 * wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
