/*
 * Opens a list screen for the column passed in the "data" extra, showing the column's name as the
 * title. ListTypeAdapterFactory picks the list adapter from the column's view mode. Without a
 * column the list gets no adapter and the title keeps its layout text.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qc.bar.adapter.ListViewTypeAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.factory.ListTypeAdapterFactory;
import com.qc.bc.bar.R;

public class ListTypeActivity extends Activity implements View.OnClickListener {
	
	private AsynRefreshListView arListView;
	private ImageButton buttonBack;
	private TextView listViewTypeTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_type);
		
		arListView = (AsynRefreshListView)findViewById(R.id.listViewTypeView);
		listViewTypeTitle = (TextView)findViewById(R.id.listViewTypeTitle);
		buttonBack = (ImageButton)findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		
		Column col = (Column)getIntent().getSerializableExtra("data");
		if(col != null){
			listViewTypeTitle.setText(col.getTypeName());
			String viewMode = col.getViewMode();
			// viewMode must be a decimal integer string; anything else throws
			// NumberFormatException and onCreate fails.
			int t = Integer.parseInt(viewMode);
			ListViewTypeAdapter adapter = ListTypeAdapterFactory.getInstance(t,this,arListView,col);
			arListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a handler, and it closes the screen.
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
