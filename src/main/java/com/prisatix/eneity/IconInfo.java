/*
 * Holds one icon's id, image string and caption as strings. The icon adapter passes img to
 * BitmapUtils and name to the cell text.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Home-page function icon from getIndex.aspx icoData: id "1".."10" picks the screen, img and name are shown.
 */
public class IconInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String img;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
