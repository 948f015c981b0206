/*
 * Drives member 2's delivery-address screens against the stub server: listing addresses, picking
 * one for a points order, adding one through the province, city and district chain, editing,
 * setting the default, deleting, and the failure toasts. Each test reaches the list through
 * addresses(), which goes from the main screen through the profile screen to AddrActivity and
 * keeps its controller so a test can restart it. second() must run before addresses() so its extra
 * address is already in server.state when the list loads. Assertions read server.state.addresses
 * by index: index 1 is member 2's seeded default address, and index 2 is whatever second() or the
 * add form appended.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 60-64: the delivery addresses, the region picker and picking an address for an order. */
public class AddressJobsTest extends CentreBase {

	@Test
	public void listMyAddresses() {
		second();
		AddrActivity a = addresses().get();
		// Two rows are expected: the seeded default and the one second() added; each row's text
		// ends with 默认地址 on the default and 设为默认 on the other.
		AbsListView lv = list(a, R.id.addrList, 2);
		assertEquals("李花|13800000002|河南省郑州市中原区 建设路5号|默认地址|编辑|删除|", texts(row(lv, 0)));
		assertEquals("李花公司|0371-1234567|北京市北京市东城区 长安街1号|设为默认|编辑|删除|", texts(row(lv, 1)));
		tapRow(lv, 1);   // managing, not picking: a tap does nothing
		assertFalse(a.isFinishing());
	}

	@Test
	public void pickAnAddressForAnOrder() {
		second();
		loginAs("2");
		// The order screen loads member 2's default address first, so the wait on addrTV proves
		// that load finished before the picker is opened.
		OrderIntegActivity o = open(OrderIntegActivity.class, new Intent().putExtra("goodId", "2"));
		waitFor(() -> text(o, R.id.addrTV).contains("建设路5号"));
		click(o, R.id.addrLin);
		// The pick intent is kept so that answer() can hand AddrActivity's result back to the
		// order screen as the reply to this very request.
		Intent pick = next(o);
		AddrActivity a = open(AddrActivity.class, pick);
		// Unlike the managing list in listMyAddresses, a list opened to pick finishes on a row
		// tap; row 1 is the address second() added.
		tapRow(list(a, R.id.addrList, 2), 1);
		assertTrue(a.isFinishing());
		answer(a, o, pick);
		assertEquals("李花公司      电话：0371-1234567", text(o, R.id.nameTV));
		click(o, R.id.sureBtn);
		waitFor(() -> server.state.jfOrders.size() == 1);
		// The order stores the picked address's id as shId, here the address second() appended at
		// index 2 rather than the default.
		assertEquals(server.state.addresses.get(2).id, server.state.jfOrders.get(0).shId);
	}

	@Test
	public void addAnAddressWithTheRegionPicker() {
		// The controller is kept so the list can be paused and restarted later, which makes it
		// reload from the server.
		ActivityController<AddrActivity> c = addresses();
		AddrEditActivity e = go(c.get(), R.id.addLin, AddrEditActivity.class);
		assertEquals("添加地址", text(e, R.id.titleTV));
		type(e, R.id.nameET, "李花");
		// A phone number with spaces is accepted and stored exactly as typed, as the joined fields
		// below check.
		type(e, R.id.phoneET, "0371 6688 1234");
		click(e, R.id.cityRel);
		// Each region screen starts the next with an intent; the intents are kept so the results
		// can later be answered back up the chain.
		Intent toProvince = next(e);
		ProvinceActivity p = open(ProvinceActivity.class, toProvince);
		assertEquals("选择省份", text(p, R.id.titleTV));
		tapRow(list(p, R.id.areaList, 2), 0);
		Intent toCity = next(p);
		CityActivity ci = open(CityActivity.class, toCity);
		AbsListView cities = list(ci, R.id.areaList, 2);
		assertEquals("郑州市|", texts(row(cities, 0)));
		tapRow(cities, 0);
		Intent toArea = next(ci);
		AreaActivity ar = open(AreaActivity.class, toArea);
		AbsListView areas = list(ar, R.id.areaList, 2);
		assertEquals("金水区|", texts(row(areas, 1)));
		tapRow(areas, 1);
		// Results go back in reverse order, area to city, city to province, province to form, so
		// each screen holds its child's choice before it answers its own parent.
		answer(ar, ci, toArea);
		answer(ci, p, toCity);
		answer(p, e, toProvince);
		// The form shows the three chosen names run together, while the server stores their codes.
		assertEquals("河南省郑州市金水区", text(e, R.id.cityTV));
		type(e, R.id.detailedAddrET, "文化路 8号");
		// Ticking the box makes the new address the default, so the old default at index 1 drops
		// to zt "0".
		click(e, R.id.checkBox);
		click(e, R.id.sureBtn);
		waitFor(e::isFinishing);
		// The seeded list holds two entries (see the size check in the next test), so the new
		// address lands at index 2.
		State.Address n = server.state.addresses.get(2);
		assertEquals("2|李花|0371 6688 1234|410000|410100|410105|文化路 8号|1",
				String.join("|", n.customId, n.name, n.phone, n.city1, n.city2, n.city3, n.adress, n.zt));
		assertEquals("0", server.state.addresses.get(1).zt);
		c.pause().stop().restart();
		AbsListView lv = list(c.get(), R.id.addrList, 2);
		// After the restart the new default appears as row 1, showing 默认地址 and the province, city
		// and district names followed by the street.
		assertEquals("李花|0371 6688 1234|河南省郑州市金水区 文化路 8号|默认地址|编辑|删除|", texts(row(lv, 1)));
	}

	@Test
	public void addressFormChecksEachFieldAndRegionScreensReportFailure() {
		AddrEditActivity e = go(addresses().get(), R.id.addLin, AddrEditActivity.class);
		// Each pass presses submit with only the fields before it filled: the first press expects
		// the name message, then name gets "x" and the next press expects the phone message, and
		// so on. cityTV takes text directly, which is enough to pass the region check.
		int[] ids = { R.id.nameET, R.id.phoneET, R.id.cityTV, R.id.detailedAddrET };
		String[] msgs = { "请输入姓名", "请输入联系方式", "请选择省市区", "请输入详细地址" };
		for (int i = 0; i < ids.length; i++) {
			expect(e, R.id.sureBtn, msgs[i]);
			type(e, ids[i], "x");
		}
		// The loop ends after filling the last field without pressing submit again, so nothing may
		// have been saved.
		assertEquals(2, server.state.addresses.size());
		server.state.provinces = null;   // the server fails on each region call
		server.state.cities = null;
		server.state.districts = null;
		open(ProvinceActivity.class, new Intent());
		waitForToast("失  败");
		// Resetting toasts makes the next wait see a fresh toast rather than the identical one
		// just shown.
		ShadowToast.reset();
		// The city and area screens are opened directly with the same codes the add test stored
		// (410000, 410100).
		open(CityActivity.class, new Intent().putExtra("proId", "410000"));
		waitForToast("失  败");
		ShadowToast.reset();
		open(AreaActivity.class, new Intent().putExtra("cityId", "410100"));
		waitForToast("失  败");
	}

	@Test
	public void addressScreensReportNetworkFailure() throws Exception {
		AddrEditActivity e = go(addresses().get(), R.id.addLin, AddrEditActivity.class);
		// Going offline only after the form is open means that only the region call and the save
		// fail.
		goOffline();
		open(ProvinceActivity.class, new Intent());
		waitForToast("网络错误");
		// A failed load must not leave a dialog up.
		assertFalse(dialogUp());
		for (int id : new int[] { R.id.nameET, R.id.phoneET, R.id.cityTV, R.id.detailedAddrET }) type(e, id, "x");
		expect(e, R.id.sureBtn, "网络错误");
		// A failed save leaves the form open, with no dialog.
		assertFalse(dialogUp() || e.isFinishing());
	}

	@Test
	public void editAnAddress() {
		AddrActivity a = addresses().get();
		// Without second() member 2 has one address, so row 0 is the seeded default and editLin
		// inside it opens the edit form.
		tapIn(list(a, R.id.addrList, 1), 0, R.id.editLin);
		AddrEditActivity e = follow(a, AddrEditActivity.class);
		assertEquals("编辑地址|李花|13800000002|河南省郑州市中原区|建设路5号", String.join("|", text(e, R.id.titleTV),
				text(e, R.id.nameET), text(e, R.id.phoneET), text(e, R.id.cityTV), text(e, R.id.detailedAddrET)));
		// The form opens with the checkbox ticked because it edits the default address.
		assertTrue(((CheckBox) e.findViewById(R.id.checkBox)).isChecked());
		type(e, R.id.phoneET, "+86-371-68886666");
		type(e, R.id.detailedAddrET, "建设路6号");
		click(e, R.id.sureBtn);
		waitFor(e::isFinishing);
		State.Address x = server.state.addresses.get(1);
		// The district code and default flag the edit did not touch must survive it unchanged.
		assertEquals("+86-371-68886666|建设路6号|410102|1", String.join("|", x.phone, x.adress, x.city3, x.zt));
	}

	@Test
	public void setTheDefaultAddress() {
		second();
		AddrActivity a = addresses().get();
		// Row 1 is the non-default address from second(); its defaultLin makes it the default.
		tapIn(list(a, R.id.addrList, 2), 1, R.id.defaultLin);
		// Settling lets the request answer and the list reload, so the rows swap their labels.
		settle();
		AbsListView lv = list(a, R.id.addrList, 2);
		assertTrue(texts(row(lv, 1)).endsWith("默认地址|编辑|删除|"));
		assertTrue(texts(row(lv, 0)).endsWith("设为默认|编辑|删除|"));
		assertEquals("1", server.state.addresses.get(2).zt);
		assertEquals("0", server.state.addresses.get(1).zt);
	}

	@Test
	public void deleteAnAddress() {
		second();
		AddrActivity a = addresses().get();
		// Deleting row 0, the seeded default, must leave only the address from second() in both
		// the list and server state.
		tapIn(list(a, R.id.addrList, 2), 0, R.id.deleteLin);
		AbsListView lv = list(a, R.id.addrList, 1);
		assertTrue(texts(row(lv, 0)).startsWith("李花公司|"));
		assertEquals(1, server.state.addresses.stream().filter(x -> x.customId.equals("2")).count());
	}

	@Test
	public void staleAddressRowsFail() {
		// The list loads with the address still present, so the taps below act on a row the server
		// no longer knows.
		AddrActivity a = addresses().get();
		AbsListView lv = list(a, R.id.addrList, 1);
		server.state.addresses.removeIf(x -> x.customId.equals("2"));   // gone meanwhile
		tapIn(lv, 0, R.id.defaultLin);
		waitForToast("失  败");
		ShadowToast.reset();
		tapIn(lv, 0, R.id.deleteLin);
		waitForToast("失  败");
		// The failed delete must leave the row in the adapter.
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** P → profile → addresses, for member 2 */
	private ActivityController<AddrActivity> addresses() {
		MainActivity main = centre("2");
		UserActivity u = go(main, R.id.userLin, UserActivity.class);
		click(u, R.id.addrRel);
		// Built with Robolectric's controller rather than open(), so callers get lifecycle control
		// over the list screen.
		ActivityController<AddrActivity> c = Robolectric.buildActivity(AddrActivity.class, next(u)).setup();
		// Settling lets the address list load before the caller reads it.
		settle();
		return c;
	}

	/** gives member 2 a second, not default, address */
	private void second() {
		State.Address a = new State.Address();
		// server.state.id() gives the new entry a fresh id; zt is left unset, so the list offers
		// 设为默认 for it.
		a.id = server.state.id(); a.customId = "2"; a.name = "李花公司"; a.phone = "0371-1234567";
		a.city1 = "110000"; a.city2 = "110100"; a.city3 = "110101"; a.adress = "长安街1号";
		server.state.addresses.add(a);
	}
}
