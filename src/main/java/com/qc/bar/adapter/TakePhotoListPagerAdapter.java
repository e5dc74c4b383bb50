/*
 * Builds one TakePhotoListFragment per tab title at construction and returns those same instances
 * from getItem, so each tab keeps a single fragment object. The mode passed is i % 2, giving 0 to
 * the first tab and 1 to the second.
 */
package com.qc.bar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qc.bar.fragment.TakePhotoListFragment;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoListPagerAdapter extends FragmentPagerAdapter {
	
	private String[] tabNameList = {"主题拍" , "随手拍"};
	
	private List<TakePhotoListFragment> list = new ArrayList<TakePhotoListFragment>();
	
	public TakePhotoListPagerAdapter(FragmentManager fm) {
		super(fm);
		addAll(this.tabNameList);
	}

	/**
	 * Appends without clearing; getCount still comes from the title array, so entries beyond it
	 * are never reached.
	 */
	public void addAll(String[] tabNameList) {
		int i = 0;
		for (@SuppressWarnings("unused") String st : tabNameList) {
			this.list.add(new TakePhotoListFragment(i % 2));
			i ++;
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabNameList[position];
	}

	@Override
	public int getCount() {
		return tabNameList.length;
	}

	@Override
	public Fragment getItem(int position) {
		
		return this.list.get(position);
	}
}
