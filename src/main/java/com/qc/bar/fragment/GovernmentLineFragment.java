/*
 * Shows a fixed list of five government hotline rows. onCreateView builds one map per row from
 * three parallel arrays and binds them through a SimpleAdapter to the icon, title and content
 * views.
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

public class GovernmentLineFragment extends Fragment{
	private ListView governmentLv;
	/**
	 * Icons, titles and contents pair by index and each holds five entries. The loop below counts
	 * by goverItemIcons, so the other two arrays must be at least as long.
	 */
	private int [] goverItemIcons = new int[]{R.drawable.conv_item_icon,R.drawable.conv_item_icon
			,R.drawable.conv_item_icon,R.drawable.conv_item_icon,R.drawable.conv_item_icon};
	private String [] goverItemTitles = new String[]{"组织部举报","组织部举报","组织部举报","组织部举报",
			"组织部举报"
	};
	private String [] goverItemContents = new String[]{"027-88888888","027-88888888","027-88888888",
			"027-88888888","027-88888888"
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//动态加载布局文件
		View view = inflater.inflate(R.layout.fragment_goverment_list, container, false);
		//获取ListView组件
		governmentLv = (ListView)view.findViewById(R.id.govermnetListView);
		//创建动态数组，存储适配器需要的组件信息
		List<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < goverItemIcons.length; i++) {
			HashMap<String,Object> temp = new HashMap<String,Object>();
			temp.put("icon", goverItemIcons[i]);
			temp.put("title", goverItemTitles[i]);
			temp.put("content", goverItemContents[i]);
			items.add(temp);
		}
		//初始化适配器
		SimpleAdapter sp = new SimpleAdapter(view.getContext(),items,R.layout.list_item_goverment
				,new String[]{"icon","title","content"}
				,new int[]{R.id.goverment_item_icon,R.id.goverment_item_title,R.id.goverment_item_content});
		//将组件与适配器绑定
		governmentLv.setAdapter(sp);
		return view;
	}
	
}
