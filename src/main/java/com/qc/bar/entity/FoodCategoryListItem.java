/*
 * Row data for a food category list: id, name, remark, bitmap and an optional description are set
 * only by the constructor, with getters for name, photo and description.
 */
package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 美食类别列表的一项
 */
public class FoodCategoryListItem {

	private int id;
	//名称
	private String name;
	//备注
	private String remark;
	//图片
	private Bitmap photo;
	//描述，空时列表只显示单行名称
	private String desc;

	public FoodCategoryListItem(int id, String name, String remark, Bitmap photo, String desc) {
		this.id = id;
		this.name = name;
		this.remark = remark;
		this.photo = photo;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}
	public Bitmap getPhoto() {
		return photo;
	}
	public String getDesc() {
		return desc;
	}
}
