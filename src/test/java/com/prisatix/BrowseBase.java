/*
 * Base for the browsing tests: it opens MainActivity with a fixed location, unwraps lists from
 * their pull-to-refresh frames, taps rows and simulates finger pulls. The location comes from
 * system properties named amap.* that home() sets before opening the screen and clearFix() clears
 * after every test, so no later test inherits a fix. pull() first scrolls the list to the edge it
 * pulls from and then feeds a sequence of touch events to the frame.
 */
package com.prisatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Helpers for the browsing and product jobs: a located home page, list rows, pulls. */
public abstract class BrowseBase extends ShopTestBase {
	/**
	 * Key and value pairs: keys sit at even indexes and values at the following odd index, which
	 * is why both loops step by 2.
	 */
	static final String[] FIX = { "latitude", "34.7466", "longitude", "113.6253", "city", "郑州市", "address", "河南省郑州市金水区" };

	@After
	public void clearFix() {
		for (int i = 0; i < FIX.length; i += 2) System.clearProperty("amap." + FIX[i]);
	}

	/** MainActivity with a location fix, once its icons and hot goods show. */
	protected MainActivity home() {
		for (int i = 0; i < FIX.length; i += 2) System.setProperty("amap." + FIX[i], FIX[i + 1]);
		MainActivity m = open(MainActivity.class, new Intent());
		// Waiting for exactly ten icons and at least one hot-goods row makes sure both loads have
		// answered before the page is used.
		waitFor(() -> list(m, R.id.typeGrid).getChildCount() == 10 && list(m, R.id.hotList).getChildCount() > 0);
		return m;
	}

	/** Taps home icon pos and opens the screen it starts. */
	protected static <T extends Activity> T icon(MainActivity m, int pos, Class<T> type) {
		tap(list(m, R.id.typeGrid), pos);
		return open(type, next(m));
	}

	/** The list or grid with that id (inside its pull-to-refresh frame, if any). */
	protected static AbsListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh frame wraps the real list, so the frame is unwrapped; a plain list or
		// grid is returned as it is.
		return (AbsListView) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/** the entity of row pos, or null while the list is reloading */
	@SuppressWarnings("unchecked")
	protected static <T> T item(AbsListView l, int pos) {
		// While a list reloads its adapter can be shorter than pos, so this returns null instead
		// of throwing.
		return pos < l.getAdapter().getCount() ? (T) l.getAdapter().getItem(pos) : null;
	}

	protected static String rows(Activity a, int id) {
		return texts(list(a, id));
	}

	protected static void tap(AbsListView l, int pos) {
		// getChildAt counts only visible children, so the position is made relative to the first
		// visible one; for example pos 11 with row 8 first visible clicks child 3. The looper is
		// then idled so the click handlers run.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After a failed load of the pull-to-refresh list with that id: the toast, no dialog or spinner left, page 1 again. */
	protected static void failedCleanly(Activity a, int id) {
		waitForToast("网络错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(((PullToRefreshBase<?>) a.findViewById(id)).isRefreshing());
		// pagenow is read by reflection and must be back at 1 after a failed page.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(a, "pagenow"));
	}

	/** Lets the pending layout passes run. */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger pull over the pull-to-refresh view with that id: down from its top, or up at the list's end. */
	protected static void pull(Activity a, int id, boolean up) {
		View v = a.findViewById(id);
		// Scrolling to the last row for an upward pull, or to the first for a downward one, puts
		// the frame at the edge it pulls from.
		list(a, id).setSelection(up ? list(a, id).getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// With a height of 810, h is 800: a downward pull starts at y 10 and moves 80 per step,
		// and an upward one starts at 800 and moves -80 per step.
		int h = v.getHeight() - 10, y = up ? h : 10, d = up ? -h / 10 : h / 10;
		// Twelve events are sent: DOWN at step 0, MOVE for steps 1 to 10 and UP at step 11, all at
		// x 50 with the same timestamp.
		for (int i = 0; i <= 11; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					50, y + d * i, 0));
		// Idling lets the refresh listener start its load before the caller waits on the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
