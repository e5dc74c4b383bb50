/*
 * Lists food categories, each row showing a photo and either a name with a description or the name
 * alone. getView reuses the row layout it is given, or inflates a new one, and fills it from the
 * item at that position.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qc.bar.entity.FoodCategoryListItem;
import com.qc.bc.bar.R;

import java.util.List;

/**
 * @Description: 美食类别列表Adapter
 * @FileName: com.qc.bar.adapter.FoodCategoryListAdapter.java
 * @Encoding: UTF-8
 */
public class FoodCategoryListAdapter extends BaseAdapter 
{
	private Context ctx = null;
	private List<FoodCategoryListItem> items = null;
	
	private ImageView ivFoodCategoryListItemLogo = null;
	private TextView tvFoodCategoryListItemNameSingle = null;
	private TextView tvFoodCategoryListItemName = null;
	private TextView tvFoodCategoryListItemDesc = null;
	
	public FoodCategoryListAdapter(Context ctx, List<FoodCategoryListItem> items)
	{
		this.items = items;
		this.ctx = ctx;
	}
	
	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout layout = null;
		
		if (null == convertView)
		{
			// Inflated without a parent; a recycled row passed in as convertView is reused
			// instead.
			layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.listview_item_food_category_list, null);
		}
		else
		{
			layout = (LinearLayout)convertView;
		}
		
		FoodCategoryListItem item = items.get(position);
		
		// Child views are looked up again on every call; the fields hold them only for this fill.
		ivFoodCategoryListItemLogo = (ImageView)layout.findViewById(R.id.ivFoodCategoryListItemLogo);
		tvFoodCategoryListItemNameSingle = (TextView)layout.findViewById(R.id.tvFoodCategoryListItemNameSingle);
		tvFoodCategoryListItemName = (TextView)layout.findViewById(R.id.tvFoodCategoryListItemName);
		tvFoodCategoryListItemDesc = (TextView)layout.findViewById(R.id.tvFoodCategoryListItemDesc);
		
		ivFoodCategoryListItemLogo.setImageBitmap(item.getPhoto());
		
		// With a description, the name and description go into the two-line views and the
		// single-name view is cleared. Otherwise the name goes into the single view and the other
		// two are cleared, so a recycled row keeps no text from its last item.
		if (null != item.getDesc() && !"".equals(item.getDesc()))
		{
			tvFoodCategoryListItemName.setText(item.getName());
			tvFoodCategoryListItemDesc.setText(item.getDesc());
			tvFoodCategoryListItemNameSingle.setText("");
		}
		else
		{
			tvFoodCategoryListItemName.setText("");
			tvFoodCategoryListItemDesc.setText("");
			tvFoodCategoryListItemNameSingle.setText(item.getName());
		}
		
		return layout;
	}
}
