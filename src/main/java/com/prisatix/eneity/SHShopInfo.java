/*
 * A Serializable record of nine strings about a shop: id, name, shopJjeShao, phone, two shopYyDate
 * values, two shopXxDate values and yyZt. The paired Date1 and Date2 fields are stored as separate
 * raw strings, and nothing here checks their format or their order.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class SHShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shopId;
	private String shopName;
	private String shopJjeShao;
	private String shopPhone;
	/**
	 * The Date1 and Date2 fields of each pair are set independently, so a partly filled record can
	 * hold one without the other.
	 */
	private String shopYyDate1;
	private String shopYyDate2;
	private String shopXxDate1;
	private String shopXxDate2;
	private String yyZt;
	
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopJjeShao() {
		return shopJjeShao;
	}
	public void setShopJjeShao(String shopJjeShao) {
		this.shopJjeShao = shopJjeShao;
	}
	public String getShopPhone() {
		return shopPhone;
	}
	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}
	public String getShopYyDate1() {
		return shopYyDate1;
	}
	public void setShopYyDate1(String shopYyDate1) {
		this.shopYyDate1 = shopYyDate1;
	}
	public String getShopYyDate2() {
		return shopYyDate2;
	}
	public void setShopYyDate2(String shopYyDate2) {
		this.shopYyDate2 = shopYyDate2;
	}
	public String getShopXxDate1() {
		return shopXxDate1;
	}
	public void setShopXxDate1(String shopXxDate1) {
		this.shopXxDate1 = shopXxDate1;
	}
	public String getShopXxDate2() {
		return shopXxDate2;
	}
	public void setShopXxDate2(String shopXxDate2) {
		this.shopXxDate2 = shopXxDate2;
	}
	public String getYyZt() {
		return yyZt;
	}
	public void setYyZt(String yyZt) {
		this.yyZt = yyZt;
	}
	
}
