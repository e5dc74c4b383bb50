/*
 * Holds an advertisement's id, text and bitmap, set only by the constructor, and lets only the
 * bitmap be read back through getPhoto.
 */
package com.qc.bar.entity;

import android.graphics.Bitmap;

/**
 * 旅游广告
 */
public class TravelAdvertisement {

	private int id;
	//文字
	private String text;
	//图片
	private Bitmap photo;

	public TravelAdvertisement(int id, String text, Bitmap photo) {
		this.id = id;
		this.text = text;
		this.photo = photo;
	}

	public Bitmap getPhoto() {
		return photo;
	}
}
