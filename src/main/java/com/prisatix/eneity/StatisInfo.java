/*
 * Holds one statistics row as three strings: date, num and money. No parsing happens here, so
 * sorting by date or summing money needs the values converted first.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Merchant statistics row from tjOrder.aspx.
 */
public class StatisInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String num;
	private String money;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}
