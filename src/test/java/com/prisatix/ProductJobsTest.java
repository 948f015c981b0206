/*
 * Drives the goods detail screen and the group-buy detail screen through their views against the
 * stub shop server from BrowseBase, then checks both what the screens show and what the server
 * state recorded. Most tests start from goods(row), which goes from the home page's hot list to a
 * ProInfoActivity. The others open a detail screen directly with a proId extra. Several tests
 * change server.state partway through, altering stock or favourites, to push the screens down
 * their error paths. clearedQuantityAndOffline needs only an Activity carrying the shared view
 * ids, so both detail screens reuse it.
 */
package com.prisatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Jobs 29-32: a product's page, a group-buy product's page, favourites, share. */
public class ProductJobsTest extends BrowseBase {

	/** member 2 opens hot goods row (by sales: 0 apple, 2 banana, 6 cherries with no stock, 7 greens of a resting shop) */
	ProInfoActivity goods(int row) {
		// Logging in first makes the later favourite calls carry customer id 2, which job31 reads
		// back from the server state.
		loginAs("2");
		MainActivity m = open(MainActivity.class, new Intent());
		// All eight rows must exist before the tap, or a high row such as 7 may not be laid out
		// yet; the indices follow the sales order in the Javadoc.
		waitFor(() -> list(m, R.id.hotList).getChildCount() == 8);
		tap(list(m, R.id.hotList), row);
		// next(m) returns the intent the tap started, so the detail screen opens with the extras
		// the home row put on it.
		return open(ProInfoActivity.class, next(m));
	}

	/**
	 * setText fires the field's text watchers just as typing would, and the range checks react to
	 * those watchers.
	 */
	static void type(View et, String s) {
		((TextView) et).setText(s);
	}

	@Test
	public void job29_productPage() {
		ProInfoActivity p = goods(0);
		waitFor(() -> text(p, R.id.pronameTV).equals("红富士苹果  500g"));
		// Joining the five fields with bars lets one assertion show them all when it fails; the
		// quantity field starts at 1.
		assertEquals("¥ 9.90|原价¥12.00|销量 120|库存 100|1", String.join("|", text(p, R.id.priceTV), text(p, R.id.oldpriceTV),
				text(p, R.id.salenumTV), text(p, R.id.stockTV), text(p, R.id.numsET)));
		assertEquals(2, ((ViewPager) p.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("阿花|2024-05-02 10:00:00|很甜，好吃|", rows(p, R.id.commList));
		// The description web view loads /goods/<id>.html from the stub server, and id 1 is the
		// apple.
		assertEquals(server.url() + "/goods/1.html", shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl());
		// Two taps take 1 to 3, then one minus brings it back to 2.
		click(p, R.id.plusImg);
		click(p, R.id.plusImg);
		assertEquals("3", text(p, R.id.numsET));
		click(p, R.id.minusImg);
		assertEquals("2", text(p, R.id.numsET));
	}

	@Test
	public void job29_quantityLimitsRestingShopAndNoStock() {
		ProInfoActivity p = goods(0);
		waitFor(() -> text(p, R.id.numsET).equals("1"));
		// Minus at 1 leaves 1, so the lower bound holds.
		click(p, R.id.minusImg);
		assertEquals("1", text(p, R.id.numsET));
		// 101 is one above the stock of 100 checked in job29_productPage, so the screen toasts and
		// resets to 1.
		type(p.findViewById(R.id.numsET), "101");
		waitForToast("数量超出范围~");
		assertEquals("1", text(p, R.id.numsET));
		// Zero is also reset to 1; the test does not wait for a toast here.
		type(p.findViewById(R.id.numsET), "0");
		assertEquals("1", text(p, R.id.numsET));
		// goods() runs again in the same test and opens a fresh main screen and detail screen; the
		// resting shop's goods still show their name after the toast.
		ProInfoActivity greens = goods(7);
		waitForToast("商家休息中，禁止下单");
		assertEquals("小白菜  500g", text(greens, R.id.pronameTV));
		ProInfoActivity cherries = goods(6);
		waitForToast("库存不足");
		// With no stock the quantity starts at 0 instead of 1.
		assertEquals("0", text(cherries, R.id.numsET));
	}

	/** clears the quantity and taps plus and minus, then favourites with no network */
	static void clearedQuantityAndOffline(Activity p) throws IOException {
		// The quantity reaches 1 only once the goods data has arrived, so the later clicks act on
		// a loaded screen.
		waitFor(() -> text(p, R.id.numsET).equals("1"));
		type(p.findViewById(R.id.numsET), "");
		// Plus on an empty field must give 2, the same result as plus from 1.
		click(p, R.id.plusImg);
		assertEquals("2", text(p, R.id.numsET));
		type(p.findViewById(R.id.numsET), "");
		// Minus on an empty field has no assertion; it only must not throw.
		click(p, R.id.minusImg);
		goOffline();
		click(p, R.id.collImg);
		waitForToast("网络错误");
		// Whatever dialog the failed favourite call showed last must be closed again after the
		// network error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job29_clearedQuantityAndNoNetwork() throws IOException {
		clearedQuantityAndOffline(goods(0));
	}

	@Test
	public void job29_carouselStopsWithTheScreen() {
		loginAs("2");
		for (Class<? extends Activity> type : List.of(ProInfoActivity.class, ProOneInfoActivity.class)) {
			// setup() runs create, start and resume in one call, and proId 1 skips the home page.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, new Intent().putExtra("proId", "1")).setup();
			// mHandler is set only after the screen's data arrives, so the test polls for it
			// before reading the fields by reflection.
			waitFor(() -> ReflectionHelpers.getField(c.get(), "mHandler") != null);
			Handler h = ReflectionHelpers.getField(c.get(), "mHandler");
			Runnable loop = ReflectionHelpers.getField(c.get(), "loopPlay");
			assertTrue(h.hasCallbacks(loop));
			c.pause().stop().destroy();
			// After destroy, loopPlay must no longer be queued; the class name in the message
			// tells which of the two screens failed.
			assertFalse(type.getSimpleName(), h.hasCallbacks(loop));
		}
	}

	@Test
	public void job29_failedBuyDoesNotMakeALaterAddJumpToTheCart() {
		ProInfoActivity p = goods(2);
		waitFor(() -> text(p, R.id.numsET).equals("1"));
		State.Goods banana = server.state.goods.get(1);
		// Goods index 1 on the server is the banana on row 2. Dropping its stock to 0 makes buy
		// fail; restoring 50 then checks that add-to-cart stays on this screen.
		banana.kcNum = 0;
		click(p, R.id.buyBtn);
		waitForToast("库存不足");
		banana.kcNum = 50;
		click(p, R.id.joincartBtn);
		// One banana gives the total 6.50, and the cart badge shows 1.
		waitFor(() -> text(p, R.id.allpriceTV).equals("合计：¥ 6.50"));
		assertEquals("1", text(p, R.id.cartnumsTV));
		assertFalse(p.isFinishing());
	}

	@Test
	public void job30_groupBuyProductPage() {
		loginAs("2");
		// The fifth home icon leads to AreaProActivity, the group-buy list.
		AreaProActivity a = icon(home(), 4, AreaProActivity.class);
		waitFor(() -> list(a, R.id.areaproList).getChildCount() == 2);
		// The tap on the row's cartTV, not on the row itself, starts the group-buy detail screen.
		list(a, R.id.areaproList).getChildAt(0).findViewById(R.id.cartTV).performClick();
		ProOneInfoActivity p = open(ProOneInfoActivity.class, next(a));
		waitFor(() -> text(p, R.id.nameTV).equals("猕猴桃团购  12个装"));
		assertEquals("¥ 29.90|原价¥39.90|总销量 66|库存 30", String.join("|", text(p, R.id.priceTV), text(p, R.id.oldpriceTV),
				text(p, R.id.saleTV), text(p, R.id.stockTV)));
		// 31 is one above the stock of 30.
		type(p.findViewById(R.id.numsET), "31");
		waitForToast("数量超出范围~");
		click(p, R.id.plusImg);
		click(p, R.id.payBtn);
		// The pay tap hands the next screen the list extra; the expected value reflects goods 8
		// after one plus.
		assertEquals("1*8$2", next(p).getStringExtra("list"));
		click(p, R.id.collImg);
		waitForToast("收藏成功");
		assertEquals("8", server.state.favourites.get(0).goodsId);
	}

	@Test
	public void job30_clearedQuantityAndNoNetwork() throws IOException {
		loginAs("2");
		// Goods 8 is the group-buy item that job30_groupBuyProductPage reaches through the list.
		clearedQuantityAndOffline(open(ProOneInfoActivity.class, new Intent().putExtra("proId", "8")));
	}

	@Test
	public void job31_favouriteAndUnfavourite() {
		ProInfoActivity p = goods(0);
		waitFor(() -> text(p, R.id.numsET).equals("1"));
		click(p, R.id.collImg);
		waitForToast("收藏成功");
		State.Fav f = server.state.favourites.get(0);
		assertEquals("2/1", f.customId + "/" + f.goodsId);
		// A second tap on the same screen removes the favourite it just added.
		click(p, R.id.collImg);
		waitForToast("取消成功");
		assertTrue(server.state.favourites.isEmpty());
	}

	@Test
	public void job31_favouriteChangedElsewhere() {
		ProInfoActivity p = goods(0);
		waitFor(() -> text(p, R.id.numsET).equals("1"));
		State.Fav f = new State.Fav();
		f.id = "f1"; f.customId = "2"; f.goodsId = "1";
		// The favourite is added on the server behind the screen, so the tap reports it as already
		// favourited and adds no duplicate.
		server.state.favourites.add(f);
		click(p, R.id.collImg);
		waitForToast("已收藏");
		ProInfoActivity again = goods(0);
		waitFor(() -> text(again, R.id.numsET).equals("1"));
		// A fresh screen sees the favourite as set; clearing it on the server makes the removal
		// fail.
		server.state.favourites.clear();
		click(again, R.id.collImg);
		waitForToast("取消失败");
	}

	@Test
	public void job32_share() {
		// Reset first so the assertions read only this test's share.
		OnekeyShare.lastShown = null;
		ProInfoActivity p = goods(0);
		click(p, R.id.shareImg);
		// The whole share text is passed as the failure message; it must end with a newline and
		// the share page URL.
		assertTrue(OnekeyShare.lastShown, OnekeyShare.lastShown.endsWith("\n" + server.url() + "/fx/index.html"));
		assertTrue(OnekeyShare.lastShown.startsWith("【中国超市网】 震撼来袭"));
	}
}
