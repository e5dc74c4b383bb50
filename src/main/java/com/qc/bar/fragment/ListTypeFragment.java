/*
 * Shows one column's items in a refreshable list, using an adapter that ListTypeAdapterFactory
 * picks from the column's view mode. The column arrives serialized under "column" in the
 * arguments. With no arguments, the list gets neither an adapter nor a scroll listener. The
 * fragment listens to scrolling itself and relays each event to an optional SupOnScroll set by the
 * caller.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qc.bar.adapter.ListViewTypeAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.factory.ListTypeAdapterFactory;
import com.qc.bc.bar.R;

/**
 * ListView展示类型的Fragment
 * 用于展示栏目类型
 */
public class ListTypeFragment extends Fragment implements AbsListView.OnScrollListener{
	
	private AsynRefreshListView arListView;
	/**
	 * Optional receiver of the list's scroll events. While it is null, the events are dropped.
	 */
	private SupOnScroll supScroll;
	
	public SupOnScroll getSupScroll() {
		return supScroll;
	}

	public void setSupScroll(SupOnScroll supScroll) {
		this.supScroll = supScroll;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_type,container,false);
		arListView = (AsynRefreshListView)view.findViewById(R.id.listTypeView);
		Bundle bundle = getArguments();
		if (bundle != null){
			Column thisColumn = (Column) bundle.getSerializable("column");
			String viewMode = thisColumn.getViewMode();
			// viewMode must be a decimal integer string, or parseInt throws NumberFormatException.
			int type = Integer.parseInt(viewMode);
			
			ListViewTypeAdapter adapter = ListTypeAdapterFactory.getInstance(type,getActivity(),arListView,thisColumn);
			arListView.setAdapter(adapter);
			arListView.setOnScrollListener(this);
		}
		return view;
	}
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so the column has to
	 * come through the arguments rather than through constructor parameters.
	 */
	public ListTypeFragment(){
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(supScroll!=null)
			supScroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(supScroll!=null)
			supScroll.onScrollStateChanged(view, scrollState);
	}

	public AsynRefreshListView getArListView() {
		return arListView;
	}

	public void setArListView(AsynRefreshListView arListView) {
		// Only replaces the stored reference. The view in the layout keeps the adapter and
		// listener that onCreateView set.
		this.arListView = arListView;
	}
	
	public static interface SupOnScroll extends AbsListView.OnScrollListener{
	}
}
