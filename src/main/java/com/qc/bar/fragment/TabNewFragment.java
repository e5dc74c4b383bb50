/*
 * Shows the news section as a ViewPager filled by NewListPagerAdapter, with a TabPageIndicator
 * bound to it and a menu button handled by onClick.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qc.bar.adapter.NewListPagerAdapter;
import com.qc.bc.bar.R;
import com.viewpagerindicator.TabPageIndicator;

public class TabNewFragment extends Fragment implements View.OnClickListener {
	private TabPageIndicator newTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_new_tab, container, false);

		// Pages are added through the activity's fragment manager, not a child manager of this
		// fragment.
		NewListPagerAdapter newListPagerAdapter = new NewListPagerAdapter(
				getFragmentManager());
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(newListPagerAdapter);
		newTab = (TabPageIndicator) view.findViewById(R.id.newTab);
		newTab.setViewPager(viewPager);
		view.findViewById(R.id.buttonMenu).setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		// The switch has only a default branch, so every click, including the menu button's,
		// returns with no action.
		switch (v.getId()) {
		default:
			return;
		}
	}

}
