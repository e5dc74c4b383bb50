/*
 * Feeds TravelSpot items to the shared image-and-text grid cell by giving ImageTextItemAdapter
 * each item's photo and name; that class does the inflating and recycling.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.qc.bar.entity.TravelSpot;

import java.util.List;

/**
 * 旅游景点的GridView适配器
 */
public class TravelSpotAdapter extends ImageTextItemAdapter<TravelSpot> {

	public TravelSpotAdapter(Context ctx, List<TravelSpot> items) {
		super(ctx, items);
	}

	@Override
	protected Bitmap getPhoto(TravelSpot item) {
		return item.getPhoto();
	}

	@Override
	protected String getName(TravelSpot item) {
		return item.getName();
	}
}
