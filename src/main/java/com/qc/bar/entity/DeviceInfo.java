/*
 * Carries device and app identification values as plain strings. Each of the fourteen fields has
 * only a setter and no getter, so an instance is filled in field by field and then passed on
 * whole; any field left unset stays null.
 */
package com.qc.bar.entity;

/**
 * 设备信息，以 JSON 提交给设备信息接口
 */
public class DeviceInfo {

	//应用ID
	private String appId;
	//应用下载来源
	private String appStoreId;
	//设备唯一标识
	private String deviceId;
	//国际移动用户识别码
	private String deviceImsi;
	//本机手机号
	private String mobilePhoneNumber;
	//设备厂商品牌
	private String deviceBrand;
	//设备型号
	private String deviceModel;
	//移动终端操作系统
	private String mobileOs;
	//操作系统版本号
	private String deviceOsVersion;
	//设备分辨率
	private String deviceResolution;
	//设备状态
	private String deviceStatus;
	//客户端版本号
	private String appVersion;
	//客户端包唯一标识
	private String bundleId;
	//应用激活时间
	private String appActiveTime;

	/**
	 * Setters store whatever they get, null included; no value is checked or trimmed here.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppStoreId(String appStoreId) {
		this.appStoreId = appStoreId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceImsi(String deviceImsi) {
		this.deviceImsi = deviceImsi;
	}
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setMobileOs(String mobileOs) {
		this.mobileOs = mobileOs;
	}
	public void setDeviceOsVersion(String deviceOsVersion) {
		this.deviceOsVersion = deviceOsVersion;
	}
	/**
	 * Resolution is a single string rather than separate width and height, so its format is
	 * whatever the caller builds.
	 */
	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	/**
	 * Activation time is kept as a String here, while UserBehaviorInfo and UserInfo hold their
	 * times as java.util.Date.
	 */
	public void setAppActiveTime(String appActiveTime) {
		this.appActiveTime = appActiveTime;
	}
}
