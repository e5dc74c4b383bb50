/*
 * Lists leave-message entries, each a map holding content, user name, time, comment count and
 * content id. Tapping an entry opens the comment list for it. getView binds rows straight from the
 * map, while addAll replaces the list and append extends it, neither one notifying the view. The
 * constructor registers the adapter as the list's click listener, and onItemClick subtracts header
 * rows before looking up the entry.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qc.bar.activity.NewCommentListActivity;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LeaveMessageListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	
	private SimpleDateFormat dateFormat;
	
	private LayoutInflater inflater;
	
	private AsynRefreshListView leaveMessageListView;
	
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	public LeaveMessageListAdapter(Context context, AsynRefreshListView leaveMessageListView) {
		this.context = context;
		// Display format with minute precision; incoming times are parsed with seconds in getView
		// and reformatted with this.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		this.leaveMessageListView = leaveMessageListView;
		this.leaveMessageListView.setOnItemClickListener(this);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0; row ids are not used.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = this.inflater.inflate(R.layout.list_item_leave_message, parent, false);
		}
		
		Map<String, Object> map = this.getItem(position);
		
		TextView content = (TextView) convertView.findViewById(R.id.leaveMessageItemContent);
		TextView time = (TextView) convertView.findViewById(R.id.leaveMessageItemTime);
		TextView userName = (TextView) convertView.findViewById(R.id.leaveMessageItemUserName);
		TextView count = (TextView) convertView.findViewById(R.id.leaveMessageCommentCount);
		
		// Each value is cast to String, so these keys must hold strings or be absent; an absent
		// count or content shows as empty text.
		String contentText = (String) map.get("content");
		String userNameText = (String) map.get("userName");
		String date = (String) map.get("time");
		String countText = (String) map.get("count");
		
		content.setText(contentText);
		
		// 转换
		Date dateTime = new Date();
		try {
			dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (Exception e) {}
		
		String timeText = this.dateFormat.format(dateTime);
		time.setText(timeText);
		
		// 昵称
		if(null == userNameText || userNameText.equals("")) {
			userNameText = "游客";
		}
		userName.setText(userNameText);
		
		count.setText(countText);
		
		return convertView;
	}
	
	/**
	 * Appends without removing duplicates.
	 */
	public void append(List<Map<String, Object>> list) {
		if(null != list) {
			this.list.addAll(list);
		}
	}

	public void addAll(List<Map<String, Object>> list) {
		this.list.clear();
		if(null != list) {
			this.list.addAll(list);
		}
	}
	
	public List<Map<String, Object>> getList() {
		return this.list;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The list position counts the header rows (the column description); a tap on a header opens nothing.
		position -= this.leaveMessageListView.getHeaderViewsCount();
		if(position < 0) {
			return;
		}
		Map<String, Object> map = this.getItem(position);
		
		// 内容ID
		Intent intent = new Intent(this.context, NewCommentListActivity.class);
		Bundle args = new Bundle();
		// Entries without a contentId open nothing; the value's string form must parse as a long,
		// or parseLong throws.
		if(null != map.get("contentId")) {
			args.putLong("contentId", Long.parseLong(map.get("contentId").toString()));
			intent.putExtras(args);
			this.context.startActivity(intent);
		}
	}

}
