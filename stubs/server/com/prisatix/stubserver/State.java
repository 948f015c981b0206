package com.prisatix.stubserver;

// Stand-in for the shop backend's database: everything the shop server holds, in memory, seeded from
// stubs/shop-data.json. Plain public fields so tests can read and set them.

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class State {
	public static class Member { public String id, phone, pwd, yqm, nicheng, name, img, cid, cidLx, qdDate;
		public double money; public int jf, qdNum; public boolean hb; public List<String> history = new ArrayList<>(); }
	public static class Shop { public String id, owner, name, img, hbImg, phone, adress, jieshao, sjLx, yyZt = "1",
		yyDate1, yyDate2, xxDate1, xxDate2; public double xj, lat, lng, money; public int orderNum, pjNum; }
	public static class Category { public String id, name; }
	/** lx: 1 normal, 2 group-buy, 3 discount, 4 flash sale. sjZt: 1 listed, 2 unlisted. */
	public static class Goods { public String id, sjId, flId, lx = "1", title, ggName, memo = "", imgList1 = "", sjZt = "1",
		msDate1 = "", msDate2 = ""; public double xjMoney, yjMoney; public int kcNum, xlNum, msFrom, msTo; public boolean del; }
	public static class Review { public String goodsId, orderId, customId, customName, xj, memo, pudate; }
	public static class Fav { public String id, customId, goodsId; }
	public static class CartLine { public String id, customId, goodsId; public int num; }
	public static class Item { public String goodsId, title, ggName, img; public double money; public int spNum; }
	/** zt: 1 unpaid, 2 paid, 3 shipped, 4 received, 5 reviewed. */
	public static class Order { public String id, customId, sjId, zt, pudate, yhjId = "", shId, shName, shPhone, shAdress,
		songDate = "", liuyan = "", zffs; public double money, yhMoney; public List<Item> items = new ArrayList<>(); }
	public static class Address { public String id, customId, name, phone, city1, city2, city3, adress, zt = "0"; }
	public static class Region { public String id, name, parent; }
	public static class Coupon { public String id, sjId, title, date1, date2; public double money, man; public int left; }
	public static class MemberCoupon { public String customId, yhjId; public boolean used; }
	public static class Message { public String id, customId, lx, title, memo, pudate, zt = "1"; }
	public static class Banner { public String img, lx, tzId; }
	public static class Icon { public String id, name, img; }
	public static class JfGoods { public String id, title, img, sjZt = "1"; public int jf, kc; }
	public static class JfOrder { public String id, customId, goodsId, title, img, pudate, shId, zt = "1"; public int jf; }
	public static class JfLog { public String customId, zt, pudate, memo; public int jf; }
	public static class MoneyLog { public String shopId, zt, pudate; public double money; }
	public static class Withdrawal { public String customId, shopId, fs, code, pudate; public double money; }
	public static class Suggestion { public String customId, memo, pudate; }
	public static class Apply { public String customId, name, phone, city1, city2, city3, address, pudate; }
	public static class Page { public String title, body; }
	/** A payment charge handed to the payment stand-in; kind "zf" pays orders, "cz" tops up the wallet. */
	public static class Charge { public String id, kind, customId, channel, orderIds; public long amount; public boolean paid; }

	public List<Member> members = new ArrayList<>();
	public List<Shop> shops = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Review> reviews = new ArrayList<>();
	public List<Fav> favourites = new ArrayList<>();
	public List<CartLine> carts = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Region> provinces = new ArrayList<>(), cities = new ArrayList<>(), districts = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<MemberCoupon> memberCoupons = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<String> notices = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<Icon> icons = new ArrayList<>();
	public List<JfGoods> jfGoods = new ArrayList<>();
	public List<JfOrder> jfOrders = new ArrayList<>();
	public List<JfLog> jfLogs = new ArrayList<>();
	public List<MoneyLog> moneyLogs = new ArrayList<>();
	public List<Withdrawal> withdrawals = new ArrayList<>();
	public List<Suggestion> suggestions = new ArrayList<>();
	public List<Apply> applies = new ArrayList<>();
	public List<Charge> charges = new ArrayList<>();
	public Map<String, Page> pages = new HashMap<>();
	/** phone -> last SMS code handed out (registerYzm, zhPwdYzm). */
	public Map<String, String> codes = new HashMap<>();
	/** uploaded files: server path -> bytes. */
	public Map<String, byte[]> uploads = new HashMap<>();
	public String kfPhone = "", hours1 = "00:00:00", hours2 = "23:59:59", hours3 = "", hours4 = "";
	/** version check answer; the app's versionCode is 1, so "1" means up to date. */
	public String verAnd = "1";
	public int hbLeft = 10, nextId = 1000;

	public static State load() throws Exception {
		File f = new File("stubs/shop-data.json");
		if (!f.exists()) f = new File("../stubs/shop-data.json");
		State s;
		try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) { s = new Gson().fromJson(r, State.class); }
		LocalDateTime now = LocalDateTime.now();
		for (Goods g : s.goods) if ("4".equals(g.lx)) {
			g.msDate1 = now.plusHours(g.msFrom).format(TIME);
			g.msDate2 = now.plusHours(g.msTo).format(TIME);
		}
		return s;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public String id() { return String.valueOf(nextId++); }
	public Member member(String id) { for (Member m : members) if (m.id.equals(id)) return m; return null; }
	public Shop shop(String id) { for (Shop x : shops) if (x.id.equals(id)) return x; return null; }
	public Goods goods(String id) { for (Goods g : goods) if (g.id.equals(id) && !g.del) return g; return null; }
	public Order order(String id) { for (Order o : orders) if (o.id.equals(id)) return o; return null; }
	public Coupon coupon(String id) { for (Coupon c : coupons) if (c.id.equals(id)) return c; return null; }
	public Category category(String id) { for (Category c : categories) if (c.id.equals(id)) return c; return null; }
	public Region region(List<Region> l, String id) { for (Region r : l) if (r.id.equals(id)) return r; return null; }
	public Address address(String customId, String id) {
		for (Address a : addresses) if (a.id.equals(id) && a.customId.equals(customId)) return a;
		return null;
	}
	/** the member's default address, else the first one, else null */
	public Address defAddress(String customId) {
		Address first = null;
		for (Address a : addresses) if (a.customId.equals(customId)) {
			if ("1".equals(a.zt)) return a;
			if (first == null) first = a;
		}
		return first;
	}
	public String fullAddress(Address a) {
		Region p = region(provinces, a.city1), c = region(cities, a.city2), d = region(districts, a.city3);
		return (p == null ? "" : p.name) + (c == null ? "" : c.name) + (d == null ? "" : d.name) + " " + a.adress;
	}
	public void message(String customId, String title, String memo) {
		Message m = new Message();
		m.id = id(); m.customId = customId; m.lx = "1"; m.title = title; m.memo = memo;
		m.pudate = LocalDateTime.now().format(TIME);
		messages.add(m);
	}
}
