/*
 * Holds one points-shop goods item as four strings: goodsId, title, img and jf. jf stays text, so
 * any comparison with a points balance needs it parsed as a number first.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Points-shop goods from getJfGoods.aspx; jf is the price in points.
 */
public class InteShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String title;
	private String img;
	private String jf;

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
	public String getJf() {
		return jf;
	}
	public void setJf(String jf) {
		this.jf = jf;
	}
}
