/*
 * A Serializable record of eight strings for a shop entry (sjId, name, img, xj, juli, adress,
 * orderNum, yyZt) with getters and setters. Fields such as juli and orderNum are kept as text, so
 * sorting or comparing them numerically means parsing them first; unset fields are null.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String sjId;
	private String name;
	private String img;
	private String xj;
	private String juli;
	private String adress;
	private String orderNum;
	private String yyZt;
	
	public String getSjId() {
		return sjId;
	}

	public void setSjId(String sjId) {
		this.sjId = sjId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXj() {
		return xj;
	}

	public void setXj(String xj) {
		this.xj = xj;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getYyZt() {
		return yyZt;
	}

	public void setYyZt(String yyZt) {
		this.yyZt = yyZt;
	}

}
