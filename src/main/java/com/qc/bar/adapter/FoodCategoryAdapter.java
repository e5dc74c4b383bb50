/*
 * Feeds FoodCategory items to the shared image-and-text grid cell by giving ImageTextItemAdapter
 * each item's photo and name; that class does the inflating and recycling.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.qc.bar.entity.FoodCategory;

import java.util.List;

/**
 * 美食目录的GridView适配器
 */
public class FoodCategoryAdapter extends ImageTextItemAdapter<FoodCategory> {

	public FoodCategoryAdapter(Context ctx, List<FoodCategory> items) {
		super(ctx, items);
	}

	@Override
	protected Bitmap getPhoto(FoodCategory item) {
		return item.getPhoto();
	}

	@Override
	protected String getName(FoodCategory item) {
		return item.getName();
	}
}
