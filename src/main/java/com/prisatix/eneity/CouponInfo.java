/*
 * Holds one coupon as strings: yhjId, title, money, man, a date1 and date2 pair, the zt flag, and
 * sjId with sjName. It only stores values; nothing here compares man with an order total or parses
 * the dates.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Coupon; zt "1" means already claimed, man is the minimum spend.
 */
public class CouponInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String yhjId;
	private String title;
	private String money;
	private String man;
	private String date1;
	/**
	 * date1 and date2 stay unparsed strings, so any ordering or expiry check must parse them
	 * first.
	 */
	private String date2;
	private String zt;
	private String sjId;
	private String sjName;

	public String getYhjId() {
		return yhjId;
	}
	public void setYhjId(String yhjId) {
		this.yhjId = yhjId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getMan() {
		return man;
	}
	public void setMan(String man) {
		this.man = man;
	}
	public String getDate1() {
		return date1;
	}
	public void setDate1(String date1) {
		this.date1 = date1;
	}
	public String getDate2() {
		return date2;
	}
	public void setDate2(String date2) {
		this.date2 = date2;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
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
}
