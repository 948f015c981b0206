// Stand-in for the AMap location SDK (com.amap.api.location, a device service): one location fix.
package com.amap.api.location;

public class AMapLocation {

	private int errorCode;
	private double latitude;
	private double longitude;
	private String city;
	private String address;

	AMapLocation(int errorCode, double latitude, double longitude, String city, String address) {
		this.errorCode = errorCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}
}
