/*
 * Exercises the personal-centre jobs through real screens: the header, profile and avatar changes,
 * name edits, favourites, messages, the service line and merchant applications. Each test logs a
 * member in, walks to the screen by following started intents, acts, then checks both the screen
 * and server.state. Failure cases take the server offline, null or empty its state, or log in as
 * an unknown member. Avatar tests answer the pick, camera and crop requests by hand and write real
 * PNG files. The pixel widths of those files later show which picture the screen loaded.
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.stubserver.State;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Jobs 55-59, 65, 66, 78-80: the centre header, profile, avatar, names, favourites, messages, service line, merchant application. */
public class CentreJobsTest extends CentreBase {

	@Test
	public void centreHeaderShowsMemberAndOpensMerchantDashboard() {
		MainActivity main = centre("1");
		assertEquals("小明", text(main, R.id.nickTV));
		waitFor(() -> width(main.findViewById(R.id.headImg)) == 64);   // the server's 64 px head picture
		click(main, R.id.fiveRel);
		assertEquals(SShopActivity.class.getName(), next(main).getComponent().getClassName());
		// Opening the merchant dashboard saves the member's shop id in shared preferences, "1" for
		// member 1.
		assertEquals("1", SharePreferenceUtil.getFromSP(main, "shopId"));
	}

	@Test
	public void centreHeaderFallsBackToPhoneAndRefusesNonMerchant() {
		// With an empty nickname the header falls back to the member's phone number.
		server.state.member("2").nicheng = "";
		MainActivity main = centre("2");
		assertEquals("13800000002", text(main, R.id.nickTV));
		expect(main, R.id.fiveRel, "未关联商户信息");
		// Member 2 has no shop, so the tap only toasts and starts no screen.
		assertNull(next(main));
	}

	@Test
	public void profileShowsMemberDetails() {
		UserActivity u = profile("2").get();
		assertEquals("阿花|李花|13800000002|河南省郑州市中原区 建设路5号",
				String.join("|", text(u, R.id.nickTV), text(u, R.id.nameTV), text(u, R.id.phoneTV), text(u, R.id.addrTV)));
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		UserActivity u = profile("2").get();
		click(u, R.id.headRel);
		choose("相册");
		Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a real 40 × 40 PNG in the cache folder, and the app follows up
		// with a crop request.
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(u.getCacheDir(), "pick.png"), 40))));
		Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Acts as the cropper by writing a 20 × 20 PNG where the crop request asked for its
		// output.
		File out = png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 20);
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent());
		State.Member m = server.state.member("2");
		// The upload finishes asynchronously; the member's img moves to an /upload/head/ path, and
		// the stored bytes must equal the cropped file's.
		waitFor(() -> m.img.startsWith("/upload/head/"));
		assertArrayEquals(Files.readAllBytes(out.toPath()), server.state.uploads.get(m.img));
		// A width of 20, not 40, shows the screen loaded the cropped picture.
		waitFor(() -> width(u.findViewById(R.id.headImg)) == 20);
	}

	@Test
	public void avatarFromCameraCropsThePhotoAndAFailedUploadSaysSo() throws Exception {
		// Mounts external storage and registers MediaScanner under MediaStore's authority before
		// the camera is chosen, so the platform's call about the camera file gets an answer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		UserActivity u = profile("2").get();
		click(u, R.id.headRel);
		choose("拍照");
		Intent cam = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.getAction());
		Uri shot = cam.getParcelableExtra("output");
		new File(shot.getPath()).createNewFile();   // the camera leaves an empty file
		shadowOf(u).receiveResult(cam, Activity.RESULT_OK, null);
		Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
		// The camera's file is cropped in place: the same address is both the crop input and its
		// output.
		assertEquals(shot, crop.getData());
		assertEquals(shot, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The crop left the file empty, so the upload fails; the toast shows and the member keeps
		// the old picture path.
		waitForToast("失  败");
		assertEquals("/img/head2.png", server.state.member("2").img);
	}

	@Test
	public void changeNickname() {
		ActivityController<UserActivity> c = profile("2");
		ReviseActivity r = go(c.get(), R.id.nickRel, ReviseActivity.class);
		assertEquals("昵称", text(r, R.id.titleTV));
		assertEquals("阿花", text(r, R.id.nickET));
		type(r, R.id.nickET, "花 花");
		click(r, R.id.submitBtn);
		waitFor(r::isFinishing);
		// The inner space is kept and "花 花" is stored as typed, while the blank-only value in the
		// next test is refused.
		assertEquals("花 花", server.state.member("2").nicheng);
		// Restarting the profile screen makes it reload, and the new nickname shows there.
		c.pause().stop().restart();
		waitFor(() -> "花 花".equals(text(c.get(), R.id.nickTV)));
	}

	@Test
	public void changeRealName() {
		ActivityController<UserActivity> c = profile("2");
		ReviseActivity r = go(c.get(), R.id.nameRel, ReviseActivity.class);
		assertEquals("姓名", text(r, R.id.titleTV));
		type(r, R.id.nameET, "李小花");
		click(r, R.id.submitBtn);
		waitFor(r::isFinishing);
		assertEquals("李小花", server.state.member("2").name);
	}

	@Test
	public void emptyNamesAreRefusedAndUnknownMemberFails() {
		ActivityController<UserActivity> c = profile("2");
		ReviseActivity nick = go(c.get(), R.id.nickRel, ReviseActivity.class);
		// A single space counts as empty and is refused like the empty real name below.
		type(nick, R.id.nickET, " ");
		expect(nick, R.id.submitBtn, "请输入您的昵称");
		ReviseActivity name = go(c.get(), R.id.nameRel, ReviseActivity.class);
		type(name, R.id.nameET, "");
		expect(name, R.id.submitBtn, "请输入您的姓名");
		// Refused submits leave both edit screens open and the server's nickname unchanged.
		assertFalse(nick.isFinishing() || name.isFinishing());
		assertEquals("阿花", server.state.member("2").nicheng);
		loginAs("99");   // a member the server does not know
		open(UserActivity.class, null);
		waitForToast("失  败");
		// After the switch to member 99, submitting from the nickname screen opened earlier is
		// refused with 修改失败, and the screen stays open.
		type(nick, R.id.nickET, "x");
		expect(nick, R.id.submitBtn, "修改失败");
		assertFalse(nick.isFinishing());
	}

	@Test
	public void favouritesListAndOpenOne() {
		fav("2", "1");
		fav("2", "5");
		CollProActivity c = go(centre("2"), R.id.twoRel, CollProActivity.class);
		AbsListView lv = list(c, R.id.collList, 2);
		// 薯片 was added after the apple but is row 0, so favourites are listed newest first.
		assertEquals("薯片|5.50|", texts(row(lv, 0)));
		assertEquals("红富士苹果|9.90|", texts(row(lv, 1)));
		tapRow(lv, 1);
		Intent i = next(c);
		assertEquals(ProInfoActivity.class.getName(), i.getComponent().getClassName());
		// The product page opens with the favourite's goods id as proId.
		assertEquals("1", i.getStringExtra("proId"));
	}

	@Test
	public void removeFavourite() {
		fav("2", "1");
		fav("2", "5");
		CollProActivity c = go(centre("2"), R.id.twoRel, CollProActivity.class);
		AbsListView lv = list(c, R.id.collList, 2);
		// Removes row 0, the 薯片 favourite; list() then waits for the adapter to drop to one row.
		tapIn(lv, 0, R.id.deleteImg);
		lv = list(c, R.id.collList, 1);
		assertEquals("红富士苹果|9.90|", texts(row(lv, 0)));
		assertEquals(1, server.state.favourites.size());
		server.state.favourites.clear();   // already gone on the server
		// The server no longer holds the favourite, so the removal fails and the row stays.
		tapIn(lv, 0, R.id.deleteImg);
		waitForToast("取消失败");
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void readMessagesMarksThemRead() {
		loginAs("1");
		MainActivity main = open(MainActivity.class, null);
		MessActivity m = go(main, R.id.messLin, MessActivity.class);
		AbsListView lv = list(m, R.id.messList, 2);
		assertTrue(texts(row(lv, 0)).startsWith("新订单|2024-05-03 11:00:00|"));
		assertTrue(texts(row(lv, 1)).startsWith("欢迎|"));
		// Viewing the list leads the server to set every stored message's zt to "2"; the test
		// waits for that.
		waitFor(() -> server.state.messages.stream().allMatch(x -> "2".equals(x.zt)));
	}

	@Test
	public void messagesSurviveFailedLoads() throws Exception {
		// Member 1 already has the two messages above, so this makes 12 in all, and the first load
		// shows 10.
		for (int i = 0; i < 10; i++) {
			State.Message x = new State.Message();
			x.id = server.state.id(); x.customId = "1"; x.lx = "1"; x.title = "通知" + i; x.memo = ""; x.pudate = "2024-05-01 10:00:00";
			server.state.messages.add(x);
		}
		loginAs("1");
		MessActivity m = open(MessActivity.class, null);
		AbsListView lv = list(m, R.id.messList, 10);
		goOffline();
		// Pulling up while offline asks for the next page and fails.
		PullToRefreshBase<?> p = pull(m, R.id.messList, true);
		waitForToast("网络错误");
		// After a failure, neither the pull indicator nor the loading dialog may be left showing.
		assertFalse(p.isRefreshing() || dialogUp());
		online();
		// Back online, the same pull asks again for the page that failed.
		pull(m, R.id.messList, true);
		list(m, R.id.messList, 12);   // the page that failed is loaded, not skipped
		server.state.messages = null;   // the server fails
		// Pulling down reloads from the first page and empties the list first.
		pull(m, R.id.messList, false);
		relayout(lv);   // the emptied list is laid out before the answer
		waitForToast("失 败");
		assertFalse(p.isRefreshing() || dialogUp());
	}

	@Test
	public void favouritesAndProfileEditsSurviveFailures() throws Exception {
		fav("2", "1");
		fav("2", "5");
		CollProActivity c = go(centre("2"), R.id.twoRel, CollProActivity.class);
		AbsListView lv = list(c, R.id.collList, 2);
		goOffline();
		PullToRefreshBase<?> p = pull(c, R.id.collList, false);
		relayout(lv);   // the emptied list is laid out before the answer
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialogUp());
		// Opens the edit screen directly with extras, still offline, instead of going through the
		// profile.
		ReviseActivity r = open(ReviseActivity.class, new Intent().putExtra("typeId", "0").putExtra("content", "阿花"));
		expect(r, R.id.submitBtn, "网络错误");
		assertFalse(dialogUp() || r.isFinishing());
	}

	@Test
	public void callCustomerService() {
		MainActivity main = centre("2");
		click(main, R.id.sevenRel);
		Intent i = next(main);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		// The dial intent carries the server's kfPhone as a tel: address.
		assertEquals("tel:400-800-1234", i.getDataString());
	}

	@Test
	public void serviceLineNotOpenYet() {
		// An empty kfPhone makes the service entry refuse with a toast.
		server.state.kfPhone = "";
		MainActivity main = centre("2");
		expect(main, R.id.sevenRel, "客服电话尚未开通");
		assertNull(next(main));
	}

	@Test
	public void applyToBecomeMerchant() {
		ApplyShopActivity a = go(centre("2"), R.id.tenRel, ApplyShopActivity.class);
		int[] ids = { R.id.nameET, R.id.phoneET, R.id.proET, R.id.cityET, R.id.areaET, R.id.addrET };
		String[] values = { "李花", "13800000002", "河南省", "郑州市", "中原区", "建设路5号" };
		for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
		expect(a, R.id.submitBtn, "申请成功");
		assertTrue(a.isFinishing());
		State.Apply ap = server.state.applies.get(0);
		// The stored application records the member, the name, the three region fields and the
		// address; the phone is not checked here.
		assertEquals("2|李花|河南省|郑州市|中原区|建设路5号", String.join("|", ap.customId, ap.name, ap.city1, ap.city2, ap.city3, ap.address));
	}

	@Test
	public void merchantApplicationRules() {
		MainActivity main = centre("2");
		ApplyShopActivity a = go(main, R.id.tenRel, ApplyShopActivity.class);
		int[] ids = { R.id.nameET, R.id.phoneET, R.id.proET, R.id.cityET, R.id.areaET, R.id.addrET };
		String[] msgs = { "请输入您的姓名", "请输入您的手机号", "请输入省份", "请输入城市", "请输入区/县", "请输入地址" };
		// Each submit names the first still-empty field, then the test fills it, so the toast
		// order is the order the form checks its fields. No application is stored before all six
		// are filled.
		for (int i = 0; i < ids.length; i++) {
			expect(a, R.id.submitBtn, msgs[i]);
			type(a, ids[i], "x");
		}
		assertTrue(server.state.applies.isEmpty());
		expect(a, R.id.submitBtn, "申请成功");
		ApplyShopActivity again = go(main, R.id.tenRel, ApplyShopActivity.class);
		for (int id : ids) type(again, id, "y");
		// A second application from the same member is refused, and the count stays at 1.
		expect(again, R.id.submitBtn, "您已提交，请勿重复提交");
		assertEquals(1, server.state.applies.size());
		// Member 1 is already a merchant, so the entry only shows a toast.
		expect(centre("1"), R.id.tenRel, "您已经是商家了");
	}

	private ActivityController<UserActivity> profile(String member) {
		MainActivity main = centre(member);
		click(main, R.id.userLin);
		// Built with a controller rather than open() so changeNickname can pause, stop and restart
		// the same screen.
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class, next(main)).setup();
		// The phone field fills once the profile reply arrives.
		waitFor(() -> text(c.get(), R.id.phoneTV).length() > 0);
		return c;
	}

	private void fav(String member, String goods) {
		State.Fav f = new State.Fav();
		// Writes straight to the server's state, with a fresh id from state.id().
		f.id = server.state.id(); f.customId = member; f.goodsId = goods;
		server.state.favourites.add(f);
	}

	/** The device's media scanner, which the platform asks about a camera's file address: it keeps the address. */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle in) {
			Bundle out = new Bundle();
			// Ignores method and answers with a file Uri for the given path under EXTRA_STREAM;
			// the other methods below return null, 0 or true and do nothing.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static int width(ImageView v) {
		// Returns 0 while the view shows no bitmap, so waits on the width keep polling until a
		// picture is loaded.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static File png(File f, int size) throws Exception {
		// Creates the parent folders first, because the crop output's folder may not exist yet.
		f.getParentFile().mkdirs();
		// A fresh BufferedImage has all-zero pixels, so this writes a black square of size × size
		// pixels.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}
}
