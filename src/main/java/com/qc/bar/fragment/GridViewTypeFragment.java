/*
 * Shows one column's child items in a refreshable grid, under a title bar whose menu button opens
 * the host's left menu. The column arrives serialized in the arguments under "column". Its type
 * id, column type and view mode choose and feed an adapter from GridViewAdapterFactory. Without
 * arguments, the title, the button visibility and the adapter are all left unset.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.entity.Column;
import com.qc.bar.factory.GridViewAdapterFactory;
import com.qc.bc.bar.R;

/**
 * Gridview展示类型的Fragment
 * 用于展示栏目类型
 */
public class GridViewTypeFragment extends Fragment implements View.OnClickListener{
	
	private AsynRefreshGridView myGridViewType;
	private TextView tvTitle;
	private ImageButton btnMenu;
	private BarMainActivity barMainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The host must be a BarMainActivity or this cast throws. The reference is kept so the
		// menu button can reach the host.
		barMainActivity = (BarMainActivity) getActivity();
		
		View view = inflater.inflate(R.layout.fragment_gridview_type,container,false);
		tvTitle = (TextView) view.findViewById(R.id.title);
		btnMenu = (ImageButton) view.findViewById(R.id.buttonMenu);
		btnMenu.setOnClickListener(this);
		Bundle bundle = getArguments();
		if (bundle != null){
			
			Column column = (Column) bundle.getSerializable("column");
			
			if (column.getTypeName() != null)
				tvTitle.setText(column.getTypeName());
			// A column at type level "2" gets no menu button. The button's whole parent layout is
			// hidden, not only the button.
			if (column.getTypeLevel() != null && column.getTypeLevel().equals("2")){
				LinearLayout llBtnMenu = (LinearLayout) btnMenu.getParent();
				llBtnMenu.setVisibility(View.GONE);
			}
			// These three fields must hold decimal integers. Anything else, including null, throws
			// NumberFormatException here, before the grid gets an adapter.
			int parentTypeId = Integer.parseInt(column.getTypeId());
			int subDataType = Integer.parseInt(column.getColumnType());
			int viewMode = Integer.parseInt(column.getViewMode());
			
			myGridViewType = (AsynRefreshGridView) view.findViewById(R.id.myGridViewTypeView);
			myGridViewType.setFooterRefreshable(true);
			BaseAdapter adapter = GridViewAdapterFactory.createAdapter(getActivity(), myGridViewType, parentTypeId, subDataType,viewMode);
			myGridViewType.setAdapter(adapter);
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonMenu:
			barMainActivity.toggleLeftMenu();
			break;
		default:
			break;
		}
	}

}
