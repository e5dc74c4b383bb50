/*
 * Abstract grid adapter for cells made of one image and one text line. It gives the base adapter
 * its cell layout and, for each cell, finds the two views and passes them to the subclass's
 * six-argument setGridViewItem.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bc.bar.R;

/**
 * @Description: 包含图片文字的gridview adapter
 * @FileName: com.qc.bar.adapter.GridViewImageTextAdapter.java
 * @Encoding: UTF-8
 */
public abstract class GridViewImageTextAdapter<T> extends GridViewTypeAdapter<T> {

	/**
	 * @param context
	 * @param gridview
	 * @param parentDataId
	 */
	public GridViewImageTextAdapter(Context context,
			AsynRefreshGridView gridview, int parentDataId) {
		super(context, gridview, parentDataId);
	}

	@Override
	protected int getResource() {
		return R.layout.gridview_item_image_text;
	}

	@Override
	public void setGridViewItem(View cellView, T cellData, AQuery aq, int fillId){
		ImageView image = (ImageView) cellView.findViewById(R.id.ivGridViewItemImage);
		TextView text = (TextView) cellView.findViewById(R.id.tvGridViewItemText);
		this.setGridViewItem(image, text, cellView, cellData, aq , fillId);
	}	
	
	/**
	 * Subclasses fill the image and the text; fillId lets them recognise filler cells.
	 */
	public abstract void setGridViewItem(ImageView image, TextView text, View cellView, T cellData, AQuery aq, int fillId);
}
