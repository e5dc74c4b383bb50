/*
 * Stand-in for the Baidu location SDK (com.baidu.location, BaiduLBS_Android.jar), which no Maven
 * registry serves. Here: one location fix, latitude and longitude in degrees as the Android
 * location provider reported them (WGS-84; the stand-in does not convert to Baidu's bd09ll).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
