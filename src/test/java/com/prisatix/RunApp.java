/*
 * Runs the app by hand rather than asserting anything. It starts the stub shop server, points
 * Constants' server and version URLs at it and gives a location fix through amap.* system
 * properties. It then launches whichever activity the manifest names as launcher. The main looper
 * is pumped until a list on screen holds rows or 15 seconds pass, and then the visible view tree
 * and the last toast are printed. homeFilled and print both walk the view tree recursively from
 * the decor view. The app's request queue and the server are stopped at the end.
 */
package com.prisatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.stubserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the stub server, the app pointed at it, the manifest's launcher activity under Robolectric,
 * the home page printed as a view tree once its calls are answered. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		// Integer.getInteger gives 0 when the port property is unset, and port 0 lets the system
		// pick a free port.
		ShopServer server = ShopServer.start(Integer.getInteger("port", 0));
		Constants.SERVERURL = server.url();
		// The version check also goes to the stub server, so it is answered locally.
		Constants.VERSIONURL = server.url();
		// Without these properties the home page gets no fix and loads no banner or icons, as
		// ShellJobsTest's job3 tests show.
		System.setProperty("amap.latitude", "34.7466");
		System.setProperty("amap.longitude", "113.6253");
		System.setProperty("amap.city", "郑州市");
		System.setProperty("amap.address", "河南省郑州市金水区");
		Application app = RuntimeEnvironment.getApplication();
		// The class is read from the manifest's launch intent, so the run follows whichever
		// activity the app starts with.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// The server answers on real threads, so the wait is wall-clock time with sleeps between
		// looper idles.
		long deadline = System.currentTimeMillis() + 15_000;
		View root = activity.getWindow().getDecorView();
		while (System.currentTimeMillis() < deadline && !homeFilled(root)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// About one more second of idling lets late callbacks such as the ticker and image loads
		// finish before printing.
		for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		System.out.println("=== " + type.getSimpleName() + " is showing (server " + server.url() + ") ===");
		print(root, "");
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		AppController.mRequestQueue.stop();
		server.stop();
	}

	/** The home page is filled once its goods list and icon grid hold rows. */
	private static boolean homeFilled(View v) {
		// A list counts only when its adapter has items and rows are laid out. The search returns
		// at the first such list anywhere in the tree, so any one filled list ends the wait.
		if (v instanceof AbsListView) return ((AbsListView) v).getCount() > 0 && ((AbsListView) v).getChildCount() > 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (homeFilled(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			// Ids missing from the resources make getResourceEntryName throw; those views print
			// without a name.
			try { line.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
		}
		// Empty text is left off the line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" \"").append(((TextView) v).getText()).append('"');
		System.out.println(line);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
