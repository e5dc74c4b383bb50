/*
 * Shows a list of Hotel entries, each row with a logo that AQuery loads, the name, the address and
 * three amenity icons. addAll replaces the list and append merges a new batch into it. Neither one
 * notifies the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.Hotel;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class HotelListAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * getList hands out this same instance, so changes made through it reach the adapter directly.
	 */
	private List<Hotel> list = new ArrayList<Hotel>();

	private AQuery query;
	
	public HotelListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		query = new AQuery(context);
	}
	
	public void addAll(List<Hotel> list) {
		this.list.clear();
		if(null != list) {
			this.list.addAll(list);
		}
	}
	
	public void append(List<Hotel> list) {
		if(null != list) {
			for(int i=0;i<list.size();i++) {

				// Any held hotel equal to an incoming one under Hotel.equals is removed first, so
				// a repeated entry moves to the end in its new order instead of appearing twice.
				int index = this.list.indexOf(list.get(i));
				if(-1 != index) {
					this.list.remove(index);
				}
			}
			
			this.list.addAll(list);
		}
	}
	
	public List<Hotel> getList() {
		return this.list;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Hotel getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			// Rows are recycled through convertView, and every field below is rewritten, so no
			// earlier text carries over.
			convertView = this.inflater.inflate(R.layout.list_item_hotel_list, parent, false);
		}
		
		Hotel hotel = this.getItem(position);
		
		ImageView hotelListItemImage = (ImageView) convertView.findViewById(R.id.hotelListItemImage);
		TextView hotelListItemName = (TextView) convertView.findViewById(R.id.hotelListItemName);
		TextView hotelListItemAddress = (TextView) convertView.findViewById(R.id.hotelListItemAddress);
		View hotelListItemWifi = convertView.findViewById(R.id.hotelListItemWifi);
		View hotelListItemPark = convertView.findViewById(R.id.hotelListItemPark);
		View hotelListItemBreakfast = convertView.findViewById(R.id.hotelListItemBreakfast);
		
		// 异步获取logo
		query
			.id(hotelListItemImage)
			.image(ClientUtil.BASE_PATH + "/" + hotel.getLogoPath(), true, true, 0, R.drawable.load_picture_fail, new BitmapAjaxCallback() {
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// Without a bitmap the failure drawable becomes the background; with one, the
				// background is cleared so a failure drawable left from earlier use of this
				// recycled view does not show behind the logo.
				if(bm == null){
			        iv.setBackgroundResource(R.drawable.load_picture_fail);
			    }else{
			    	iv.setBackgroundColor(0);
			        iv.setImageBitmap(bm);
			    }
			}
			
		});
		
		hotelListItemName.setText(hotel.getHotelName());
		hotelListItemAddress.setText(hotel.getHotelAddr());
		// Each amenity icon shows only when its flag is true and is removed from the layout
		// otherwise.
		hotelListItemWifi.setVisibility(hotel.getWideband() ? View.VISIBLE : View.GONE);
		hotelListItemPark.setVisibility(hotel.getHotelPark() ? View.VISIBLE : View.GONE);
		hotelListItemBreakfast.setVisibility(hotel.getBreakfast() ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
}
