/*
 * Shows the user's favourites in an AsynRefreshListView under a fixed title, with a back button
 * that closes the screen.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qc.bar.adapter.FavouriteContentAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bc.bar.R;

public class MyFavouriteActivity extends Activity implements View.OnClickListener {

	private AsynRefreshListView arListView;
	private TextView titleView;

	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_type);

		arListView = (AsynRefreshListView) findViewById(R.id.listViewTypeView);
		titleView = (TextView) findViewById(R.id.listViewTypeTitle);

		titleView.setText("我的收藏");

		// 返回按钮绑定事件
		backButton = (ImageButton) findViewById(R.id.buttonBack);
		backButton.setOnClickListener(this);

		// The adapter is given the list view it is then set on, so both refer to the same view.
		FavouriteContentAdapter adapter = new FavouriteContentAdapter(this,
				arListView, null);
		arListView.setAdapter(adapter);
	}

	/**
	 * Adds nothing to the default, so no refresh is triggered from here on return to the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		}
	}

}
