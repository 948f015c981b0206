/*
 * Maps a wheel index to the decimal text of minValue plus that index.
 */
package com.prisatix.time;

/**
 * The numbers minValue..maxValue as wheel items; item index 0 is minValue.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Both ends count: the range 1..12 gives 12 - 1 + 1 = 12 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return Integer.toString(minValue + index);
	}
}
