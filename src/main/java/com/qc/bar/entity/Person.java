/*
 * Serializable profile card holding an id, nickname, sex, signature and avatar path. Every field
 * except the avatar path has both a getter and a setter; the avatar path can only be read.
 */
package com.qc.bar.entity;

import java.io.Serializable;

/**
 * 姓名卡（用户的个人资料）
 */
public class Person implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized Person objects readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -2318960587462312709L;
	//姓名卡ID
	private Long personId;
	//昵称
	private String personName;
	//性别 true:女 false:男
	private Boolean personSex;
	//个性签名
	private String personSign;
	//头像（服务器上的相对路径）
	private String personPhoto;

	public Long getPersonId() {
		return personId;
	}
	public void setPersonId(Long personId) {
		this.personId = personId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	/**
	 * The value is a Boolean, not a boolean, so it can be null when sex is unset; check for null
	 * before unboxing.
	 */
	public Boolean getPersonSex() {
		return personSex;
	}
	public void setPersonSex(Boolean personSex) {
		this.personSex = personSex;
	}
	public String getPersonSign() {
		return personSign;
	}
	public void setPersonSign(String personSign) {
		this.personSign = personSign;
	}
	public String getPersonPhoto() {
		return personPhoto;
	}
}
