/*
 * Holds one message as strings: id, lx, title, memo, pudate and zt. lx and zt are text, so testing
 * them means comparing with the string "1"; null or any other value is not the marked case.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Message from getMessage.aspx; lx "1" is a shop message, zt "1" unread.
 */
public class MessInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String lx;
	private String title;
	private String memo;
	private String pudate;
	private String zt;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLx() {
		return lx;
	}
	public void setLx(String lx) {
		this.lx = lx;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getPudate() {
		return pudate;
	}
	public void setPudate(String pudate) {
		this.pudate = pudate;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
}
