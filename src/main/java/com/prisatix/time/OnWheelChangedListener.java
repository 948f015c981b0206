/*
 * Callback that WheelView.setCurrentItem fires after the current index changes.
 */
package com.prisatix.time;

/**
 * Told when a WheelView's current item changes; values are item indexes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
