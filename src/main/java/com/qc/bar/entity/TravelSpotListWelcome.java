/*
 * Holds the welcome image's id, text and bitmap, set only by the constructor, and lets only the
 * bitmap be read back through getPhoto.
 */
package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 景点列表顶部的欢迎图
 */
public class TravelSpotListWelcome {

	private int id;
	//文字
	private String text;
	//图片
	private Bitmap photo;

	public TravelSpotListWelcome(int id, String text, Bitmap photo) {
		this.id = id;
		this.text = text;
		this.photo = photo;
	}

	public Bitmap getPhoto() {
		return photo;
	}
}
