/*
 * Builds the photo tab: a ViewPager filled by TakePhotoListPagerAdapter and driven by a
 * TabPageIndicator, plus a menu button and a photo button. The menu button asks the host activity
 * to toggle its left menu. The photo button calls takePhoto on the pager's second page. The
 * indicator passes page changes on to onPageSelected, which hides the photo button while the first
 * page is shown.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.adapter.TakePhotoListPagerAdapter;
import com.qc.bc.bar.R;
import com.viewpagerindicator.TabPageIndicator;

public class TabTakePhotoFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private View view;
	
	private BarMainActivity barMainActivity;
	private View buttonTakePhoto;
	private TakePhotoListPagerAdapter takePhotoListPagerAdapter;
	private TabPageIndicator takePhotoTab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and handed back after a tab switch: the page fragments stay in
		// the activity's FragmentManager with their views in this pager and this adapter.
		if(view != null) {
			((ViewGroup) view.getParent()).removeView(view);
			return view;
		}
		// The cast requires the host to be BarMainActivity and throws otherwise; onClick later
		// uses this reference to toggle the menu.
		barMainActivity = (BarMainActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_take_photo_tab, container, false);
		
		takePhotoListPagerAdapter = new TakePhotoListPagerAdapter(getFragmentManager());
		
		ViewPager pager = (ViewPager) view.findViewById(R.id.takePhotoPager);
		pager.setAdapter(takePhotoListPagerAdapter);
		
		takePhotoTab = (TabPageIndicator) view.findViewById(R.id.takePhotoTab);
		takePhotoTab.setViewPager(pager);
		
		view.findViewById(R.id.buttonMenu).setOnClickListener(this);
		
		buttonTakePhoto = view.findViewById(R.id.buttonTakePhoto);
		buttonTakePhoto.setOnClickListener(this);
		
		takePhotoTab.setOnPageChangeListener(this);
		return view;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.buttonMenu:
			barMainActivity.toggleLeftMenu();
			break;
		case R.id.buttonTakePhoto:
			((TakePhotoListFragment) takePhotoListPagerAdapter.getItem(1)).takePhoto();
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onPageSelected(int index) {
		// Page 0 hides the photo button and every other page shows it; INVISIBLE keeps the
		// button's space in the layout.
		if(index == 0) {
			buttonTakePhoto.setVisibility(View.INVISIBLE);
		}else {
			buttonTakePhoto.setVisibility(View.VISIBLE);
		}
	}
	
}
