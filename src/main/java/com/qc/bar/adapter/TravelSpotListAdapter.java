/*
 * Binds a caller-supplied list of TravelSpotListItem objects to rows, each showing the item's
 * bitmap and either a single name line or a name plus description. The list is kept by reference,
 * so getCount and getView read whatever the caller's list holds at that moment.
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

import com.qc.bar.entity.TravelSpotListItem;
import com.qc.bc.bar.R;

import java.util.List;

public class TravelSpotListAdapter extends BaseAdapter {
	private Context ctx = null;
	private List<TravelSpotListItem> items = null;
	/**
	 * Reassigned on every getView call, so these refer only to the views of the row bound last.
	 */
	private ImageView ivTravelSpotListItemLogo = null;
	private TextView tvTravelSpotListItemNameSingle = null;
	private TextView tvTravelSpotListItemName = null;
	private TextView tvTravelSpotListItemDesc = null;
	public TravelSpotListAdapter(Context ctx, List<TravelSpotListItem> items){
		this.items = items;
		this.ctx = ctx;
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
		LinearLayout ll=null;
		if(convertView == null){
			// Inflated with no parent, so the root's layout attributes from the XML are not
			// applied.
			ll = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.listview_item_travel_spot_list, null);
		}else{
			ll = (LinearLayout)convertView;
		}
		TravelSpotListItem item  = items.get(position);
		ivTravelSpotListItemLogo = (ImageView) ll.findViewById(R.id.ivTravelSpotListItemLogo);
		tvTravelSpotListItemNameSingle = (TextView) ll.findViewById(R.id.tvTravelSpotListItemNameSingle);
		tvTravelSpotListItemName = (TextView) ll.findViewById(R.id.tvTravelSpotListItemName);
		tvTravelSpotListItemDesc = (TextView) ll.findViewById(R.id.tvTravelSpotListItemDesc);
		ivTravelSpotListItemLogo.setImageBitmap(item.getPhoto());
		// Exactly one text arrangement is filled and the other views cleared, since a recycled row
		// still holds the previous item's text.
		if((item.getDesc() == null) || (item.getDesc().equals(""))){
			tvTravelSpotListItemName.setText("");
			tvTravelSpotListItemDesc.setText("");
			tvTravelSpotListItemNameSingle.setText(item.getName());
		}else{
			tvTravelSpotListItemName.setText(item.getName());
			tvTravelSpotListItemDesc.setText(item.getDesc());
			tvTravelSpotListItemNameSingle.setText("");
		}
		return ll;
	}

}
