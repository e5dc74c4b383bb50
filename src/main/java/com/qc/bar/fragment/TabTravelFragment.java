/*
 * Builds the travel tab from three fixed data sets decoded from drawable resources: a grid of
 * spots, one advertisement image and a grid of websites. onCreateView fills the data first through
 * initDatas, then each init method binds its view to that data, so the fields must be set before
 * any adapter or image is created. A grid tap on a cell whose id is 0 is ignored. Any other tap
 * flashes the cell, and a spot tap also opens TravelSpotListActivity with the tapped position.
 */
package com.qc.bar.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.qc.bar.activity.TravelSpotListActivity;
import com.qc.bar.adapter.TravelSpotAdapter;
import com.qc.bar.adapter.TravelWebsiteAdapter;
import com.qc.bar.entity.TravelAdvertisement;
import com.qc.bar.entity.TravelSpot;
import com.qc.bar.entity.TravelWebsite;
import com.qc.bar.util.GridViewUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class TabTravelFragment extends Fragment {
	
	private GridView gvTravelSpot = null;
	/**
	 * The adapters and the click listeners share these lists, so a grid position indexes straight
	 * into them.
	 */
	private List<TravelSpot> spots = null;
	private ImageView ivTravelAdvertisement = null;
	private TravelAdvertisement ad = null;
	private GridView gvTravelWebsite = null;
	private List<TravelWebsite> websites = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_travel_tab, container, false);
		initDatas();
		initTravelSpot(view);
		initTravelAdvertisement(view);
		initTravelWebsite(view);
		return view;
	}

	private void initTravelSpot(View view) {
		TravelSpotAdapter adapter = new TravelSpotAdapter(view.getContext(),spots);
		gvTravelSpot = (GridView) view.findViewById(R.id.gvTravelSpot);
		gvTravelSpot.setAdapter(adapter);
		gvTravelSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A spot whose content type id is 0 reacts to nothing: no highlight and no new
				// activity. The last entry built in mockSpots uses 0 with the dots image.
				if(spots.get(position).getContentTypeId() == 0){
					
					return;
				}
				clickCellEffect(view);
				Intent intent = new Intent(getActivity(),TravelSpotListActivity.class);
				// The grid index is passed as is. For example, a tap on the second cell sends 1.
				intent.putExtra("position", position);
				getActivity().startActivity(intent);
			}
		});
	}
	
	private void initTravelAdvertisement(View view) {
		ivTravelAdvertisement = (ImageView) view.findViewById(R.id.ivTravelAdvertisement);
		// This relies on initDatas having set ad before this runs; a null ad would throw here.
		ivTravelAdvertisement.setImageBitmap(ad.getPhoto());
		ivTravelAdvertisement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private void initTravelWebsite(View view) {
		TravelWebsiteAdapter adapter = new TravelWebsiteAdapter(view.getContext(),websites);
		gvTravelWebsite = (GridView) view.findViewById(R.id.gvTravelWebsite);
		gvTravelWebsite.setAdapter(adapter);
		gvTravelWebsite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Website cells with content id 0 are ignored. The others only get the highlight,
				// because this listener opens nothing.
				if(websites.get(position).getContentId() == 0){
					return;
				}
				clickCellEffect(view);
			}
		});
	}
	
	/**
	 * Paints the cell light gray for the press. The second GridViewUtil call passes white together
	 * with an extra argument of 50.
	 */
	private void clickCellEffect(View cell) {
		GridViewUtil.changeCellBackgroundColor(cell, Color.parseColor("#DCDCDC"));
		GridViewUtil.changeCellBackgroundColor(cell, Color.WHITE,50);
	}
	
	
	/**
	 * Four spots: the first three use ids 1 to 3 and photo drawables, and the fourth uses id 0 and
	 * the dots drawable. Decoding reads this fragment's resources, so it needs the fragment to be
	 * attached. It runs again on every onCreateView, so the bitmaps are decoded anew each time.
	 */
	private void mockSpots(){
		spots = new ArrayList<TravelSpot>();
		spots.add(new TravelSpot(1, "\u5149\u96fe\u5c71", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_spot_default_gws)));
		spots.add(new TravelSpot(2, "\u7c73\u4ed3\u5c71", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_spot_default_mcs)));
		spots.add(new TravelSpot(3, "\u6069\u9633\u53e4\u9547", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_spot_default_eygz)));
		spots.add(new TravelSpot(0, "", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.gridview_item_dots)));
	}
	
	private void mockAd(){
		ad = new TravelAdvertisement(1,"",BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_ad_default_gwsfgsyz));
	}
	
	/**
	 * All four websites have non-zero ids (1 to 4), so every website cell takes the tap highlight.
	 */
	private void mockWebsites(){
		websites = new ArrayList<TravelWebsite>();
		websites.add(new TravelWebsite(1, "\u9a74\u53cb\u5929\u5730", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_websit_default_ly), ""));
		websites.add(new TravelWebsite(2, "\u643a\u7a0b\u7f51", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_websit_default_xc), ""));
		websites.add(new TravelWebsite(3, "\u9014\u725b\u7f51", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_websit_default_tn), ""));
		websites.add(new TravelWebsite(4, "\u827a\u9f99\u7f51", "", BitmapFactory.decodeResource(this.getResources(), R.drawable.test_travel_websit_default_yl), ""));
	}
	
	/**
	 * All three builders must run before the init methods, which read spots, ad and websites
	 * without a null check.
	 */
	private void initDatas(){
		mockSpots();
		mockAd();
		mockWebsites();
	}
	
	
	
}
