/*
 * Shows a column as a list of image-only rows. getView reuses the recycled row when there is one
 * and binds it through the single-argument setItemView. The holder-based variant does nothing
 * here.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.Map;

public class ListView5Adapter extends ListViewTypeAdapter {

	public ListView5Adapter() {
		super();
	}

	public ListView5Adapter(Context context, AsynRefreshListView arListView,
			Column col) {
		super(context, arListView, col);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row is reused as it is, because this layout needs only its icon view to be
		// rebound.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_style5, null);
		} else {
			view = convertView;
		}

		Object itemData = this.itemDatas.get(position);
		setItemView(view, itemData);
		return view;
	}

	@Override
	protected void setItemView(View view, Object itemData) {
		aq = new AQuery(view);
		ImageView image = (ImageView) view
				.findViewById(R.id.list_item_style5_icon);
		Map<String, Object> datas = this.getViewInitData(itemData);

		// The image loads from the server path through AQuery, with conv_item_icon as the
		// fallback. When no image path exists, that icon is set directly.
		if (datas.get("image") != null) {
			aq.id(R.id.list_item_style5_icon).image(
					ClientUtil.BASE_PATH + "/" + datas.get("image"),
					true, true, 0, R.drawable.conv_item_icon);
		} else {
			image.setImageResource(R.drawable.conv_item_icon);
		}
	}

	@Override
	protected void setItemView(View view, ItemHolder holder, Object itemData) {
	}

}
