/*
 * Holds one category as an id string and a name. The merchant category list shows only the name,
 * one row per TypeInfo.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Goods category from getFl.aspx / getSjFl.aspx.
 */
public class TypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
