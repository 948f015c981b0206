/*
 * Drives the merchant goods screen against the stub server. Each test opens the screen from the
 * dashboard, waits on the inner list, then uses row buttons or tabs and checks both the list texts
 * and the server's goods records. goods() stores the list in the field, so it must run before
 * waitFor or row refer to list, and calling it again swaps in the new screen's list. moreGoods
 * adds five goods for shop 1 before the screen is opened, which takes the counts past one page of
 * ten.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.prisatix.stubserver.State;
import com.prisatix.zshd.cyx.SMerManActivity;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zshd.cyx.SSubmitComActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 88-90: the shop's goods list, the shelf and delete buttons. */
public class MerchantGoodsJobsTest extends MerchantBase {

	/**
	 * The inner list of the screen most recently opened by goods(); it is null until then.
	 */
	ListView list;

	SMerManActivity goods(SShopActivity s) {
		SMerManActivity m = go(s, R.id.shfourLin, SMerManActivity.class);
		list = rows(m, R.id.mermanList);
		settle();
		return m;
	}

	/** job 88: the tabs show all, listed and unlisted goods, newest first */
	@Test
	public void listGoodsByTab() {
		SMerManActivity m = goods(dashboard());
		// The seed gives shop 1 eight goods: seven listed and only 火龙果 unlisted, as the counts on
		// the three tabs show.
		waitFor(() -> list.getCount() == 8);
		assertTrue(texts(list).startsWith("秒杀榴莲|约2kg|￥ 59.00|下架商品|删除|"));
		assertTrue(texts(list).contains("|火龙果|2个|￥ 15.00|编辑|上架商品|删除|"));
		click(m, R.id.twoTV);
		waitFor(() -> list.getCount() == 7);
		assertFalse(texts(list).contains("火龙果"));
		click(m, R.id.threeTV);
		waitFor(() -> list.getCount() == 1);
		assertEquals("火龙果|2个|￥ 15.00|编辑|上架商品|删除|", texts(list));
	}

	/** job 89: a listed item comes off the shelf and goes back on */
	@Test
	public void shelfOffAndOn() {
		goods(dashboard());
		waitFor(() -> row(list, "香蕉") != null);
		tap(row(list, "香蕉").findViewById(R.id.upOrdownTV));
		waitForToast("处理成功");
		// After the tap, sjZt goes from "1" to "2" on the server, and the row changes to the
		// edit-and-list form that 火龙果 has.
		assertEquals("2", server.state.goods("2").sjZt);
		waitFor(() -> texts(list).contains("香蕉|1kg|￥ 6.50|编辑|上架商品|"));
		tap(row(list, "香蕉").findViewById(R.id.upOrdownTV));
		waitFor(() -> texts(list).contains("香蕉|1kg|￥ 6.50|下架商品|"));
		assertEquals("1", server.state.goods("2").sjZt);
	}

	/** job 90 */
	@Test
	public void deleteGoods() {
		goods(dashboard());
		waitFor(() -> row(list, "车厘子") != null);
		tap(row(list, "车厘子").findViewById(R.id.deleteTV));
		waitForToast("处理成功");
		waitFor(() -> list.getCount() == 7);
		assertFalse(texts(list).contains("车厘子"));
		// Deleting removes the record itself, so the lookup for id "3" gives null.
		assertNull(server.state.goods("3"));
	}

	/** goods removed elsewhere: shelf, delete and edit are refused */
	@Test
	public void goneGoodsAreRefused() {
		SMerManActivity m = goods(dashboard());
		waitFor(() -> row(list, "火龙果") != null);
		State.Goods g = server.state.goods("4");
		// The record is marked deleted while its row stays on screen, so the shelf, delete and
		// edit actions all reach a gone item.
		g.del = true;
		tap(row(list, "火龙果").findViewById(R.id.upOrdownTV));
		waitForToast("失  败");
		assertEquals("2", g.sjZt);
		// The same toast text comes next, so the latest toast is cleared first.
		ShadowToast.reset();
		tap(row(list, "火龙果").findViewById(R.id.deleteTV));
		waitForToast("失  败");
		go(m, row(list, "火龙果").findViewById(R.id.editTV), SSubmitComActivity.class);
		waitForToast("商品信息获取失败");
	}

	void moreGoods() {
		for (int i = 0; i < 5; i++) {
			State.Goods g = new State.Goods();
			g.id = server.state.id(); g.sjId = "1"; g.flId = "1"; g.title = "新品" + i; g.ggName = "1kg";
			server.state.goods.add(g);
		}
	}

	/** S15: a new visit starts on the first tab and page, whatever the last visit showed */
	@Test
	public void reopeningStartsAtFirstTabAndPage() {
		// 13 goods in all (8 + 5), 12 of them listed, so the listed tab shows 10 at first and 12
		// after one pull up.
		moreGoods();
		SShopActivity s = dashboard();
		SMerManActivity m = goods(s);
		click(m, R.id.twoTV);
		waitFor(() -> list.getCount() == 10 && !texts(list).contains("火龙果"));
		pullUp(m, R.id.mermanList);
		waitFor(() -> list.getCount() == 12);
		m.finish();
		goods(s);
		// A count of 10 with 火龙果 present can only be the all tab on its first page.
		waitFor(() -> list.getCount() == 10 && texts(list).contains("火龙果"));
	}

	/** without network: a further page or a shelf change says so, closes the dialog, ends the pull and
	 * keeps the page counter; a tab reloaded offline leaves the list consistent with its adapter */
	@Test
	public void goodsOffline() throws Exception {
		moreGoods();
		SMerManActivity m = goods(dashboard());
		PullToRefreshListView p = m.findViewById(R.id.mermanList);
		waitFor(() -> list.getCount() == 10);
		goOffline();
		pullUp(m, R.id.mermanList);
		waitForToast("网络错误");
		// The pull must be over and no loading dialog left open.
		assertFalse(p.isRefreshing() || dialog().isShowing());
		ShadowToast.reset();
		tap(row(list, "新品0").findViewById(R.id.upOrdownTV));
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
		online();
		pullUp(m, R.id.mermanList);
		// 13 means the failed pull did not advance the page: page two still brings the last 3 of
		// 13.
		waitFor(() -> list.getCount() == 13);
		goOffline();
		ShadowToast.reset();
		click(m, R.id.twoTV);
		waitForToast("网络错误");
		// The list is laid out again so that its count reflects the adapter as it now stands.
		relayout(list);
		assertEquals(0, list.getCount());
	}
}
