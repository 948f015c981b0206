/*
 * Helpers for the cart, checkout and order tests: they add lines to member 2's cart on the stub
 * server, open the cart tab, find rows by the text they show (also inside a row's nested list),
 * tap and swipe rows, and check out. openCart() stores the MainActivity in main, which bottom()
 * and checkout() read, so it must run first. The confirmation screen's price is read through the
 * static OrderConfirmActivity.priceTV.
 */
package com.prisatix;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.OrderConfirmActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers for the cart, checkout and order job tests. */
abstract class CartBase extends ShopTestBase {
	/**
	 * Set by openCart(); null until it has run.
	 */
	MainActivity main;

	/** a paid order plays the app's sound file; Robolectric's player is told its length */
	@Before
	public void sound() { ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(100, 0)); }

	/** a line in member 2's cart on the server */
	void cart(String goodsId, int num) {
		State.CartLine l = new State.CartLine();
		// server.state.id() gives the line a fresh id; every line belongs to member 2.
		l.id = server.state.id(); l.customId = "2"; l.goodsId = goodsId; l.num = num;
		server.state.carts.add(l);
	}

	/** member 2 opens the app and taps the cart tab; the cart's list once loaded */
	ListView openCart() {
		loginAs("2");
		main = open(MainActivity.class, null);
		click(main, R.id.cartLin);
		ListView list = list(main.findViewById(R.id.cartList));
		// Waits until rows appear or the empty-cart view startLin shows, so an empty cart also
		// returns.
		waitFor(() -> list.getChildCount() > 0 || main.findViewById(R.id.startLin).isShown());
		return list;
	}

	/** the bottom bar's view (its ids repeat in the rows) */
	View bottom(int id) { return main.findViewById(R.id.bottomRel).findViewById(id); }

	/** selects the whole cart and taps 结算: the confirmation screen the cart opens, loaded */
	OrderConfirmActivity checkout() {
		openCart();
		// checkBtn selects every line and payBtn then starts the confirmation screen.
		bottom(R.id.checkBtn).performClick();
		bottom(R.id.payBtn).performClick();
		OrderConfirmActivity c = open(OrderConfirmActivity.class, next(main));
		// The static price view being filled means the confirmation data has loaded.
		waitFor(() -> OrderConfirmActivity.priceTV.length() > 0);
		return c;
	}

	/**
	 * Reads the static priceTV, so it only holds a value once a confirmation screen has loaded.
	 */
	static String total() { return OrderConfirmActivity.priceTV.getText().toString(); }

	/**
	 * Unwraps the ListView from its pull-to-refresh frame.
	 */
	static ListView list(View ptr) { return (ListView) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView(); }

	/** the row of a list (or its nested list) that shows s, once it shows */
	static View row(View list, String s) {
		// A one-element array lets the lambda store the found row. Each wait step searches and, on
		// a miss, scrolls on; scroll() always returns false, so only a match ends the wait.
		View[] r = new View[1];
		waitFor(() -> (r[0] = find((ViewGroup) list, s)) != null || scroll(list));
		return r[0];
	}

	/** brings a long list's next rows into view */
	private static boolean scroll(View v) {
		// Only scrolls when the list holds more items than child views; it selects the row after
		// the last visible one and wraps to 0 at the end, e.g. with 20 items and row 19 last
		// visible it goes back to row 0.
		if (v instanceof ListView l && l.getCount() > l.getChildCount()) l.setSelection((l.getLastVisiblePosition() + 1) % l.getCount());
		return false;
	}

	static View find(ViewGroup list, String s) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Takes the first child whose texts contain s; if that row has a nested myList, the
			// match inside it is returned, otherwise the row itself.
			if (!texts(v).contains(s)) continue;
			View inner = v.findViewById(R.id.myList), r = inner == null ? null : find((ViewGroup) inner, s);
			return r == null ? v : r;
		}
		return null;
	}

	static void tap(View row) {
		AbsListView l = (AbsListView) row.getParent();
		// The row's position comes from the list itself; 0 is passed as the item id.
		l.performItemClick(row, l.getPositionForView(row), 0);
	}

	/** drags a swipe row's surface to the left, the way a finger does */
	static void swipe(View item) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 5 px inside the right edge at half height.
		float x = item.getWidth() - 5, y = item.getHeight() / 2f;
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 60 px each, 10 ms apart, then UP at 300 px to the left after 60 ms.
		for (int i = 1; i <= 5; i++) item.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
	}
}
