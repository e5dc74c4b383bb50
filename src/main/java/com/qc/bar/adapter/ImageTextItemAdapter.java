package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.bc.bar.R;

import java.util.List;

/**
 * 图片加文字格子的GridView适配器，用于美食、旅游页的本地数据
 * Cells keep the order of the caller's list, which the caller relies on to find the tapped item.
 */
public abstract class ImageTextItemAdapter<T> extends BaseAdapter {

	private Context ctx = null;
	private List<T> items = null;

	public ImageTextItemAdapter(Context ctx, List<T> items) {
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
		T item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.ivGridViewItemImage);
		TextView text = (TextView) convertView.findViewById(R.id.tvGridViewItemText);
		// A null photo clears the image a recycled cell may still show.
		image.setImageBitmap(getPhoto(item));
		text.setText(getName(item));
		return convertView;
	}

	protected abstract Bitmap getPhoto(T item);

	protected abstract String getName(T item);
}
