/*
 * Fills a grid with the child columns of one parent column, each cell showing the column's logo
 * and name. getUrl supplies the request for a page, and fromJson parses the reply. getFillData and
 * isFillData make and recognise filler columns whose type id is fillId, and setGridViewItem draws
 * those cells blank.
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
import com.qc.bar.entity.Column;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.List;
import java.util.Map;

/**
 * @Description: 填充子栏目的column adapter
 * @FileName: com.qc.bar.adapter.GridViewImageTextColumnAdapter.java
 * @Encoding: UTF-8
 */
public class GridViewImageTextColumnAdapter extends
		GridViewImageTextAdapter<Column> {

	/**
	 * @param context
	 * @param gridview
	 * @param parentDataId
	 */
	public GridViewImageTextColumnAdapter(Context context,
			AsynRefreshGridView gridview, int parentDataId) {
		super(context, gridview, parentDataId);
	}

	@Override
	public void setGridViewItem(ImageView image, TextView text, View cellView, Column cellData, AQuery aq, int fillId){
		// Filler cells have their image and text cleared, so a reused cell shows nothing.
		if(cellData.getTypeId().equals(String.valueOf(fillId))){
			image.setImageBitmap(null);
			text.setText("");
		}else{
			// Loads the logo with memory and file caching and no target width, falling back to the
			// default grid icon.
			aq.id(image).image(
					ClientUtil.BASE_PATH + "/" + cellData.getTypeLogo(), 
					true, 
					true, 
					0, 
					R.drawable.gridview_item_icon_default
					);
			text.setText(cellData.getTypeName());
		}
	}

	@Override
	protected String getUrl(Map<String, Object> params , int page){
		// Adds parent id, page, page size and system id to the caller's map, which it changes in
		// place, and returns the endpoint.
		params.put("parentColumnId", this.parentDataId);
		params.put("currentPage", page);
		params.put("pageSize", pageSize);
		params.put("systemId", ClientUtil.SYSTEM_ID);
		return ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc";
	}
	
	@Override
	protected List<Column> fromJson(Gson gson , String json){
		return gson.fromJson(json, new TypeToken<List<Column>>(){}.getType());
	}

	@Override
	protected Column getFillData(int fillId) {
		Column fillData = new Column(); 
		// Only the type id is set, and it marks the cell as filler; for example, fillId 7 gives a
		// column with type id "7".
		fillData.setTypeId(String.valueOf(fillId));
		return fillData;
	}

	@Override
	protected Boolean isFillData(int fillId, Column cellData) {
		// Surrounding spaces in the type id are ignored here.
		return cellData.getTypeId().trim().equals(String.valueOf(fillId));
	}
}
