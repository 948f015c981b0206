/*
 * Exercises the merchant order list, the order details, shipping and receipt printing against the
 * stub server's seeded orders. orders() opens the list from the dashboard and stores its inner
 * ListView in the field. details() taps an order row, follows the started intent to the details
 * screen and waits until that screen shows the order's number, so every later check sees loaded
 * details. Shipping goes through a confirmation dialog, and the tests then read the server's order
 * zt and messages. The offline and refused cases switch goOffline and online, and clear and
 * restore the shop list, to check toasts, dialogs, the pull state and that a failed page leaves
 * the page counter as it was.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.printer.ReceiptPrinter;
import com.prisatix.stubserver.State;
import com.prisatix.zshd.cyx.SMyOrderActivity;
import com.prisatix.zshd.cyx.SMyOrderInfoActivity;
import com.prisatix.zshd.cyx.SPrintActivity;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 93-97: the shop's orders. Seed: order 1 awaits shipment, order 2 is complete. */
public class MerchantOrderJobsTest extends MerchantBase {

	/**
	 * The inner list of the screen most recently opened by orders().
	 */
	ListView list;

	SMyOrderActivity orders(SShopActivity s) {
		SMyOrderActivity o = go(s, R.id.shfiveLin, SMyOrderActivity.class);
		list = rows(o, R.id.shorderList);
		settle();
		return o;
	}

	SMyOrderInfoActivity details(SMyOrderActivity o, String order) {
		// The row exists only after the list has loaded.
		waitFor(() -> row(list, "订单号：" + order) != null);
		tapRow(list, "订单号：" + order);
		SMyOrderInfoActivity d = opened(o, SMyOrderInfoActivity.class);
		waitFor(() -> text(d, R.id.orderNumTV).equals("订单编号：" + order));
		return d;
	}

	/** job 93: the first tab awaits shipment; the fourth holds completed orders */
	@Test
	public void ordersByStatus() {
		SMyOrderActivity o = orders(dashboard());
		waitFor(() -> list.getCount() == 1);
		// Of the seeded orders, only order 1 is on this tab. Its row shows both the ship and print
		// buttons.
		assertEquals("订单号：1|待发货|x2|合计支付：¥19.80|发货|打印小票|", texts(list));
		assertEquals(View.VISIBLE, row(list, "订单号：1").findViewById(R.id.btnRel).getVisibility());
		click(o, R.id.fourTV);
		// More orders may follow order 2 on this tab, so only the start of the text is checked.
		waitFor(() -> texts(list).startsWith("订单号：2|已完成|x2|合计支付：¥13.00|"));
		assertEquals(View.GONE, row(list, "订单号：2").findViewById(R.id.btnRel).getVisibility());
	}

	/** job 94 */
	@Test
	public void searchOrderByNumber() {
		SMyOrderActivity o = orders(dashboard());
		click(o, R.id.fiveTV);
		assertEquals(View.VISIBLE, o.findViewById(R.id.searchRel).getVisibility());
		// Tab five lists both seeded orders; searching for "2" then leaves one.
		waitFor(() -> list.getCount() == 2);
		type(o, R.id.searchET, "2");
		click(o, R.id.searchBtn);
		waitFor(() -> list.getCount() == 1 && texts(list).startsWith("订单号：2|"));
	}

	/** S15 and the empty search: a new visit starts on the first tab, without the last search */
	@Test
	public void searchNeedsANumberAndReopeningStartsAtFirstTab() {
		SShopActivity s = dashboard();
		SMyOrderActivity o = orders(s);
		click(o, R.id.fiveTV);
		settle();
		click(o, R.id.searchBtn);
		// With an empty search field, the tap gives only a toast and the list is left as it was.
		assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
		type(o, R.id.searchET, "2");
		click(o, R.id.searchBtn);
		waitFor(() -> list.getCount() == 1 && texts(list).startsWith("订单号：2|"));
		o.finish();
		orders(s);
		// Only order 1 on the awaiting tab proves that both the tab and the search were reset.
		waitFor(() -> list.getCount() == 1 && texts(list).startsWith("订单号：1|待发货|"));
	}

	/** job 95 */
	@Test
	public void orderDetails() {
		SMyOrderInfoActivity d = details(orders(dashboard()), "1");
		// The decor view's texts are joined with | in layout order, so this one substring checks
		// buyer, address, item, totals, number, times and note in sequence.
		assertTrue(texts(d.getWindow().getDecorView()).contains("|订单状态：待发货|李花      电话：13800000002|收货地址：河南省郑州市中原区 建设路5号|"
				+ "红富士苹果|￥ 9.90 (500g)|x2|支付总额：￥ 19.80|优惠金额：￥ 0.00|订单编号：1|下单时间：2024-05-03 11:00:00|送货时间：|08:00-10:00|买家留言：|请尽快送达|待发货|"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.statuRel).getVisibility());
	}

	/** only an order awaiting shipment offers shipping; an order gone from the server shows no information */
	@Test
	public void detailsShipOnlyWhileAwaitingShipment() {
		SMyOrderActivity o = orders(dashboard());
		click(o, R.id.fourTV);
		SMyOrderInfoActivity d = details(o, "2");
		assertEquals("已完成", text(d, R.id.statuTV));
		assertEquals(View.GONE, d.findViewById(R.id.statuRel).getVisibility());
		// The order is removed after its details have loaded. Tapping the same row again then asks
		// for an order the server no longer has.
		server.state.orders.remove(server.state.order("2"));
		tapRow(list, "订单号：2");
		opened(o, SMyOrderInfoActivity.class);
		waitForToast("无相关信息");
	}

	/** job 96: ship from the list, after the confirmation */
	@Test
	public void shipFromList() {
		orders(dashboard());
		waitFor(() -> row(list, "订单号：1") != null);
		tap(row(list, "订单号：1").findViewById(R.id.twoTV));
		tap(dialog(), R.id.sureBtn);
		waitForToast("发货成功");
		// Shipping moves zt from "2" to "3" and leaves a message for customer 2.
		assertEquals("3", server.state.order("1").zt);
		assertTrue(server.state.messages.stream().anyMatch(m -> m.customId.equals("2") && m.title.equals("订单已发货")));
		// Once shipped, the order leaves the awaiting tab, which empties.
		waitFor(() -> list.getCount() == 0);
	}

	/** shipping from the details: cancel keeps the order, an order shipped elsewhere is refused, then it ships */
	@Test
	public void shipFromDetails() {
		SMyOrderActivity o = orders(dashboard());
		SMyOrderInfoActivity d = details(o, "1");
		click(d, R.id.editBtn);
		Dialog sure = dialog();
		tap(sure, R.id.cancleBtn);
		assertFalse(sure.isShowing());
		assertEquals("2", server.state.order("1").zt);
		// Setting zt to "3" on the server, behind the screen, makes the server refuse the shipment
		// while the details stay open. Setting it back to "2" lets the next attempt ship and close
		// the screen.
		server.state.order("1").zt = "3";
		click(d, R.id.editBtn);
		tap(dialog(), R.id.sureBtn);
		waitForToast("失  败");
		assertFalse(d.isFinishing());
		server.state.order("1").zt = "2";
		click(d, R.id.editBtn);
		tap(dialog(), R.id.sureBtn);
		waitForToast("发货成功");
		assertTrue(d.isFinishing());
		assertEquals("3", server.state.order("1").zt);
		waitFor(() -> list.getCount() == 0);
	}

	/** job 97: the list sends the merchant to the details, which print the receipt */
	@Test
	public void printReceipt() {
		// The static is cleared so the last check cannot pass on a receipt left by an earlier
		// test.
		ReceiptPrinter.lastPrinted = null;
		SMyOrderActivity o = orders(dashboard());
		waitFor(() -> row(list, "订单号：1") != null);
		tap(row(list, "订单号：1").findViewById(R.id.oneTV));
		// The list's print button only shows a toast; printing is done from the details screen.
		assertEquals("请进入订单详情页打印小票", ShadowToast.getTextOfLatestToast());
		SMyOrderInfoActivity d = details(o, "1");
		SPrintActivity p = go(d, R.id.printBtn, SPrintActivity.class);
		assertTrue(text(p, R.id.info).contains("红富士苹果 (500g)\n  x2    ￥9.90\n"));
		click(p, R.id.printBtn);
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		// The printer received exactly the text the screen shows.
		assertEquals(text(p, R.id.info), ReceiptPrinter.lastPrinted);
	}

	/** without network or with a refused page: the list says so, closes the dialog, ends the pull and keeps the
	 * page counter; shipping offline says so; a tab reloaded offline leaves the list consistent with its adapter */
	@Test
	public void ordersOfflineOrRefused() throws Exception {
		// Ten more orders awaiting shipment plus seed order 1 make 11, so page one holds 10 and
		// page two holds 1.
		for (int i = 0; i < 10; i++) {
			State.Order x = new State.Order();
			x.id = server.state.id(); x.sjId = "1"; x.customId = "2"; x.zt = "2"; x.pudate = "2024-05-04 10:00:00";
			server.state.orders.add(x);
		}
		SMyOrderActivity o = orders(dashboard());
		PullToRefreshListView p = o.findViewById(R.id.shorderList);
		waitFor(() -> list.getCount() == 10);
		goOffline();
		pullUp(o, R.id.shorderList);
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialog().isShowing());
		ShadowToast.reset();
		// Child 0 is whichever row is shown first; any order awaiting shipment will do.
		tap(list.getChildAt(0).findViewById(R.id.twoTV));
		tap(dialog(), R.id.sureBtn);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
		online();
		List<State.Shop> shops = new ArrayList<>(server.state.shops);
		server.state.shops.clear();
		pullUp(o, R.id.shorderList);
		waitForToast("失  败");
		assertFalse(p.isRefreshing());
		server.state.shops.addAll(shops);
		pullUp(o, R.id.shorderList);
		// 11 means the failed pulls kept the page counter at one.
		waitFor(() -> list.getCount() == 11);
		goOffline();
		ShadowToast.reset();
		click(o, R.id.twoTV);
		waitForToast("网络错误");
		relayout(list);
		assertEquals(0, list.getCount());
	}

	/** details that cannot ship or load without network say so and close the dialog */
	@Test
	public void detailsOffline() throws Exception {
		SMyOrderActivity o = orders(dashboard());
		SMyOrderInfoActivity d = details(o, "1");
		goOffline();
		click(d, R.id.editBtn);
		tap(dialog(), R.id.sureBtn);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing() || d.isFinishing());
		ShadowToast.reset();
		// Opening the details again offline checks that the load failure also closes its dialog.
		tapRow(list, "订单号：1");
		opened(o, SMyOrderInfoActivity.class);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
	}
}
