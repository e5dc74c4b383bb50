/*
 * Registration data filled in through seven setters with no getters; every field is a String
 * except registerTime, a Date, and any field left unset stays null.
 */
package com.qc.bar.entity;

import java.util.Date;

/**
 * 注册用户信息，以 JSON 提交给注册接口
 */
public class UserInfo {

	//应用ID
	private String appId;
	//昵称
	private String userName;
	//注册时间
	private Date registerTime;
	//身份类型ID
	private String userIdentityTypeId;
	//身份类型名称
	private String userIdentityTypeName;
	//登录手机号
	private String userPhoneNumber;
	//本机号码
	private String mobilePhoneNumber;

	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Stores the Date reference it receives, so later changes to that Date show up here too.
	 */
	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}
	public void setUserIdentityTypeId(String userIdentityTypeId) {
		this.userIdentityTypeId = userIdentityTypeId;
	}
	public void setUserIdentityTypeName(String userIdentityTypeName) {
		this.userIdentityTypeName = userIdentityTypeName;
	}
	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
