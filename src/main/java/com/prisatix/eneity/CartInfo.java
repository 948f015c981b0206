/*
 * Groups cart lines by shop: each CartInfo holds an sjId and sjName and the list of its SpData
 * lines. Nothing here computes totals; prices and quantities stay text and must be parsed before
 * any arithmetic.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

/**
 * One shop's group of cart lines from getCart.aspx.
 */
public class CartInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sjId;
	private String sjName;
	/**
	 * No default list is created, so getSpData returns null until setSpData is called.
	 */
	private List<SpData> spData;

	public String getSjId() {
		return sjId;
	}
	public void setSjId(String sjId) {
		this.sjId = sjId;
	}
	public String getSjName() {
		return sjName;
	}
	public void setSjName(String sjName) {
		this.sjName = sjName;
	}
	public List<SpData> getSpData() {
		return spData;
	}
	public void setSpData(List<SpData> spData) {
		this.spData = spData;
	}

	/**
	 * One cart line; num is an integer string, money a decimal string.
	 */
	public class SpData implements Serializable {

		/**
		 * As a non-static inner class, each SpData keeps a reference to its CartInfo, so
		 * serializing a line also writes the enclosing group.
		 */
		private String cartId;
		private String goodsId;
		private String title;
		private String img;
		private String money;
		private String num;

		public String getCartId() {
			return cartId;
		}
		public void setCartId(String cartId) {
			this.cartId = cartId;
		}
		public String getGoodsId() {
			return goodsId;
		}
		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}
}
