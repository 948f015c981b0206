/*
 * Holds a region choice at three levels, each level as an id string and a display name string. All
 * six fields start null and are set independently, so a partly filled object is possible.
 */
package com.prisatix.eneity;

import java.io.Serializable;

/**
 * A province, city and district choice; the ids and names come from getCity1/2/3.aspx.
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids and names are separate fields, so changing provinceID leaves province unchanged.
	 */
	private String provinceID;
	private String province;
	private String cityID;
	private String city;
	private String areaID;
	private String area;

	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAreaID() {
		return areaID;
	}
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
