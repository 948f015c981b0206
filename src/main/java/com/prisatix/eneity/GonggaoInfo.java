/*
 * Wraps a single memo string, the notice text, with a getter and setter; it is null until set.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Home-page notice from getGg.aspx.
 */
public class GonggaoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memo;

	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
