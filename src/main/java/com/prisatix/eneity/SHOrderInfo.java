/*
 * Holds one order row for the merchant side: orderId, money and the zt state as strings, plus a
 * list of SpData items, each with an img and a quantity spNum. zt stays text, so testing the state
 * means comparing strings. No list is created, so getSpData returns null until it is set.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

/**
 * Merchant's order list row from getShopOrder.aspx; zt "1".."5".
 */
public class SHOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String money;
	private String zt;
	private List<SpData> spData;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public List<SpData> getSpData() {
		return spData;
	}
	public void setSpData(List<SpData> spData) {
		this.spData = spData;
	}

	/**
	 * A goods thumbnail and its quantity.
	 */
	public class SpData implements Serializable {

		private String img;
		private String spNum;

		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getSpNum() {
			return spNum;
		}
		public void setSpNum(String spNum) {
			this.spNum = spNum;
		}
	}
}
