package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pingplusplus.android.Pingpp;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 67-69: the wallet balance, recharging and withdrawing. */
public class WalletJobsTest extends CentreBase {

	@After
	public void unpaidAgain() {
		Pingpp.answerForTest("cancel");
	}

	@Test
	public void walletBalance() {
		MyWalletActivity w = wallet("2");
		waitFor(() -> "¥ 20.00".equals(text(w, R.id.priceTV)));
	}

	@Test
	public void walletOfUnknownMemberFails() {
		loginAs("99");
		open(MyWalletActivity.class, null);
		waitForToast("失  败");
	}

	@Test
	public void rechargeIsLeftUnpaid() {
		RechargeActivity r = go(wallet("2"), R.id.rechargeBtn, RechargeActivity.class);
		type(r, R.id.priceET, "10");
		click(r, R.id.rechargeBtn);
		pay("zfbRel");
		waitForToast("取消支付");
		State.Charge c = server.state.charges.get(0);
		assertEquals("cz|2|alipay|1000|false", String.join("|", c.kind, c.customId, c.channel, "" + c.amount, "" + c.paid));
		assertEquals(20.0, server.state.member("2").money, 0);
		assertFalse(r.isFinishing());
	}

	@Test
	public void rechargeAmountsAndPaymentAnswers() {
		RechargeActivity r = go(wallet("2"), R.id.rechargeBtn, RechargeActivity.class);
		expect(r, R.id.rechargeBtn, "请输入金额");
		type(r, R.id.priceET, "0.29");
		String[][] answers = { { "fail", "支付失败" }, { "invalid", "支付插件未安装" } };
		for (String[] a : answers) {
			Pingpp.answerForTest(a[0]);
			ShadowToast.reset();
			click(r, R.id.rechargeBtn);
			pay("wxRel");
			waitForToast(a[1]);
		}
		assertEquals(29, server.state.charges.get(0).amount);
		assertEquals("wx", server.state.charges.get(1).channel);
		Pingpp.answerForTest("success");
		click(r, R.id.rechargeBtn);
		pay("zfbRel");
		waitFor(r::isFinishing);
	}

	@Test
	public void withdrawFromMyWallet() {
		server.state.member("2").money = 80;
		WithdrawActivity w = go(wallet("2"), R.id.withdrawBtn, WithdrawActivity.class);
		assertEquals(View.GONE, w.findViewById(R.id.payRel).getVisibility());
		assertEquals("请输入支付宝账号", ((EditText) w.findViewById(R.id.numsET)).getHint().toString());
		type(w, R.id.numsET, "hua@example.com");
		type(w, R.id.priceET, "50");
		expect(w, R.id.withdrawBtn, "申请成功");
		assertTrue(w.isFinishing());
		State.Withdrawal x = server.state.withdrawals.get(0);
		assertEquals("2|hua@example.com|50.0", x.customId + "|" + x.code + "|" + x.money);
		assertEquals(30.0, server.state.member("2").money, 0);
	}

	@Test
	public void withdrawalRules() {
		WithdrawActivity w = go(wallet("2"), R.id.withdrawBtn, WithdrawActivity.class);
		expect(w, R.id.withdrawBtn, "请输入支付宝账号");
		type(w, R.id.numsET, "hua@example.com");
		expect(w, R.id.withdrawBtn, "请输入提现金额");
		type(w, R.id.priceET, "49.9");
		expect(w, R.id.withdrawBtn, "每次提现金额不得小于50元");
		type(w, R.id.priceET, "50");   // the balance is 20.00
		expect(w, R.id.withdrawBtn, "余额不足");
		assertFalse(w.isFinishing());
		assertTrue(server.state.withdrawals.isEmpty());
	}

	@Test
	public void walletScreensReportNetworkFailureAndRefuseALoneDot() throws Exception {
		loginAs("2");
		goOffline();
		open(MyWalletActivity.class, null);
		waitForToast("网络错误");
		assertFalse(dialogUp());
		WithdrawActivity w = open(WithdrawActivity.class, new Intent().putExtra("whereId", "0"));
		type(w, R.id.numsET, "hua@example.com");
		type(w, R.id.priceET, "50");
		expect(w, R.id.withdrawBtn, "网络错误");
		assertFalse(dialogUp() || w.isFinishing());
		RechargeActivity r = open(RechargeActivity.class, null);
		type(r, R.id.priceET, ".");
		expect(r, R.id.rechargeBtn, "请输入金额");
		assertFalse(dialogUp());   // no payment choice offered
	}

	private MyWalletActivity wallet(String member) {
		return go(centre(member), R.id.threeRel, MyWalletActivity.class);
	}

	/** picks the payment channel in the dialog that opened */
	private static void pay(String channel) {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		d.findViewById(d.getResources().getIdentifier(channel, "id", d.getContext().getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
