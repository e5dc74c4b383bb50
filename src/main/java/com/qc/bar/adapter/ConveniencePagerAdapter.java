package com.qc.bar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qc.bar.fragment.ConvenienceInfoFragment;
import com.qc.bar.fragment.GovernmentLineFragment;
import com.qc.bar.fragment.LifeHelperFragment;
import com.qc.bar.fragment.ListTypeFragment;

/**
 * @Description: 便民PagerAdapter(加载便民栏目左右滑动)
 * @FileName: com.qc.bar.adapter.ConveniencePagerAdapter.java
 * @Encoding: UTF-8
 */
public class ConveniencePagerAdapter extends FragmentPagerAdapter{

	/**
	 * Each adapter creates its own fragments, so a screen opened again gets new ones. Their index
	 * order must match the tab titles below.
	 */
	private Object[] fragmentObjs = new Object[]{new LifeHelperFragment(),new ConvenienceInfoFragment(),new GovernmentLineFragment(),new ListTypeFragment()};
	private String[] conTabNameList = { "生活助手", "便民信息", "政务热线" ,"测试"};
	
	public ConveniencePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		return (Fragment)fragmentObjs[position];
	}

	@Override
	public int getCount() {
		// The page count comes from the title array, so both arrays must keep the same length and
		// order.
		return this.conTabNameList.length;
	}
	
	@Override  
    public CharSequence getPageTitle(int position) {  
        return this.conTabNameList[position];  
    }

}
