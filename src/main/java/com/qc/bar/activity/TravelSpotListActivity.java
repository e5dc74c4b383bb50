/*
 * Shows a travel spot menu built entirely from data fixed in code: a welcome banner and seven
 * entries, each with an id, a title and an icon drawable. onCreate wires the back button and sets
 * the banner bitmap. It then hands the entry list to TravelSpotListAdapter for the ListView.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qc.bar.adapter.TravelSpotListAdapter;
import com.qc.bar.entity.TravelSpotListItem;
import com.qc.bar.entity.TravelSpotListWelcome;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class TravelSpotListActivity extends Activity {

	private ImageButton btnBack = null;
	private TextView tvTravelSpotHeadTitle = null;
	private ImageView ivTravelSpotListWelcome = null;
	private ListView lvTravelSpotList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_travel_spot_list);
		
		// Each init step looks up its own views, so all that matters is that they run after
		// setContentView.
		initBack();
		initWelcome();
		initSpotList();
	}

	private void initBack() {
		this.btnBack = (ImageButton)findViewById(R.id.btnTravelSpotListBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TravelSpotListActivity.this.finish();
				
			}
		});
	}

	private void initWelcome() {
		ivTravelSpotListWelcome = (ImageView)findViewById(R.id.ivTravelSpotListWelcome);
		// The welcome bitmap comes from mockWelcome and is decoded from a bundled drawable each
		// time the screen is created.
		ivTravelSpotListWelcome.setImageBitmap(mockWelcome().getPhoto());
		
	}

	private void initSpotList() {
		// The adapter gets a fresh list of bitmaps decoded from resources; nothing is loaded over
		// the network.
		TravelSpotListAdapter adapter = new TravelSpotListAdapter(this, mockItems());
		lvTravelSpotList = (ListView) findViewById(R.id.lvTravelSpotList);
		lvTravelSpotList.setAdapter(adapter);
		lvTravelSpotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	private TravelSpotListWelcome mockWelcome(){
		// Builds the welcome object from id 1, an empty string field and a decoded resource
		// bitmap.
		return new TravelSpotListWelcome(1, 
				"",
				BitmapFactory.decodeResource(getResources(), R.drawable.test_travel_spot_list_default_welcome)
				);
	}

	private List<TravelSpotListItem> mockItems() {
		// Entries are numbered 1 to 7 in display order; only the first two pass non-empty text as
		// their last argument.
		List<TravelSpotListItem> items = new ArrayList<TravelSpotListItem>();
		items.add(new TravelSpotListItem(1, 
				"概况", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_overview), 
				"介绍光雾山悠久的历史文化"
		));
		items.add(new TravelSpotListItem(2, 
				"资讯", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_information), 
				"了解光雾山最新资讯"
		));
		items.add(new TravelSpotListItem(3, 
				"酒店", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_hotel), 
				""
		));
		items.add(new TravelSpotListItem(4, 
				"特产", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_specialty), 
				""
		));
		items.add(new TravelSpotListItem(5, 
				"门票", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_ticket), 
				""
		));
		items.add(new TravelSpotListItem(6, 
				"线路", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_line), 
				""
		));
		items.add(new TravelSpotListItem(7, 
				"交通", 
				"", 
				BitmapFactory.decodeResource(getResources(), R.drawable.travel_spot_list_item_traffic), 
				""
		));
		// Each call creates a new list and decodes new bitmaps.
		return items;
	}
	
}
