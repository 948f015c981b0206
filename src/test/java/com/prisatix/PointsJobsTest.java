/*
 * Covers the member's points features: points and their log, the points shop and its exchange
 * rules, exchange records, coupons and claiming them, daily sign-in and red packets. Entry goes
 * either through the personal centre (centre() and go()) or through the home grid's icons (home()
 * and icon()). home() first sets amap.* system properties for the location, and noFix() clears
 * them after every test. Helpers add points logs, exchange orders and claimed coupons straight
 * into the stub server's state before the screens load. The last four tests cut the network or
 * break the server during paging and check that the refresh indicator and the progress dialog are
 * always dismissed.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Jobs 70-77: points and their log, the points shop and exchanges, coupons, sign-in and red packets. */
public class PointsJobsTest extends CentreBase {

	@After
	public void noFix() {
		// Clears every amap.* location property, including ones home() never sets, so no test
		// inherits a location fix.
		for (String k : new String[] { "latitude", "longitude", "city", "address" }) System.clearProperty("amap." + k);
	}

	@Test
	public void myPointsAndLog() {
		log("1", "2", 300, "兑换保温杯");
		MyIntegralActivity m = go(centre("1"), R.id.fourRel, MyIntegralActivity.class);
		AbsListView lv = list(m, R.id.recordList, 2);
		waitFor(() -> "1000".equals(text(m, R.id.valueTV)));
		// Newest entry first: the added 300-point exchange is shown as -300, and the registration
		// entry as +1000.
		assertTrue(texts(row(lv, 0)).startsWith("兑换保温杯|") && texts(row(lv, 0)).endsWith("|-300|"));
		assertEquals("注册赠送|2024-05-01 09:00:00|+1000|", texts(row(lv, 1)));
	}

	@Test
	public void pointsShop() {
		InteShopActivity s = shop("1");
		AbsListView grid = list(s, R.id.shopList, 3);
		assertEquals("保温杯|300|积分|兑换|", texts(row(grid, 0)));
		assertEquals("电饭煲|5000|积分|兑换|", texts(row(grid, 2)));
	}

	@Test
	public void exchangePointsForAnItem() {
		InteShopActivity s = shop("1");
		tapIn(list(s, R.id.shopList, 3), 0, R.id.rechTV);
		OrderIntegActivity o = follow(s, OrderIntegActivity.class);
		waitFor(() -> text(o, R.id.proTV).length() > 0);
		assertEquals("王小明      电话：13800000001|收货地址：河南省郑州市金水区 经三路12号|保温杯|300", String.join("|",
				text(o, R.id.nameTV), text(o, R.id.addrTV), text(o, R.id.proTV), text(o, R.id.priceTV)));
		expect(o, R.id.sureBtn, "兑换成功");
		assertTrue(o.isFinishing());
		// Member 1's 1000 points minus the 300-point item leaves 700; the exchange order records
		// member, goods and delivery-address id 1.
		assertEquals(700, server.state.member("1").jf);
		assertEquals("1|1|1", server.state.jfOrders.get(0).customId + "|" + server.state.jfOrders.get(0).goodsId + "|" + server.state.jfOrders.get(0).shId);
	}

	@Test
	public void exchangeRules() {
		InteShopActivity s = shop("2");   // 50 points
		AbsListView grid = list(s, R.id.shopList, 3);
		// Member 2 holds 50 points: row 0 costs more than that, row 2 is out of stock, and row 1
		// fits the balance, so only row 1 reaches the later checks.
		expect(exchange(s, grid, 0), R.id.sureBtn, "账户积分余额不足");
		expect(exchange(s, grid, 2), R.id.sureBtn, "商品库存不足");
		OrderIntegActivity o = exchange(s, grid, 1);
		server.state.jfGoods.get(1).sjZt = "2";   // taken off the shelf meanwhile
		expect(o, R.id.sureBtn, "商品已经下架");
		server.state.jfGoods.get(1).sjZt = "1";
		server.state.addresses.clear();
		o = exchange(s, grid, 1);
		// With no addresses left, the exchange is refused for the missing address and the screen
		// stays open.
		expect(o, R.id.sureBtn, "收货地址ID为空");
		assertFalse(o.isFinishing());
		assertTrue(server.state.jfOrders.isEmpty());
		assertEquals(50, server.state.member("2").jf);
		// Logged out, tapping the exchange button must open the login screen instead of the
		// exchange screen.
		loginAs(null);
		tapIn(grid, 1, R.id.rechTV);
		assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
	}

	private static OrderIntegActivity exchange(InteShopActivity s, AbsListView grid, int row) {
		tapIn(grid, row, R.id.rechTV);
		OrderIntegActivity o = follow(s, OrderIntegActivity.class);
		// Lets the exchange screen finish loading before the caller confirms on it.
		settle();
		return o;
	}

	@Test
	public void myExchangeRecords() {
		jfOrder("1", "1");
		jfOrder("2", "2");
		ExchangeActivity e = go(centre("1"), R.id.nineRel, ExchangeActivity.class);
		AbsListView lv = list(e, R.id.exchList, 2);
		// The newest record comes first: goods 2, dated 2024-05-02 with zt "2", shows as awaiting
		// receipt and is the only one whose confirm button is visible.
		assertTrue(texts(row(lv, 0)).startsWith("订单号：" + server.state.jfOrders.get(1).id + "|待收货|环保购物袋|50积分|"));
		assertTrue(texts(row(lv, 1)).contains("|待发货|保温杯|300积分|"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.sureTV).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.sureTV).getVisibility());
	}

	@Test
	public void myCouponsUsableAndUnusable() {
		MyCouponActivity c = go(centre("2"), R.id.sixRel, MyCouponActivity.class);
		AbsListView lv = list(c, R.id.couponList, 1);
		assertEquals("¥ 5|满50元可用|满50减5|鲜果坊|有效期：2024-01-01 ~ 2099-12-31|", texts(row(lv, 0)));
		// Switching to the unusable tab reloads the list with the expired coupon.
		click(c, R.id.notRel);
		settle();
		assertEquals("¥ 2|满30元可用|满30减2|好味零食铺|有效期：2020-01-01 ~ 2020-12-31|", texts(row(list(c, R.id.couponList, 1), 0)));
	}

	@Test
	public void claimACoupon() {
		MainActivity main = home("2");
		CouponActivity c = icon(main, 8, CouponActivity.class);
		AbsListView lv = list(c, R.id.couponList, 3);
		assertTrue(texts(row(lv, 0)).matches("¥ 5\\|满50元可用\\|满50减5\\|.*\\|已领取\\|"));
		assertTrue(texts(row(lv, 1)).matches("¥ 10\\|满100元可用\\|满100减10\\|.*\\|领取\\|"));
		tapIn(lv, 1, R.id.stateTV);
		waitForToast("领取成功");
		settle();
		assertTrue(texts(row(list(c, R.id.couponList, 3), 1)).matches("¥ 10\\|.*\\|已领取\\|"));
		assertTrue(server.state.memberCoupons.stream().anyMatch(m -> m.customId.equals("2") && m.yhjId.equals("2")));
		// Claiming adds a member-coupon link for member 2 and takes one from the coupon's
		// remaining count.
		assertEquals(49, server.state.coupon("2").left);
	}

	@Test
	public void couponClaimRules() throws Exception {
		MainActivity main = home("2");
		CouponActivity c = icon(main, 8, CouponActivity.class);
		AbsListView lv = list(c, R.id.couponList, 3);
		// An already claimed coupon's button does nothing, so there must be no toast at all.
		tapIn(lv, 0, R.id.stateTV);   // claimed already: nothing happens
		settle();
		assertNull(toast());
		tapIn(lv, 2, R.id.stateTV);
		waitForToast("优惠劵已领空");
		claimed("2", "2");   // claimed meanwhile elsewhere
		tapIn(lv, 1, R.id.stateTV);
		waitForToast("您已领取");
		// Neither refused claim added a link, so the count stays at the three already present.
		assertEquals(3, server.state.memberCoupons.size());
		for (int i = 0; i < 12; i++) {
			State.Coupon x = new State.Coupon();
			x.id = "c" + i; x.sjId = "1"; x.title = "券" + i; x.date1 = "2024-01-01"; x.date2 = "2099-12-31"; x.left = 1;
			server.state.coupons.add(x);
		}
		c = icon(main, 8, CouponActivity.class);
		// The three seeded coupons plus 12 new ones give 15: 10 on the first page, and 15 after
		// pulling up.
		list(c, R.id.couponList, 10);
		pullUp(c, R.id.couponList);
		list(c, R.id.couponList, 15);
		c = icon(main, 8, CouponActivity.class);   // opened again: the first page afresh (S15)
		settle();
		list(c, R.id.couponList, 10);
	}

	@Test
	public void dailySignIn() {
		SignActivity s = icon(home("2"), 9, SignActivity.class);
		waitFor(() -> "已连续签到 0 天".equals(text(s, R.id.signdayTV)));
		expect(s, R.id.signLin, "签到成功");
		waitFor(() -> "已连续签到 1 天".equals(text(s, R.id.signdayTV)));
		// Signing in lifts the streak from 0 to 1 and member 2's points from 50 to 55.
		assertEquals(55, server.state.member("2").jf);
	}

	@Test
	public void signInOncePerDay() {
		State.Member m = server.state.member("2");
		// A sign-in dated today with a three-day streak must be refused, with the streak label and
		// the 50 points unchanged.
		m.qdDate = LocalDate.now().toString();
		m.qdNum = 3;
		SignActivity s = icon(home("2"), 9, SignActivity.class);
		waitFor(() -> "已连续签到 3 天".equals(text(s, R.id.signdayTV)));
		expect(s, R.id.signLin, "今日已签到");
		assertEquals("已连续签到 3 天", text(s, R.id.signdayTV));
		assertEquals(50, m.jf);
	}

	@Test
	public void grabARedPacket() {
		RedPacketActivity r = icon(home("2"), 10, RedPacketActivity.class);
		click(r, R.id.redpckBtn);
		waitFor(() -> toast() != null);
		State.Member m = server.state.member("2");
		// The toast's amount is worked out from the wallet: the new balance minus the 20 it held
		// before, to two decimals.
		assertEquals("恭喜获得" + String.format("%.2f", m.money - 20) + "元红包，请到个人中心查看", toast());
		assertTrue(m.hb && m.money > 20);
	}

	@Test
	public void redPacketOncePerMemberAndUntilGone() {
		RedPacketActivity r = icon(home("2"), 10, RedPacketActivity.class);
		click(r, R.id.redpckBtn);
		waitFor(() -> server.state.member("2").hb);
		expect(r, R.id.redpckBtn, "红包已领取");
		// With no packets left, member 1 is refused, gets no flag and keeps a balance of 500.
		server.state.hbLeft = 0;
		loginAs("1");
		expect(open(RedPacketActivity.class, null), R.id.redpckBtn, "红包抢空了");
		assertFalse(server.state.member("1").hb);
		assertEquals(500.0, server.state.member("1").money, 0);
	}

	@Test
	public void couponListSurvivesFailedLoads() throws Exception {
		for (int i = 0; i < 12; i++) {
			State.Coupon x = new State.Coupon();
			x.id = "c" + i; x.sjId = "1"; x.title = "券" + i; x.date1 = "2024-01-01"; x.date2 = "2099-12-31"; x.left = 1;
			server.state.coupons.add(x);
		}
		CouponActivity c = icon(home("2"), 8, CouponActivity.class);
		AbsListView lv = list(c, R.id.couponList, 10);
		goOffline();
		// Pulling with true loads the next page; offline, it must end with the error toast and
		// with neither the refresh indicator nor the progress dialog left showing.
		PullToRefreshBase<?> p = pull(c, R.id.couponList, true);
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialogUp());
		online();
		pull(c, R.id.couponList, true);
		// Going online and pulling again must bring the list to 15 rows, so the page that failed
		// is tried again rather than skipped.
		list(c, R.id.couponList, 15);   // the page that failed is loaded, not skipped
		goOffline();
		pull(c, R.id.couponList, false);
		relayout(lv);   // the emptied list is laid out before the answer
		waitFor(() -> !p.isRefreshing() && !dialogUp());
	}

	@Test
	public void myCouponsSurviveFailedLoads() throws Exception {
		// One coupon already usable plus ten more claims of coupon 1 gives 11, which needs two
		// pages of 10.
		for (int i = 0; i < 10; i++) claimed("2", "1");   // 11 usable: two pages
		MyCouponActivity c = go(centre("2"), R.id.sixRel, MyCouponActivity.class);
		AbsListView lv = list(c, R.id.couponList, 10);
		goOffline();
		PullToRefreshBase<?> p = pull(c, R.id.couponList, true);
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialogUp());
		online();
		pull(c, R.id.couponList, true);
		list(c, R.id.couponList, 11);
		// A null list makes the server fail for this request, which the app must answer with its
		// failure toast.
		server.state.memberCoupons = null;   // the server fails
		pull(c, R.id.couponList, false);
		relayout(lv);
		waitForToast("失  败");
		assertFalse(p.isRefreshing() || dialogUp());
	}

	@Test
	public void exchangeRecordsSurviveFailedLoads() throws Exception {
		for (int i = 0; i < 11; i++) jfOrder("1", "1");
		ExchangeActivity e = go(centre("1"), R.id.nineRel, ExchangeActivity.class);
		AbsListView lv = list(e, R.id.exchList, 10);
		goOffline();
		PullToRefreshBase<?> p = pull(e, R.id.exchList, true);
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialogUp());
		online();
		pull(e, R.id.exchList, true);
		list(e, R.id.exchList, 11);
		goOffline();
		pull(e, R.id.exchList, false);
		relayout(lv);
		waitFor(() -> !p.isRefreshing() && !dialogUp());
	}

	@Test
	public void signInAnswerAfterLeavingIsDropped() {
		loginAs("2");
		ActivityController<SignActivity> c = Robolectric.buildActivity(SignActivity.class, null).setup();
		settle();
		ShadowToast.reset();
		// The activity is destroyed straight after the tap, before any reply is processed; the
		// reply must then not show a toast.
		c.get().findViewById(R.id.signLin).performClick();   // left before the answer comes
		c.pause().stop().destroy();
		settle();
		assertNull(toast());
	}

	private InteShopActivity shop(String member) {
		return go(go(centre(member), R.id.fourRel, MyIntegralActivity.class), R.id.jumpBtn, InteShopActivity.class);
	}

	private MainActivity home(String member) {
		// The home screen needs a location; these properties give it Zhengzhou's coordinates and
		// city name.
		System.setProperty("amap.latitude", "34.7466");
		System.setProperty("amap.longitude", "113.6253");
		System.setProperty("amap.city", "郑州市");
		loginAs(member);
		return open(MainActivity.class, null);
	}

	/** taps the n-th home icon */
	private static <T extends android.app.Activity> T icon(MainActivity main, int n, Class<T> type) {
		// n counts icons from 1, while the grid's rows count from 0.
		tapRow(list(main, R.id.typeGrid, 10), n - 1);
		return follow(main, type);
	}

	private void log(String member, String zt, int jf, String memo) {
		State.JfLog l = new State.JfLog();
		l.customId = member; l.zt = zt; l.jf = jf; l.memo = memo; l.pudate = "2024-05-04 10:00:00";
		server.state.jfLogs.add(l);
	}

	private void jfOrder(String goods, String zt) {
		// Goods are taken by position, with id "1" at index 0, so the list order must follow the
		// ids.
		State.JfGoods g = server.state.jfGoods.get(Integer.parseInt(goods) - 1);
		State.JfOrder o = new State.JfOrder();
		o.id = server.state.id(); o.customId = "1"; o.goodsId = g.id; o.title = g.title; o.img = g.img; o.jf = g.jf; o.zt = zt;
		// The day of the date comes from the goods id, which keeps the date valid only for
		// single-digit ids; higher ids make later records sort as newer.
		o.pudate = "2024-05-0" + goods + " 10:00:00"; o.shId = "1";
		server.state.jfOrders.add(o);
	}

	private void claimed(String member, String coupon) {
		State.MemberCoupon mc = new State.MemberCoupon();
		mc.customId = member; mc.yhjId = coupon;
		// Appends to whatever list the server holds; after memberCoupons is set to null, this
		// would throw.
		server.state.memberCoupons.add(mc);
	}
}
