/*
 * Tests each row of the settings screen reached from member 2's centre against the stub server,
 * using CentreBase's go, expect and type helpers. settings() waits for the app's shared thread
 * pool to go idle. That stops the home page's own version check from showing a dialog or toast in
 * the middle of a settings test. The update tests answer the upgrade dialog, then create and start
 * UpdateService by hand, since Robolectric only records started services. They also check the
 * install intent it sends.
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.prisatix.help.MyThreadFactory;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 81-85: the settings screen. */
public class SettingsJobsTest extends CentreBase {

	@Test
	public void aboutUs() throws Exception {
		WebViewActivity w = go(settings(), R.id.oneRel, WebViewActivity.class);
		assertEquals("关于我们", text(w, R.id.titleTV));
		String url = shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
		// Both rows share one title and differ only in the content id, 2 here and 3 in the next
		// test.
		assertEquals(server.url() + "/Json/content.aspx?id=2", url);
		// The shadow WebView records the URL but renders nothing, so page() fetches the content
		// from the server directly.
		assertTrue(page(url).contains("本商城为周边商家提供线上销售服务。"));
	}

	@Test
	public void secondInformationPage() throws Exception {
		WebViewActivity w = go(settings(), R.id.fiveRel, WebViewActivity.class);
		assertEquals("关于我们", text(w, R.id.titleTV));
		String url = shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.url() + "/Json/content.aspx?id=3", url);
		assertTrue(page(url).contains("客服电话：400-800-1234"));
	}

	@Test
	public void clearTheCache() throws Exception {
		SetUpActivity s = settings();
		File cached = new File(s.getCacheDir(), "img/a.png"), photo = new File(Environment.getExternalStorageDirectory(), "Zgchaoshiwang/b.jpg");
		// One file goes in the app cache and one in a folder on external storage, and the clear
		// must delete both.
		for (File f : new File[] { cached, photo }) { f.getParentFile().mkdirs(); Files.write(f.toPath(), new byte[] { 1 }); }
		expect(s, R.id.twoRel, "已清除缓存");
		assertFalse(cached.exists() || photo.exists());
		// Clearing the cache must keep the stored member id, so the user stays logged in.
		assertEquals("2", com.prisatix.help.SharePreferenceUtil.getFromSP(s, "memberId"));   // still logged in
	}

	@Test
	public void sendFeedback() {
		SuggestActivity f = go(settings(), R.id.threeRel, SuggestActivity.class);
		// Whitespace-only content is refused with no toast and the screen stays open.
		type(f, R.id.contentET, "  ");
		click(f, R.id.submitBtn);   // nothing happens
		settle();
		assertNull(toast());
		assertFalse(f.isFinishing());
		// The ampersand and plus check that the text reaches the server unchanged.
		type(f, R.id.contentET, "希望增加夜间配送 & 优惠+1");
		click(f, R.id.submitBtn);
		waitFor(f::isFinishing);
		assertEquals("希望增加夜间配送 & 优惠+1", server.state.suggestions.get(0).memo);
		// The server knows no member 99, so the submit gets a failure toast and the screen stays
		// open.
		loginAs("99");   // a member the server does not know
		SuggestActivity g = open(SuggestActivity.class, null);
		type(g, R.id.contentET, "x");
		expect(g, R.id.submitBtn, "失  败");
		assertFalse(g.isFinishing());
	}

	@Test
	public void checkForUpdatesUpToDate() {
		SetUpActivity s = settings();
		// With the server's default version, the check reports up to date and shows no dialog.
		expect(s, R.id.fourRel, "当前已是最新版本");
		assertNull(upgrade());
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		SetUpActivity s = settings();
		// Version 2 on the server is newer, so the click brings up the upgrade question.
		server.state.verAnd = "2";
		click(s, R.id.fourRel);
		waitFor(() -> upgrade() != null);
		AlertDialog d = upgrade();
		assertEquals("软件升级", shadowOf(d).getTitle().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> !d.isShowing());
		assertFalse(s.isFinishing());
		// Reset forgets the first dialog, so upgrade() can only find the second one.
		ShadowDialog.reset();
		click(s, R.id.fourRel);
		waitFor(() -> upgrade() != null);
		press(upgrade(), DialogInterface.BUTTON_POSITIVE);
		Application app = RuntimeEnvironment.getApplication();
		// The positive button only starts UpdateService; the next line builds and runs it by hand.
		Intent si = shadowOf(app).getNextStartedService();
		assertEquals(server.url() + "/app/update.apk", si.getStringExtra("apkUrl"));
		Robolectric.buildService(UpdateService.class, si).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), Constants.downloadDir + "超市.apk"), apk);
		// The saved package must hold exactly the bytes the stub server serves.
		assertEquals("PK\3\4 update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	/** P → settings, once the home page's own version check is over */
	private SetUpActivity settings() {
		SetUpActivity s = go(centre("2"), R.id.eightRel, SetUpActivity.class);
		// Zero active tasks means the version check started with the main screen has finished.
		waitFor(() -> ((ThreadPoolExecutor) MyThreadFactory.getInstance()).getActiveCount() == 0);
		return s;
	}

	/** the upgrade question, if one is showing */
	private static AlertDialog upgrade() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
		return null;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs the click's posted work, such as dismissing the dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String page(String url) throws Exception {
		// The page is read whole and decoded as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
