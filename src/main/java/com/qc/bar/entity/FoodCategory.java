package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 美食目录（美食页的类别格子）
 * The id is the content type id; 0 marks a filler cell that opens nothing.
 */
public class FoodCategory extends BaseContentType {

	private static final long serialVersionUID = 6348127730915520431L;
	//名称
	private String name;
	//备注
	private String remark;
	//图片（不参与序列化）
	private transient Bitmap photo;

	public FoodCategory(int contentTypeId, String name, String remark, Bitmap photo) {
		setContentTypeId(contentTypeId);
		this.name = name;
		this.remark = remark;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}
	public Bitmap getPhoto() {
		return photo;
	}
}
