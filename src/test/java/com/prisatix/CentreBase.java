/*
 * Shared helpers for the personal-centre tests, built on ShopTestBase. They open screens by
 * following the intent the previous screen started, tap views, wait for toasts and lay lists out
 * so their rows exist as child views. They also call the pull-to-refresh listener directly and
 * hand activity results back by hand. Helpers that tap rows or dialog entries idle the main looper
 * afterwards, so work posted by the tap has run before the test checks anything.
 */
package com.prisatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers shared by the personal-centre job tests (t13). */
abstract class CentreBase extends ShopTestBase {

	/** MainActivity with the member logged in, switched to the personal centre tab once its header is filled. */
	protected MainActivity centre(String memberId) {
		loginAs(memberId);
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.centerLin);
		settle();
		return main;
	}

	/** Taps the view and opens the screen it started, which must be of the given type. */
	protected static <T extends Activity> T go(Activity from, int id, Class<T> type) {
		click(from, id);
		return follow(from, type);
	}

	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent i = next(from);
		// next returns null when nothing was started, and this line then throws
		// NullPointerException; a different screen fails with a message naming both classes.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Taps the view and waits for the toast; toasts are cleared first so a repeated text counts. */
	protected static void expect(Activity a, int id, String toast) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The list (plain or pull-to-refresh) once it holds n rows, laid out so its rows can be tapped. */
	protected static AbsListView list(Activity a, int id, int n) {
		View v = a.findViewById(id);
		AbsListView lv = v instanceof PullToRefreshAdapterViewBase
				? (AbsListView) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : (AbsListView) v;
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		// A ListView creates row children only on layout, so the list is measured and laid out at
		// a fixed 480 × 4000 px. The tall height lets every row of these short lists exist as a
		// child, with child index equal to position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	protected static View row(AbsListView lv, int pos) {
		// This is a child index, which matches the adapter position only because list() lays out
		// from the top without scrolling.
		return lv.getChildAt(pos);
	}

	protected static void tapRow(AbsListView lv, int pos) {
		// Passes pos as both position and id, so a listener reading the id gets the position.
		lv.performItemClick(row(lv, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tapIn(AbsListView lv, int pos, int id) {
		row(lv, pos).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list up as the user does to load the next page (the library's own refresh listener). */
	protected static void pullUp(Activity a, int id) throws Exception {
		pull(a, id, true);
	}

	/** Pulls the list up or down as the user does: it shows it refreshes and the library's refresh listener runs. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static PullToRefreshBase<?> pull(Activity a, int id, boolean up) throws Exception {
		PullToRefreshBase p = (PullToRefreshBase) a.findViewById(id);
		// Puts the view into its refreshing state, so tests can later check that the screen turned
		// it off again.
		p.setRefreshing(false);
		// The library keeps the listener in a private field, so it is read by reflection. If no
		// OnRefreshListener2 was set, l is null and the call below throws NullPointerException.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(p);
		if (up) l.onPullUpToRefresh(p); else l.onPullDownToRefresh(p);
		return p;
	}

	/** Whether the dialog shown last (the loading dialog) is still up. */
	protected static boolean dialogUp() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked; an earlier one still showing is not seen.
		return d != null && d.isShowing();
	}

	/** Taps the entry with this text in the dialog on top. */
	protected static void choose(String entry) {
		Dialog d = ShadowDialog.getLatestDialog();
		// find returns null when no TextView has exactly this text, and performClick then throws
		// NullPointerException.
		find(d.getWindow().getDecorView(), entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String s) {
		// Depth-first, checking a view before its children; the first match in child order wins,
		// and only whole-text equality matches.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), s);
				if (f != null) return f;
			}
		return null;
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	protected static void answer(Activity from, Activity to, Intent started) {
		// Reads the code and intent the finished screen set with setResult and delivers them to
		// the starting screen as the reply to started.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
