// Stand-in for the zlistview library's SimpleSwipeListener (com.zpersonal.zlistview, served by no registry):
// the swipe callbacks of a ZSwipeItem, all empty.
package com.zpersonal.zlistview.listener;

import com.zpersonal.zlistview.widget.ZSwipeItem;

public class SimpleSwipeListener {

	public void onStartOpen(ZSwipeItem layout) {
	}

	public void onOpen(ZSwipeItem layout) {
	}

	public void onStartClose(ZSwipeItem layout) {
	}

	public void onClose(ZSwipeItem layout) {
	}

	public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
	}

	public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
	}
}
