/*
 * Tests the shop's statistics, wallet, money log and withdrawal screens against the stub server.
 * date() drives the picker's year, month and day wheels through spin: the year wheel's index is
 * the year minus 1990, and the month and day indexes count from zero. log() adds a money log for
 * shop 1 stamped with the current time, so it counts as today's and this month's income. wallet()
 * returns once the balance text begins with the currency sign, and the other tests start their log
 * or withdrawal steps from there. The failure tests change the server state or the network part
 * way through and check the toasts, dialogs, pull state and server records.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.stubserver.State;
import com.prisatix.time.WheelView;
import com.prisatix.zshd.cyx.SRecordActivity;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zshd.cyx.SStatisticsActivity;
import com.prisatix.zshd.cyx.SWalletActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;
import com.prisatix.zzgchaoshiwang.cyx.WithdrawActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 103-106: sales statistics and the shop wallet. */
public class MerchantMoneyJobsTest extends MerchantBase {

	/** opens a date field's wheels (on today), turns year, month and day and confirms */
	static void date(Activity a, int id, int y, int m, int d) {
		// Each spin starts from the wheel's current item. The order year, month, day sets the day
		// wheel last, after the month has fixed how many days there are.
		click(a, id);
		Dialog g = dialog();
		// For example, 2024-05-31 gives year index 34, month index 4 and day index 30.
		spin(g.findViewById(R.id.year), y - 1990);
		spin(g.findViewById(R.id.month), m - 1);
		spin(g.findViewById(R.id.day), d - 1);
		tap(g, R.id.sureBtn);
	}

	void log(String zt, double money) {
		State.MoneyLog l = new State.MoneyLog();
		l.shopId = "1"; l.zt = zt; l.money = money;
		// The same pattern the server's seeded pudate strings use, so the log sorts and groups
		// with them.
		l.pudate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		server.state.moneyLogs.add(l);
	}

	SWalletActivity wallet() {
		SWalletActivity w = go(dashboard(), R.id.shoneLin, SWalletActivity.class);
		waitFor(() -> text(w, R.id.priceTV).startsWith("￥"));
		return w;
	}

	/** job 103: May 2024 holds the seed's two orders of shop 1 */
	@Test
	public void salesStatistics() {
		SStatisticsActivity s = go(dashboard(), R.id.shsixLin, SStatisticsActivity.class);
		date(s, R.id.stimeTV, 2024, 5, 1);
		date(s, R.id.etimeTV, 2024, 5, 31);
		assertEquals("2024-05-01|2024-05-31", text(s, R.id.stimeTV) + "|" + text(s, R.id.etimeTV));
		click(s, R.id.queryTV);
		// Shop 1's two seeded orders fall in May: 13.00 + 19.80 = 32.80, listed one row per day.
		waitFor(() -> text(s, R.id.allNumTV).equals("交易量：2"));
		assertEquals("成交金额：32.80", text(s, R.id.allMoneyTV));
		assertEquals("2024-05-01|1|13.00|2024-05-03|1|19.80|", texts(rows(s, R.id.statisList)));
	}

	/** both dates are needed, the end not before the start; February's days follow the year */
	@Test
	public void statisticsDateRules() {
		SStatisticsActivity s = go(dashboard(), R.id.shsixLin, SStatisticsActivity.class);
		click(s, R.id.queryTV);
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		click(s, R.id.stimeTV);
		Dialog g = dialog();
		WheelView year = g.findViewById(R.id.year);
		spin(year, 2024 - 1990);
		// Month index 1 is February and day index 28 is the 29th, which exists only in leap 2024.
		// Turning the year to 2023 afterwards cuts the day to the 28th, as the field then shows.
		spin(g.findViewById(R.id.month), 1);
		spin(g.findViewById(R.id.day), 28);
		spin(year, 2023 - 1990);
		tap(g, R.id.sureBtn);
		assertEquals("2023-02-28", text(s, R.id.stimeTV));
		ShadowToast.reset();
		click(s, R.id.queryTV);
		// Only the start date is set, so the query still asks for dates.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		date(s, R.id.etimeTV, 2023, 2, 27);
		// An end before the start is refused: the field keeps its placeholder, so the next query
		// asks for dates again.
		assertEquals("结束日期不符合要求", ShadowToast.getTextOfLatestToast());
		assertEquals("结束日期", text(s, R.id.etimeTV));
		click(s, R.id.queryTV);
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
	}

	/** job 104 */
	@Test
	public void shopWallet() {
		log("1", 25.5);
		SWalletActivity w = wallet();
		// 300.00 is shop 1's seeded balance.
		assertEquals("￥ 300.00", text(w, R.id.priceTV));
		// The single log from today, with zt "1", is both the day's and the month's income: 25.50.
		assertEquals("今日收益：25.50元", text(w, R.id.dayMonTV));
		assertEquals("本月收益：25.50元", text(w, R.id.monMonTV));
	}

	/** job 105: income and withdrawals, newest first */
	@Test
	public void moneyLog() {
		log("2", 50);
		SRecordActivity r = go(wallet(), R.id.recordBtn, SRecordActivity.class);
		waitFor(() -> rows(r, R.id.recordList).getCount() == 2);
		String t = texts(rows(r, R.id.recordList));
		// Newest first: the new zt "2" log heads the list as a withdrawal of -50.00, and the
		// seed's +13.00 income comes last.
		assertTrue(t, t.startsWith("提现|") && t.endsWith("|-50.00|收入|2024-05-02 12:00:00|+13.00|"));
	}

	/** a shop the server no longer knows: the wallet and the log say so */
	@Test
	public void unknownShop() {
		SShopActivity s = dashboard();
		// The shops are cleared after the dashboard has loaded, so only the wallet and log
		// requests meet the unknown shop.
		server.state.shops.clear();
		SWalletActivity w = go(s, R.id.shoneLin, SWalletActivity.class);
		waitForToast("失败");
		go(w, R.id.recordBtn, SRecordActivity.class);
		waitForToast("失  败");
	}

	/** job 106 */
	@Test
	public void withdraw() {
		WithdrawActivity x = go(wallet(), R.id.withdrawBtn, WithdrawActivity.class);
		click(x, R.id.payRel);
		tap(dialog(), R.id.ylRel);
		assertEquals("银联", text(x, R.id.typeTV));
		type(x, R.id.numsET, "6222000011112222");
		type(x, R.id.priceET, "100");
		click(x, R.id.withdrawBtn);
		waitFor(() -> server.state.withdrawals.size() == 1);
		State.Withdrawal t = server.state.withdrawals.get(0);
		// fs "2" is what the 银联 row sends. Money is a double, hence 100.0.
		assertEquals("1|2|6222000011112222|100.0", String.join("|", t.shopId, t.fs, t.code, "" + t.money));
		// The balance is 300 less the 100 withdrawn.
		assertEquals(200, server.state.shop("1").money, 0);
		waitForToast("申请成功");
		assertTrue(x.isFinishing());
	}

	/** account and amount are needed; the server's minimum and balance answers are told apart */
	@Test
	public void withdrawalRules() {
		WithdrawActivity x = go(wallet(), R.id.withdrawBtn, WithdrawActivity.class);
		assertEquals(View.VISIBLE, x.findViewById(R.id.payRel).getVisibility());
		click(x, R.id.payRel);
		assertEquals(View.GONE, dialog().findViewById(R.id.wxRel).getVisibility());
		tap(dialog(), R.id.zfbRel);
		assertEquals("支付宝", text(x, R.id.typeTV));
		click(x, R.id.withdrawBtn);
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		type(x, R.id.numsET, "a@b.cn");
		click(x, R.id.withdrawBtn);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(x, R.id.priceET, "49.99");
		click(x, R.id.withdrawBtn);
		// 49.99 is under the 50 minimum and 300.01 is one cent over the 300 balance; neither
		// creates a withdrawal or changes the balance.
		waitForToast("每次提现金额不得小于50元");
		type(x, R.id.priceET, "300.01");
		click(x, R.id.withdrawBtn);
		waitForToast("余额不足");
		assertTrue(server.state.withdrawals.isEmpty());
		assertEquals(300, server.state.shop("1").money, 0);
	}

	/** a further page lost offline, unreadable or refused says so, closes the dialog, ends the pull and keeps the
	 * page counter; a reload that fails leaves the list consistent with its adapter */
	@Test
	public void moneyLogFailures() throws Exception {
		// Ten new logs plus the seed's one make 11, so page one holds 10 and page two holds 1.
		for (int i = 0; i < 10; i++) log("1", i + 1);
		SRecordActivity r = go(wallet(), R.id.recordBtn, SRecordActivity.class);
		ListView l = rows(r, R.id.recordList);
		PullToRefreshListView p = r.findViewById(R.id.recordList);
		waitFor(() -> l.getCount() == 10);
		goOffline();
		pullUp(r, R.id.recordList);
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialog().isShowing());
		ShadowToast.reset();
		unreadable();
		pullUp(r, R.id.recordList);
		// An answer that is not JSON gets the same network-error toast as no network at all.
		waitForToast("网络错误");
		assertFalse(p.isRefreshing() || dialog().isShowing());
		online();
		// The shops are copied before clearing so they can be put back. With no shop the server
		// refuses the page and the failure toast shows.
		List<State.Shop> shops = new ArrayList<>(server.state.shops);
		server.state.shops.clear();
		pullUp(r, R.id.recordList);
		waitForToast("失  败");
		assertFalse(p.isRefreshing());
		server.state.shops.addAll(shops);
		pullUp(r, R.id.recordList);
		// 11 shows that none of the three failed pulls advanced the page counter.
		waitFor(() -> l.getCount() == 11);
		goOffline();
		ShadowToast.reset();
		// A pull down reloads from the first page, here offline.
		pullDown(r, R.id.recordList);
		waitForToast("网络错误");
		relayout(l);
		assertEquals(0, l.getCount());
	}
}
