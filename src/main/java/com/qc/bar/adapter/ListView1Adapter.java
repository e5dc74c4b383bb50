/*
 * Binds list rows in the first style (title, content line and read count) on top of
 * ListViewTypeAdapter. getView recycles rows, keeping an ItemHolder as the view tag. It passes the
 * item at that position to the holder version of setItemView, which reads the item through
 * getViewInitData.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bc.bar.R;

import java.util.Map;

/**
 * ListView第一种类型样式
 */
public class ListView1Adapter extends ListViewTypeAdapter {

	public ListView1Adapter() {

	}
	
	public ListView1Adapter(Context context, AsynRefreshListView arListView, Column col) {
		super(context, arListView, col);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 通用项布局
		ItemHolder holder = null;
		if (null == convertView) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_style1, null);
			
			holder = new ItemHolder();
			
			// 标题
			holder.title = (TextView) convertView.findViewById(R.id.list_item_style1_title);
			// 内容
			holder.content = (TextView) convertView.findViewById(R.id.list_item_style1_content);
			// 阅读次数
			holder.readtime = (TextView) convertView.findViewById(R.id.list_item_style1_readtime);
			
			// The holder stays on the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
			
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// 取得项目数据
		Object itemData = itemDatas.get(position);
		if(null != itemData) {
			// 加载内容
			setItemView(convertView, holder, itemData);
		}

		return convertView;
	}

	@Override
	protected void setItemView(View view, Object itemData) {
		
	}

	@Override
	protected void setItemView(View view, ItemHolder holder, Object itemData) {

		// 初始化view
		aq = new AQuery(view);
		
		// Each field below is either set or cleared, since a recycled row would otherwise keep the
		// previous item's text. The type is compared by its string form, so both a number 1 and
		// the string "1" enable the read count.
		Map<String, Object> datas = this.getViewInitData(itemData);
		if(null == datas || datas.size() <= 0) {
			return;
		}
	
		// 标题
		if(null != datas.get("title")) {
			holder.title.setText("" + datas.get("title"));
		} else {
			holder.title.setText("");
		}
		// 内容
		if(null != datas.get("content")) {
			holder.content.setText("" + datas.get("content"));
		} else {
			holder.content.setText("");
		}
		// 阅读次数，仅类型"1"显示
		if(null != datas.get("readtime") && null != datas.get("type") && datas.get("type").toString().equals("1") ) {
			holder.readtime.setText(datas.get("readtime") + "阅读");
		} else {
			holder.readtime.setText("");
		}
	}
}
