/*
 * A Serializable data record of three strings, zt, pudate and money, with getters and setters and
 * no logic.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class SHRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zt;
	private String pudate;
	private String money;
	
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getPudate() {
		return pudate;
	}
	public void setPudate(String pudate) {
		this.pudate = pudate;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
	
}
