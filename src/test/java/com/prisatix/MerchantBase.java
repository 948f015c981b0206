/*
 * Gives merchant tests a logged-in shop dashboard and helpers that drive Robolectric views the way
 * a user would. Every tap, row click and drag ends by idling the main looper, so click handlers
 * and posted work have run before the test reads the screen. The navigation helpers take the
 * intent the previous screen started, check its target class and open that class with the same
 * intent, so the extras the app put in it reach the new screen. The pull helpers first scroll the
 * inner ListView to the wanted end and wait until that end row lies fully inside the list, then
 * drag the outer pull-to-refresh view.
 */
package com.prisatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;
import com.prisatix.time.WheelView;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The merchant's dashboard as job 86 leaves it (member 1, shop 1), and ways to work its lists, dialogs and wheels. */
@Config(qualifiers = "h2000dp")
abstract class MerchantBase extends ShopTestBase {

	/**
	 * The shopId preference is written before the screen opens, so it is already in place when the
	 * screen starts. The method returns only once the shop name field ends with the stub server's
	 * name for shop 1, which means the shop data has arrived.
	 */
	SShopActivity dashboard() {
		loginAs("1");
		SharePreferenceUtil.saveToSP(org.robolectric.RuntimeEnvironment.getApplication(), "shopId", "1");
		SShopActivity s = open(SShopActivity.class, null);
		waitFor(() -> text(s, R.id.shopNameTV).endsWith(server.state.shop("1").name));
		return s;
	}

	/** the screen the given one just started, opened with the app's own intent */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent i = next(from);
		// Fails the test if the app started any other screen.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	static <T extends Activity> T go(Activity from, View tap, Class<T> type) {
		tap(tap);
		return opened(from, type);
	}

	static <T extends Activity> T go(Activity from, int id, Class<T> type) {
		return go(from, from.findViewById(id), type);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static Dialog dialog() {
		// Robolectric's most recently created dialog, which may already be dismissed, so callers
		// check isShowing themselves.
		return ShadowDialog.getLatestDialog();
	}

	static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Dialog d, int id) {
		tap(d.findViewById(id));
	}

	/** the first view under root showing exactly this text */
	static View find(View root, String text) {
		// Searches depth first and checks the root before its children; the match must be exact,
		// so a partial text gives null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	/** the list row whose texts contain this text */
	static View row(AdapterView<?> list, String text) {
		// Only rows that are laid out are children, so a row scrolled out of view is not found and
		// null comes back.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** taps a list row the way a finger does: the list reports the row's own position */
	static void tapRow(AdapterView<?> list, String text) {
		View r = row(list, text);
		// getPositionForView maps the child to its adapter position, so a scrolled list still
		// reports the right item; the child index alone would point at the wrong item.
		list.performItemClick(r, list.getPositionForView(r), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a finger put down at the first height, moved through the others and lifted at the last */
	static void drag(View v, float... ys) {
		// Every event shares one down time, so the events form one gesture at x 50. The first y
		// becomes the down, the middle ones moves and the last the up; with three values such as
		// 400, 480, 480 that gives down, move and up.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t,
				i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, ys[i], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** turns the wheel (one row a step) until it shows item index */
	static void spin(WheelView w, int index) {
		// Each step of the wheel is TEXT_SIZE * 2 of finger travel, and dragging down moves it to
		// lower items. For example, with current item 5, target 3 and TEXT_SIZE 20, y = 400 + 2 *
		// 40 = 480. The up lands at the same height as the last move, so no extra travel is added.
		float y = 400 + (w.getCurrentItem() - index) * w.TEXT_SIZE * 2;
		drag(w, 400, y, y);
	}

	/** scrolls a pull-to-refresh list to its top and pulls down there */
	static void pullDown(Activity a, int id) {
		ListView l = rows(a, id);
		l.setSelection(0);
		// The pull is meant to start only when the first row is fully shown, so the drag waits
		// until row 0 is laid out with its top at or below the list's top.
		waitFor(() -> l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= 0);
		// The first short steps start the drag, and the long step to 1000 pulls 700 down. The up
		// at the same height releases it there.
		drag(a.findViewById(id), 300, 330, 360, 1000, 1000);
	}

	/** points the app at a picture, so its next requests get an answer that is no JSON */
	void unreadable() {
		// The trailing question mark turns whatever the app appends to the base URL into the
		// picture URL's query string.
		Constants.SERVERURL = server.url() + "/x.png?";
	}

	/** scrolls a pull-to-refresh list to its end and pulls up there */
	static void pullUp(Activity a, int id) {
		ListView l = rows(a, id);
		// On an empty list this selects -1.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1 && l.getChildAt(l.getChildCount() - 1).getBottom() <= l.getHeight());
		// This mirrors pullDown: it starts low and moves up 700.
		drag(a.findViewById(id), 1000, 970, 940, 300, 300);
	}
}
