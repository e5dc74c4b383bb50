/*
 * Shows eight life-service shortcuts in a grid. Each icon is paired with a name by index, the
 * pairs are bound through a SimpleAdapter, and the fragment registers itself for item taps.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LifeHelperFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	private GridView infeGv;
	/**
	 * The icon and name arrays pair by index and each holds eight entries. The loop counts by
	 * iconNames, so iconImgs must be at least as long or indexing throws.
	 */
	private int []iconImgs = new int[]{R.drawable.car_bad,R.drawable.house_money
			,R.drawable.trian,R.drawable.plane,R.drawable.bus_ban,R.drawable.bus
			,R.drawable.weather,R.drawable.weather
			};
	private String [] iconNames = new String[]{"汽车违章","住房公积金","火车","航班"
			,"班车","公交","快递","天气"
			};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//加载布局
		View view = inflater.inflate(R.layout.fragment_life_list, container, false);
		infeGv = (GridView)view.findViewById(R.id.life_grid);
		//生成动态数组
		List<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < iconNames.length; i++) {
			HashMap<String,Object> temp = new HashMap<String,Object>();
			temp.put("grid_life_icon", iconImgs[i]);
			temp.put("grid_life_desc", iconNames[i]);
			items.add(temp);
		}
		//实例化适配器
		SimpleAdapter sp = new SimpleAdapter(view.getContext(),items,R.layout.gridview_item_life,new String[]{"grid_life_icon","grid_life_desc"}
										,new int[]{R.id.grid_life_icon,R.id.grid_life_desc});
		//将适配器与组件绑定
		infeGv.setAdapter(sp);
		infeGv.setOnItemClickListener(this);
		return view;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
	}
}
