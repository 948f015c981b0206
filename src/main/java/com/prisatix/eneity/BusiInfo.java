/*
 * Holds one merchant's name, phone, adress, jieshao and hbImg as plain strings with getters and
 * setters. Nothing is checked or derived, and each field is null until set.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Merchant details from sjMx.aspx; hbImg is the banner of the shop page.
 */
public class BusiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String adress;
	private String jieshao;
	private String hbImg;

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
	public String getJieshao() {
		return jieshao;
	}
	public void setJieshao(String jieshao) {
		this.jieshao = jieshao;
	}
	public String getHbImg() {
		return hbImg;
	}
	public void setHbImg(String hbImg) {
		this.hbImg = hbImg;
	}
}
