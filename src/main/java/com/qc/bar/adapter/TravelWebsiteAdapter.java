/*
 * Feeds TravelWebsite items to the shared image-and-text grid cell by giving ImageTextItemAdapter
 * each item's photo and name; that class does the inflating and recycling.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.qc.bar.entity.TravelWebsite;

import java.util.List;

/**
 * 旅游网站的GridView适配器
 */
public class TravelWebsiteAdapter extends ImageTextItemAdapter<TravelWebsite> {

	public TravelWebsiteAdapter(Context ctx, List<TravelWebsite> items) {
		super(ctx, items);
	}

	@Override
	protected Bitmap getPhoto(TravelWebsite item) {
		return item.getPhoto();
	}

	@Override
	protected String getName(TravelWebsite item) {
		return item.getName();
	}
}
