/*
 * Stand-in for the wheel widget library (not served by a package registry): a small working
 * replacement with only what the app calls.
 */
package kankan.wheel.widget;

/** Told when a wheel's current item changes, with the old and the new index. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
