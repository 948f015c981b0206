package com.prisatix.stubserver;

// Stand-in for the app's JSON shop backend: every /Json/*.aspx endpoint the app calls, the version check
// (/json/version.aspx), the static files, uploads and placeholder images. JDK HttpServer on 127.0.0.1,
// state in memory (State, seeded from stubs/shop-data.json). Payment charges stay unpaid until a test
// calls pay(chargeId).

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.prisatix.stubserver.State.*;

public class ShopServer {
	public final State state;
	final HttpServer http;
	final Map<String, H> routes = new HashMap<>();
	final Random rnd = new Random();
	final byte[] png = image("png"), jpg = image("jpg");

	/** a non-JSON answer (html, images, the package file) */
	record Raw(String type, byte[] bytes) {}
	interface H { Object on(Q q) throws Exception; }
	interface HM { Object on(Q q, Member m) throws Exception; }
	interface HS { Object on(Q q, Shop s) throws Exception; }

	/** the request's parameters, URL-decoded, and the uploaded file part if any */
	static class Q extends HashMap<String, String> {
		byte[] file;
		String s(String k) { String v = get(k); return v == null ? "" : v.trim(); }
		int page() { return Math.max(1, num(s("page"))); }
	}

	public static ShopServer start(int port) throws Exception { return new ShopServer(port); }
	public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
	public void stop() { http.stop(0); }

	ShopServer(int port) throws Exception {
		state = State.load();
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** what the payment provider's callback would do: the charge is paid, its orders move on or the wallet is topped up */
	public void pay(String chargeId) {
		synchronized (state) {
			for (Charge c : state.charges) if (c.id.equals(chargeId) && !c.paid) {
				c.paid = true;
				if ("cz".equals(c.kind)) { Member m = state.member(c.customId); m.money = r2(m.money + c.amount / 100.0); }
				else for (String id : c.orderIds.split(",")) {
					Order o = state.order(id);
					if (o != null && "1".equals(o.zt)) paid(o, "wx".equals(c.channel) ? "3" : "2");
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Q q = new Q();
			parse(ex.getRequestURI().getRawQuery(), q);
			if ("POST".equals(ex.getRequestMethod())) body(ex, q);
			H h = routes.get(path);
			Object out;
			if (h == null) out = file(path);
			else synchronized (state) {
				try { out = h.on(q); } catch (Exception e) { System.err.println("stub server " + path + ": " + e); out = r(1); }
			}
			if (out == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			else if (out instanceof Raw raw) send(ex, 200, raw.type(), raw.bytes());
			else send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	static void parse(String s, Q q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	/** form or multipart body: text parts into q, the file part into q.file */
	static void body(HttpExchange ex, Q q) throws IOException {
		byte[] b = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart/")) { parse(new String(b, UTF_8), q); return; }
		String bound = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote(bound))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!nm.find()) continue;
			if (head.contains("filename=")) q.file = val.getBytes(ISO_8859_1);
			else q.put(nm.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
		}
	}

	/** static files, uploads, goods description pages and placeholder images */
	Object file(String path) {
		synchronized (state) {
			byte[] up = state.uploads.get(path);
			if (up != null) return new Raw(path.endsWith(".png") ? "image/png" : "image/jpeg", up);
			Matcher m = Pattern.compile("/goods/(\\w+)\\.html").matcher(path);
			if (m.matches()) {
				Goods g = state.goods(m.group(1));
				return g == null ? null : html(g.title, g.memo);
			}
		}
		if (path.endsWith(".png")) return new Raw("image/png", png);
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return new Raw("image/jpeg", jpg);
		return null;
	}

	static Raw html(String title, String body) {
		String esc = body.replace("&", "&amp;").replace("<", "&lt;");
		return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + esc + "</p></body></html>").getBytes(UTF_8));
	}

	/** a small solid picture */
	static byte[] image(String fmt) {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) im.setRGB(x, y, 0xFF7272);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(im, fmt, out); } catch (IOException e) { throw new RuntimeException(e); }
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- JSON helpers

	/** keys and values; result/res/sumPage stay numbers, JSON values are nested, everything else becomes a string */
	static JsonObject j(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement e) o.add(k, e);
			else if (v instanceof Integer n && (k.equals("result") || k.equals("res") || k.equals("sumPage"))) o.addProperty(k, n);
			else o.addProperty(k, v == null ? "" : String.valueOf(v));
		}
		return o;
	}

	static JsonObject r(int code) { return j("result", code); }
	static JsonArray arr(Stream<? extends JsonElement> s) { JsonArray a = new JsonArray(); s.forEach(a::add); return a; }

	/** page q.page() (10 rows a page) with sumPage */
	static JsonObject page(Q q, Stream<JsonObject> s) {
		List<JsonObject> rows = s.collect(Collectors.toList());
		int n = 10, p = q.page();
		JsonArray a = new JsonArray();
		for (int i = (p - 1) * n; i < Math.min(rows.size(), p * n); i++) a.add(rows.get(i));
		return j("result", 0, "sumPage", Math.max(1, (rows.size() + n - 1) / n), "data", a);
	}

	static <T> Stream<T> newest(List<T> l) { List<T> c = new ArrayList<>(l); Collections.reverse(c); return c.stream(); }
	static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, UTF_8); }
	static String m(double d) { return String.format(Locale.ROOT, "%.2f", d); }
	static String c(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : m(d); }
	static double r2(double d) { return Math.round(d * 100) / 100.0; }
	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
	static String nul(String s) { return s == null || "null".equals(s) ? "" : s; }
	static String now() { return LocalDateTime.now().format(State.TIME); }
	static String today() { return LocalDate.now().toString(); }
	String abs(String p) { return p == null || p.isEmpty() || p.startsWith("http") ? (p == null ? "" : p) : url() + p; }

	void on(String name, H h) { routes.put("/Json/" + name + ".aspx", h); }
	void onM(String name, HM h) { on(name, q -> { Member m = state.member(q.s("customId")); return m == null ? r(1) : h.on(q, m); }); }
	void onS(String name, HS h) { on(name, q -> { Shop s = state.shop(q.s("shopId")); return s == null ? r(1) : h.on(q, s); }); }

	// ---------------------------------------------------------------- state helpers

	Member byPhone(String phone) { for (Member m : state.members) if (m.phone.equals(phone)) return m; return null; }
	Goods goodsAny(String id) { for (Goods g : state.goods) if (g.id.equals(id)) return g; return null; }
	String shopName(String id) { Shop s = state.shop(id); return s == null ? "" : s.name; }
	static boolean listed(Goods g) { return !g.del && "1".equals(g.sjZt); }
	/** goods shown in the ordinary lists (normal and discount kinds) */
	static boolean plain(Goods g) { return listed(g) && ("1".equals(g.lx) || "3".equals(g.lx)); }
	static String firstImg(Goods g) { String p = g.imgList1.split("\\*")[0]; return p.isEmpty() ? "/img/goods.png" : p; }

	JsonObject row(Goods g) {
		return j("goodsId", g.id, "title", enc(g.title), "ggName", enc(g.ggName), "xjMoney", m(g.xjMoney), "yjMoney", m(g.yjMoney),
				"kcNum", g.kcNum, "img", abs(firstImg(g)));
	}

	Stream<JsonObject> goodsRows(Predicate<Goods> p) { return state.goods.stream().filter(p).map(this::row); }

	Fav fav(String customId, String goodsId) {
		for (Fav f : state.favourites) if (f.customId.equals(customId) && f.goodsId.equals(goodsId)) return f;
		return null;
	}

	CartLine line(String id) { for (CartLine l : state.carts) if (l.id.equals(id)) return l; return null; }

	/** the member's unused, unexpired coupon yhjId for shop sjId */
	MemberCoupon usable(String customId, String yhjId, String sjId) {
		Coupon c = state.coupon(yhjId);
		if (c == null || !c.sjId.equals(sjId) || c.date2.compareTo(today()) < 0) return null;
		for (MemberCoupon mc : state.memberCoupons) if (mc.customId.equals(customId) && mc.yhjId.equals(yhjId) && !mc.used) return mc;
		return null;
	}

	boolean claimed(String customId, String yhjId) {
		return state.memberCoupons.stream().anyMatch(mc -> mc.customId.equals(customId) && mc.yhjId.equals(yhjId));
	}

	JsonObject coupon(Coupon c, String zt) {
		return j("yhjId", c.id, "title", c.title, "money", c(c.money), "man", c(c.man), "date1", c.date1, "date2", c.date2,
				"sjName", shopName(c.sjId), "sjId", c.sjId, "zt", zt);
	}

	JsonObject address(Address a) {
		Region p = state.region(state.provinces, a.city1), ci = state.region(state.cities, a.city2), d = state.region(state.districts, a.city3);
		return j("id", a.id, "name", a.name, "phone", a.phone, "adress", a.adress, "city1", a.city1, "city2", a.city2, "city3", a.city3,
				"city1Name", p == null ? "" : p.name, "city2Name", ci == null ? "" : ci.name, "city3Name", d == null ? "" : d.name, "zt", a.zt);
	}

	/** the default address as shId/shName/shPhone/shAdress (empty when the member has none) */
	JsonObject ship(String customId, JsonObject o) {
		Address a = state.defAddress(customId);
		o.addProperty("shId", a == null ? "" : a.id);
		o.addProperty("shName", a == null ? "" : a.name);
		o.addProperty("shPhone", a == null ? "" : a.phone);
		o.addProperty("shAdress", a == null ? "" : state.fullAddress(a));
		return o;
	}

	JsonObject order(Order o) {
		JsonArray sp = arr(o.items.stream().map(i -> j("goodsId", i.goodsId, "title", enc(i.title), "ggName", enc(i.ggName),
				"img", abs(i.img), "money", m(i.money), "spNum", i.spNum)));
		return j("orderId", o.id, "sjId", o.sjId, "sjName", shopName(o.sjId), "zt", o.zt, "pudate", o.pudate, "money", m(o.money),
				"yhMoney", m(o.yhMoney), "shName", o.shName, "shPhone", o.shPhone, "shAdress", o.shAdress, "songDate", o.songDate,
				"liuyan", o.liuyan, "spData", sp);
	}

	/** the member's unpaid orders named in list, or null if any is not */
	List<Order> unpaid(String list, String customId) {
		List<Order> os = new ArrayList<>();
		for (String id : list.split(",")) {
			Order o = state.order(id.trim());
			if (o == null || !o.customId.equals(customId) || !"1".equals(o.zt)) return null;
			os.add(o);
		}
		return os;
	}

	void paid(Order o, String zffs) {
		o.zt = "2";
		o.zffs = zffs;
		Shop s = state.shop(o.sjId);
		if (s != null) s.orderNum++;
		for (Item i : o.items) { Goods g = goodsAny(i.goodsId); if (g != null) g.xlNum += i.spNum; }
		if (s != null && s.owner != null && !s.owner.isEmpty()) state.message(s.owner, "新订单", "您的店铺有一笔新订单，订单号：" + o.id);
	}

	JsonObject charge(String kind, Member m, String channel, long amount, String orderIds) {
		Charge c = new Charge();
		c.id = "ch_" + state.id(); c.kind = kind; c.customId = m.id; c.channel = channel; c.amount = amount; c.orderIds = orderIds;
		state.charges.add(c);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("object", "charge");
		o.addProperty("created", System.currentTimeMillis() / 1000);
		o.addProperty("livemode", false);
		o.addProperty("paid", false);
		o.addProperty("channel", channel);
		o.addProperty("order_no", orderIds.isEmpty() ? c.id : orderIds.replace(',', '_'));
		o.addProperty("amount", amount);
		o.addProperty("currency", "cny");
		o.addProperty("subject", "cz".equals(kind) ? "钱包充值" : "订单支付");
		o.addProperty("body", "cz".equals(kind) ? "钱包充值" : "订单" + orderIds);
		return o;
	}

	Member shopOwner(Shop s) { return s.owner == null ? null : state.member(s.owner); }

	// ---------------------------------------------------------------- endpoints

	void routes() {
		routes.put("/json/version.aspx", q -> j("res", 1, "ver_and", state.verAnd, "durl_and", url() + "/app/update.apk"));
		routes.put("/app/update.apk", q -> new Raw("application/vnd.android.package-archive", "PK\3\4 update package".getBytes(UTF_8)));
		routes.put("/fx/index.html", q -> html("分享", "新鲜好物，尽在身边。"));
		on("content", q -> { Page p = state.pages.get(q.s("id")); return p == null ? null : html(p.title, p.body); });
		account();
		home();
		cart();
		orders();
		member();
		shops();
		merchant();
	}

	void account() {
		on("registerYzm", q -> yzm(q.s("phone"), true));
		on("zhPwdYzm", q -> yzm(q.s("phone"), false));
		on("register", q -> {
			String phone = q.s("phone"), pwd = q.s("pwd");
			if (phone.isEmpty() || pwd.isEmpty()) return r(1);
			if (byPhone(phone) != null) return r(12);
			Member m = new Member();
			m.id = state.id(); m.phone = phone; m.pwd = pwd; m.yqm = q.s("yqm"); m.nicheng = ""; m.name = ""; m.img = "/img/head.png";
			state.members.add(m);
			return j("result", 0, "customId", m.id);
		});
		on("login", q -> {
			Member m = byPhone(q.s("phone"));
			if (m == null) return r(12);
			return m.pwd.equals(q.s("pwd")) ? j("result", 0, "customId", m.id) : r(1);
		});
		onM("editCid", (q, m) -> { m.cid = q.s("cid"); m.cidLx = q.s("cidLx"); return r(0); });
		on("editPwd", q -> {
			Member m = byPhone(q.s("phone"));
			if (m == null) return r(12);
			if (q.s("pwd").isEmpty()) return r(1);
			m.pwd = q.s("pwd");
			return r(0);
		});
		onM("personal", (q, m) -> {
			Address a = state.defAddress(m.id);
			return j("result", 0, "img", abs(m.img), "nicheng", m.nicheng, "name", m.name, "phone", m.phone,
					"adress", a == null ? "" : state.fullAddress(a));
		});
		onM("editNc", (q, m) -> { m.nicheng = q.s("nicheng"); return r(0); });
		onM("editName", (q, m) -> { m.name = q.s("name"); return r(0); });
		onM("editImg", (q, m) -> {
			if (q.file == null || q.file.length == 0) return r(1);
			m.img = "/upload/head/" + state.id() + ".jpg";
			state.uploads.put(m.img, q.file);
			return r(0);
		});
	}

	/** SMS code: registration wants an unknown phone, reset a known one */
	JsonObject yzm(String phone, boolean register) {
		if (phone.isEmpty()) return r(1);
		if ((byPhone(phone) != null) == register) return r(12);
		String code = String.valueOf(1000 + rnd.nextInt(9000));
		state.codes.put(phone, code);
		return j("result", 0, "yzm", code);
	}

	void home() {
		on("getIndex", q -> j("result", 0,
				"ggData", arr(state.banners.stream().map(b -> j("img", abs(b.img), "lx", b.lx, "tzId", b.tzId))),
				"icoData", arr(state.icons.stream().map(i -> j("id", i.id, "name", i.name, "img", abs(i.img))))));
		on("getRmGoods", q -> page(q, state.goods.stream().filter(ShopServer::plain)
				.sorted(Comparator.comparingInt((Goods g) -> g.xlNum).reversed()).map(this::row)));
		on("getGg", q -> j("result", 0, "data", arr(state.notices.stream().map(n -> j("memo", n)))));
		on("getMessageNum", q -> j("result", 0, "num",
				state.messages.stream().filter(x -> x.customId.equals(q.s("customId")) && "1".equals(x.zt)).count()));
		on("goodsMx", q -> {
			Goods g = state.goods(q.s("goodsId"));
			if (g == null) return r(1);
			Shop s = state.shop(g.sjId);
			JsonArray imgs = new JsonArray();
			for (String p : g.imgList1.split("\\*")) if (!p.isEmpty()) imgs.add(j("img", abs(p)));
			if (imgs.size() == 0) imgs.add(j("img", abs(firstImg(g))));
			JsonArray pj = arr(state.reviews.stream().filter(v -> v.goodsId.equals(g.id))
					.map(v -> j("customName", v.customName, "xj", v.xj, "memo", v.memo, "pudate", v.pudate)));
			return j("result", 0, "title", enc(g.title), "ggName", enc(g.ggName), "xjMoney", m(g.xjMoney), "yjMoney", m(g.yjMoney),
					"xlNum", g.xlNum, "kcNum", g.kcNum, "scZt", fav(q.s("customId"), g.id) != null ? "1" : "2",
					"memo", url() + "/goods/" + g.id + ".html", "yyZt", s == null ? "1" : s.yyZt, "sjId", g.sjId,
					"lx", g.lx, "msDate1", g.msDate1, "msDate2", g.msDate2, "imgData", imgs, "pjData", pj);
		});
		on("getFl", q -> j("result", 0, "Data", arr(state.categories.stream().map(c -> j("id", c.id, "name", c.name)))));
		on("getFlGoods", q -> page(q, goodsRows(g -> plain(g) && g.flId.equals(q.s("id")))));
		on("getSearch", q -> {
			String name = q.s("name");
			Member m = state.member(q.s("customId"));
			if (m != null && !name.isEmpty()) { m.history.remove(name); m.history.add(0, name); }
			return page(q, goodsRows(g -> plain(g) && g.title.contains(name)));
		});
		on("getHistory", q -> {
			Member m = state.member(q.s("customId"));
			return j("result", 0, "data", arr((m == null ? new ArrayList<String>() : m.history).stream().map(h -> j("name", h))));
		});
		on("getTgGoods", q -> page(q, goodsRows(g -> listed(g) && "2".equals(g.lx))));
		on("getZkGoods", q -> page(q, goodsRows(g -> listed(g) && "3".equals(g.lx))));
		// One session at a time: the items whose window holds now, else those of the next window to
		// start, else those of the last window that ended (the app labels every row by the first).
		on("getMsGoods", q -> {
			String now = LocalDateTime.now().format(State.TIME);
			List<Goods> ms = state.goods.stream().filter(g -> listed(g) && "4".equals(g.lx)).collect(Collectors.toList());
			Predicate<Goods> runs = g -> g.msDate1.compareTo(now) <= 0 && g.msDate2.compareTo(now) >= 0;
			Goods w = ms.stream().filter(g -> g.msDate1.compareTo(now) > 0).min(Comparator.comparing((Goods g) -> g.msDate1))
					.orElse(ms.stream().max(Comparator.comparing((Goods g) -> g.msDate2)).orElse(null));
			boolean running = ms.stream().anyMatch(runs);
			return page(q, ms.stream().filter(g -> running ? runs.test(g) : g.msDate1.equals(w.msDate1) && g.msDate2.equals(w.msDate2)).map(g -> {
				JsonObject o = row(g);
				o.addProperty("startTime", g.msDate1);
				o.addProperty("endTime", g.msDate2);
				return o;
			}));
		});
	}

	void cart() {
		onM("addCart", (q, m) -> {
			Goods g = state.goods(q.s("goodsId"));
			if (g == null) return r(1);
			int n = num(q.s("num"));
			if (n <= 0) return r(13);
			if (!"1".equals(g.sjZt)) return r(14);
			CartLine line = null;
			for (CartLine l : state.carts) if (l.customId.equals(m.id) && l.goodsId.equals(g.id)) line = l;
			if ((line == null ? 0 : line.num) + n > g.kcNum) return r(15);
			Shop s = state.shop(g.sjId);
			if (s != null && "2".equals(s.yyZt)) return r(16);
			if (line == null) {
				line = new CartLine();
				line.id = state.id(); line.customId = m.id; line.goodsId = g.id;
				state.carts.add(line);
			}
			line.num += n;
			int count = 0;
			double sum = 0;
			for (CartLine l : state.carts) {
				Goods x = state.goods(l.goodsId);
				if (l.customId.equals(m.id) && x != null) { count += l.num; sum += x.xjMoney * l.num; }
			}
			return j("result", 0, "cartNum", count, "cartMoney", m(sum));
		});
		on("getCart", q -> {
			Map<String, JsonArray> by = new LinkedHashMap<>();
			for (CartLine l : state.carts) {
				Goods g = state.goods(l.goodsId);
				if (!l.customId.equals(q.s("customId")) || g == null) continue;
				by.computeIfAbsent(g.sjId, k -> new JsonArray()).add(j("cartId", l.id, "goodsId", g.id, "title", enc(g.title),
						"img", abs(firstImg(g)), "money", m(g.xjMoney), "num", l.num));
			}
			JsonArray d = new JsonArray();
			by.forEach((sj, sp) -> d.add(j("sjId", sj, "sjName", shopName(sj), "spData", sp)));
			return j("result", 0, "Data", d);
		});
		on("editCart", q -> {
			if (q.s("cartId").isEmpty()) return r(11);
			CartLine l = line(q.s("cartId"));
			if (l == null) return r(1);
			int n = num(q.s("num"));
			if (n <= 0) return r(12);
			Goods g = state.goods(l.goodsId);
			if (g == null) return r(1);
			if (n > g.kcNum) return r(13);
			l.num = n;
			return r(0);
		});
		on("delCart", q -> {
			if (q.s("cartId").isEmpty()) return r(11);
			return r(state.carts.removeIf(l -> l.id.equals(q.s("cartId"))) ? 0 : 1);
		});
	}

	void orders() {
		onM("jsOrder", (q, m) -> {
			JsonArray sj = new JsonArray();
			double total = 0;
			for (String seg : q.s("list").split("@")) {
				String[] p = seg.split("\\*");
				Shop s = state.shop(p[0]);
				if (s == null || p.length < 2) return r(1);
				JsonArray sp = new JsonArray();
				double hj = 0;
				for (String it : p[1].split(",")) {
					String[] gn = it.split("\\$");
					Goods g = gn.length < 2 ? null : state.goods(gn[0]);
					if (g == null) return r(1);
					hj += g.xjMoney * num(gn[1]);
					sp.add(j("goodsId", g.id, "title", enc(g.title), "img", abs(firstImg(g)), "xjMoney", m(g.xjMoney), "num", num(gn[1])));
				}
				JsonArray yhj = arr(state.coupons.stream().filter(c -> usable(m.id, c.id, s.id) != null)
						.map(c -> j("yhjId", c.id, "title", c.title, "man", c(c.man), "money", c(c.money))));
				sj.add(j("sjId", s.id, "sjName", s.name, "yyZt", s.yyZt, "hjMoney", m(hj), "spData", sp, "yhjData", yhj));
				total += hj;
			}
			return ship(m.id, j("result", 0, "sumMoney", m(total), "sjData", sj));
		});
		onM("addOrder", (q, m) -> {
			Address a = state.address(m.id, q.s("shId"));
			if (a == null) return r(11);
			// records sjId*goodsId$num,goodsId$num*couponId*disTime*payMess joined by @
			List<String[]> recs = new ArrayList<>();
			Map<Goods, Integer> need = new HashMap<>();
			for (String rec : q.s("list").split("@")) {
				String[] p = Arrays.copyOf(rec.split("\\*", 5), 5);
				Shop s = state.shop(p[0]);
				if (s == null || p[1] == null || "2".equals(s.yyZt)) return r(1);
				for (String it : p[1].split(",")) {
					String[] gn = it.split("\\$");
					Goods g = gn.length < 2 ? null : state.goods(gn[0]);
					if (g == null || !g.sjId.equals(s.id) || !listed(g) || num(gn[1]) <= 0) return r(1);
					need.merge(g, num(gn[1]), Integer::sum);
				}
				recs.add(p);
			}
			for (Map.Entry<Goods, Integer> e : need.entrySet()) if (e.getValue() > e.getKey().kcNum) return r(500);
			List<String> ids = new ArrayList<>();
			double sum = 0;
			for (String[] p : recs) {
				Order o = new Order();
				o.id = state.id(); o.customId = m.id; o.sjId = p[0]; o.zt = "1"; o.pudate = now(); o.zffs = q.s("zffs");
				o.shId = a.id; o.shName = a.name; o.shPhone = a.phone; o.shAdress = state.fullAddress(a);
				o.songDate = nul(p[3]); o.liuyan = nul(p[4]);
				for (String it : p[1].split(",")) {
					String[] gn = it.split("\\$");
					Goods g = state.goods(gn[0]);
					Item i = new Item();
					i.goodsId = g.id; i.title = g.title; i.ggName = g.ggName; i.img = firstImg(g); i.money = g.xjMoney; i.spNum = num(gn[1]);
					o.items.add(i);
					o.money += i.money * i.spNum;
					g.kcNum -= i.spNum;
					state.carts.removeIf(l -> l.customId.equals(m.id) && l.goodsId.equals(g.id));
				}
				MemberCoupon mc = p[2] == null ? null : usable(m.id, p[2], o.sjId);
				Coupon cp = mc == null ? null : state.coupon(mc.yhjId);
				if (cp != null && o.money >= cp.man) {
					mc.used = true;
					o.yhjId = cp.id;
					o.yhMoney = cp.money;
					o.money = Math.max(0, o.money - cp.money);
				}
				o.money = r2(o.money);
				state.orders.add(o);
				ids.add(o.id);
				sum += o.money;
			}
			return j("result", 0, "sumMoney", m(sum), "orderIdList", String.join(",", ids));
		});
		onM("qbZf", (q, m) -> {
			List<Order> os = unpaid(q.s("orderIdList"), m.id);
			if (os == null) return r(1);
			double sum = r2(os.stream().mapToDouble(o -> o.money).sum());
			if (m.money < sum) return r(1);
			m.money = r2(m.money - sum);
			for (Order o : os) paid(o, "1");
			return r(0);
		});
		onM("zf", (q, m) -> {
			List<Order> os = unpaid(q.s("orderIdList"), m.id);
			if (os == null) return r(1);
			long amount = Long.parseLong(q.s("amount")); // the charge is for what the app asks
			return charge("zf", m, q.s("channel"), amount, q.s("orderIdList"));
		});
		onM("cz", (q, m) -> {
			long amount = Long.parseLong(q.s("amount"));
			return amount <= 0 ? r(1) : charge("cz", m, q.s("channel"), amount, "");
		});
		on("getOrder", q -> page(q, newest(state.orders).filter(o -> o.customId.equals(q.s("customId"))
				&& ("0".equals(q.s("zt")) || q.s("zt").isEmpty() || o.zt.equals(q.s("zt")))).map(this::order)));
		on("orderMx", q -> {
			Order o = state.order(q.s("orderId"));
			if (o == null) return r(1);
			JsonObject x = order(o);
			x.addProperty("result", 0);
			return x;
		});
		onM("delOrder", (q, m) -> {
			Order o = mine(q, m, "1");
			if (o == null) return r(1);
			for (Item i : o.items) { Goods g = goodsAny(i.goodsId); if (g != null) g.kcNum += i.spNum; }
			for (MemberCoupon mc : state.memberCoupons) if (mc.customId.equals(m.id) && mc.yhjId.equals(o.yhjId)) mc.used = false;
			state.orders.remove(o);
			return r(0);
		});
		onM("addOrderTx", (q, m) -> {
			Order o = mine(q, m, "2");
			if (o == null) return r(1);
			Member owner = shopOwner(state.shop(o.sjId));
			if (owner != null) state.message(owner.id, "提醒发货", "买家提醒您尽快发货，订单号：" + o.id);
			return r(0);
		});
		onM("editOrder", (q, m) -> {
			Order o = mine(q, m, "3");
			if (o == null) return r(1);
			o.zt = "4";
			Shop s = state.shop(o.sjId);
			if (s != null) { s.money = r2(s.money + o.money); moneyLog(s, "1", o.money); }
			return r(0);
		});
		onM("addPj", (q, m) -> {
			Order o = mine(q, m, "4");
			if (o == null) return r(1);
			for (String e : q.s("list").split("@")) {
				String[] p = e.split("\\*", 3);
				if (p.length < 3) return r(1);
				if (o.items.stream().noneMatch(i -> i.goodsId.equals(p[0]))) continue;
				Review v = new Review();
				v.goodsId = p[0]; v.orderId = o.id; v.customId = m.id; v.xj = String.valueOf(num(p[1])); v.memo = p[2]; v.pudate = now();
				v.customName = m.nicheng == null || m.nicheng.isEmpty() ? m.phone : m.nicheng;
				state.reviews.add(v);
			}
			Shop s = state.shop(o.sjId);
			int xj = num(q.s("sjXj"));
			if (s != null && xj > 0) { s.xj = (s.xj * s.pjNum + xj) / (s.pjNum + 1); s.pjNum++; }
			o.zt = "5";
			return r(0);
		});
	}

	/** the member's order q.orderId in state zt, or null */
	Order mine(Q q, Member m, String zt) {
		Order o = state.order(q.s("orderId"));
		return o != null && o.customId.equals(m.id) && zt.equals(o.zt) ? o : null;
	}

	void moneyLog(Shop s, String zt, double money) {
		MoneyLog l = new MoneyLog();
		l.shopId = s.id; l.zt = zt; l.money = money; l.pudate = now();
		state.moneyLogs.add(l);
	}

	void member() {
		on("getAdress", q -> j("result", 0, "Data", arr(state.addresses.stream().filter(a -> a.customId.equals(q.s("customId"))).map(this::address))));
		onM("mrAdress", (q, m) -> {
			Address a = state.address(m.id, q.s("id"));
			if (a == null) return r(1);
			for (Address x : state.addresses) if (x.customId.equals(m.id)) x.zt = "0";
			a.zt = "1";
			return r(0);
		});
		onM("delAdress", (q, m) -> r(state.addresses.removeIf(a -> a.customId.equals(m.id) && a.id.equals(q.s("id"))) ? 0 : 1));
		onM("addAdress", (q, m) -> {
			Address a = new Address();
			a.id = state.id(); a.customId = m.id;
			if (!fill(a, q)) return r(1);
			state.addresses.add(a);
			return r(0);
		});
		onM("editAdress", (q, m) -> {
			Address a = state.address(m.id, q.s("id"));
			return a != null && fill(a, q) ? r(0) : r(1);
		});
		on("getCity1", q -> j("result", 0, "Data", arr(state.provinces.stream().map(p -> j("provinceID", p.id, "province", p.name)))));
		on("getCity2", q -> j("result", 0, "Data", arr(state.cities.stream().filter(c -> c.parent.equals(q.s("provinceID")))
				.map(c -> j("cityID", c.id, "city", c.name)))));
		on("getCity3", q -> j("result", 0, "Data", arr(state.districts.stream().filter(d -> d.parent.equals(q.s("cityID")))
				.map(d -> j("areaID", d.id, "area", d.name)))));

		on("getYhj", q -> page(q, state.coupons.stream().filter(c -> c.date2.compareTo(today()) >= 0)
				.map(c -> coupon(c, claimed(q.s("customId"), c.id) ? "1" : "0"))));
		onM("addYhj", (q, m) -> {
			Coupon c = state.coupon(q.s("yhjId"));
			if (c == null) return r(1);
			if (claimed(m.id, c.id)) return r(13);
			if (c.left <= 0) return r(14);
			MemberCoupon mc = new MemberCoupon();
			mc.customId = m.id; mc.yhjId = c.id;
			state.memberCoupons.add(mc);
			c.left--;
			return r(0);
		});
		on("myYhj", q -> page(q, newest(state.memberCoupons).filter(mc -> mc.customId.equals(q.s("customId"))).filter(mc -> {
			Coupon c = state.coupon(mc.yhjId);
			boolean ok = c != null && !mc.used && c.date2.compareTo(today()) >= 0;
			return c != null && ok == "1".equals(q.s("zt"));
		}).map(mc -> coupon(state.coupon(mc.yhjId), "1"))));

		onM("myJf", (q, m) -> j("result", 0, "jf", m.jf));
		on("myJfLog", q -> page(q, newest(state.jfLogs).filter(l -> l.customId.equals(q.s("customId")))
				.map(l -> j("zt", l.zt, "jf", l.jf, "pudate", l.pudate, "memo", l.memo))));
		on("getJfGoods", q -> page(q, state.jfGoods.stream().filter(g -> "1".equals(g.sjZt))
				.map(g -> j("goodsId", g.id, "title", g.title, "jf", g.jf, "img", abs(g.img)))));
		onM("jfOrder", (q, m) -> {
			JfGoods g = jfGoods(q.s("goodsId"));
			return g == null ? r(1) : ship(m.id, j("result", 0, "title", g.title, "jf", g.jf, "img", abs(g.img)));
		});
		onM("addJfOrder", (q, m) -> {
			Address a = state.address(m.id, q.s("shId"));
			if (a == null) return r(11);
			JfGoods g = jfGoods(q.s("goodsId"));
			if (g == null) return r(1);
			if (!"1".equals(g.sjZt)) return r(14);
			if (g.kc <= 0) return r(15);
			if (m.jf < g.jf) return r(16);
			m.jf -= g.jf;
			g.kc--;
			jfLog(m, "2", g.jf, "兑换" + g.title);
			JfOrder o = new JfOrder();
			o.id = state.id(); o.customId = m.id; o.goodsId = g.id; o.title = g.title; o.img = g.img; o.jf = g.jf; o.pudate = now(); o.shId = a.id;
			state.jfOrders.add(o);
			return r(0);
		});
		on("myJfOrder", q -> page(q, newest(state.jfOrders).filter(o -> o.customId.equals(q.s("customId")))
				.map(o -> j("orderId", o.id, "title", o.title, "pudate", o.pudate, "jf", o.jf, "img", abs(o.img), "zt", o.zt))));
		onM("addQd", (q, m) -> {
			String today = today(), yesterday = LocalDate.now().minusDays(1).toString();
			if (today.equals(m.qdDate)) return r(12);
			m.qdNum = yesterday.equals(m.qdDate) ? m.qdNum + 1 : 1;
			m.qdDate = today;
			m.jf += 5;
			jfLog(m, "1", 5, "签到");
			return r(0);
		});
		onM("getQdNum", (q, m) -> {
			boolean on = today().equals(m.qdDate) || LocalDate.now().minusDays(1).toString().equals(m.qdDate);
			return j("result", 0, "num", on ? m.qdNum : 0);
		});

		onM("myMoney", (q, m) -> j("result", 0, "money", m(m.money)));
		onM("addTx", (q, m) -> {
			double v = Double.parseDouble(q.s("money"));
			if (v < 50) return r(15);
			if (v > m.money) return r(14);
			m.money = r2(m.money - v);
			withdraw(m.id, null, "", q.s("code"), v);
			return r(0);
		});
		onM("addHb", (q, m) -> {
			if (m.hb) return r(13);
			if (state.hbLeft <= 0) return r(12);
			double v = (100 + rnd.nextInt(401)) / 100.0;
			m.money = r2(m.money + v);
			m.hb = true;
			state.hbLeft--;
			return j("result", 0, "money", m(v));
		});

		on("getMessage", q -> page(q, newest(state.messages).filter(x -> x.customId.equals(q.s("customId")))
				.map(x -> j("id", x.id, "lx", x.lx, "title", x.title, "memo", x.memo, "pudate", x.pudate, "zt", x.zt))));
		on("editMessage", q -> {
			List<String> ids = Arrays.asList(q.s("id").split(","));
			for (Message x : state.messages) if (x.customId.equals(q.s("customId")) && ids.contains(x.id)) x.zt = "2";
			return r(0);
		});
		onM("addSc", (q, m) -> {
			Goods g = state.goods(q.s("goodsId"));
			if (g == null) return r(1);
			if (fav(m.id, g.id) != null) return r(13);
			Fav f = new Fav();
			f.id = state.id(); f.customId = m.id; f.goodsId = g.id;
			state.favourites.add(f);
			return r(0);
		});
		onM("delSc", (q, m) -> r(state.favourites.remove(fav(m.id, q.s("goodsId"))) ? 0 : 1));
		on("mySc", q -> page(q, newest(state.favourites).filter(f -> f.customId.equals(q.s("customId")) && state.goods(f.goodsId) != null)
				.map(f -> { JsonObject o = row(state.goods(f.goodsId)); o.addProperty("scId", f.id); return o; })));
		on("getQt", q -> j("result", 0, "kfPhone", state.kfPhone));
		onM("addYj", (q, m) -> {
			if (q.s("memo").isEmpty()) return r(1);
			Suggestion s = new Suggestion();
			s.customId = m.id; s.memo = q.s("memo"); s.pudate = now();
			state.suggestions.add(s);
			return r(0);
		});
	}

	boolean fill(Address a, Q q) {
		for (String k : new String[] { "name", "phone", "city1", "city2", "city3", "adress" }) if (q.s(k).isEmpty()) return false;
		if (state.region(state.districts, q.s("city3")) == null) return false;
		a.name = q.s("name"); a.phone = q.s("phone"); a.city1 = q.s("city1"); a.city2 = q.s("city2"); a.city3 = q.s("city3");
		a.adress = q.s("adress");
		if ("1".equals(q.s("zt"))) for (Address x : state.addresses) if (x.customId.equals(a.customId)) x.zt = "0";
		a.zt = "1".equals(q.s("zt")) ? "1" : "0";
		return true;
	}

	JfGoods jfGoods(String id) { for (JfGoods g : state.jfGoods) if (g.id.equals(id)) return g; return null; }

	void jfLog(Member m, String zt, int jf, String memo) {
		JfLog l = new JfLog();
		l.customId = m.id; l.zt = zt; l.jf = jf; l.memo = memo; l.pudate = now();
		state.jfLogs.add(l);
	}

	void withdraw(String customId, String shopId, String fs, String code, double money) {
		Withdrawal w = new Withdrawal();
		w.customId = customId; w.shopId = shopId; w.fs = fs; w.code = code; w.money = money; w.pudate = now();
		state.withdrawals.add(w);
	}

	void shops() {
		on("getSj", q -> {
			String lx = q.s("sjLx"), search = q.s("search");
			Map<Shop, Double> km = new HashMap<>();
			for (Shop s : state.shops) km.put(s, distance(s, q.s("jingdu"), q.s("weidu")));
			Comparator<Shop> by = "2".equals(q.s("orderBy")) ? Comparator.comparingDouble((Shop s) -> -s.xj) : Comparator.comparingDouble(km::get);
			return page(q, state.shops.stream().filter(s -> (lx.isEmpty() || lx.equals(s.sjLx)) && s.name.contains(search)).sorted(by)
					.map(s -> j("sjId", s.id, "name", s.name, "img", abs(s.img), "xj", String.format(Locale.ROOT, "%.1f", s.xj),
							"juli", km.get(s) == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.1f", km.get(s)),
							"adress", s.adress, "orderNum", s.orderNum, "yyZt", s.yyZt)));
		});
		on("getHours", q -> j("result", 0, "hours1", state.hours1, "hours2", state.hours2, "hours3", state.hours3, "hours4", state.hours4));
		on("sjMx", q -> {
			Shop s = state.shop(q.s("sjId"));
			return s == null ? r(1) : j("result", 0, "hbImg", abs(s.hbImg), "name", s.name, "phone", s.phone, "adress", s.adress, "jieshao", s.jieshao);
		});
		on("getSjFl", q -> j("result", 0, "Data", arr(state.categories.stream()
				.filter(c -> state.goods.stream().anyMatch(g -> plain(g) && g.sjId.equals(q.s("sjId")) && g.flId.equals(c.id)))
				.map(c -> j("id", c.id, "name", c.name)))));
		on("getSjFlGoods", q -> page(q, goodsRows(g -> plain(g) && g.sjId.equals(q.s("sjId")) && g.flId.equals(q.s("id")))));
	}

	/** km between the shop and the given longitude/latitude, MAX_VALUE if unknown */
	static double distance(Shop s, String lng, String lat) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(s.lat), dl = Math.toRadians(s.lng - Double.parseDouble(lng));
			return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	void merchant() {
		onM("shopData", (q, m) -> {
			for (Shop s : state.shops) if (m.id.equals(s.owner))
				return j("result", 0, "shopId", s.id, "shopName", enc(s.name), "shopJjeShao", enc(s.jieshao), "shopPhone", s.phone,
						"shopYyDate1", s.yyDate1, "shopYyDate2", s.yyDate2, "shopXxDate1", s.xxDate1, "shopXxDate2", s.xxDate2, "yyZt", s.yyZt);
			return r(50);
		});
		onM("sqShangHu", (q, m) -> {
			for (String k : new String[] { "name", "phone", "city1", "city2", "city3", "address" }) if (q.s(k).isEmpty()) return r(1);
			if (state.applies.stream().anyMatch(a -> a.customId.equals(m.id))) return r(18);
			Apply a = new Apply();
			a.customId = m.id; a.name = q.s("name"); a.phone = q.s("phone"); a.city1 = q.s("city1"); a.city2 = q.s("city2");
			a.city3 = q.s("city3"); a.address = q.s("address"); a.pudate = now();
			state.applies.add(a);
			return r(0);
		});
		onS("editYyzt", (q, s) -> {
			if (!q.s("yyZt").matches("[12]")) return r(1);
			s.yyZt = q.s("yyZt");
			return r(0);
		});
		onS("editShopName", (q, s) -> { if (q.s("shopName").isEmpty()) return r(1); s.name = q.s("shopName"); return r(0); });
		onS("editShopJjeShao", (q, s) -> { s.jieshao = q.s("shopJjeShao"); return r(0); });
		onS("editShopPhone", (q, s) -> { if (q.s("shopPhone").isEmpty()) return r(1); s.phone = q.s("shopPhone"); return r(0); });
		onS("editYyDate", (q, s) -> {
			if (q.s("shopYyDate1").isEmpty() || q.s("shopYyDate2").isEmpty()) return r(1);
			s.yyDate1 = q.s("shopYyDate1"); s.yyDate2 = q.s("shopYyDate2");
			return r(0);
		});
		onS("editXxDate", (q, s) -> {
			if (q.s("shopXxDate1").isEmpty() || q.s("shopXxDate2").isEmpty()) return r(1);
			s.xxDate1 = q.s("shopXxDate1"); s.xxDate2 = q.s("shopXxDate2");
			return r(0);
		});
		onS("shopMoney", (q, s) -> {
			String day = today(), month = day.substring(0, 7);
			double d = 0, mo = 0;
			for (MoneyLog l : state.moneyLogs) if (l.shopId.equals(s.id) && "1".equals(l.zt)) {
				if (l.pudate.startsWith(day)) d += l.money;
				if (l.pudate.startsWith(month)) mo += l.money;
			}
			return j("result", 0, "money", m(s.money), "dayMoney", m(d), "monthMoney", m(mo));
		});
		onS("getMoneyLog", (q, s) -> page(q, newest(state.moneyLogs).filter(l -> l.shopId.equals(s.id))
				.map(l -> j("zt", l.zt, "pudate", l.pudate, "money", m(l.money)))));
		onS("addShopTx", (q, s) -> {
			double v = Double.parseDouble(q.s("money"));
			if (v < 50) return r(14);
			if (v > s.money) return r(15);
			s.money = r2(s.money - v);
			moneyLog(s, "2", v);
			withdraw(null, s.id, q.s("fs"), q.s("code"), v);
			return r(0);
		});
		onS("getShopGoods", (q, s) -> page(q, newest(state.goods).filter(g -> !g.del && g.sjId.equals(s.id)
				&& ("1".equals(q.s("zt")) ? "1".equals(g.sjZt) : !"2".equals(q.s("zt")) || !"1".equals(g.sjZt)))
				.map(g -> { JsonObject o = row(g); o.addProperty("sjZt", g.sjZt); return o; })));
		onS("czGood", (q, s) -> {
			Goods g = state.goods(q.s("goodsId"));
			if (g == null || !g.sjId.equals(s.id) || !q.s("zt").matches("[123]")) return r(1);
			if ("3".equals(q.s("zt"))) g.del = true;
			else g.sjZt = q.s("zt");
			return r(0);
		});
		onS("seeGoods", (q, s) -> {
			Goods g = state.goods(q.s("goodsId"));
			if (g == null || !g.sjId.equals(s.id)) return r(1);
			Category c = state.category(g.flId);
			return j("result", 0, "title", enc(g.title), "flId", g.flId, "flName", c == null ? "" : c.name, "xjMoney", m(g.xjMoney),
					"yjMoney", m(g.yjMoney), "ggName", enc(g.ggName), "kcNum", g.kcNum, "memo", g.memo, "imgList1", g.imgList1, "imgList2", "");
		});
		onS("addGoods", (q, s) -> {
			Goods g = new Goods();
			g.sjId = s.id;
			if (!fill(g, q)) return r(1);
			g.id = state.id();
			state.goods.add(g);
			return r(0);
		});
		onS("editGoods", (q, s) -> {
			Goods g = state.goods(q.s("goodsId"));
			return g != null && g.sjId.equals(s.id) && fill(g, q) ? r(0) : r(1);
		});
		on("UploadImg", q -> {
			if (q.file == null || q.file.length == 0) return r(1);
			String path = "/upload/" + today().replace("-", "") + "/" + state.id() + ".png";
			state.uploads.put(path, q.file);
			return j("result", 0, "url", path);
		});
		onS("getShopOrder", (q, s) -> page(q, newest(state.orders).filter(o -> o.sjId.equals(s.id)
				&& ("0".equals(q.s("zt")) ? o.id.contains(q.s("searchName")) : o.zt.equals(q.s("zt")))).map(this::order)));
		onS("editFh", (q, s) -> {
			Order o = state.order(q.s("orderId"));
			if (o == null || !o.sjId.equals(s.id) || !"2".equals(o.zt)) return r(1);
			o.zt = "3";
			state.message(o.customId, "订单已发货", "您的订单" + o.id + "已发货，请注意查收");
			return r(0);
		});
		onS("tjOrder", (q, s) -> {
			String d1 = LocalDate.parse(q.s("date1")).toString(), d2 = LocalDate.parse(q.s("date2")).toString();
			if (d2.compareTo(d1) < 0) return r(1);
			TreeMap<String, double[]> days = new TreeMap<>();
			for (Order o : state.orders) {
				String d = o.pudate.substring(0, 10);
				if (!o.sjId.equals(s.id) || "1".equals(o.zt) || d.compareTo(d1) < 0 || d.compareTo(d2) > 0) continue;
				double[] t = days.computeIfAbsent(d, k -> new double[2]);
				t[0]++;
				t[1] += o.money;
			}
			int n = 0;
			double sum = 0;
			JsonArray a = new JsonArray();
			for (Map.Entry<String, double[]> e : days.entrySet()) {
				n += (int) e.getValue()[0];
				sum += e.getValue()[1];
				a.add(j("date", e.getKey(), "num", (int) e.getValue()[0], "money", m(e.getValue()[1])));
			}
			return j("result", 0, "sumNum", n, "sumMoney", m(sum), "Data", a);
		});
	}

	/** goods fields from the merchant form; false if one is missing or the category is unknown (a field that is not a number throws, which answers result 1) */
	boolean fill(Goods g, Q q) {
		for (String k : new String[] { "title", "xjMoney", "yjMoney", "ggName", "kcNum", "flId", "imgList1" }) if (q.s(k).isEmpty()) return false;
		if (state.category(q.s("flId")) == null) return false;
		double xj = Double.parseDouble(q.s("xjMoney")), yj = Double.parseDouble(q.s("yjMoney"));
		int kc = Integer.parseInt(q.s("kcNum"));
		g.title = q.s("title"); g.ggName = q.s("ggName"); g.xjMoney = xj; g.yjMoney = yj; g.kcNum = kc; g.flId = q.s("flId");
		g.imgList1 = q.s("imgList1"); g.memo = q.s("memo");
		return true;
	}
}
