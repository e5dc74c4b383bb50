/*
 * Feeds FoodWebsite items to the shared image-and-text grid cell by giving ImageTextItemAdapter
 * each item's photo and name; that class does the inflating and recycling.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.qc.bar.entity.FoodWebsite;

import java.util.List;

/**
 * 美食网站的GridView适配器
 */
public class FoodWebsiteAdapter extends ImageTextItemAdapter<FoodWebsite> {

	public FoodWebsiteAdapter(Context ctx, List<FoodWebsite> items) {
		super(ctx, items);
	}

	@Override
	protected Bitmap getPhoto(FoodWebsite item) {
		return item.getPhoto();
	}

	@Override
	protected String getName(FoodWebsite item) {
		return item.getName();
	}
}
