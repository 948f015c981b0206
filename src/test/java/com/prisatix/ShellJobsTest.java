/*
 * Covers the app shell against the stub server from ShopTestBase. That means MainActivity's
 * launch, tabs and home feeds (location, banners, icons, hot goods, notices, unread badge), the
 * version check with UpdateService, push messages and the back-press exit guard. launch() opens
 * the main screen and waits for the hot list, so most tests begin on a loaded home page. The
 * location fix comes from amap.* system properties, and the exit flag and push payload are static
 * fields. Because these outlive an activity, fresh() resets them after every test.
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.push.PushDemoReceiver;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-9: the app shell, the home page and the background jobs. */
public class ShellJobsTest extends ShopTestBase {
	final Context app = RuntimeEnvironment.getApplication();

	@After
	public void fresh() throws Exception {
		// A test that sets no properties then starts with no location fix.
		for (String k : new String[] { "latitude", "longitude", "city", "address" }) System.clearProperty("amap." + k);
		PushDemoReceiver.payloadData = null;
		// isExit is static, so it is set with a null receiver.
		exitArmed().set(null, false);
	}

	MainActivity launch() {
		MainActivity a = open(MainActivity.class, new Intent());
		// getCount waits for adapter data rather than laid-out rows.
		waitFor(() -> list(a, R.id.hotList).getCount() > 0);
		return a;
	}

	static AdapterView<?> list(MainActivity a, int id) { return (AdapterView<?>) a.findViewById(id); }

	/**
	 * isShown also needs every ancestor visible, so a view inside a hidden tab counts as hidden.
	 */
	static boolean shown(MainActivity a, int id) { return a.findViewById(id).isShown(); }

	@Test
	public void job1_launchShowsHomeAndInitialisesPush() {
		MainActivity a = launch();
		assertTrue(shown(a, R.id.hotList));
		String cid = SharePreferenceUtil.getFromSP(app, "cid");
		// Push setup at launch must have stored a non-empty client id.
		assertTrue(cid != null && cid.length() > 0);
	}

	@Test
	public void job2_tabsSwitchFragments() {
		// Logging in keeps the cart and centre tabs from redirecting to LoginActivity.
		loginAs("2");
		MainActivity a = launch();
		click(a, R.id.typeLin);
		assertTrue(shown(a, R.id.typeList) && !shown(a, R.id.hotList));
		click(a, R.id.cartLin);
		assertTrue(shown(a, R.id.cartList) && !shown(a, R.id.typeList));
		click(a, R.id.centerLin);
		assertTrue(shown(a, R.id.eightRel) && !shown(a, R.id.cartList));
		click(a, R.id.homeLin);
		assertTrue(shown(a, R.id.hotList) && !shown(a, R.id.eightRel));
		// Switching tabs must start no activity.
		assertNull(next(a));
	}

	@Test
	public void job2_recreatedMainHoldsOneHomePage() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate(); // e.g. after a rotation
		// After recreate the container must hold one home page, not a restored one plus a new one.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.ll_main_container)).getChildCount());
	}

	@Test
	public void job2_cartAndCentreAskForLoginWhenLoggedOut() {
		MainActivity a = launch();
		for (int id : new int[] { R.id.cartLin, R.id.centerLin }) {
			click(a, id);
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
			// The home tab stays visible behind the login request.
			assertTrue(shown(a, R.id.hotList));
		}
	}

	@Test
	public void job3_locationThenBannersAndIcons() {
		System.setProperty("amap.latitude", "34.75");
		System.setProperty("amap.longitude", "113.62");
		System.setProperty("amap.city", "郑州市");
		System.setProperty("amap.address", "金水区");
		MainActivity a = launch();
		// The ten icons load only after the fix, so their arrival marks the fix as handled.
		waitFor(() -> list(a, R.id.typeGrid).getCount() == 10);
		assertEquals("郑州市", text(a, R.id.addrTV));
		assertTrue(shown(a, R.id.img));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		// custom_space also holds one child per banner.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.custom_space)).getChildCount());
		assertTrue(texts(list(a, R.id.typeGrid)).startsWith("水果店|蔬菜店|"));
	}

	@Test
	public void job3_bannerStopsTurningOnceMainIsClosed() {
		System.setProperty("amap.latitude", "34.75");
		System.setProperty("amap.longitude", "113.62");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager vp = (ViewPager) c.get().findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		c.pause().stop().destroy();
		// Four seconds on the main looper after destroy would run any queued banner turn, and the
		// page must still be at 0.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void job3_noLocationFixLoadsNoBanner() {
		MainActivity a = launch();
		// Waiting for the ticker to fill means the home load is over before the missing-fix checks
		// run.
		waitFor(() -> !texts(a.findViewById(R.id.rollTV)).isEmpty());
		assertEquals("", text(a, R.id.addrTV));
		assertFalse(shown(a, R.id.img));
		assertEquals(0, list(a, R.id.typeGrid).getCount());
		assertNull(((ViewPager) a.findViewById(R.id.viewpager)).getAdapter());
	}

	@Test
	public void job4_hotGoodsAndPullToRefresh() throws Exception {
		MainActivity a = launch();
		AdapterView<?> hot = list(a, R.id.hotList);
		assertEquals(8, hot.getCount());
		assertTrue(texts(hot).startsWith("红富士苹果  "));
		server.state.goods(/* top seller */ "1").title = "新苹果";
		// Setting goods 2's sjZt to 2 removes it from the list, which is why the refreshed count
		// is 7.
		server.state.goods("2").sjZt = "2";
		PullToRefreshScrollView sv = (PullToRefreshScrollView) a.findViewById(R.id.scrollView);
		long t = SystemClock.uptimeMillis(); // pull down with a finger
		// The touch events are DOWN at y 50, MOVE to 150 twice, MOVE to 400, then UP at 400: a 350
		// px drag that starts a refresh.
		for (int[] e : new int[][] { { 0, 50 }, { 2, 150 }, { 2, 150 }, { 2, 400 }, { 1, 400 } })
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		assertTrue(sv.isRefreshing());
		waitFor(() -> hot.getCount() == 7 && !sv.isRefreshing());
		assertTrue(texts(hot).startsWith("新苹果  "));

		goOffline(); // a failed pull ends with a message
		t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { 0, 50 }, { 2, 150 }, { 2, 150 }, { 2, 400 }, { 1, 400 } })
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		waitForToast("网络错误");
		// The failed refresh must still end the refreshing state.
		assertFalse(sv.isRefreshing());
	}

	@Test
	public void job5_noticeTicker() {
		MainActivity a = launch();
		waitFor(() -> !text(a, R.id.rollTV).isEmpty());
		assertEquals(server.state.notices.get(0), text(a, R.id.rollTV));
		server.state.notices.clear();
		MainActivity none = launch(); // no notice at all
		// There is nothing positive to wait for here, so settle lets the ticker load finish first.
		settle();
		assertEquals("", text(none, R.id.rollTV));
	}

	@Test
	public void job6_unreadBadgeShownThenHiddenWhenRead() {
		// Member 1 has one unread message on the stub server.
		loginAs("1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		waitFor(() -> shown(a, R.id.messNumTV));
		assertEquals("1", text(a, R.id.messNumTV));
		// Setting zt to 2 marks every message read, and coming back to the screen must recount and
		// hide the badge.
		for (State.Message m : server.state.messages) m.zt = "2";
		c.pause().stop().restart().start().resume(); // back to the home page
		waitFor(() -> !shown(a, R.id.messNumTV));
	}

	@Test
	public void job7_newerVersionDownloadsThePackage() throws Exception {
		server.state.verAnd = "2";
		MainActivity a = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(d).getTitle().toString());
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run the click's queued work once.
		waitFor(() -> true);
		Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String apk = server.url() + "/app/update.apk";
		assertEquals(UpdateService.class.getName(), si.getComponent().getClassName());
		assertEquals(apk, si.getStringExtra("apkUrl"));
		ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, si).create().startCommand(0, 1);
		// The service stops itself when the download ends, so its file is complete after this.
		waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
		// The package is saved under jutaoapp/download, named after the app_name string.
		File f = new File(Environment.getExternalStorageDirectory(), "jutaoapp/download/" + app.getString(R.string.app_name) + ".apk");
		assertArrayEquals(new URL(apk).openStream().readAllBytes(), Files.readAllBytes(f.toPath()));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void job7_sameVersionNoDialogAndFailedDownload() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyThreadFactory.getInstance();
		// The version check runs on this pool, so a higher completed count means it is over.
		long before = pool.getCompletedTaskCount();
		launch();
		waitFor(() -> pool.getCompletedTaskCount() > before);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The stub server has no missing.apk, so the download fails.
		Intent si = new Intent(app, UpdateService.class).putExtra("titleId", R.string.app_name)
				.putExtra("apkUrl", server.url() + "/app/missing.apk");
		ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, si).create().startCommand(0, 1);
		waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Notification 1 is the download notification, and its text reports the failure.
		assertEquals("下载失败", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void job8_pushMessageShowsDialogAndCidReachesServerAtLogin() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The media info provider lets any data source play, and the create listener collects each
		// player's shadow for the sound check.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		MainActivity a = launch();
		PushManager.sendMessage(app, "订单20160001已付款");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("订单20160001已付款", texts(d.findViewById(R.id.titleTV)).replace("|", ""));
		assertEquals(0xFF333333, ((TextView) d.findViewById(R.id.titleTV)).getCurrentTextColor());
		// The first player created must be playing the alert sound.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("你有一条订单消息", n.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notification reopens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		d.findViewById(R.id.sureBtn).performClick();
		assertFalse(d.isShowing());

		click(a, R.id.centerLin);
		LoginActivity login = open(LoginActivity.class, next(a));
		((EditText) login.findViewById(R.id.userNameET)).setText("13800000002");
		((EditText) login.findViewById(R.id.userpassET)).setText("123456");
		click(login, R.id.loginBtn);
		String cid = SharePreferenceUtil.getFromSP(app, "cid");
		// The cid stored at launch must reach member 2's server record when they log in, with
		// cidLx set to 1.
		waitFor(() -> cid.equals(server.state.member("2").cid));
		assertEquals("1", server.state.member("2").cidLx);
	}

	static Field exitArmed() throws Exception {
		// isExit is private, so reflection opens it for fresh() and job9.
		Field f = MainActivity.class.getDeclaredField("isExit");
		f.setAccessible(true);
		return f;
	}

	@Test
	public void job9_firstBackAsksForASecond() throws Exception {
		MainActivity a = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only arms the exit.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// a second press now would exit the process; after 2 s the first press is forgotten
		Field armed = exitArmed();
		// The test waits for the flag to drop before pressing again, so the next press counts as a
		// first press.
		waitFor(() -> { try { return !armed.getBoolean(null); } catch (Exception e) { throw new RuntimeException(e); } });
		ShadowToast.reset();
		// That press must toast again and must not finish the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
