/*
 * Checks the merchant side of the member centre: which members reach the shop dashboard, and how
 * the dashboard switches the shop between open and restocking. merchantRow() logs in, waits until
 * the centre tab has finished its shopData request, and then taps the merchant row. It returns the
 * intent that was launched, or null when none was. openOrCloseShop reads the server's yyZt after
 * each switch, and clears the shops at the end to force a refusal.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.zshd.cyx.SShopActivity;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 86-87: the merchant dashboard and the shop's open state. */
public class MerchantShopJobsTest extends MerchantBase {

	/** the centre tab's merchant row, tapped once the centre has its shop data */
	Intent merchantRow(String member) {
		loginAs(member);
		MainActivity main = open(MainActivity.class, null);
		// A one-element array lets the listener lambda set a flag; the |= keeps it true once any
		// shopData request has finished.
		boolean[] shopData = { false };
		AppController.mRequestQueue.addRequestFinishedListener(
				(RequestQueue.RequestFinishedListener<Object>) r -> shopData[0] |= r.getUrl().contains("/shopData.aspx"));
		click(main, R.id.centerLin);
		// The row is only tapped after the shop data has arrived, because the row's outcome
		// depends on that answer.
		waitFor(() -> shopData[0]);
		click(main, R.id.fiveRel);
		return next(main);
	}

	/** job 86: the owner's merchant row opens the dashboard, which shows the shop */
	@Test
	public void dashboardOpensFromCentre() {
		Intent i = merchantRow("1");
		assertEquals(SShopActivity.class.getName(), i.getComponent().getClassName());
		// Opening the dashboard must also store the shop id in the shared preferences.
		assertEquals("1", SharePreferenceUtil.getFromSP(org.robolectric.RuntimeEnvironment.getApplication(), "shopId"));
		SShopActivity s = open(SShopActivity.class, i);
		waitFor(() -> text(s, R.id.shopNameTV).equals("我的店铺：\n鲜果坊"));
		assertEquals("营业中", text(s, R.id.statuTV));
	}

	/** a member without a shop gets the server's reason; the dashboard itself says when it cannot load the shop */
	@Test
	public void noShopNoDashboard() {
		// Member 2 has no linked shop, so no activity starts and the server's reason is shown;
		// member 99 does not exist and gets the generic failure toast.
		assertNull(merchantRow("2"));
		assertEquals("未关联商户信息", ShadowToast.getTextOfLatestToast());
		assertNull(merchantRow("99"));
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Opening the dashboard with no intent must end in the load-failure toast rather than an
		// empty screen.
		open(SShopActivity.class, null);
		waitForToast("获取店铺信息失败");
	}

	/** job 87: restocking, then open again; a refused change says so */
	@Test
	public void openOrCloseShop() {
		SShopActivity s = dashboard();
		click(s, R.id.statuTV);
		// Tapping the status reveals the option to switch to restocking; after the switch, the
		// oneLin option to reopen becomes visible.
		assertEquals(View.VISIBLE, s.findViewById(R.id.twoLin).getVisibility());
		click(s, R.id.twoStuteTV);
		waitFor(() -> text(s, R.id.statuTV).equals("补货中"));
		assertEquals("2", server.state.shop("1").yyZt);
		assertEquals(View.VISIBLE, s.findViewById(R.id.oneLin).getVisibility());
		click(s, R.id.statuTV);
		click(s, R.id.oneStuteTV);
		waitFor(() -> text(s, R.id.statuTV).equals("营业中"));
		assertEquals("1", server.state.shop("1").yyZt);
		// With the shops cleared, the switch is refused, and the label keeps its last confirmed
		// value.
		server.state.shops.clear();
		click(s, R.id.statuTV);
		click(s, R.id.twoStuteTV);
		waitForToast("店铺状态修改失败");
		assertEquals("营业中", text(s, R.id.statuTV));
	}
}
