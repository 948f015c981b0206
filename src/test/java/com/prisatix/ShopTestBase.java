package com.prisatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.stubserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Starts the stub shop server for each test, points the app at it and waits on the main looper for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		Constants.SERVERURL = server.url();
		Constants.VERSIONURL = server.url();
	}

	@After
	public void stopServer() {
		if (AppController.mRequestQueue != null) AppController.mRequestQueue.stop();
		server.stop();
	}

	/** Logs the member in the way the app keeps a login: its id in the shared preferences. */
	protected void loginAs(String memberId) {
		SharePreferenceUtil.saveToSP(RuntimeEnvironment.getApplication(), "memberId", memberId);
	}

	/** Points the app at a port where nothing listens, so its next requests fail as they do with no network. */
	protected static void goOffline() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) { Constants.SERVERURL = "http://127.0.0.1:" + s.getLocalPort(); }
	}

	/** Points the app at the stub server again after goOffline(). */
	protected void online() {
		Constants.SERVERURL = server.url();
	}

	/** Lays out a list's rows again without measuring it, as a tap or a scroll of the list does: it checks its adapter's count. */
	protected static void relayout(AbsListView l) throws ReflectiveOperationException {
		Method m = AbsListView.class.getDeclaredMethod("layoutChildren");
		m.setAccessible(true);
		m.invoke(l);
	}

	/** Idles the main looper until the condition holds (Volley answers arrive there), for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until every Volley request sent so far is answered. */
	protected static void settle() {
		waitFor(() -> {
			try {
				Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
				f.setAccessible(true);
				Set<?> s = (Set<?>) f.get(AppController.mRequestQueue);
				synchronized (s) { return s.isEmpty(); }
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, or null. */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** All texts shown under a view, joined by '|'. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
