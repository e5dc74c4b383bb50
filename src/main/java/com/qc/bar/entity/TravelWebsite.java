package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 旅游网站
 * The id is the content id; 0 marks a filler cell that opens nothing.
 */
public class TravelWebsite {

	private int contentId;
	//名称
	private String name;
	//备注
	private String remark;
	//图片
	private Bitmap photo;
	//网址
	private String url;

	public TravelWebsite(int contentId, String name, String remark, Bitmap photo, String url) {
		this.contentId = contentId;
		this.name = name;
		this.remark = remark;
		this.photo = photo;
		this.url = url;
	}

	public int getContentId() {
		return contentId;
	}
	public String getName() {
		return name;
	}
	public Bitmap getPhoto() {
		return photo;
	}
}
