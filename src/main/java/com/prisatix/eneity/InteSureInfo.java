/*
 * Holds the data of a points-order confirmation as strings: the shId, shName, shPhone and shAdress
 * of the address, plus the goods title, img and jf. It is a flat copy, so these address fields are
 * separate from any AddrInfo and do not change when that object is edited.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Points-order confirmation from jfOrder.aspx: the default address (sh*) and the goods.
 */
public class InteSureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shId;
	private String shName;
	private String shPhone;
	private String shAdress;
	private String title;
	private String img;
	private String jf;

	public String getShId() {
		return shId;
	}
	public void setShId(String shId) {
		this.shId = shId;
	}
	public String getShName() {
		return shName;
	}
	public void setShName(String shName) {
		this.shName = shName;
	}
	public String getShPhone() {
		return shPhone;
	}
	public void setShPhone(String shPhone) {
		this.shPhone = shPhone;
	}
	public String getShAdress() {
		return shAdress;
	}
	public void setShAdress(String shAdress) {
		this.shAdress = shAdress;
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
