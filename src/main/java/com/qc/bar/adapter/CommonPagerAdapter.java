package com.qc.bar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qc.bar.entity.Column;
import com.qc.bar.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级栏目的ViewPager适配器，每一页是该栏目对应的fragment
 *
 * The lists are cleared and filled again on every CommonFragment.onResume. A page's item id comes
 * from its column's typeId, so the fragment kept by the FragmentManager for a column is used again
 * whatever its position, and getItemPosition drops only pages whose column is gone.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

	private List<String> tabNameList = new ArrayList<String>();

	private List<Column> tabColumnList = new ArrayList<Column>();

	public CommonPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void clear() {
		tabNameList.clear();
		tabColumnList.clear();
	}

	public void setTabNameList(List<String> tabNameList) {
		this.tabNameList.clear();
		if (tabNameList != null) {
			this.tabNameList.addAll(tabNameList);
		}
	}

	public void setTabColumnList(List<Column> tabColumnList) {
		this.tabColumnList.clear();
		if (tabColumnList != null) {
			this.tabColumnList.addAll(tabColumnList);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabNameList.get(position);
	}

	@Override
	public int getCount() {
		return tabColumnList.size();
	}

	/**
	 * Builds the fragment FragmentUtil picks for the column (second level, order 1), with the
	 * column in its arguments under "column".
	 */
	@Override
	public Fragment getItem(int position) {
		Column column = tabColumnList.get(position);
		Class<?> fragmentClass = FragmentUtil.getFragmentByMode(column, 1);
		Fragment fragment;
		try {
			fragment = (Fragment) fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create " + fragmentClass, e);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("column", column);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public long getItemId(int position) {
		return tabColumnList.get(position).getTypeId().hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		Bundle args = ((Fragment) object).getArguments();
		Column column = args == null ? null : (Column) args.getSerializable("column");
		if (column != null) {
			for (int i = 0; i < tabColumnList.size(); i++) {
				if (tabColumnList.get(i).getTypeId().equals(column.getTypeId())) {
					return i;
				}
			}
		}
		return POSITION_NONE;
	}
}
