/*
 * A Serializable plain data record of seven strings: scId, goodsId, title, xjMoney, yjMoney, kcNum
 * and img. The setters store values unchanged, so money and count values stay text and any parsing
 * is left to the caller.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class CollInfo implements Serializable {

	/**
	 * A fixed id keeps serialized copies compatible while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String scId;
	private String goodsId;
	private String title;
	private String xjMoney;
	private String yjMoney;
	private String kcNum;
	private String img;
	
	public String getScId() {
		return scId;
	}
	public void setScId(String scId) {
		this.scId = scId;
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
