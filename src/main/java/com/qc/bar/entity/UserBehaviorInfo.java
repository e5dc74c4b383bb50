/*
 * Record of one user action, pairing who acted (app, user, device and system identifiers, network
 * and client version) with what happened (operation type, time and target id). Each of the fifteen
 * fields has a setter and none has a getter, so the record is filled in piece by piece and passed
 * on whole; unset fields stay null.
 */
package com.qc.bar.entity;

import java.util.Date;

/**
 * 用户行为信息，以 JSON 提交给行为记录接口
 */
public class UserBehaviorInfo {

	//应用ID
	private String appId;
	//用户ID
	private String userId;
	//应用下载来源
	private String appStoreId;
	//设备唯一标识
	private String deviceId;
	//国际移动用户识别码
	private String deviceImsi;
	//移动终端操作系统
	private String mobileOs;
	//设备厂商品牌
	private String deviceBrand;
	//设备型号
	private String deviceModel;
	//操作系统版本号
	private String deviceOsVersion;
	//设备分辨率
	private String deviceResolution;
	//网络运营商
	private String netWorkType;
	//操作类型
	private String operateType;
	//操作时间
	private Date operateTime;
	//操作对象ID
	private String operateObjId;
	//客户端版本号
	private String appVersion;

	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public void setMobileOs(String mobileOs) {
		this.mobileOs = mobileOs;
	}
	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setDeviceOsVersion(String deviceOsVersion) {
		this.deviceOsVersion = deviceOsVersion;
	}
	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}
	public void setNetWorkType(String netWorkType) {
		this.netWorkType = netWorkType;
	}
	/**
	 * The operation type is a free-form string; nothing here limits it to known values.
	 */
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	/**
	 * The only non-String field. The setter stores the Date reference it receives, so changing
	 * that Date afterwards also changes this record.
	 */
	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
	/**
	 * The target is named by a String id, whatever kind of object the operation refers to.
	 */
	public void setOperateObjId(String operateObjId) {
		this.operateObjId = operateObjId;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
