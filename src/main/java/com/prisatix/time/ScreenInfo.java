/*
 * Reads the default display's metrics once, at construction; later size changes do not update the
 * stored height.
 */
package com.prisatix.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The activity's screen size in pixels.
 */
public class ScreenInfo {

	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
