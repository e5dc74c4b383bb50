package com.qc.bar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.bar.entity.TravelWebsite;
import com.qc.bc.bar.R;

import java.util.List;

/**
 * 旅游网站的GridView适配器
 * Cells keep the order of the caller's list, which the caller relies on to find the tapped item.
 */
public class TravelWebsiteAdapter extends BaseAdapter {

	private Context ctx = null;
	private List<TravelWebsite> items = null;

	public TravelWebsiteAdapter(Context ctx, List<TravelWebsite> items) {
		this.ctx = ctx;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.gridview_item_image_text, parent, false);
		}
		TravelWebsite item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.ivGridViewItemImage);
		TextView text = (TextView) convertView.findViewById(R.id.tvGridViewItemText);
		// A null photo clears the image a recycled cell may still show.
		image.setImageBitmap(item.getPhoto());
		text.setText(item.getName());
		return convertView;
	}
}
