/*
 * Wraps one name string, the search word shown in a history row; it is null until set.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Search-history entry from getHistory.aspx.
 */
public class PublicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
