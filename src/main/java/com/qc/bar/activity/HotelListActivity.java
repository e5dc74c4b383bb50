/*
 * Shows a paged list of hotels from the server and opens a detail screen for the tapped one. On
 * resume the list is rebuilt from an encrypted copy kept in SharedPreferences when one exists;
 * otherwise the list view's own refresh is started. Refresh events become AQuery requests whose
 * callbacks parse the JSON with Gson, update the adapter on the UI thread and save the shown list
 * back to the cache. The currentPage field is the shared state that tells the next footer load
 * which page to ask for.
 */
package com.qc.bar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.adapter.HotelListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Hotel;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.MapChain;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.util.List;

public class HotelListActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AsynRefreshListView.OnRefreshListener {
	
	private LayoutInflater inflater;
	private AQuery query;
	private AsynRefreshListView hotelListView;
	private HotelListAdapter hotelListAdapter;
	/**
	 * Next page to request on a footer load. It is set to 2 after a first-page load or a cache
	 * restore, and raised by one after each appended page. Example: a refresh followed by two
	 * footer loads requests pages 1, 2 and 3 and leaves it at 4.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		query = new AQuery(this);
		
		setContentView(R.layout.activity_hotel_list);
		hotelListView = (AsynRefreshListView)findViewById(R.id.hotelListView);
		
		hotelListAdapter = new HotelListAdapter(this);
		hotelListView.setFooterRefreshable(true);
		hotelListView.setAdapter(hotelListAdapter);
		hotelListView.setOnItemClickListener(this);
		hotelListView.setOnRefreshListener(this);
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		String listCache = getListCache();
		// A missing or unreadable entry (getListCache then returns an empty string) or a stored
		// empty JSON array counts as no cache.
		if(listCache != null && !listCache.equals("") && !listCache.equals("[]")){
			updateListByCache();
		}else{
			hotelListView.refreshNow();
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, HotelDetailsActivity.class);
		intent.putExtra("hotel", hotelListAdapter.getItem(position));
		startActivity(intent);
	}
	
	/**
	 * Builds a request for one page but does not run it; onRefresh hands it to query.sync. The
	 * currentPage parameter shadows the field, so the page sent is the one the caller chose.
	 */
	private AjaxCallback<String> loadHotelListAjaxCallback(int currentPage, final boolean isAppend){
		String url = ClientUtil.BASE_PATH + "/hotelClientController/getHotelList.qc";
		return new AjaxCallback<String>(){
			@Override
			public void callback(String url, String data, AjaxStatus status) {
				// A null or empty body is treated as a failed request: the user sees a toast, and
				// the list and page counter stay as they were.
				if(data != null && !data.equals("")){
					updateListByData(data, new TypeToken<List<Hotel>>(){}, isAppend);
				}else{
					Toast.makeText(getApplication(), "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}.url(url).params(new MapChain<String, Object>()
			.put("systemId", ClientUtil.getSystemId())
			.put("currentPage", currentPage)
			.toMap()
			).type(String.class);
	}
	
	private void updateListByData(String data, TypeToken<List<Hotel>> type, boolean isAppend){
		updateListByData(data, type, isAppend, false);
	}
	
	/**
	 * Parsing runs on the calling thread, and only the adapter changes go through runOnUiThread. A
	 * JSON error is caught here and shown as a toast; nothing is posted then, so currentPage does
	 * not move.
	 */
	private void updateListByData(String data, TypeToken<List<Hotel>> type, final boolean isAppend, final boolean noCache){
		try {
			// Dates are read and written in this pattern, so dates saved to the cache parse back
			// the same way on the next restore.
			final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final List<Hotel> list = gson.fromJson(data, type.getType());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isAppend){
						hotelListAdapter.append(list);
						currentPage ++;
					}else{
						hotelListAdapter.addAll(list);
						// A fresh list holds page 1, so the next footer load must ask for page 2;
						// a cache restore also lands here.
						currentPage = 2;
					}
					if(!noCache){
						System.out.println("保存缓存:" + gson.toJson(hotelListAdapter.getList()));
						saveListCache(gson.toJson(hotelListAdapter.getList()));
					}
					hotelListAdapter.notifyDataSetChanged();
					if(list != null && list.size()==0){
						
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplication(), "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveListCache(String data){
		try {
			// The preference key and the cipher key are both MD5 strings of fixed text, and
			// getListCache must derive them the same way to read the entry back. A null list is
			// stored as an empty string, and a failed write is only logged.
			getSharedPreferences("hotel", MODE_PRIVATE).edit()
			.putString(StringUtil.md5("listCache_type"), CryptoUtil.encrypt(StringUtil.md5("seek_hotel"), data != null?data:""))
			.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getListCache(){
		String data = "";
		try {
			// A missing entry reads as an empty string before decryption. Any exception leaves
			// data empty, which onResume treats as no cache.
			data = CryptoUtil.decrypt(StringUtil.md5("seek_hotel"), getSharedPreferences("hotel", MODE_PRIVATE).getString(StringUtil.md5("listCache_type"), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	private void updateListByCache(){
		// noCache is false, so the list that was just read is encrypted and written back again.
		updateListByData(getListCache(), new TypeToken<List<Hotel>>(){}, false, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(AdapterView<?> listView, int state) {
		// state 11: pull-down refresh from the first page; otherwise load the next page
		if(11 == state){
			query.sync(loadHotelListAjaxCallback(1, false));
		}else{
			query.sync(loadHotelListAjaxCallback(currentPage, true));
		}
	}
	
}
