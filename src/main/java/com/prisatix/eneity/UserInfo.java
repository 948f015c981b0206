/*
 * Holds a member's profile as five strings: img, nicheng, name, phone and adress. There are only
 * getters and setters, so every field is null until set, and nothing here derives or changes the
 * values.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Member profile from personal.aspx; nicheng is the nickname.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	private String nicheng;
	private String name;
	private String phone;
	private String adress;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getNicheng() {
		return nicheng;
	}
	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAdress() {
		return adress;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
}
