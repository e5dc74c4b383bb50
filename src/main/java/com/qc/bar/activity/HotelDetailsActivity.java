/*
 * Shows the details of one Hotel passed as the serializable extra "hotel": its name, amenity
 * icons, price range, bed, address and description, plus a horizontal strip of pictures. Relative
 * picture paths are turned into absolute URLs and written back into the Hotel, so the strip and
 * the image browser use the same list. The call button dials the hotel. Tapping the strip opens
 * BrowseImageListActivity. Tapping the address tries two map apps in turn and falls back to a web
 * page.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.Hotel;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class HotelDetailsActivity extends Activity implements View.OnClickListener{

	private Hotel hotel;
	private LayoutInflater inflater;
	private AQuery query;
	private TextView hotelName;
	private View hotelWifi;
	private View hotelPark;
	private View hotelBreakfast;
	private TextView hotelPriceLow;
	private TextView hotelPriceHigh;
	private TextView hotelBed;
	private LinearLayout hotelPicturePathListContainer;
	private TextView hotelAddress;
	private TextView hotelDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_details);
		
		//获取hotel
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		// finish() does not stop onCreate, so the views are still looked up; showValue's null
		// check then leaves them unfilled.
		if(hotel == null){
			this.finish();
			Toast.makeText(getApplication(), "无法获得数据!", Toast.LENGTH_SHORT).show();
		}
		
		hotelName = (TextView) findViewById(R.id.hotelName);
		hotelWifi = findViewById(R.id.hotelWifi);
		hotelPark = findViewById(R.id.hotelPark);
		hotelBreakfast = findViewById(R.id.hotelBreakfast);
		hotelPicturePathListContainer = (LinearLayout) findViewById(R.id.hotelPicturePathListContainer);
		hotelAddress= (TextView) findViewById(R.id.hotelAddress);
		hotelPriceLow = (TextView) findViewById(R.id.hotelPriceLow);
		hotelPriceHigh = (TextView) findViewById(R.id.hotelPriceHigh);
		hotelBed = (TextView) findViewById(R.id.hotelBed);
		hotelDesc = (TextView) findViewById(R.id.hotelDesc);
		
		findViewById(R.id.hotelPicturePathListContainer).setOnClickListener(this);
		findViewById(R.id.hotelAddressItem).setOnClickListener(this);
		findViewById(R.id.buttonCall).setOnClickListener(this);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		
		query = new AQuery(this);
		showValue(hotel);
	}

	/**
	 * 显示值
	 */
	private void showValue(Hotel hotel){
		if(hotel != null){
			hotelName.setText(hotel.getHotelName());
			hotelWifi.setVisibility(hotel.getWideband()?View.VISIBLE:View.GONE);
			hotelPark.setVisibility(hotel.getHotelPark()?View.VISIBLE:View.GONE);
			hotelBreakfast.setVisibility(hotel.getBreakfast()?View.VISIBLE:View.GONE);
			// Replaces the stored paths with absolute URLs, which the picture strip and the image
			// browser both read later.
			hotel.setPicturePathList(buildPicturePath(hotel.getPicturePathList()));
			creatPicture(hotel.getPicturePathList());
			hotelAddress.setText(hotel.getHotelAddr());
			hotelPriceLow.setText(""+hotel.getPriceLow());
			hotelPriceHigh.setText(""+hotel.getPriceHigh());
			hotelBed.setText(hotel.getHotelBed());
			hotelDesc.setText(hotel.getHotelDesc());
		}
	}
	
	/**
	 * 建立图片路径
	 */
	private List<String> buildPicturePath(List<String> picturePathList){
		// The input list must not be null. Null and empty entries are dropped, and "img/a.jpg"
		// becomes BASE_PATH + "/img/a.jpg". The result is an ArrayList, which the cast in onClick
		// relies on.
		List<String> list = new ArrayList<String>();
		for(String path:picturePathList){
			if(path != null&&!path.equals("")){
				list.add(ClientUtil.BASE_PATH + "/"+path);
			}
		}
		return list;
	}
	
	/**
	 * 生成图片
	 * @param picturePathList 图片路径
	 */
	private void creatPicture(List<String> picturePathList){
		// Cleared first so repeated calls do not stack pictures.
		hotelPicturePathListContainer.removeAllViews();
		if(picturePathList != null){
			// Every thumbnail shares one params object: 95 dp wide, full strip height, 5 dp left
			// margin.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 95), LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = DensityUtil.dip2px(this, 5);
			for(String path:picturePathList){
				if(path != null&&!path.equals("")){
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					hotelPicturePathListContainer.addView(imageView,layoutParams);
					// The image is cached in memory and on file. The callback shows the bitmap on
					// a transparent background, or the failure drawable when no bitmap arrived.
					query.id(imageView).image(path, true, true, 0, R.drawable.load_picture_fail,new BitmapAjaxCallback(){
						protected void callback(String url, ImageView iv,Bitmap bm, AjaxStatus status) {
							if(bm == null){
								iv.setBackgroundResource(R.drawable.load_picture_fail);
							}else{
								iv.setBackgroundColor(Color.TRANSPARENT);
								iv.setImageBitmap(bm);
							}
						}
					});
				}
			}
		}
		// An empty strip is hidden; its child count also decides the tap behaviour in onClick.
		hotelPicturePathListContainer.setVisibility(hotelPicturePathListContainer.getChildCount()==0?View.GONE:View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			this.finish();
			break;
		// ACTION_CALL places the call directly instead of opening the dialer.
		case R.id.buttonCall:
			// 打电话事件
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + hotel.getHotelTel()));
			startActivity(callIntent);
			break;
		case R.id.hotelPicturePathListContainer:
			// No "index" extra is sent, so the browser opens at its default first page.
			if(hotelPicturePathListContainer.getChildCount() > 0){
				Intent intent  = new Intent();
				intent.putStringArrayListExtra("imagePathList", (ArrayList<String>)hotel.getPicturePathList());
				intent.setClass(this, BrowseImageListActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "没有图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.hotelAddressItem:
			try{
				// Each attempt covers the one before it: if starting the first map app's intent
				// throws, for example because it is not installed, a second app is tried by
				// package. If that also throws, a web geocoder page opens in a browser. The
				// address is URI-encoded in every form.
				Intent i1 = Intent.getIntent("intent://map/geocoder?address="+Uri.encode(hotel.getHotelAddr())+"&src=qianchi|com.qc.bar#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(i1);
			}catch(Exception e){
				try{
					Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://viewGeo?sourceApplication=com.qc.bar&addr=" + Uri.encode(hotel.getHotelAddr())));
					i1.setPackage("com.autonavi.minimap");
					startActivity(i1);
				}catch(Exception e2){
					String url = "http://api.map.baidu.com/geocoder?address="+Uri.encode(hotel.getHotelAddr())+"&output=html&src=qianchi|com.qc.bar";
				    Intent i1   = new Intent( Intent.ACTION_VIEW,Uri.parse(url));
				    i1.putExtra("url",  url);
				    startActivity(i1); 
				}
			}
			break;
		}
	}
}
