/*
 * Supplies six fixed, titled pages: getCount and getPageTitle read the title array, while getItem
 * returns a new argument-less NewListFragment for every position, so pages differ only by title.
 */
package com.qc.bar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qc.bar.fragment.NewListFragment;

public class NewListPagerAdapter extends FragmentPagerAdapter {
	
	private String[] newTabNameList = {"巴中" , "区县" , "四川" , "国内" , "走进巴中", "视频"};

	public NewListPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return newTabNameList[position];
	}

	@Override
	public int getCount() {
		return newTabNameList.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		return new NewListFragment();
	}

}
