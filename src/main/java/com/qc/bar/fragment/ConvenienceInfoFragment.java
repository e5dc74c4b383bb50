/*
 * Shows a fixed list of four convenience-information rows: four parallel arrays (icon, title,
 * content, time) are zipped by index into one map per row in onCreateView, and a SimpleAdapter
 * binds each map's keys to the row layout's views.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConvenienceInfoFragment extends Fragment{
	private ListView convLv;
	/**
	 * The four arrays are parallel, so entry i of each forms row i. The loop counts by
	 * convIcons.length, so the other arrays must be at least as long or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int []convIcons = new int[]{R.drawable.conv_item_icon,R.drawable.conv_item_icon
			,R.drawable.conv_item_icon,R.drawable.conv_item_icon};
	private String []convTitles = new String[]{"房产策划经理","房产策划经理","房产策划经理","房产策划经理"};
	private String []convContents = new String []{"示例城市开发集团","示例城市开发集团"
			,"示例城市开发集团","示例城市开发集团"};
	private String []convTimes = new String []{"刚刚","30分钟前","1小时前","1天前"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//加载布局
		View view = inflater.inflate(R.layout.fragment_convenience_list, container, false);
		//获取ListView的组件
		convLv = (ListView)view.findViewById(R.id.convListView);
		//生成动态数组，之间包含组件需要的信息
		List<HashMap<String,Object>> convs = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < convIcons.length; i++) {
			HashMap<String,Object> convItems = new HashMap<String,Object>();
			convItems.put("icon", convIcons[i]);
			convItems.put("title", convTitles[i]);
			convItems.put("content", convContents[i]);
			convItems.put("time", convTimes[i]);
			convs.add(convItems);
		}
		//初始化适配器
		SimpleAdapter sa = new SimpleAdapter(view.getContext(),convs,R.layout.list_item_conv
				,new String[]{"icon","title","content","time"}
				,new int[]{R.id.conv_item_icon,R.id.conv_item_title,R.id.conv_item_content,R.id.conv_item_time}
				);
		//将组件与适配器绑定
		convLv.setAdapter(sa);
		return view;
	}
	
	
}
