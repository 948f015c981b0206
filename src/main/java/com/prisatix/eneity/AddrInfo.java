/*
 * Holds one delivery address as strings: id, contact name and phone, three region levels each kept
 * as an id and a name, the street address and the zt flag. It has only getters and setters, so
 * every field is null until set and nothing checks that ids and names agree.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * Delivery address from getAdress.aspx; zt "1" marks the default address.
 */
public class AddrInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private String city1;
	private String city2;
	private String city3;
	/**
	 * Each region level is kept twice, as an id in city1..city3 and as a name here, and setting
	 * one does not update the other.
	 */
	private String city1Name;
	private String city2Name;
	private String city3Name;
	private String adress;
	private String zt;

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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCity1() {
		return city1;
	}
	public void setCity1(String city1) {
		this.city1 = city1;
	}
	public String getCity2() {
		return city2;
	}
	public void setCity2(String city2) {
		this.city2 = city2;
	}
	public String getCity3() {
		return city3;
	}
	public void setCity3(String city3) {
		this.city3 = city3;
	}
	public String getCity1Name() {
		return city1Name;
	}
	public void setCity1Name(String city1Name) {
		this.city1Name = city1Name;
	}
	public String getCity2Name() {
		return city2Name;
	}
	public void setCity2Name(String city2Name) {
		this.city2Name = city2Name;
	}
	public String getCity3Name() {
		return city3Name;
	}
	public void setCity3Name(String city3Name) {
		this.city3Name = city3Name;
	}
	public String getAdress() {
		return adress;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
}
