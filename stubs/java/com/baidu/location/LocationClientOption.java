/*
 * Stand-in for the Baidu location SDK (com.baidu.location, BaiduLBS_Android.jar), which no Maven
 * registry serves. Here: the options LocationClient reads (use GPS or not, request interval); the
 * coordinate type is kept but fixes are always the provider's own coordinates.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Interval between fixes in milliseconds; below 1000 means a single fix, as in the Baidu SDK.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
