/*
 * Holds the cart's check flags in one static map that every screen and adapter reads or replaces.
 */
package com.prisatix.help;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cart's check state: key = shop row index, value = one flag per goods line of that shop.
 */
public class SelectedState {

	private static HashMap<Integer, ArrayList<Boolean>> isSelected = new HashMap<Integer, ArrayList<Boolean>>();

	/**
	 * Returns the live map, not a copy, so a caller's edits change the shared state for everyone.
	 */
	public static HashMap<Integer, ArrayList<Boolean>> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, ArrayList<Boolean>> isSelected) {
		SelectedState.isSelected = isSelected;
	}
}
