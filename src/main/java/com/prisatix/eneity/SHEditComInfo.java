/*
 * A Serializable record of ten strings with getters and setters. It keeps flId and flName side by
 * side, as well as two separate strings imgList1 and imgList2. No method checks these against each
 * other, so a caller that changes one id or name field has to keep the paired field consistent
 * itself. All values, including money and counts, stay as text.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class SHEditComInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String flId;
	private String xjMoney;
	private String yjMoney;
	private String ggName;
	private String kcNum;
	private String memo;
	/**
	 * Stored as a single string; nothing here splits it into separate entries.
	 */
	private String imgList1;
	private String imgList2;
	private String flName;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFlId() {
		return flId;
	}
	public void setFlId(String flId) {
		this.flId = flId;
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
	public String getGgName() {
		return ggName;
	}
	public void setGgName(String ggName) {
		this.ggName = ggName;
	}
	public String getKcNum() {
		return kcNum;
	}
	public void setKcNum(String kcNum) {
		this.kcNum = kcNum;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getImgList1() {
		return imgList1;
	}
	public void setImgList1(String imgList1) {
		this.imgList1 = imgList1;
	}
	public String getImgList2() {
		return imgList2;
	}
	public void setImgList2(String imgList2) {
		this.imgList2 = imgList2;
	}
	public String getFlName() {
		return flName;
	}
	public void setFlName(String flName) {
		this.flName = flName;
	}
	
}
