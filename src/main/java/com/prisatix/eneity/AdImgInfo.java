/*
 * A Serializable data record holding three strings, img, lx and tzId, with a plain getter and
 * setter for each and no other logic.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class AdImgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	private String lx;
	private String tzId;
	
	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getTzId() {
		return tzId;
	}

	public void setTzId(String tzId) {
		this.tzId = tzId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
