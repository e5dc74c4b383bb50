/*
 * Shows a pull-to-refresh list with an inflated header, filled by NewListAdapter. Every item tap
 * opens NewContentActivity with no extras, so each item leads to the same content. The back button
 * finishes, and refresh callbacks only wait.
 */
package com.qc.bar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.qc.bar.adapter.NewListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bc.bar.R;

public class NewSubListActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AsynRefreshListView.OnRefreshListener {

	private AsynRefreshListView newListView;
	private NewListAdapter newListAdapter;
	private View listHeadView;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_sub_list);
		inflater = LayoutInflater.from(this);
		newListView = (AsynRefreshListView) findViewById(R.id.newListView);
		// 设置头部
		listHeadView = inflater.inflate(R.layout.list_header_new_sub_list, null);
		// The header is added before setAdapter, an order ListView required before Android 4.4; it
		// also takes position 0 in the list.
		newListView.addHeaderView(listHeadView);
		newListAdapter = new NewListAdapter(this);
		newListView.setAdapter(newListAdapter);
		newListView.setOnItemClickListener(this);
		newListView.setOnRefreshListener(this);
		// 返回
		findViewById(R.id.buttonBack).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position and id are ignored, so the intent carries no item data.
		Intent intent = new Intent();
		intent.setClass(this, NewContentActivity.class);
		startActivity(intent);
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
		// Only state 11 pauses, for Math.random()*3000 rounded, i.e. 0 to 3000 ms; any other state
		// returns at once.
		if (11 == state) {
			try {
				Thread.sleep(Math.round(Math.random() * 3000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
