/*
 * Exercises the member's order screens as member 2: the order list and its tabs, the detail
 * screen, cancel, pay, remind, confirm receipt and review. Tests add their own orders to the stub
 * server with seed() before opening a list through orders(), which reuses one MainActivity per
 * test. It keeps every list controller so that leave() can destroy them afterwards. Rows are
 * located by date text, and their buttons are pressed through button(), which first checks the
 * button's label. Several tests hand a row to another position in the adapter to check that
 * recycled rows show, and act on, only their new item.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.ComProActivity;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.MyOrderActivity;
import com.prisatix.zzgchaoshiwang.cyx.MyOrderInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.PayOrderActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 47-54: the member's orders. Seeded: order 1 (鲜果坊, paid, 2024-05-03) and order 2 (done, 2024-05-01). */
public class OrderJobsTest extends CartBase {
	/**
	 * Holds every order-list controller built in a test, so that leave() can destroy them all.
	 */
	List<ActivityController<MyOrderActivity>> lists = new ArrayList<>();

	/** leaving the order list unregisters it from the app's event bus */
	@After
	public void leave() { lists.forEach(ActivityController::destroy); }

	State.Order seed(String zt, String goodsId, int num, String date) {
		State.Goods g = server.state.goods(goodsId);
		State.Order o = new State.Order();
		// The seeded order belongs to member 2 and to the goods' own shop (sjId), with a fixed
		// delivery contact and address.
		o.id = server.state.id(); o.customId = "2"; o.sjId = g.sjId; o.zt = zt; o.pudate = date; o.zffs = "1";
		o.shId = "2"; o.shName = "李花"; o.shPhone = "13800000002"; o.shAdress = "建设路5号";
		State.Item i = new State.Item();
		i.goodsId = g.id; i.title = g.title; i.ggName = g.ggName; i.img = "/img/g.png"; i.money = g.xjMoney; i.spNum = num;
		o.items.add(i);
		// Rounding to cents keeps the total at two decimals; for example, goods 5 at 5.50 times 2
		// gives 1100 cents, then 11.0, which job47 shows as 11.00.
		o.money = Math.round(g.xjMoney * num * 100) / 100.0;
		server.state.orders.add(o);
		return o;
	}

	/** member 2 opens the personal centre and the order list behind the given entry */
	MyOrderActivity orders(int entry) {
		loginAs("2");
		// MainActivity is opened only on the first call; later calls reuse `main` and tap a new
		// entry from the same centre tab.
		if (main == null) main = open(MainActivity.class, null);
		click(main, R.id.centerLin);
		click(main, entry);
		// The list is built from the intent that main launched and is run through setup(); its
		// controller is kept for destruction in leave().
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class, next(main)).setup();
		lists.add(c);
		return c.get();
	}

	static ListView rows(MyOrderActivity m) { return list(m.findViewById(R.id.orderList)); }

	static void button(View row, int id, String label) {
		assertEquals(label, text(row, id));
		row.findViewById(id).performClick();
	}

	/**
	 * Overrides the base text lookup to search inside any view, so it works on list rows as well
	 * as activities.
	 */
	static String text(View v, int id) { return ((android.widget.TextView) v.findViewById(id)).getText().toString(); }

	MyOrderInfoActivity detail(MyOrderActivity m, String date) {
		tap(row(rows(m), date));
		MyOrderInfoActivity d = open(MyOrderInfoActivity.class, next(m));
		// The detail screen loads asynchronously, so its order number being filled in marks the
		// end of loading.
		waitFor(() -> text(d, R.id.orderNumTV).length() > 0);
		return d;
	}

	@Test
	public void job47ListByStatus() {
		seed("1", "5", 2, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.oneRel);
		// A row's texts are joined with "|": shop, status, count, date, total and then its
		// buttons; an unpaid order shows two buttons, a paid one only one.
		assertEquals("好味零食铺|待付款|x2|2024-06-01 09:00:00|合计：¥11.00|取消订单|付款|", texts(row(rows(m), "2024-06-01")));
		assertEquals("鲜果坊|待发货|x2|2024-05-03 11:00:00|合计：¥19.80|提醒发货|", texts(row(rows(m), "2024-05-03")));
		assertTrue(texts(row(rows(m), "2024-05-01")).contains("交易完成"));
		assertEquals(3, rows(m).getCount());
		click(m, R.id.oneTV);
		// Switching to the first status tab must reload the list down to the one unpaid order.
		waitFor(() -> rows(m).getCount() == 1 && texts(rows(m)).contains("待付款"));
		MyOrderActivity paid = orders(R.id.orderTwoLin);
		waitFor(() -> rows(paid).getCount() == 1 && texts(rows(paid)).contains("2024-05-03"));
	}

	/** S15: a list opened again starts from page 1 */
	@Test
	public void job47ReopenedListStartsAtPageOne() throws Exception {
		// Eleven unpaid orders with seconds 10 to 20; together with the two seeded by default, the
		// list has 13 orders, 10 to a page.
		for (int i = 0; i < 11; i++) seed("1", "1", 1, "2024-06-01 09:00:" + (10 + i));
		MyOrderActivity m = orders(R.id.oneRel);
		waitFor(() -> rows(m).getCount() == 10);
		// The refresh listener is a private field of PullToRefreshBase, so it is read by
		// reflection and its pull-up callback is called with a null view to load page 2.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(m.findViewById(R.id.orderList))).onPullUpToRefresh(null);
		// Page 2 adds the remaining 3 rows, giving 10 + 3 = 13.
		waitFor(() -> rows(m).getCount() == 13);
		MyOrderActivity again = orders(R.id.oneRel);
		// Waits for a count other than 13, so a list still showing the old pages cannot pass; the
		// reopened list must then hold exactly one page that includes the newest order (09:00:20).
		waitFor(() -> rows(again).getCount() > 0 && rows(again).getCount() != 13);
		assertEquals(10, rows(again).getCount());
		assertTrue(texts(rows(again)).contains("2024-06-01 09:00:20"));
	}

	/** a tab switch empties the list and tells it so, so a layout before the reply comes is safe */
	@Test
	public void job47TabLaysOutBeforeReply() throws Exception {
		MyOrderActivity m = orders(R.id.oneRel);
		waitFor(() -> rows(m).getCount() == 2);
		m.findViewById(R.id.twoTV).performClick();
		// Lays the list out straight after the tab switch and before the reply, which must not
		// fail while the list is empty.
		relayout(rows(m));
		waitFor(() -> rows(m).getCount() == 1);
		assertTrue(texts(rows(m)).contains("2024-05-03"));
	}

	@Test
	public void job48OrderDetails() {
		MyOrderInfoActivity d = detail(orders(R.id.oneRel), "2024-05-03");
		assertEquals("订单编号：1(待发货)", text(d, R.id.orderNumTV));
		// The name line pads with six spaces before the phone, and the address line puts the
		// province, city and district in front of the seeded street.
		assertEquals("李花      电话：13800000002|收货地址：河南省郑州市中原区 建设路5号|鲜果坊",
				text(d, R.id.nameTV) + "|" + text(d, R.id.addrTV) + "|" + text(d, R.id.shopNameTV));
		assertTrue(texts(d.findViewById(R.id.proList)).startsWith("红富士苹果"));
		assertEquals("下单时间：2024-05-03 11:00:00|优惠金额：￥ 0.00|收货时间：08:00-10:00|买家留言：请尽快送达|合计支付：￥ 19.80",
				text(d, R.id.dtimeTV) + "|" + text(d, R.id.dispriceTV) + "|" + text(d, R.id.deltimeTV) + "|" + text(d, R.id.messTV)
						+ "|" + text(d, R.id.allpriceTV));
		assertEquals("提醒发货", text(d, R.id.twoTV));
		// For a paid order only the remind button is shown, so the left button must be hidden.
		assertFalse(d.findViewById(R.id.oneTV).isShown());
	}

	@Test
	public void job49CancelUnpaidOrder() {
		State.Order o = seed("1", "1", 2, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderOneLin);
		button(row(rows(m), "2024-06-01"), R.id.oneBtn, "取消订单");
		waitForToast("已取消订单");
		waitFor(() -> rows(m).getCount() == 0);
		// Cancelling deletes the order on the server and puts the units back into stock, which the
		// stock count then shows.
		assertNull(server.state.order(o.id));
		assertEquals(102, server.state.goods("1").kcNum);
	}

	@Test
	public void job50PayUnpaidFromWallet() {
		State.Order o = seed("1", "2", 2, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderOneLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "付款");
		PayOrderActivity p = open(PayOrderActivity.class, next(m));
		click(p, R.id.qbRel);
		click(p, R.id.payBtn);
		waitForToast("支付完成");
		assertTrue(p.isFinishing());
		assertEquals("2", o.zt);
		// Goods 2 costs 6.50, so paying 2 units from a wallet of 20 leaves 20 - 13 = 7.
		assertEquals(7.0, server.state.member("2").money, 0.001);
	}

	@Test
	public void job50NoMethodOrLowBalance() {
		State.Order o = seed("1", "1", 3, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderOneLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "付款");
		PayOrderActivity p = open(PayOrderActivity.class, next(m));
		click(p, R.id.payBtn);
		waitForToast("请选择支付方式");
		click(p, R.id.qbRel);
		click(p, R.id.payBtn);
		// Three units of goods 1 cost more than the wallet holds; the pay screen still closes, and
		// neither the order nor the balance changes.
		waitForToast("钱包支付失败");
		assertTrue(p.isFinishing());
		assertEquals("1", o.zt);
		assertEquals(20.0, server.state.member("2").money, 0.001);
	}

	@Test
	public void job51PayUnpaidByChannel() {
		State.Order o = seed("1", "1", 2, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderOneLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "付款");
		PayOrderActivity p = open(PayOrderActivity.class, next(m));
		click(p, R.id.zfbRel);
		click(p, R.id.payBtn);
		waitForToast("取消支付");
		State.Charge ch = server.state.charges.get(0);
		// The channel charge is recorded in cents, for example 19.80 as 1980, with the order's id;
		// the order stays unpaid and the pay screen stays open after the cancelled payment.
		assertEquals("alipay 1980 " + o.id, ch.channel + " " + ch.amount + " " + ch.orderIds);
		assertEquals("1", o.zt);
		assertFalse(p.isFinishing());
	}

	@Test
	public void job52RemindShopToShip() {
		MyOrderActivity m = orders(R.id.orderTwoLin);
		button(row(rows(m), "2024-05-03"), R.id.twoBtn, "提醒发货");
		waitForToast("发送消息成功");
		State.Message msg = server.state.messages.get(server.state.messages.size() - 1);
		// The reminder is addressed to customId 1 and carries the order number in its text.
		assertEquals("1 提醒发货 买家提醒您尽快发货，订单号：1", msg.customId + " " + msg.title + " " + msg.memo);
	}

	@Test
	public void job53ConfirmReceipt() {
		State.Order o = seed("3", "1", 2, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderThreeLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "确认收货");
		waitForToast("已确认收货");
		waitFor(() -> rows(m).getCount() == 0);
		assertEquals("4", o.zt);
		// Confirming receipt moves the order to zt "4" and credits the order's total to shop 1's
		// balance.
		assertEquals(319.8, server.state.shop("1").money, 0.001);
	}

	/** S9: a finished order's "交易完成" button, on a row that showed another order, does nothing */
	@Test
	public void job53FinishedRowHasNoAction() {
		State.Order shipped = seed("3", "1", 2, "2024-06-01 09:00:00");
		seed("5", "5", 1, "2024-06-02 09:00:00");
		MyOrderActivity m = orders(R.id.orderThreeLin);
		View reused = row(rows(m), "2024-06-01");
		click(m, R.id.allTV);
		waitFor(() -> rows(m).getCount() == 4);
		// the list hands the newest order (done) the row that showed the shipped one
		assertSame(reused, rows(m).getAdapter().getView(0, reused, rows(m)));
		assertTrue(texts(reused).contains("2024-06-02"));
		assertEquals("交易完成", text(reused, R.id.twoBtn));
		// View.performClick returns false when no click listener is set, so the finished order's
		// button must have none, even on a row that had one before; the shipped order stays
		// unchanged.
		assertFalse(reused.findViewById(R.id.twoBtn).performClick());
		assertEquals("3", shipped.zt);
	}

	@Test
	public void job54ReviewReceivedOrder() {
		State.Order o = seed("4", "1", 1, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderFourLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "去评价");
		ComProActivity c = open(ComProActivity.class, next(m));
		assertEquals("鲜果坊", text(c, R.id.shopTV));
		rate(c, 5, 4, 3);
		View item = row(c.findViewById(R.id.comList), "红富士苹果");
		((RatingBar) item.findViewById(R.id.proRat)).setRating(4);
		((EditText) item.findViewById(R.id.contentET)).setText("很新鲜");
		click(c, R.id.submitBtn);
		waitFor(c::isFinishing);
		assertEquals("5", o.zt);
		State.Review r = server.state.reviews.get(server.state.reviews.size() - 1);
		// Each product review records its order, goods, product rating (xj) and text; the shop's
		// review count then rises.
		assertEquals(o.id + " 1 4 很新鲜", r.orderId + " " + r.goodsId + " " + r.xj + " " + r.memo);
		assertEquals(3, server.state.shop("1").pjNum);
	}

	/** a product's row handed to another product shows that product's rating and text, and writes to it only */
	@Test
	public void job54RecycledProductRow() {
		State.Order o = seed("4", "1", 1, "2024-06-01 09:00:00");
		State.Item banana = new State.Item();
		banana.goodsId = "2"; banana.title = "香蕉"; banana.img = "/img/g.png"; banana.money = 6.5; banana.spNum = 1;
		o.items.add(banana);
		MyOrderActivity m = orders(R.id.orderFourLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "去评价");
		ComProActivity c = open(ComProActivity.class, next(m));
		ListView goods = c.findViewById(R.id.comList);
		// The first product's row is built without a convertView, then filled in as the user would
		// fill it.
		View reused = goods.getAdapter().getView(0, null, goods);
		((RatingBar) reused.findViewById(R.id.proRat)).setRating(4);
		((EditText) reused.findViewById(R.id.contentET)).setText("很新鲜");
		// Handing the filled row to the second product must clear it, to rating 0.0 and empty
		// text, and later edits must go to that product only.
		assertSame(reused, goods.getAdapter().getView(1, reused, goods));
		assertEquals("香蕉 0.0 ", text(reused, R.id.nameTV) + " " + ((RatingBar) reused.findViewById(R.id.proRat)).getRating() + " "
				+ text(reused, R.id.contentET));
		((RatingBar) reused.findViewById(R.id.proRat)).setRating(3);
		((EditText) reused.findViewById(R.id.contentET)).setText("一般");
		rate(c, 5, 4, 3);
		click(c, R.id.submitBtn);
		waitFor(c::isFinishing);
		// Only this order's reviews are kept, in item order, so each product must have kept its
		// own rating and text.
		assertEquals("[1 4 很新鲜, 2 3 一般]", server.state.reviews.stream().filter(r -> r.orderId.equals(o.id)).map(r -> r.goodsId + " " + r.xj + " " + r.memo).toList().toString());
	}

	void rate(ComProActivity c, int shop, int service, int delivery) {
		((RatingBar) c.findViewById(R.id.shopRat)).setRating(shop);
		((RatingBar) c.findViewById(R.id.serviceRat)).setRating(service);
		((RatingBar) c.findViewById(R.id.logisRat)).setRating(delivery);
	}

	@Test
	public void job54EachRatingAndText() {
		seed("4", "1", 1, "2024-06-01 09:00:00");
		MyOrderActivity m = orders(R.id.orderFourLin);
		button(row(rows(m), "2024-06-01"), R.id.twoBtn, "去评价");
		ComProActivity c = open(ComProActivity.class, next(m));
		View item = row(c.findViewById(R.id.comList), "红富士苹果");
		String[] said = { "请选择商家星级", "请选择服务态度", "请选择物流速度", "请选择商品星级", "请输入商品评价" };
		for (int step = 0; step < said.length; step++) {
			// Each step sets one more rating than the step before: step 0 sets none, steps 1 to 3
			// add shop, service and delivery, and step 4 also rates the product, so that only the
			// missing text is left to prompt about.
			rate(c, step > 0 ? 5 : 0, step > 1 ? 5 : 0, step > 2 ? 5 : 0);
			if (step > 3) ((RatingBar) item.findViewById(R.id.proRat)).setRating(5);
			click(c, R.id.submitBtn);
			waitForToast(said[step]);
		}
		assertFalse(c.isFinishing());
		// The list stays at its one review, so none of the five refused submissions reached the
		// server.
		assertEquals(1, server.state.reviews.size());
	}

	/** the detail screen's buttons act on the order it shows, close it and refresh the list */
	@Test
	public void detailScreenActions() {
		State.Order unpaid = seed("1", "1", 1, "2024-06-01 09:00:00"), shipped = seed("3", "2", 1, "2024-06-02 09:00:00");
		MyOrderActivity m = orders(R.id.oneRel);
		MyOrderInfoActivity d = detail(m, "2024-05-03");
		click(d, R.id.twoTV);
		waitForToast("已提醒发货");
		assertTrue(d.isFinishing());
		assertEquals("提醒发货", server.state.messages.get(server.state.messages.size() - 1).title);
		MyOrderInfoActivity d2 = detail(m, "2024-06-02");
		assertEquals("待收货", text(d2, R.id.twoTV));
		click(d2, R.id.twoTV);
		waitForToast("已确认收货");
		assertEquals("4", shipped.zt);
		// After confirming from the detail screen, the list must refresh and offer the review
		// button for that order.
		waitFor(() -> texts(row(rows(m), "2024-06-02")).contains("去评价"));
		MyOrderInfoActivity d3 = detail(m, "2024-06-02");
		click(d3, R.id.twoTV);
		// For a received order, the detail button opens the review screen; for an unpaid one, it
		// opens payment, and the left button cancels it.
		assertEquals(ComProActivity.class.getName(), next(d3).getComponent().getClassName());
		MyOrderInfoActivity d4 = detail(m, "2024-06-01");
		click(d4, R.id.twoTV);
		Intent pay = next(d4);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		click(d4, R.id.oneTV);
		waitForToast("已取消订单");
		assertNull(server.state.order(unpaid.id));
		waitFor(() -> !texts(rows(m)).contains("2024-06-01"));
	}

	/** answers when the server no longer agrees with what the screen shows */
	@Test
	public void actionFailures() {
		State.Order unpaid = seed("1", "1", 1, "2024-06-01 09:00:00"), shipped = seed("3", "2", 1, "2024-06-02 09:00:00");
		MyOrderActivity m = orders(R.id.oneRel);
		tap(row(rows(m), "2024-06-01"));
		// The order is removed between the row tap and the detail screen's load, so the detail
		// screen finds nothing.
		server.state.orders.remove(unpaid);
		open(MyOrderInfoActivity.class, next(m));
		waitForToast("无相关信息");
		button(row(rows(m), "2024-06-01"), R.id.oneBtn, "取消订单");
		waitForToast("取消订单失败");
		// Order 1 is marked as shipped on the server while the list still shows it as paid, so the
		// reminder is refused.
		server.state.order("1").zt = "3";
		button(row(rows(m), "2024-05-03"), R.id.twoBtn, "提醒发货");
		waitForToast("发送消息失败");
		MyOrderInfoActivity d = detail(m, "2024-06-02");
		// The shipped order is marked received behind both screens, so confirming from the list
		// and from the open detail screen both fail, and the detail screen stays open.
		shipped.zt = "4";
		button(row(rows(m), "2024-06-02"), R.id.twoBtn, "确认收货");
		waitForToast("确认收货失败");
		click(d, R.id.twoTV);
		waitForToast("处理失败");
		assertFalse(d.isFinishing());
	}
}
