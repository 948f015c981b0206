/*
 * A Serializable record of seven strings for one item. TypeProAdapter reads it this way: img goes
 * to the image loader, title is URL-decoded before display, xjMoney fills the price text, and
 * goodsId is passed to AddCart.addCart when the cart icon is clicked.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class HotProInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String title;
	private String xjMoney;
	private String yjMoney;
	private String kcNum;
	/**
	 * Handed directly to BitmapUtils.display in TypeProAdapter, so it must be in a form that
	 * loader accepts.
	 */
	private String img;
	private String ggName;
	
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
	public String getGgName() {
		return ggName;
	}
	public void setGgName(String ggName) {
		this.ggName = ggName;
	}
	
}
