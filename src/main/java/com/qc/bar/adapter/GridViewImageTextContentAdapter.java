/*
 * Fills a grid with the contents of one column, each cell showing the cover photo and title.
 * getUrl supplies the request for a page, and fromJson parses the reply into Content objects.
 * Filler cells are Contents whose id equals fillId; getFillData makes them, isFillData recognises
 * them and setGridViewItem draws them blank.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.entity.Content;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.List;
import java.util.Map;

/**
 * @Description: 显示栏目文章的gridview adapter
 * @FileName: com.qc.bar.adapter.GridViewImageTextContentAdapter.java
 * @Encoding: UTF-8
 */
public class GridViewImageTextContentAdapter extends
		GridViewImageTextAdapter<Content> {

	/**
	 * @param context
	 * @param gridview
	 * @param parentDataId
	 */
	public GridViewImageTextContentAdapter(Context context,
			AsynRefreshGridView gridview, int parentDataId) {
		super(context, gridview, parentDataId);
	}

	@Override
	public void setGridViewItem(ImageView image, TextView text, View cellView, Content cellData, AQuery aq, int fillId){
		// Compares the content id as a long with the int fillId widened; a filler cell gets an
		// empty image and empty text.
		if(cellData.getContentId().longValue() == fillId){
			image.setImageBitmap(null);
			text.setText("");
		}else{
			// Loads the cover photo with memory and file caching, falling back to the default grid
			// icon.
			aq.id(image).image(
					ClientUtil.BASE_PATH + "/" + cellData.getTitlePhotopath(), 
					true, 
					true, 
					0, 
					R.drawable.gridview_item_icon_default
					);
			text.setText(cellData.getContentTitle());
		}
	}

	@Override
	protected String getUrl(Map<String, Object> params , int page){
		// Unlike the column grid, no system id is sent; the caller's map is changed in place.
		params.put("columnId", this.parentDataId);
		params.put("currentPage", page);
		params.put("pageSize", pageSize);
		return ClientUtil.BASE_PATH + "/client/getContentsOfColumn.qc";
	}
	
	@Override
	protected List<Content> fromJson(Gson gson , String json){
		return gson.fromJson(json, new TypeToken<List<Content>>(){}.getType());
	}

	@Override
	protected Content getFillData(int fillId) {
		Content fillData = new Content();
		// The fillId is widened to long, and no other field is set.
		fillData.setContentId((long) fillId);
		return fillData;
	}
	
	@Override
	protected Boolean isFillData(int fillId, Content cellData) {
		return cellData.getContentId().longValue() == fillId ? true : false;
	}
}
