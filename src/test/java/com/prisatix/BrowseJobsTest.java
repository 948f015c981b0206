/*
 * Tests the browsing jobs against stub server data that each test may change before it opens a
 * screen: home banners, shop lists by type with paging, sorting and search, shop details and
 * introduction, the group-buy and discount zones, flash-sale states, the category tab, the search
 * screen and the hot-goods list. Pages hold ten rows, so counts such as 10 and then 12 after a
 * pull-up come from the seeded data plus what addShops or addApples added. rows() joins each row's
 * texts with bars, and item() reads the entities behind the rows. Screens that need a login are
 * first tapped logged out, which must open LoginActivity.
 */
package com.prisatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prisatix.eneity.HotProInfo;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalTime;

/** Jobs 15-28: banners, shops, zones, flash sale, category tab, goods search, hot goods. */
public class BrowseJobsTest extends BrowseBase {

	/** n more shops of type 1, farther than the seeded ones, rated 5 */
	void addShops(int n) {
		// Ids are "9" followed by the index and latitudes 35 plus index/100, so each added shop
		// lies farther out than the one before it; a rating of 5 puts them first when sorting by
		// rating.
		for (int i = 0; i < n; i++) {
			State.Shop s = new State.Shop();
			s.id = "9" + i; s.name = "远方店" + i; s.img = "/img/s.png"; s.adress = "远路" + i; s.sjLx = "1";
			s.xj = 5; s.lat = 35 + i / 100.0; s.lng = 114;
			server.state.shops.add(s);
		}
	}

	ShopActivity shops(int icon) {
		ShopActivity a = icon(home(), icon, ShopActivity.class);
		waitFor(() -> list(a, R.id.shopList).getCount() > 0);
		return a;
	}

	static String shop(AbsListView l, int pos) {
		// item() gives null while the list reloads, which a waitFor treats as not matching yet.
		ShopInfo s = item(l, pos);
		return s == null ? null : s.getName();
	}

	static String cls(Intent i) {
		// Keeps only the simple class name, e.g. a component ending in ".ShopInfoActivity" gives
		// "ShopInfoActivity".
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** the button (cartTV) of grid row pos */
	static View button(AbsListView l, int pos) {
		// getChildAt counts visible children, so pos is only right while the list is scrolled to
		// its top.
		return l.getChildAt(pos).findViewById(R.id.cartTV);
	}

	@Test
	public void job15_bannerOpensGoodsOrShop() {
		MainActivity m = home();
		ViewGroup pager = (ViewGroup) m.findViewById(R.id.viewpager);
		// Banner 0 leads to goods 1 and banner 1 to a shop; both detail screens must load their
		// data.
		pager.getChildAt(0).performClick();
		Intent goods = next(m);
		assertEquals("1", goods.getStringExtra("proId"));
		ProInfoActivity p = open(ProInfoActivity.class, goods);
		waitFor(() -> text(p, R.id.pronameTV).equals("红富士苹果  500g"));
		pager.getChildAt(1).performClick();
		ShopInfoActivity s = open(ShopInfoActivity.class, next(m));
		waitFor(() -> text(s, R.id.nameTV).equals("商家名称：好味零食铺"));
	}

	@Test
	public void job16_shopsOfATypePaged() {
		// Ten extra shops plus the two seeded shops of type 1 give twelve: page 1 shows 10, and a
		// pull-up brings the last two.
		addShops(10);
		ShopActivity a = shops(0);
		AbsListView l = list(a, R.id.shopList);
		assertEquals("河南省郑州市金水区", text(a, R.id.addrTV));
		assertEquals(10, l.getCount());
		assertTrue(texts(l), texts(l).startsWith("鲜果坊|4.5|已售12单|距离：3.8公里|地址：金水路1号|"));
		pull(a, R.id.shopList, true);
		waitFor(() -> l.getCount() == 12);
		// Index 11 is 远方店9, the farthest shop, because the default order is by distance.
		assertEquals("远方店9", shop(l, 11));
		pull(a, R.id.shopList, true);
		// A further pull-up finds no page 3, so the count stays at 12.
		assertEquals(12, l.getCount());
		pull(a, R.id.shopList, false);
		// A pull-down reloads page 1, so the list drops back to 10.
		waitFor(() -> l.getCount() == 10);
	}

	@Test
	public void job16_failedLoadsEndCleanly() throws IOException {
		addShops(10);
		ShopActivity a = shops(0);
		AbsListView l = list(a, R.id.shopList);
		// Settling first means only the pull-up request meets the offline server.
		settle();
		goOffline();
		pull(a, R.id.shopList, true);
		failedCleanly(a, R.id.shopList);
		click(a, R.id.starBtn);   // a new sort empties the list before it loads
		frame();
		assertEquals(0, l.getChildCount());
	}

	@Test
	public void job17_sortByRatingOrDistance() {
		// One far shop rated 5: by distance it comes third, by rating it comes first.
		addShops(1);
		ShopActivity a = shops(0);
		AbsListView l = list(a, R.id.shopList);
		assertEquals("鲜果坊", shop(l, 0));
		click(a, R.id.starBtn);
		waitFor(() -> "远方店0".equals(shop(l, 0)));
		// The chosen sort button is drawn in titleColor.
		assertEquals(a.getResources().getColor(R.color.titleColor), ((TextView) a.findViewById(R.id.starBtn)).getCurrentTextColor());
		click(a, R.id.disBtn);
		waitFor(() -> "鲜果坊".equals(shop(l, 0)) && "远方店0".equals(shop(l, 2)));
	}

	@Test
	public void job18_searchShops() {
		ShopActivity a = shops(0);
		AbsListView l = list(a, R.id.shopList);
		((TextView) a.findViewById(R.id.contentET)).setText("零食");
		click(a, R.id.searchBtn);
		waitFor(() -> l.getCount() == 1);
		assertEquals("好味零食铺", shop(l, 0));
		// sorting keeps the search text
		click(a, R.id.starBtn);
		waitFor(() -> "好味零食铺".equals(shop(l, 0)));
		// The adapter, not only the visible rows, must hold just the one match after sorting.
		assertEquals(1, l.getAdapter().getCount());
		((TextView) a.findViewById(R.id.contentET)).setText(" ");
		click(a, R.id.searchBtn);
		// Whitespace alone counts as empty and gives the prompt toast.
		waitForToast("请输入商品名称");
	}

	@Test
	public void job19_enterAnOpenShop() {
		ShopActivity a = shops(0);
		tap(list(a, R.id.shopList), 1);
		Intent i = next(a);
		assertEquals("ShopInfoActivity", cls(i));
		// Row 1 is shop 2; the enterTV inside row 0 opens shop 1.
		assertEquals("2", i.getStringExtra("busiId"));
		list(a, R.id.shopList).getChildAt(0).findViewById(R.id.enterTV).performClick();
		assertEquals("1", next(a).getStringExtra("busiId"));
	}

	@Test
	public void job19_restingPlatformAndClosedShop() {
		LocalTime now = LocalTime.now();
		// Both times are formatted with %tT as hours, minutes and seconds, one and two hours
		// ahead, so the current time is earlier than both.
		server.state.hours1 = String.format("%tT", now.plusHours(1));
		server.state.hours2 = String.format("%tT", now.plusHours(2));
		ShopActivity a = shops(0);
		// Waiting until the activity's shour1 field is filled by reflection makes sure the hours
		// have loaded before the tap.
		waitFor(() -> ReflectionHelpers.getField(a, "shour1") != null);
		tap(list(a, R.id.shopList), 0);
		// With those hours a tap on the first shop opens ShopShowImgActivity instead of the shop.
		ShopShowImgActivity rest = open(ShopShowImgActivity.class, next(a));
		click(rest, R.id.mainLin);
		// Its mainLin leads on to shop 1 and finishes the screen.
		assertEquals("1", next(rest).getStringExtra("busiId"));
		assertTrue(rest.isFinishing());
		ShopActivity veg = icon(home(), 1, ShopActivity.class);
		// Icon 1 lists a single shop, and its tap opens ShopShowOneImgActivity, whose mainLin only
		// closes the screen.
		waitFor(() -> list(veg, R.id.shopList).getCount() == 1);
		tap(list(veg, R.id.shopList), 0);
		ShopShowOneImgActivity closed = open(ShopShowOneImgActivity.class, next(veg));
		click(closed, R.id.mainLin);
		assertTrue(closed.isFinishing());
		assertNull(next(closed));
	}

	ShopInfoActivity snacks() {
		ShopActivity a = shops(0);
		tap(list(a, R.id.shopList), 1);
		ShopInfoActivity s = open(ShopInfoActivity.class, next(a));
		waitFor(() -> rows(s, R.id.proList).equals("薯片|¥|5.50|"));
		// The goods wait above matches shop 2's first category, 零食.
		settle();   // the shop's own details answer separately
		return s;
	}

	@Test
	public void job20_shopGoodsByCategory() {
		ShopInfoActivity s = snacks();
		assertEquals("商家名称：好味零食铺", text(s, R.id.nameTV));
		assertEquals("商家地址：花园路8号", text(s, R.id.addressTV));
		assertEquals("零食|饮料|", rows(s, R.id.typeList));
		tap(list(s, R.id.typeList), 1);
		// Tapping category 1 reloads the goods list with that category's two items.
		waitFor(() -> rows(s, R.id.proList).equals("橙汁|¥|8.00|可乐折扣|¥|9.90|"));
	}

	@Test
	public void job20_infoPanelAndLoginGate() {
		ShopInfoActivity s = snacks();
		View panel = s.findViewById(R.id.shopLin);
		assertEquals(View.GONE, panel.getVisibility());
		click(s, R.id.shopRel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(s, R.id.shopRel);
		assertEquals(View.GONE, panel.getVisibility());
		// The first tap is made logged out and must open LoginActivity; after loginAs the same tap
		// opens goods 5.
		tap(list(s, R.id.proList), 0);
		assertEquals("LoginActivity", cls(next(s)));
		loginAs("2");
		tap(list(s, R.id.proList), 0);
		assertEquals("5", next(s).getStringExtra("proId"));
	}

	@Test
	public void job20_failedGoodsPageEndsCleanly() throws IOException {
		// Eleven apples in shop 1 fill page 1 with ten rows, so the pull-up has to request page 2.
		addApples(11);
		ShopInfoActivity s = open(ShopInfoActivity.class, new Intent().putExtra("busiId", "1"));
		waitFor(() -> list(s, R.id.proList).getCount() == 10);
		settle();
		goOffline();
		pull(s, R.id.proList, true);
		failedCleanly(s, R.id.proList);
	}

	@Test
	public void job20_leavingTheShopCancelsItsRequests() {
		ActivityController<ShopInfoActivity> c = Robolectric.buildActivity(ShopInfoActivity.class,
				new Intent().putExtra("busiId", "2")).create().start().resume();
		c.pause().stop().destroy();
		settle();
		// After settling, the empty name and the missing type adapter show that answers arriving
		// after destroy never touched the views.
		assertEquals("", text(c.get(), R.id.nameTV));
		assertNull(list(c.get(), R.id.typeList).getAdapter());
	}

	@Test
	public void job21_shopIntroduction() {
		ShopInfoActivity s = snacks();
		click(s, R.id.shopinfoTV);
		ShopIntroAct intro = open(ShopIntroAct.class, next(s));
		assertEquals("商家名称：好味零食铺|商家电话：0371-6000002|商家地址：花园路8号|商家介绍：零食饮料应有尽有", String.join("|",
				text(intro, R.id.nameTV), text(intro, R.id.phoneTV), text(intro, R.id.addressTV), text(intro, R.id.contentTV)));
		click(intro, R.id.returnBtn);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void job22_groupBuyZone() {
		// Icon 4 opens the group-buy zone; its rows show price, original price and a button saying
		// either 我要团购 or 已售完.
		AreaProActivity a = icon(home(), 4, AreaProActivity.class);
		waitFor(() -> rows(a, R.id.areaproList).length() > 0);
		assertEquals("团购专区", text(a, R.id.titleTV));
		assertEquals("猕猴桃团购  12个装|¥29.90|¥39.90|我要团购|坚果礼盒团购  750g|¥59.00|¥88.00|已售完|", rows(a, R.id.areaproList));
		// The button of row 0 opens ProOneInfoActivity for goods 8 even when logged out, while
		// tapping the row itself asks for a login.
		button(list(a, R.id.areaproList), 0).performClick();
		Intent i = next(a);
		assertEquals("ProOneInfoActivity", cls(i));
		assertEquals("8", i.getStringExtra("proId"));
		tap(list(a, R.id.areaproList), 0);
		assertEquals("LoginActivity", cls(next(a)));
	}

	@Test
	public void job22_soldOutButtonDoesNothingAfterRefresh() {
		AreaProActivity a = icon(home(), 4, AreaProActivity.class);
		AbsListView l = list(a, R.id.areaproList);
		waitFor(() -> l.getChildCount() == 2);
		// Goods at index 7, the first group-buy item, runs out of stock before the pull-down
		// reloads the grid.
		server.state.goods.get(7).kcNum = 0;
		pull(a, R.id.areaproList, false);
		waitFor(() -> rows(a, R.id.areaproList).startsWith("猕猴桃团购  12个装|¥29.90|¥39.90|已售完|"));
		button(l, 0).performClick();
		button(l, 1).performClick();
		// Both buttons now show 已售完, so neither may start a screen.
		assertNull(next(a));
	}

	@Test
	public void job22_failedLoadsEndCleanly() throws IOException {
		addApples(9);
		for (State.Goods g : server.state.goods) if (g.id.startsWith("a")) g.lx = "2";   // 11 group-buy goods: two pages
		AreaProActivity a = icon(home(), 4, AreaProActivity.class);
		AbsListView l = list(a, R.id.areaproList);
		// Ten of the eleven group-buy goods fill page 1; the offline pull-up then fails on page 2.
		waitFor(() -> l.getCount() == 10);
		goOffline();
		pull(a, R.id.areaproList, true);
		failedCleanly(a, R.id.areaproList);
		pull(a, R.id.areaproList, false);   // page 1 empties the grid before it loads
		frame();
		assertEquals(0, l.getChildCount());
	}

	@Test
	public void job23_discountZone() {
		loginAs("2");
		// Icon 5 opens the discount zone, where every row shows 我要购买.
		AreaProActivity a = icon(home(), 5, AreaProActivity.class);
		waitFor(() -> rows(a, R.id.areaproList).length() > 0);
		assertEquals("折扣专区", text(a, R.id.titleTV));
		assertEquals("芒果折扣  1kg|¥12.00|¥20.00|我要购买|可乐折扣  330ml×6|¥9.90|¥15.00|我要购买|", rows(a, R.id.areaproList));
		// The button of row 1 adds goods 11 to member 2's cart with quantity 1, checked below as
		// "2/11/1".
		button(list(a, R.id.areaproList), 1).performClick();
		waitForToast("成功加入购物车");
		State.CartLine c = server.state.carts.get(0);
		assertEquals("2/11/1", c.customId + "/" + c.goodsId + "/" + c.num);
		// A row tap here opens ProInfoActivity, unlike the group-buy zone, which opens
		// ProOneInfoActivity.
		tap(list(a, R.id.areaproList), 0);
		Intent i = next(a);
		assertEquals("ProInfoActivity", cls(i));
		assertEquals("10", i.getStringExtra("proId"));
	}

	@Test
	public void job24_flashSaleRunning() {
		loginAs("2");
		SeckillActivity s = icon(home(), 6, SeckillActivity.class);
		waitFor(() -> rows(s, R.id.sproList).length() > 0);
		// The countdown for a running sale names the end time taken from the goods' msDate2.
		assertEquals("秒杀进行中  " + server.state.goods.get(11).msDate2 + " 结束", text(s, R.id.cdtimeTV));
		assertEquals("秒杀西瓜  一个约5kg|¥9.90|¥25.00|马上抢|", rows(s, R.id.sproList));
		button(list(s, R.id.sproList), 0).performClick();
		Intent i = next(s);
		assertEquals("12", i.getStringExtra("proId"));
		ProTwoInfoActivity p = open(ProTwoInfoActivity.class, i);
		waitFor(() -> text(p, R.id.nameTV).equals("秒杀西瓜  一个约5kg"));
		click(p, R.id.payBtn);
		// The pay button passes the extra "list" to the next screen exactly as this string.
		assertEquals("1*12$1", next(p).getStringExtra("list"));
	}

	@Test
	public void job24_flashSaleEndedOrNotStarted() {
		loginAs("2");
		// First pass: melon is deleted and the coming sale shows 提醒我 with its start time. Second
		// pass: soon is deleted too, only the ended sale is left, and over becomes true.
		State.Goods melon = server.state.goods.get(11), soon = server.state.goods.get(13);
		for (State.Goods gone : new State.Goods[] { melon, soon }) {
			gone.del = true;   // first the running sale goes, then the coming one: the ended one is left
			SeckillActivity s = icon(home(), 6, SeckillActivity.class);
			waitFor(() -> rows(s, R.id.sproList).length() > 0);
			boolean over = gone == soon;
			assertEquals(over ? "活动已结束" : "活动未开始  " + soon.msDate1 + " 开抢", text(s, R.id.cdtimeTV));
			assertEquals(over ? "秒杀牛肉干  200g|¥15.00|¥32.00|已结束|" : "秒杀榴莲  约2kg|¥59.00|¥120.00|提醒我|",
					rows(s, R.id.sproList));
			button(list(s, R.id.sproList), 0).performClick();
			// In both states the row button starts nothing, while the row tap still opens the
			// detail screen, whose pay button answers with a toast instead of a screen.
			assertNull(next(s));
			tap(list(s, R.id.sproList), 0);
			ProTwoInfoActivity p = open(ProTwoInfoActivity.class, next(s));
			waitFor(() -> text(p, R.id.nameTV).length() > 0);
			click(p, R.id.payBtn);
			waitForToast(over ? "活动已结束" : "活动未开始");
			assertNull(next(p));
		}
	}

	MainActivity typeTab() {
		MainActivity m = open(MainActivity.class, new Intent());
		click(m, R.id.typeLin);
		// The category tab loads its goods list only after typeLin is clicked.
		waitFor(() -> list(m, R.id.proList).getChildCount() > 0);
		return m;
	}

	static String title(AbsListView l, int pos) {
		HotProInfo h = item(l, pos);
		// Goods titles arrive URL-encoded and are decoded here; a row that is still reloading
		// gives "".
		return h == null ? "" : URLDecoder.decode(h.getTitle());
	}

	@Test
	public void job25_goodsByCategory() {
		MainActivity m = typeTab();
		assertEquals("水果|蔬菜|零食|饮料|", rows(m, R.id.typeList));
		// Category 0 (水果) holds four seeded goods.
		assertEquals("红富士苹果|¥|9.90|香蕉|¥|6.50|车厘子|¥|39.00|芒果折扣|¥|12.00|", rows(m, R.id.proList));
		tap(list(m, R.id.typeList), 1);
		waitFor(() -> rows(m, R.id.proList).equals("小白菜|¥|3.00|"));
		tap(list(m, R.id.proList), 0);
		// A goods tap while logged out opens LoginActivity.
		assertEquals("LoginActivity", cls(next(m)));
	}

	/** n more fruit goods named 苹果礼盒N in shop 1 */
	void addApples(int n) {
		for (int i = 0; i < n; i++) {
			State.Goods g = new State.Goods();
			// Every added good is in shop 1 and category 1, the fruit category, and has stock, so
			// it shows in shop, category and search lists.
			g.id = "a" + i; g.sjId = "1"; g.flId = "1"; g.title = "苹果礼盒" + i; g.ggName = "5kg"; g.xjMoney = 50; g.kcNum = 9;
			server.state.goods.add(g);
		}
	}

	@Test
	public void job26_searchGoodsInCategoryTab() {
		loginAs("2");
		MainActivity m = typeTab();
		TextView et = (TextView) m.findViewById(R.id.contentET);
		et.setText("香");
		click(m, R.id.searchBtn);
		waitFor(() -> rows(m, R.id.proList).equals("香蕉|¥|6.50|"));
		tap(list(m, R.id.proList), 0);
		assertEquals("2", next(m).getStringExtra("proId"));
		// a category tap drops the search
		tap(list(m, R.id.typeList), 0);
		// A category tap clears the search field and reloads category 0's four goods.
		assertEquals("", et.getText().toString());
		waitFor(() -> list(m, R.id.proList).getCount() == 4);
	}

	@Test
	public void job26_searchPagingBlankAndFailure() {
		// Eleven apples and the seeded 红富士苹果 make twelve matches for 苹果: ten on page 1 and two on
		// page 2.
		addApples(11);
		loginAs("2");
		MainActivity m = typeTab();
		AbsListView l = list(m, R.id.proList);
		TextView et = (TextView) m.findViewById(R.id.contentET);
		et.setText("苹果");
		click(m, R.id.searchBtn);
		// Row 1 is 苹果礼盒0 because row 0 holds the seeded apple.
		waitFor(() -> title(l, 1).equals("苹果礼盒0"));
		pull(m, R.id.proList, true);
		waitFor(() -> l.getCount() == 12);
		for (int i = 0; i < 12; i++) assertTrue(title(l, i).contains("苹果"));
		// a pull-down drops the search; pulling up then pages the category
		pull(m, R.id.proList, false);
		waitFor(() -> title(l, 1).equals("香蕉"));
		// After the pull-down, row 1 is 香蕉 from the fruit category, and the search text is gone.
		assertEquals("", et.getText().toString());
		pull(m, R.id.proList, true);
		// Paging the fruit category gives 4 seeded goods plus 11 apples, 15 in all.
		waitFor(() -> l.getCount() == 15);
		et.setText("");
		click(m, R.id.searchBtn);
		waitForToast("请输入商品名称");
		// With member 2's history set to null the search request fails, and the toast reports it.
		server.state.member("2").history = null;
		et.setText("梨");
		click(m, R.id.searchBtn);
		waitForToast("失  败");
	}

	SearchProActivity searchScreen() {
		// Adding 香蕉 to the history before the screen opens fills its history list.
		server.state.member("2").history.add("香蕉");
		MainActivity m = open(MainActivity.class, new Intent());
		click(m, R.id.searchLin);
		// The first click is made logged out and must open LoginActivity; after loginAs the same
		// click opens the search screen.
		assertEquals("LoginActivity", cls(next(m)));
		loginAs("2");
		click(m, R.id.searchLin);
		return open(SearchProActivity.class, next(m));
	}

	@Test
	public void job27_searchScreenWithHistory() {
		SearchProActivity s = searchScreen();
		waitFor(() -> rows(s, R.id.hisList).equals("香蕉|"));
		tap(list(s, R.id.hisList), 0);
		assertEquals("香蕉", text(s, R.id.contentET));
		// Tapping a history entry copies it into the search field and hides the history list.
		assertEquals(View.GONE, s.findViewById(R.id.hisList).getVisibility());
		click(s, R.id.searchBtn);
		waitFor(() -> rows(s, R.id.proList).equals("香蕉  1kg|¥6.50|¥8.00|加入购物车|"));
		tap(list(s, R.id.proList), 0);
		assertEquals("2", next(s).getStringExtra("proId"));
	}

	@Test
	public void job27_newSearchAfterPagingStartsAtPageOne() {
		addApples(11);
		SearchProActivity s = searchScreen();
		AbsListView l = list(s, R.id.proList);
		TextView et = (TextView) s.findViewById(R.id.contentET);
		click(s, R.id.searchBtn);
		waitForToast("请输入商品名称");
		et.setText("苹果");
		click(s, R.id.searchBtn);
		// The twelve apple matches show as ten rows first and then twelve after a pull-up.
		waitFor(() -> l.getCount() == 10);
		pull(s, R.id.proList, true);
		waitFor(() -> l.getCount() == 12);
		et.setText("香蕉");
		click(s, R.id.searchBtn);
		// A new search after paging starts again at page 1 and shows only the single 香蕉 match.
		waitFor(() -> l.getCount() == 1 && title(l, 0).equals("香蕉"));
		// The newest search is stored at the head of the history.
		assertEquals("香蕉", server.state.member("2").history.get(0));
	}

	@Test
	public void job27_failedSearchPageEndsCleanly() throws IOException {
		addApples(11);
		SearchProActivity s = searchScreen();
		// Settling lets the history load finish before the offline pull.
		settle();
		((TextView) s.findViewById(R.id.contentET)).setText("苹果");
		click(s, R.id.searchBtn);
		waitFor(() -> list(s, R.id.proList).getCount() == 10);
		goOffline();
		pull(s, R.id.proList, true);
		failedCleanly(s, R.id.proList);
	}

	@Test
	public void job28_allHotGoodsPaged() {
		// Five apples added to the seeded hot goods make 13: ten on page 1 and three after the
		// pull-up.
		addApples(5);
		MainActivity m = open(MainActivity.class, new Intent());
		click(m, R.id.moreproLin);
		HotProActivity h = open(HotProActivity.class, next(m));
		AbsListView l = list(h, R.id.proList);
		waitFor(() -> l.getCount() == 10);
		assertTrue(rows(h, R.id.proList).startsWith("红富士苹果  500g|¥9.90|¥12.00|加入购物车|可乐折扣  330ml×6|"));
		pull(h, R.id.proList, true);
		waitFor(() -> l.getCount() == 13);
		assertTrue(title(l, 12).startsWith("苹果礼盒"));
		tap(l, 0);
		assertEquals("LoginActivity", cls(next(h)));
	}
}
