/*
 * Tests publishing and editing goods by standing in for everything outside the app. picture()
 * writes a 6x5 PNG, or an empty file, where the camera, gallery or crop would leave one, and
 * addPicture answers each started activity for result in turn. The picture grid always ends with
 * the add cell, so its last position is the one tapped, and a good picture adds one cell. pickType
 * waits for the category dialog's four rows before tapping one. The tests then check the form's
 * toasts and the server's goods and upload records.
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.prisatix.stubserver.State;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zshd.cyx.SMerManActivity;
import com.prisatix.zshd.cyx.SSubmitComActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 91-92: publishing and editing goods. */
public class MerchantPublishJobsTest extends MerchantBase {

	/** a small real picture, as the camera, the gallery or the crop leaves it (empty if !real) */
	static void picture(File f, boolean real) throws Exception {
		// The output folder may not exist yet. Deleting and recreating the file leaves it empty
		// when real is false.
		f.getParentFile().mkdirs();
		f.delete();
		f.createNewFile();
		if (real) ImageIO.write(new BufferedImage(6, 5, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	/** taps the add cell, picks the camera or the gallery, answers that app and the crop */
	static void addPicture(SSubmitComActivity f, boolean camera, boolean real) throws Exception {
		GridView g = f.findViewById(R.id.gridView);
		int add = g.getCount() - 1;
		g.performItemClick(g.getChildAt(add), add, 0);
		tap(find(dialog().getWindow().getDecorView(), camera ? "拍照" : "相册"));
		// The chooser started the camera or the gallery for a result; receiveResult later delivers
		// the answer to the activity.
		IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			// The camera writes to the Uri the app passed in EXTRA_OUTPUT, so no data intent comes
			// back.
			picture(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), true);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File shot = new File(f.getCacheDir(), "gallery.png");
			picture(shot, true);
			// The gallery's answer carries the chosen file's Uri as its data.
			data = new Intent().setData(Uri.fromFile(shot));
		}
		shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, data);
		// The app answers the picture by starting a crop, whose "output" extra names the file the
		// crop must fill.
		IntentForResult crop = shadowOf(f).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(6, crop.intent.getIntExtra("aspectX", 0));
		picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), real);
		shadowOf(f).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Only a real picture adds a cell: add + 2 counts the new picture plus the add cell. With
		// an empty file callers check the toast instead.
		if (real) waitFor(() -> g.getCount() == add + 2);
	}

	static void pickType(SSubmitComActivity f, String name) {
		click(f, R.id.typeTV);
		// The dialog and its list exist only after the category answer arrives, and the wait is
		// for all four rows.
		waitFor(() -> dialog().findViewById(R.id.typeList) != null && ((ListView) dialog().findViewById(R.id.typeList)).getChildCount() == 4);
		tapRow(dialog().findViewById(R.id.typeList), name);
	}

	/** job 91 */
	@Test
	public void publishGoods() throws Exception {
		SSubmitComActivity f = go(dashboard(), R.id.shthreeLin, SSubmitComActivity.class);
		assertEquals("发布商品", text(f, R.id.actTV));
		addPicture(f, false, true);
		// There is only one upload, so the first key is the URL stored for this picture.
		String url = server.state.uploads.keySet().iterator().next();
		pickType(f, "水果");
		assertEquals("水果", text(f, R.id.typeTV));
		type(f, R.id.nameET, "水蜜桃 & 油桃");
		type(f, R.id.priceET, "12.5");
		type(f, R.id.oldPriceET, "15");
		type(f, R.id.specET, "1kg装");
		type(f, R.id.stockET, "30");
		type(f, R.id.contentET, "当季鲜桃");
		click(f, R.id.submitBtn);
		waitForToast("发布成功");
		assertTrue(f.isFinishing());
		State.Goods g = server.state.goods.get(server.state.goods.size() - 1);
		// flId "1" is the 水果 category picked above. The prices become doubles, the stock an int,
		// and the upload's URL becomes imgList1.
		assertEquals("1|1|水蜜桃 & 油桃|1kg装|12.5|15.0|30|当季鲜桃|" + url,
				String.join("|", g.sjId, g.flId, g.title, g.ggName, "" + g.xjMoney, "" + g.yjMoney, "" + g.kcNum, g.memo, g.imgList1));
	}

	/** job 91's rules: pictures by camera, a failed upload, deleting a picture, then each missing field in order */
	@Test
	public void publishChecksPicturesAndEachField() throws Exception {
		// Mounted storage and a media provider let the camera path create its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(CentreJobsTest.MediaScanner.class, MediaStore.AUTHORITY);
		SSubmitComActivity f = go(dashboard(), R.id.shthreeLin, SSubmitComActivity.class);
		// An empty cropped file gives the error toast and adds no cell.
		addPicture(f, true, false);
		waitForToast("选取图片发生错误");
		addPicture(f, true, true);
		GridView g = f.findViewById(R.id.gridView);
		// After the delete only the add cell remains, so the count is 1.
		tap(g.getChildAt(0).findViewById(R.id.deleteImg));
		assertEquals(1, g.getCount());
		click(f, R.id.submitBtn);
		assertEquals("商品图片不能为空", ShadowToast.getTextOfLatestToast());
		addPicture(f, true, true);
		// The fields are checked in this order. Each round submits, reads the toast for the first
		// empty field and then fills that field, so the next submit reaches the next check. None
		// of these submits creates goods.
		int[] ids = { R.id.nameET, R.id.priceET, R.id.oldPriceET, R.id.specET, R.id.typeTV, R.id.stockET };
		String[] says = { "商品名称不能为空", "商品价格不能为空", "商品原价不能为空", "商品规格不能为空", "商品分类不能为空", "商品库存不能为空" };
		int before = server.state.goods.size();
		for (int i = 0; i < ids.length; i++) {
			click(f, R.id.submitBtn);
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
			if (ids[i] == R.id.typeTV) pickType(f, "蔬菜");
			else type(f, ids[i], "5");
		}
		assertEquals(before, server.state.goods.size());
	}

	/** job 92: an unlisted item opens in the form, filled in; saving it reloads the goods list */
	@Test
	public void editGoods() {
		SMerManActivity m = go(dashboard(), R.id.shfourLin, SMerManActivity.class);
		ListView list = rows(m, R.id.mermanList);
		waitFor(() -> row(list, "火龙果") != null);
		SSubmitComActivity f = go(m, row(list, "火龙果").findViewById(R.id.editTV), SSubmitComActivity.class);
		assertEquals("编辑商品", text(f, R.id.actTV));
		waitFor(() -> text(f, R.id.nameET).equals("火龙果"));
		assertEquals("15.00|18.00|2个|20|已下架|水果", String.join("|", text(f, R.id.priceET), text(f, R.id.oldPriceET),
				text(f, R.id.specET), text(f, R.id.stockET), text(f, R.id.contentET), text(f, R.id.typeTV)));
		// The stored picture plus the add cell.
		assertEquals(2, ((GridView) f.findViewById(R.id.gridView)).getCount());
		type(f, R.id.priceET, "16.50");
		click(f, R.id.submitBtn);
		waitForToast("发布成功");
		assertTrue(f.isFinishing());
		assertEquals(16.5, server.state.goods("4").xjMoney, 0);
		// The picture URL is kept as the seed had it.
		assertEquals("/img/g4.png", server.state.goods("4").imgList1);
		waitFor(() -> texts(list).contains("火龙果|2个|￥ 16.50|"));
	}

	/** without network a picture upload, the publishing and the category list say so and close the dialog */
	@Test
	public void publishOffline() throws Exception {
		SSubmitComActivity f = go(dashboard(), R.id.shthreeLin, SSubmitComActivity.class);
		addPicture(f, false, true);
		pickType(f, "水果");
		for (int id : new int[] { R.id.nameET, R.id.priceET, R.id.oldPriceET, R.id.specET, R.id.stockET }) type(f, id, "5");
		goOffline();
		// Offline the upload fails, so no new cell is awaited.
		addPicture(f, false, false);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
		ShadowToast.reset();
		click(f, R.id.submitBtn);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing() || f.isFinishing());
		ShadowToast.reset();
		click(f, R.id.typeTV);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
	}

	/** the category list answering after the form was left shows no dialog on the gone screen */
	@Test
	public void leavingDropsTheCategoryAnswer() {
		SShopActivity s = dashboard();
		tap(s.findViewById(R.id.shthreeLin));
		ActivityController<SSubmitComActivity> c = Robolectric.buildActivity(SSubmitComActivity.class, next(s)).setup();
		// The click and the teardown both run while holding server.state's monitor, so no server
		// code that synchronizes on it can answer before the screen is destroyed.
		synchronized (server.state) {
			c.get().findViewById(R.id.typeTV).performClick();
			c.pause().stop().destroy();
		}
		settle();
		// The latest dialog has no category list, so none was built for the destroyed screen.
		assertNull(dialog().findViewById(R.id.typeList));
	}
}
