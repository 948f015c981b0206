/*
 * A Serializable data record of four strings (zt, jf, pudate, memo) with getters and setters.
 * Nothing is parsed or validated, so every value stays as plain text.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class IntegralInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zt;
	private String jf;
	private String pudate;
	private String memo;
	
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getJf() {
		return jf;
	}
	public void setJf(String jf) {
		this.jf = jf;
	}
	public String getPudate() {
		return pudate;
	}
	public void setPudate(String pudate) {
		this.pudate = pudate;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
}
