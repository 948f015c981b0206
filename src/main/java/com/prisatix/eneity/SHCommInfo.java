/*
 * A Serializable data record of eight strings (goodsId, title, ggName, xjMoney, yjMoney, kcNum,
 * sjZt, img) with getters and setters. Values are stored exactly as given, so any numeric use of
 * money or count fields needs parsing by the caller, and unset fields are null.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class SHCommInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String title;
	private String ggName;
	private String xjMoney;
	private String yjMoney;
	private String kcNum;
	private String sjZt;
	private String img;
	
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
	public String getSjZt() {
		return sjZt;
	}
	public void setSjZt(String sjZt) {
		this.sjZt = sjZt;
	}
	public String getGgName() {
		return ggName;
	}
	public void setGgName(String ggName) {
		this.ggName = ggName;
	}
	public String getXjMoney() {
		return xjMoney;
	}
	public void setXjMoney(String xjMoney) {
		this.xjMoney = xjMoney;
	}
	public String getYjMoney() {
		return yjMoney;
	}
	public void setYjMoney(String yjMoney) {
		this.yjMoney = yjMoney;
	}
	public String getKcNum() {
		return kcNum;
	}
	public void setKcNum(String kcNum) {
		this.kcNum = kcNum;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
