/*
 * Shows the convenience section as a ViewPager of pages from ConveniencePagerAdapter, with a
 * TabPageIndicator of tabs bound to that pager.
 */
package com.qc.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qc.bar.adapter.ConveniencePagerAdapter;
import com.qc.bc.bar.R;
import com.viewpagerindicator.TabPageIndicator;

public class TabConvenienceFragment extends Fragment{
	private TabPageIndicator convTab;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_convenience_tab, container, false);
		
        // Pages go into the activity's fragment manager, not into a child manager of this
        // fragment.
        ConveniencePagerAdapter bannerPager = new ConveniencePagerAdapter(getFragmentManager()) ;  
        ViewPager vp = (ViewPager) view.findViewById(R.id.convPager);  
        // The adapter is set before setViewPager because the indicator builds its tabs from the
        // pager's adapter.
        vp.setAdapter(bannerPager);
        convTab = (TabPageIndicator)view.findViewById(R.id.convTab);
        convTab.setViewPager(vp);
        
		return view;
	}

}
