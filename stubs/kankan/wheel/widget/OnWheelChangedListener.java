package kankan.wheel.widget;

/**
 * Small working replacement for android-wheel's OnWheelChangedListener (not served by any
 * registry): told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
