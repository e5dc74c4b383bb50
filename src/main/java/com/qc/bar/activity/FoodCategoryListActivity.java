/*
 * Shows food categories in an AsynRefreshGridView that takes its adapter from
 * GridViewAdapterFactory, with a back button that closes the screen.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.factory.GridViewAdapterFactory;
import com.qc.bc.bar.R;

public class FoodCategoryListActivity extends Activity{

	private ImageButton btnBack = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_category_list);
		
		initBack();
		initFoodCategoryList();
	}

	private void initBack() {
		btnBack = (ImageButton) this.findViewById(R.id.btnFoodCategoryListBack);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FoodCategoryListActivity.this.finish();
			}
			
		});
	}

	private void initFoodCategoryList() {
		AsynRefreshGridView myGridView = (AsynRefreshGridView) this.findViewById(R.id.myGridView);
		// Footer refresh is turned on before the adapter is attached; the factory is passed the
		// grid itself along with fixed numeric arguments.
		myGridView.setFooterRefreshable(true);// 支持页脚刷新
		// 获取gridView对象，并且赋予数据
		myGridView.setAdapter(GridViewAdapterFactory.createAdapter(this, myGridView, 145, 1, 4));
	}
}
