/*
 * Drives the merchant's shop-information screen through its five editable rows (name,
 * introduction, phone, business hours, rest hours) and checks each change in both the screen's
 * labels and the stub server's state for shop "1". Text rows go through edit(), which fills and
 * confirms a dialog. Time rows go through hours(), which turns four wheels. Every test starts from
 * info(), which opens the screen from the merchant dashboard. The later tests check the failure
 * paths: empty input, edits the server refuses once its shops are cleared, and time edits sent
 * offline or answered unreadably.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.prisatix.stubserver.State;
import com.prisatix.time.WheelView;
import com.prisatix.zshd.cyx.SShopInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 98-102: the shop's name, introduction, phone, business hours and rest hours. */
public class MerchantShopInfoJobsTest extends MerchantBase {

	/**
	 * Navigates from the dashboard through the shtwoLin entry and returns the shop-information
	 * activity that opens.
	 */
	SShopInfoActivity info() {
		return go(dashboard(), R.id.shtwoLin, SShopInfoActivity.class);
	}

	static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.titleTV)).getText().toString();
	}

	/** taps a row, checks the dialog's title, types the value and confirms */
	static Dialog edit(SShopInfoActivity a, int row, String title, String value) {
		click(a, row);
		Dialog d = dialog();
		assertEquals(title, title(d));
		((EditText) d.findViewById(R.id.contentET)).setText(value);
		tap(d, R.id.sureBtn);
		return d;
	}

	/** taps a time row, checks the title and the wheels' 06:00 - 18:00, turns them and confirms */
	static void hours(SShopInfoActivity a, int row, String title, int... hm) {
		click(a, row);
		Dialog d = dialog();
		assertEquals(title, title(d));
		// The wheels are taken in the order start hour, start minute, end hour, end minute; a
		// fresh dialog must show 06:00 - 18:00, and hm needs at least four values or the loop
		// throws ArrayIndexOutOfBoundsException.
		int[] wheels = { R.id.shour, R.id.smin, R.id.ehour, R.id.emin }, start = { 6, 0, 18, 0 };
		for (int i = 0; i < 4; i++) {
			WheelView w = d.findViewById(wheels[i]);
			assertEquals(start[i], w.getCurrentItem());
			spin(w, hm[i]);
		}
		tap(d, R.id.sureBtn);
	}

	/** job 98 */
	@Test
	public void editShopName() {
		SShopInfoActivity a = info();
		assertEquals("鲜果坊", text(a, R.id.nameTV));
		// The value has a space and an ampersand, so it checks that these survive the round trip
		// to the server and back into the label.
		edit(a, R.id.oneRel, "编辑店铺名称", "鲜果坊 二店&");
		waitForToast("编辑成功");
		assertEquals("鲜果坊 二店&", text(a, R.id.nameTV));
		assertEquals("鲜果坊 二店&", server.state.shop("1").name);
	}

	/** job 99 */
	@Test
	public void editShopIntro() {
		SShopInfoActivity a = info();
		assertEquals("每日新鲜水果", text(a, R.id.contentTV));
		edit(a, R.id.twoRel, "编辑店铺介绍", "坏果包赔 100%");
		waitForToast("编辑成功");
		assertEquals("坏果包赔 100%", text(a, R.id.contentTV));
		assertEquals("坏果包赔 100%", server.state.shop("1").jieshao);
	}

	/** job 100: a phone keypad */
	@Test
	public void editShopPhone() {
		SShopInfoActivity a = info();
		Dialog d = edit(a, R.id.threeRel, "编辑店铺电话", "+86-371-68886666");
		// The dialog used for the phone row must have switched its text field to the phone input
		// type.
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) d.findViewById(R.id.contentET)).getInputType());
		waitForToast("编辑成功");
		assertEquals("+86-371-68886666", text(a, R.id.phoneTV));
		assertEquals("+86-371-68886666", server.state.shop("1").phone);
	}

	/** job 101 */
	@Test
	public void editBusinessHours() {
		SShopInfoActivity a = info();
		assertEquals("08:00 - 22:00", text(a, R.id.yyTimeTV));
		hours(a, R.id.fourRel, "选择营业时间", 7, 30, 21, 5);
		// The label is checked before the success toast, so the new hours must show as soon as the
		// dialog is confirmed.
		assertEquals("07:30 - 21:05", text(a, R.id.yyTimeTV));
		waitForToast("编辑成功");
		State.Shop s = server.state.shop("1");
		// The server keeps start and end as two fields, so they are joined with the label's
		// separator to compare them with the label, for example 07:30 and 21:05.
		assertEquals("07:30 - 21:05", s.yyDate1 + " - " + s.yyDate2);
	}

	/** job 102 */
	@Test
	public void editRestHours() {
		SShopInfoActivity a = info();
		assertEquals("12:00 - 13:00", text(a, R.id.xxTimeTV));
		hours(a, R.id.fiveRel, "选择休息、补货时间", 11, 45, 13, 15);
		waitForToast("编辑成功");
		assertEquals("11:45 - 13:15", text(a, R.id.xxTimeTV));
		State.Shop s = server.state.shop("1");
		assertEquals("11:45 - 13:15", s.xxDate1 + " - " + s.xxDate2);
	}

	/** empty input keeps the dialog open; refused edits show the rows' last good values, decoded (S12, S13) */
	@Test
	public void emptyAndRefusedEdits() {
		SShopInfoActivity a = info();
		// Two spaces count as empty: the hint toast appears and the dialog stays open, so it has
		// to be cancelled by hand.
		Dialog d = edit(a, R.id.oneRel, "编辑店铺名称", "  ");
		assertEquals("请输入相关信息", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		tap(d, R.id.cancleBtn);
		hours(a, R.id.fourRel, "选择营业时间", 7, 0, 21, 0);
		waitForToast("编辑成功");
		// With no shops left on the server, every later edit is refused.
		server.state.shops.clear();
		edit(a, R.id.oneRel, "编辑店铺名称", "新店");
		waitForToast("失  败");
		assertEquals("鲜果坊", text(a, R.id.nameTV));
		assertEquals("07:00 - 21:00", text(a, R.id.yyTimeTV));
		// Recorded toasts are cleared so that the next wait cannot be satisfied by the identical
		// failure toast from the edit before.
		ShadowToast.reset();
		edit(a, R.id.twoRel, "编辑店铺介绍", "新介绍");
		waitForToast("失  败");
		assertEquals("每日新鲜水果", text(a, R.id.contentTV));
		ShadowToast.reset();
		hours(a, R.id.fiveRel, "选择休息、补货时间", 9, 0, 10, 0);
		waitForToast("失  败");
		assertEquals("12:00 - 13:00", text(a, R.id.xxTimeTV));
	}

	/** a time edit lost offline or answered unreadably says so, closes the dialog and shows the stored time again */
	@Test
	public void failedTimeEdits() throws Exception {
		SShopInfoActivity a = info();
		goOffline();
		hours(a, R.id.fourRel, "选择营业时间", 7, 30, 21, 5);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
		assertEquals("08:00 - 22:00", text(a, R.id.yyTimeTV));
		ShadowToast.reset();
		// Follows the offline failure with a reply the app cannot read; both must close the dialog
		// and restore the stored time.
		unreadable();
		hours(a, R.id.fiveRel, "选择休息、补货时间", 9, 0, 10, 0);
		waitForToast("网络错误");
		assertFalse(dialog().isShowing());
		assertEquals("12:00 - 13:00", text(a, R.id.xxTimeTV));
	}
}
