/*
 * Drives the cart jobs through the app's own screens and checks both what the screens show and
 * what server.state holds afterwards. Most tests seed cart lines, open the cart tab and tap rows,
 * check boxes or buttons, then read the total, the badge text6 and the server's cart lines. hot()
 * and product() reach product pages from member 2's hot list. product() reads the main field that
 * hot() sets, so a test must call hot() first. The prices in the assertions follow from 红富士苹果 at
 * 9.90, 香蕉 at 6.50 and 薯片 at 5.50.
 */
package com.prisatix;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;
import com.prisatix.zzgchaoshiwang.cyx.ProInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import org.junit.Test;

/** Jobs 33-39: the cart. */
public class CartJobsTest extends CartBase {

	/**
	 * Renders a server cart line as member:goods x count, e.g. "2:1x3" for member 2 holding 3 of
	 * goods 1, so one string assertion checks all three fields.
	 */
	String line(State.CartLine l) { return l.customId + ":" + l.goodsId + "x" + l.num; }

	ListView hot() {
		// Keeps the opened MainActivity in main, which product() and the later assertions read.
		loginAs("2");
		main = open(MainActivity.class, null);
		return main.findViewById(R.id.hotList);
	}

	/** the product page a hot-list row opens */
	ProInfoActivity product(String name) {
		tap(row(main.findViewById(R.id.hotList), name));
		ProInfoActivity p = open(ProInfoActivity.class, next(main));
		// Waits until the name field starts with the product name, so the product details have
		// arrived before the test taps anything.
		waitFor(() -> text(p, R.id.pronameTV).startsWith(name));
		return p;
	}

	@Test
	public void job33AddFromListRow() {
		row(hot(), "红富士苹果").findViewById(R.id.cartTV).performClick();
		waitForToast("成功加入购物车");
		// Adding one from the row shows the badge with 1 and stores member 2's line for goods 1
		// with count 1.
		assertEquals("1", text(main, R.id.text6));
		assertTrue(main.findViewById(R.id.text6).isShown());
		assertEquals("2:1x1", line(server.state.carts.get(0)));
	}

	@Test
	public void job33RowAnswers() {
		ListView hot = hot();
		row(hot, "车厘子").findViewById(R.id.cartTV).performClick();
		waitForToast("库存不足");
		row(hot, "小白菜").findViewById(R.id.cartTV).performClick();
		waitForToast("商家休息中");
		// With the goods' sjZt set to "2" on the server, the banana row answers with the off-shelf
		// toast.
		server.state.goods("2").sjZt = "2";
		row(hot, "香蕉").findViewById(R.id.cartTV).performClick();
		waitForToast("商品已下架");
		// With an empty member id the add fails, and none of the four refused taps leaves a cart
		// line.
		loginAs("");
		row(hot, "薯片").findViewById(R.id.cartTV).performClick();
		waitForToast("失  败");
		assertTrue(server.state.carts.isEmpty());
	}

	@Test
	public void job34AddQuantityOnProductPage() {
		hot();
		ProInfoActivity p = product("红富士苹果");
		((EditText) p.findViewById(R.id.numsET)).setText("3");
		click(p, R.id.joincartBtn);
		waitFor(() -> "3".equals(text(p, R.id.cartnumsTV)));
		// The total follows the typed quantity: 3 × 9.90 = 29.70.
		assertEquals("合计：¥ 29.70", text(p, R.id.allpriceTV));
		assertEquals("3", text(main, R.id.text6));
		assertEquals("2:1x3", line(server.state.carts.get(0)));
	}

	@Test
	public void job34QuantityRulesAndAnswers() {
		cart("1", 1);
		hot();
		ProInfoActivity p = product("红富士苹果");
		EditText nums = p.findViewById(R.id.numsET);
		nums.setText("101");
		// 101 is over the limit, so the field falls back to 1 and a toast warns; 100 is the
		// largest count accepted.
		assertEquals("1", nums.getText().toString());
		waitForToast("数量超出范围~");
		nums.setText("100");
		// 100 passes the range check but is more than the stock.
		click(p, R.id.joincartBtn);
		waitForToast("库存不足");
		server.state.goods("1").sjZt = "2";
		click(p, R.id.joincartBtn);
		waitForToast("商品已下架");
		// main is still the hot-list screen; opening a resting shop's product warns at once, and
		// adding from it warns again with a different text.
		ProInfoActivity rest = product("小白菜");
		waitForToast("商家休息中，禁止下单");
		click(rest, R.id.joincartBtn);
		waitForToast("商家休息中，无法购买");
		// Only the line seeded by cart("1", 1) remains, so none of the refused adds changed the
		// server's cart.
		assertEquals("[2:1x1]", server.state.carts.stream().map(this::line).toList().toString());
	}

	@Test
	public void job35BuyNowLandsOnCart() {
		hot();
		ProInfoActivity p = product("香蕉");
		click(p, R.id.buyBtn);
		// Buy now closes the product page and switches main to the cart tab, where the badge is
		// hidden.
		waitFor(p::isFinishing);
		ListView cart = list(main.findViewById(R.id.cartList));
		assertEquals("1", ((TextView) row(cart, "香蕉").findViewById(R.id.numsTV)).getText().toString());
		assertTrue(cart.isShown());
		assertFalse(main.findViewById(R.id.text6).isShown());
		assertEquals("2:2x1", line(server.state.carts.get(0)));
	}

	@Test
	public void job36ViewCartEmptyAndGoShopping() {
		openCart();
		// An empty cart shows the placeholder and hides the bottom bar.
		assertTrue(main.findViewById(R.id.startLin).isShown());
		assertFalse(main.findViewById(R.id.bottomRel).isShown());
		assertFalse(main.findViewById(R.id.hotList).isShown());
		// jumpBtn switches back to the hot list.
		click(main, R.id.jumpBtn);
		assertTrue(main.findViewById(R.id.hotList).isShown());
		cart("1", 2);
		cart("5", 1);
		// Tapping the cart tab again reloads it with the two new lines.
		click(main, R.id.cartLin);
		ListView list = list(main.findViewById(R.id.cartList));
		String shown = texts(row(list, "好味零食铺"));
		assertTrue(shown, shown.contains("薯片|¥ 5.50|1|"));
		// The row's texts are the delete label, an empty field, then name, price and count.
		assertEquals("删除||红富士苹果|¥ 9.90|2|", texts(row(list, "红富士苹果")));
		assertFalse(main.findViewById(R.id.startLin).isShown());
		assertTrue(main.findViewById(R.id.bottomRel).isShown());
	}

	@Test
	public void job37SelectItemsAndShops() {
		cart("1", 2);
		cart("2", 1);
		cart("5", 1);
		ListView list = openCart();
		CheckBox all = (CheckBox) bottom(R.id.checkBtn);
		row(list, "红富士苹果").findViewById(R.id.checkBtn).performClick();
		// 2 × 9.90 = 19.80.
		assertEquals("合计： ¥ 19.80", text(main, R.id.allpriceTV));
		// Checking a shop header selects its items: 19.80 + 5.50 = 25.30. The banana is still
		// unchecked, so select-all stays off.
		row(list, "好味零食铺").findViewById(R.id.checkBtn).performClick();
		assertEquals("合计： ¥ 25.30", text(main, R.id.allpriceTV));
		assertFalse(all.isChecked());
		// Checking the banana selects every line: 25.30 + 6.50 = 31.80, and the select-all box
		// turns on by itself.
		row(list, "香蕉").findViewById(R.id.checkBtn).performClick();
		assertEquals("合计： ¥ 31.80", text(main, R.id.allpriceTV));
		assertTrue(all.isChecked());
		all.performClick();
		assertEquals("合计： ¥ 0.00", text(main, R.id.allpriceTV));
		assertFalse(((CheckBox) row(list, "鲜果坊").findViewById(R.id.checkBtn)).isChecked());
		all.performClick();
		assertEquals("合计： ¥ 31.80", text(main, R.id.allpriceTV));
		row(list, "鲜果坊").findViewById(R.id.checkBtn).performClick();
		row(list, "好味零食铺").findViewById(R.id.checkBtn).performClick();
		// Unchecking both shops one by one leaves the total text empty rather than ¥ 0.00, unlike
		// the select-all path above.
		assertEquals("", text(main, R.id.allpriceTV));
	}

	/** the selection starts afresh when the cart comes back with fewer shops */
	@Test
	public void job37SelectAfterCartShrinks() {
		cart("1", 1);
		cart("2", 1);
		cart("5", 1);
		ListView list = openCart();
		row(list, "薯片").findViewById(R.id.checkBtn).performClick();
		// Removes the third seeded line, the 薯片 one, on the server only; the screen still shows it
		// until cartLin reloads.
		server.state.carts.remove(2);
		click(main, R.id.cartLin);
		waitFor(() -> find(list, "薯片") == null);
		row(list, "红富士苹果").findViewById(R.id.checkBtn).performClick();
		// Only the apple's 9.90 counts, so the checked 薯片 selection did not carry over to the
		// rebuilt rows.
		assertEquals("合计： ¥ 9.90", text(main, R.id.allpriceTV));
	}

	/** a reload empties the list and tells it so, so a layout before the reply comes is safe */
	@Test
	public void job36ReloadLaysOutBeforeReply() throws Exception {
		cart("1", 1);
		cart("5", 1);
		ListView list = openCart();
		main.findViewById(R.id.cartLin).performClick();
		// Lays the list out right after the reload starts, before the server's reply is handled;
		// the test fails if that layout throws.
		relayout(list);
		waitFor(() -> find(list, "薯片") != null);
		assertTrue(texts(row(list, "红富士苹果")).contains("红富士苹果|¥ 9.90|1|"));
	}

	static String nums(ListView cart) { return ((TextView) row(cart, "红富士苹果").findViewById(R.id.numsTV)).getText().toString(); }

	@Test
	public void job38ChangeQuantity() {
		cart("1", 1);
		ListView list = openCart();
		// The apple is checked first so the total follows the new count: 2 × 9.90 = 19.80.
		row(list, "红富士苹果").findViewById(R.id.checkBtn).performClick();
		row(list, "红富士苹果").findViewById(R.id.plusImg).performClick();
		waitFor(() -> "2".equals(nums(list)));
		assertEquals("2", text(main, R.id.text6));
		assertEquals(2, server.state.carts.get(0).num);
		assertEquals("合计： ¥ 19.80", text(main, R.id.allpriceTV));
	}

	@Test
	public void job38QuantityLimits() {
		cart("1", 1);
		ListView list = openCart();
		// At count 1 the minus button is refused instead of going to 0.
		row(list, "红富士苹果").findViewById(R.id.minusImg).performClick();
		waitForToast("商品数量不能为0");
		// Stock 1 equals the count, so plus is refused; both refusals leave the screen and the
		// server at 1.
		server.state.goods("1").kcNum = 1;
		row(list, "红富士苹果").findViewById(R.id.plusImg).performClick();
		waitForToast("库存不足");
		assertEquals("1", nums(list));
		assertEquals(1, server.state.carts.get(0).num);
	}

	@Test
	public void job39DeleteBySwiping() {
		cart("1", 1);
		View item = row(openCart(), "红富士苹果");
		swipe(item);
		// The swipe slides the row's second child left, as the negative translation shows, which
		// exposes the ll delete entry.
		assertTrue(((android.view.ViewGroup) item).getChildAt(1).getTranslationX() < 0);
		item.findViewById(R.id.ll).performClick();
		waitFor(() -> main.findViewById(R.id.startLin).isShown());
		assertTrue(server.state.carts.isEmpty());
		assertFalse(main.findViewById(R.id.text6).isShown());
	}

	/** S5: deleting a row keeps the other rows' selection (and total, and what is ordered) */
	@Test
	public void job39DeleteKeepsOtherSelections() {
		cart("1", 1);
		cart("2", 1);
		cart("5", 1);
		ListView list = openCart();
		row(list, "香蕉").findViewById(R.id.checkBtn).performClick();
		row(list, "薯片").findViewById(R.id.checkBtn).performClick();
		// The apple line is not selected when it is deleted.
		row(list, "红富士苹果").findViewById(R.id.ll).performClick();
		waitFor(() -> server.state.carts.size() == 2);
		// The selected lines keep their sum, 6.50 + 5.50 = 12.00, and 鲜果坊's inner list shrinks to
		// its banana row.
		waitFor(() -> "合计： ¥ 12.00".equals(text(main, R.id.allpriceTV)));
		waitFor(() -> ((ListView) row(list, "鲜果坊").findViewById(R.id.myList)).getChildCount() == 1);
		assertTrue(((CheckBox) row(list, "香蕉").findViewById(R.id.checkBtn)).isChecked());
		row(list, "香蕉").findViewById(R.id.ll).performClick();
		// Deleting the selected banana leaves 5.50.
		waitFor(() -> "合计： ¥ 5.50".equals(text(main, R.id.allpriceTV)));
		bottom(R.id.payBtn).performClick();
		// Only the 薯片 line (goods 5, count 1) is passed to checkout.
		assertEquals("2*5$1", next(main).getStringExtra("list"));
	}
}
