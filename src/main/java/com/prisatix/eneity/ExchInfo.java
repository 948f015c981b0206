/*
 * A Serializable data record of six strings (orderId, pudate, title, jf, img, zt) with getters and
 * setters.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class ExchInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No field has a default value, so every getter returns null until its setter has been called.
	 */
	private String orderId;
	private String pudate;
	private String title;
	private String jf;
	private String img;
	private String zt;
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getPudate() {
		return pudate;
	}
	
	public void setPudate(String pudate) {
		this.pudate = pudate;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getJf() {
		return jf;
	}
	
	public void setJf(String jf) {
		this.jf = jf;
	}
	
	public String getImg() {
		return img;
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	
	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

}
