/*
 * Covers checkout: turning selected cart lines into an OrderConfirmActivity, choosing the address,
 * coupons, delivery time and message per shop, and paying from the wallet or through a charge
 * channel. Screens that return a choice are driven by pickIn, which opens the started screen, lets
 * the test tap inside it and feeds its result back. order() then finds the order placed during the
 * test, so its stored fields can be checked against the numbers shown. Each shop gets its own
 * order, which is why two-shop tests read both order("1") and order("2").
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pingplusplus.android.Pingpp;
import com.prisatix.stubserver.State;
import com.prisatix.time.WheelView;
import com.prisatix.zzgchaoshiwang.cyx.AddrActivity;
import com.prisatix.zzgchaoshiwang.cyx.AreaProActivity;
import com.prisatix.zzgchaoshiwang.cyx.OrderConfirmActivity;
import com.prisatix.zzgchaoshiwang.cyx.OrderCouponActivity;
import com.prisatix.zzgchaoshiwang.cyx.ProOneInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 40-46: checking out the cart, the order confirmation and paying. */
public class CheckoutJobsTest extends CartBase {

	/** member 2's new order at shop sjId */
	State.Order order(String sjId) {
		// Orders with ids "1" and "2" are never returned; the result is null when no other order
		// matches, which job45 checks.
		return server.state.orders.stream().filter(o -> o.customId.equals("2") && o.sjId.equals(sjId) && !o.id.equals("1")
				&& !o.id.equals("2")).findFirst().orElse(null);
	}

	/** opens what the activity started for a result, lets pick() choose there, and hands the result back */
	<T extends Activity> void pickIn(Activity from, Class<T> type, java.util.function.Consumer<T> pick) {
		Intent sent = next(from);
		T to = open(type, sent);
		pick.accept(to);
		// The picking screen must have finished with its choice. The result code passed back is
		// always RESULT_OK, not whatever the screen set.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(sent, Activity.RESULT_OK, shadowOf(to).getResultIntent());
	}

	void coupon(OrderConfirmActivity c, String shop, String title) {
		row(c.findViewById(R.id.proList), shop).findViewById(R.id.discRel).performClick();
		pickIn(c, OrderCouponActivity.class, p -> tap(row(list(p.findViewById(R.id.couponList)), title)));
	}

	void holdCoupon(String id, String sjId, double man, double money) {
		// The coupon is created once per id, so holders can share it; every call adds another
		// holding for member 2. man 100 and money 10 give the title 满100减10.
		if (server.state.coupon(id) == null) {
			State.Coupon c = new State.Coupon();
			c.id = id; c.sjId = sjId; c.title = "满" + (int) man + "减" + (int) money; c.man = man; c.money = money;
			c.date1 = "2024-01-01"; c.date2 = "2099-12-31";
			server.state.coupons.add(c);
		}
		State.MemberCoupon mc = new State.MemberCoupon();
		mc.customId = "2"; mc.yhjId = id;
		server.state.memberCoupons.add(mc);
	}

	@Test
	public void job40CheckOutSelectedItems() {
		cart("1", 2);
		cart("2", 1);
		cart("5", 1);
		ListView list = openCart();
		row(list, "红富士苹果").findViewById(R.id.checkBtn).performClick();
		row(list, "好味零食铺").findViewById(R.id.checkBtn).performClick();
		bottom(R.id.payBtn).performClick();
		Intent toConfirm = next(main);
		// Only the selected apple line (count 2) and the 薯片 line (count 1) are passed on, joined
		// by @; the unselected banana is left out.
		assertEquals("1*1$2@2*5$1", toConfirm.getStringExtra("list"));
		OrderConfirmActivity c = open(OrderConfirmActivity.class, toConfirm);
		waitFor(() -> total().length() > 0);
		assertEquals("李花      电话：13800000002", text(c, R.id.nameTV));
		assertEquals("收货地址：河南省郑州市中原区 建设路5号", text(c, R.id.addrTV));
		// 2 × 9.90 + 5.50 = 25.30.
		assertEquals("合计：¥ 25.30", total());
		// The shop row shows its items, an empty coupon and time, and its own subtotal of 19.80.
		assertEquals("鲜果坊|红富士苹果|¥ 9.90|×2|优惠券||送货时间|||合计：¥ 19.80|", texts(row(c.findViewById(R.id.proList), "鲜果坊")));
	}

	@Test
	public void job40NothingSelectedOrShopResting() {
		// The only line is goods 7, whose shop the later toast shows to be resting.
		cart("7", 1);
		openCart();
		bottom(R.id.payBtn).performClick();
		waitForToast("请选择需要购买的商品");
		assertNull(next(main));
		// Select-all makes pay open the confirm screen, which then refuses and closes itself.
		bottom(R.id.checkBtn).performClick();
		bottom(R.id.payBtn).performClick();
		OrderConfirmActivity c = open(OrderConfirmActivity.class, next(main));
		waitForToast("商家休息，禁止下单");
		assertTrue(c.isFinishing());
	}

	@Test
	public void job41OrderGroupBuyDirectly() {
		loginAs("2");
		server.state.member("2").money = 100;
		AreaProActivity area = open(AreaProActivity.class, new Intent().putExtra("whereId", "1"));
		tap(row(((PullToRefreshGridView) area.findViewById(R.id.areaproList)).getRefreshableView(), "猕猴桃团购"));
		ProOneInfoActivity p = open(ProOneInfoActivity.class, next(area));
		waitFor(() -> text(p, R.id.nameTV).startsWith("猕猴桃团购"));
		((EditText) p.findViewById(R.id.numsET)).setText("2");
		click(p, R.id.payBtn);
		Intent toConfirm = next(p);
		// One entry, goods 8 with count 2; the total below is 2 × 29.90 = 59.80.
		assertEquals("1*8$2", toConfirm.getStringExtra("list"));
		OrderConfirmActivity c = open(OrderConfirmActivity.class, toConfirm);
		waitFor(() -> "合计：¥ 59.80".equals(total()));
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		assertEquals("2 8x2 59.8", order("1").zt + " " + order("1").items.get(0).goodsId + "x" + order("1").items.get(0).spNum + " " + order("1").money);
	}

	@Test
	public void job42ChooseDeliveryAddress() {
		State.Address a = new State.Address();
		a.id = "3"; a.customId = "2"; a.name = "李花公司"; a.phone = "13800000009"; a.adress = "科学大道100号";
		a.city1 = "410000"; a.city2 = "410100"; a.city3 = "410105";
		server.state.addresses.add(a);
		cart("1", 1);
		OrderConfirmActivity c = checkout();
		click(c, R.id.addrLin);
		// The address list is opened with typeId "1".
		assertEquals("1", shadowOf(c).peekNextStartedActivity().getStringExtra("typeId"));
		pickIn(c, AddrActivity.class, p -> tap(row(list(p.findViewById(R.id.addrList)), "李花公司")));
		assertEquals("李花公司      电话：13800000009", text(c, R.id.nameTV));
		assertEquals("收货地址：科学大道100号", text(c, R.id.addrTV));
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		// The order keeps the picked address id and an address built from its three region codes
		// plus the street, while the confirm screen shows only the street.
		assertEquals("3 河南省郑州市金水区 科学大道100号", order("1").shId + " " + order("1").shAdress);
	}

	@Test
	public void job43ApplyCoupon() {
		server.state.member("2").money = 100;
		cart("1", 6);
		OrderConfirmActivity c = checkout();
		coupon(c, "鲜果坊", "满50减5");
		// 6 × 9.90 = 59.40, minus the 5 off, gives 54.4.
		assertEquals("鲜果坊|红富士苹果|¥ 9.90|×6|优惠券|¥ 5|送货时间|||合计：¥ 54.4|", texts(row(c.findViewById(R.id.proList), "鲜果坊")));
		assertEquals("合计：¥ 54.4", total());
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		assertEquals("1 5.0 54.4", order("1").yhjId + " " + order("1").yhMoney + " " + order("1").money);
		// Paying marks member 2's coupon holding as used.
		assertTrue(server.state.memberCoupons.get(0).used);
	}

	/** S7: the total takes off every shop's coupon, and a refused coupon leaves no discount shown */
	@Test
	public void job43CouponRules() {
		holdCoupon("2", "2", 100, 10);
		holdCoupon("5", "1", 100, 8);
		cart("2", 8);
		cart("6", 13);
		// 8 bananas at 6.50 make 52.00, and 13 of goods 6 add 104.00, for 156.00.
		OrderConfirmActivity c = checkout();
		assertEquals("合计：¥ 156.00", total());
		coupon(c, "鲜果坊", "满50减5");
		coupon(c, "好味零食铺", "满100减10");
		// 52.00 − 5 = 47 at 鲜果坊, plus 104.00 − 10 = 94 at 好味零食铺, gives 141.0.
		assertEquals("合计：¥ 141.0", total());
		coupon(c, "鲜果坊", "满50减5");
		waitForToast("该优惠券已被选中");
		coupon(c, "鲜果坊", "满100减8");
		// 满100减8 needs 100, but the shop's subtotal is 52.00.
		waitForToast("该金额不足使用优惠券");
		assertEquals("鲜果坊|香蕉|¥ 6.50|×8|优惠券||送货时间|||合计：¥ 52.00|", texts(row(c.findViewById(R.id.proList), "鲜果坊")));
		// The refusal also drops the earlier 5 off at that shop: 52.00 + 94 = 146.0.
		assertEquals("合计：¥ 146.0", total());
	}

	@Test
	public void job44DeliveryTimeAndMessage() {
		cart("1", 1);
		OrderConfirmActivity c = checkout();
		View shop = row(c.findViewById(R.id.proList), "鲜果坊");
		shop.findViewById(R.id.distimeTV).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.shour)).setCurrentItem(8);
		d.findViewById(R.id.sureBtn).performClick();
		assertEquals("08:00-21:00", text(c, R.id.distimeTV));
		((EditText) shop.findViewById(R.id.contentET)).setText("请放门口");
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		// The chosen slot is stored as songDate and the message as liuyan.
		assertEquals("08:00-21:00 请放门口", order("1").songDate + " " + order("1").liuyan);
	}

	/** each shop keeps its own time and message; a cancelled time picker sets none */
	@Test
	public void job44PerShopValues() {
		cart("1", 1);
		cart("5", 1);
		OrderConfirmActivity c = checkout();
		View one = row(c.findViewById(R.id.proList), "鲜果坊"), two = row(c.findViewById(R.id.proList), "好味零食铺");
		two.findViewById(R.id.distimeTV).performClick();
		// Confirming without moving the wheel gives the 06:00-21:00 slot checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
		one.findViewById(R.id.distimeTV).performClick();
		// Cancelling leaves shop one's time empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancleBtn).performClick();
		((EditText) one.findViewById(R.id.contentET)).setText("要新鲜的");
		assertEquals("", ((android.widget.TextView) one.findViewById(R.id.distimeTV)).getText().toString());
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		assertEquals("|要新鲜的", order("1").songDate + "|" + order("1").liuyan);
		// Each shop's values land on its own order only.
		assertEquals("06:00-21:00|", order("2").songDate + "|" + order("2").liuyan);
	}

	/** S7, S8: a shop row handed to another shop shows that shop's discount, and its message goes to that shop only */
	@Test
	public void job44RecycledShopRow() {
		server.state.member("2").money = 100;
		cart("1", 6);
		cart("5", 1);
		OrderConfirmActivity c = checkout();
		coupon(c, "鲜果坊", "满50减5");
		ListView shops = c.findViewById(R.id.proList);
		// A fresh row for the first shop shows its 5 discount.
		View reused = shops.getAdapter().getView(0, null, shops);
		assertEquals("¥ 5", text(reused, R.id.discountTV));
		// The adapter reuses the passed view for the second shop and rebinds it.
		assertSame(reused, shops.getAdapter().getView(1, reused, shops));
		// The rebound row names the other shop and carries no discount over.
		assertEquals("好味零食铺|", text(reused, R.id.shopTV) + "|" + text(reused, R.id.discountTV));
		((EditText) reused.findViewById(R.id.contentET)).setText("多放冰");
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		// Text typed into the rebound row goes to the second shop's order only.
		assertEquals("|多放冰", order("1").liuyan + "|" + order("2").liuyan);
	}

	/**
	 * Reads the text under any view, such as a list row, not only an activity.
	 */
	static String text(View v, int id) { return ((android.widget.TextView) v.findViewById(id)).getText().toString(); }

	@Test
	public void job45SubmitAndPayFromWallet() {
		cart("1", 1);
		cart("2", 1);
		OrderConfirmActivity c = checkout();
		// Submitting without a payment method is refused.
		click(c, R.id.submitBtn);
		waitForToast("请选择支付方式");
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("支付完成");
		assertTrue(c.isFinishing());
		// Both lines come from 鲜果坊, so one order holds them: 9.90 + 6.50 = 16.4, paid (zt 2) with
		// zffs "1" for the wallet.
		assertEquals("2 16.4 1", order("1").zt + " " + order("1").money + " " + order("1").zffs);
		// 16.4 taken from the wallet leaves 3.6.
		assertEquals(3.6, server.state.member("2").money, 0.001);
		assertTrue(server.state.carts.isEmpty());
		// The stock of goods 1 drops by the one sold, to 99.
		assertEquals(99, server.state.goods("1").kcNum);
	}

	@Test
	public void job45StockAddressAndBalance() {
		State.Address home = server.state.address("2", "2");
		server.state.addresses.remove(home);
		cart("1", 1);
		OrderConfirmActivity c = checkout();
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		// Without a delivery address, submit is refused.
		waitForToast("收货地址为空");
		server.state.addresses.add(home);
		server.state.member("2").money = 1;
		// Checks out again after the address is restored.
		c = checkout();
		server.state.goods("1").kcNum = 0;
		click(c, R.id.qbRel);
		click(c, R.id.submitBtn);
		waitForToast("商品库存不足");
		// No order is created while stock is short.
		assertNull(order("1"));
		server.state.goods("1").kcNum = 5;
		click(c, R.id.submitBtn);
		// A balance of 1 cannot cover 9.90: the order is created but stays unpaid (zt 1), the
		// screen closes and the balance is untouched.
		waitForToast("钱包支付失败");
		assertTrue(c.isFinishing());
		assertEquals("1", order("1").zt);
		assertEquals(1, server.state.member("2").money, 0.001);
	}

	/** S6: the channel is charged the whole amount in cents */
	@Test
	public void job46PayByChannel() {
		cart("1", 1);
		cart("2", 1);
		OrderConfirmActivity c = checkout();
		click(c, R.id.zfbRel);
		click(c, R.id.submitBtn);
		// The channel's answer is cancel at this point, so the order stays unpaid and the screen
		// stays open.
		waitForToast("取消支付");
		State.Charge ch = server.state.charges.get(0);
		// The amount is in cents, 16.40 × 100 = 1640, and the charge names the order it pays.
		assertEquals("alipay 1640 " + order("1").id, ch.channel + " " + ch.amount + " " + ch.orderIds);
		assertEquals("1", order("1").zt);
		assertFalse(c.isFinishing());
		// Switches the channel's answer to success; the finally block restores cancel even if the
		// wait fails, so later tests start from it.
		Pingpp.answerForTest("success");
		try {
			click(c, R.id.wxRel);
			click(c, R.id.submitBtn);
			waitFor(c::isFinishing);
		} finally {
			Pingpp.answerForTest("cancel");
		}
		State.Charge wx = server.state.charges.get(1);
		// Completes the charge on the server side; only then is the order paid (zt 2), with zffs
		// "3" for wx.
		server.pay(wx.id);
		State.Order paid = server.state.order(wx.orderIds);
		assertEquals("wx 2 3", wx.channel + " " + paid.zt + " " + paid.zffs);
	}
}
