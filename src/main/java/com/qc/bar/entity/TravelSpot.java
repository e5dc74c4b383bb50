package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 旅游景点（旅游页的景点格子）
 * The id is the content type id; 0 marks a filler cell that opens nothing.
 */
public class TravelSpot extends BaseContentType {

	private static final long serialVersionUID = -1873305642907756129L;
	//名称
	private String name;
	//备注
	private String remark;
	//图片（不参与序列化）
	private transient Bitmap photo;

	public TravelSpot(int contentTypeId, String name, String remark, Bitmap photo) {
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
