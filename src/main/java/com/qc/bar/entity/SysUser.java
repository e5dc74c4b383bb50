/*
 * Serializable logged-in user: id and display name can only be read, while the profile card id and
 * the Person object can be replaced through setters.
 */
package com.qc.bar.entity;

import java.io.Serializable;

/**
 * 登录用户，由登录接口返回的 SESSION_USER 生成，保存在 ClientUtil.SESSION 中
 */
public class SysUser implements Serializable {

	private static final long serialVersionUID = 7590237149318442603L;
	//用户ID
	private String id;
	//显示名称
	private String showName;
	//姓名卡ID
	private String pid;
	//姓名卡
	private Person person;

	public String getId() {
		return id;
	}
	public String getShowName() {
		return showName;
	}
	/**
	 * pid is a String, while Person.personId is a Long, so comparing them needs a conversion.
	 */
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
}
