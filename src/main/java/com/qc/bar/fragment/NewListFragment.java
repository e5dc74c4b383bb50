/*
 * Shows a news list in a pull-to-refresh list, with a row of radio tabs above it that slides away
 * when the user scrolls forward and slides back when the user scrolls backward. The root view is
 * kept in a field, so later onCreateView calls reuse the same list, adapter and tabs. Scroll state
 * changes drive showHeadSubMenu and hideHeadSubMenu, which animate the container and set its
 * visibility; the scroll logic also reads that visibility to choose its next move. Item clicks
 * open one of two activities.
 */
package com.qc.bar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qc.bar.activity.NewContentActivity;
import com.qc.bar.activity.NewSubListActivity;
import com.qc.bar.adapter.NewListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bc.bar.R;

public class NewListFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, AsynRefreshListView.OnRefreshListener {
	
	private AsynRefreshListView newListView;
	private NewListAdapter newListAdapter;
	
	private View headSubMenuContainer;
	private RadioGroup headSubMenuGroup;
	/**
	 * Last visible position recorded when a touch scroll begins; it is compared with the last
	 * visible position when scrolling stops.
	 */
	private int listViewIndex;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept root is detached from the container it was
		// last added to before it is returned again.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
			return view;
		} 
		view = inflater.inflate(R.layout.fragment_new_list, container, false);
		newListView = (AsynRefreshListView) view.findViewById(R.id.newListView);
		newListView.setFooterRefreshable(true);
		newListAdapter = new NewListAdapter(getActivity());
		newListView.setAdapter(newListAdapter);
		newListView.setOnRefreshListener(this);
		
		headSubMenuContainer = view.findViewById(R.id.headSubMenuContainer);
		headSubMenuGroup = (RadioGroup) view.findViewById(R.id.headSubMenuGroup);
		newListView.setOnScrollListener(this);
		newListView.setOnItemClickListener(this);
		headSubMenuGroup.setOnCheckedChangeListener(this);
		// Tab labels are fixed here; onCheckedChanged does nothing, so choosing a tab does not
		// change the list.
		creatSubMenu(new String[] {"巴中要情", "公示公告", "政务动态", "经济活动", "专题活动"});
		return view;
	}
	
	private void creatSubMenu(String[] subMenuNameList) {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// A null array leaves the group untouched; otherwise the old buttons are removed and one
		// button is added per name, with the first one checked.
		if (subMenuNameList != null) {
			headSubMenuGroup.removeAllViews();
			int i = 0;
			for (String subName : subMenuNameList) {
				RadioButton radioButton = (RadioButton) layoutInflater
						.inflate(R.layout.radio_item_head_sub_tab,
								headSubMenuGroup, false);
				radioButton.setText(subName);
				headSubMenuGroup.addView(radioButton, new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
				if (i == 0) {
					radioButton.setChecked(true);
				}
				i++;
			}
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			listViewIndex = view.getLastVisiblePosition();
			break;
		// With listViewIndex 10, stopping at 14 hides a visible menu, and stopping at 7 (a
		// difference of 3) shows a hidden one. Stopping at 9 does nothing, since a step of 1 is
		// below the threshold. With no change, a hidden menu is shown, and a visible one is hidden
		// only at the top or bottom of the list.
		case SCROLL_STATE_IDLE:
			int scrolled = view.getLastVisiblePosition();
			if (scrolled > listViewIndex
					&& headSubMenuContainer.getVisibility() == View.VISIBLE) {
				hideHeadSubMenu();
			} else if (listViewIndex - scrolled > 1
					&& headSubMenuContainer.getVisibility() == View.GONE) {
				System.out.println("show:scrolled " + scrolled + " listViewIndex " + listViewIndex);
				showHeadSubMenu();
			} else if (listViewIndex == scrolled) {
				if (headSubMenuContainer.getVisibility() == View.GONE) {
					showHeadSubMenu();
				} else if (view.getFirstVisiblePosition() == 0
						|| view.getLastVisiblePosition() == view.getCount() - 1) {
					hideHeadSubMenu();
				}
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * Required by OnScrollListener; only scroll state changes are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	// 显示二级菜单
			private void showHeadSubMenu() {
				// Slides down from one height above its place while fading in over 300 ms. It is
				// made VISIBLE first, since a GONE view does not run its animation.
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_PARENT, 0);
				animationSet.addAnimation(translateAnimation);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setDuration(300);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headSubMenuContainer
								.getLayoutParams();
						headSubMenuContainer.setVisibility(View.VISIBLE);
					}
				});
				headSubMenuContainer.setVisibility(View.VISIBLE);
				headSubMenuContainer.startAnimation(animationSet);
			}

			// 隐藏二级菜单
			private void hideHeadSubMenu() {
				// Moves up by its own height while fading out over 300 ms, with both animations
				// sharing one interpolator. Visibility becomes GONE only when the animation ends,
				// so the slide stays visible; until then the scroll logic still reads VISIBLE.
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_SELF, -1);
				animationSet.addAnimation(translateAnimation);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setDuration(300);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						headSubMenuContainer.setVisibility(View.GONE);
					}
				});
				headSubMenuContainer.startAnimation(animationSet);
			}

			
			/**
			 * Starts NewContentActivity, or NewSubListActivity for position 0; no extras are put
			 * in the intent.
			 */
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewContentActivity.class);
				if(position==0){
					intent.setClass(getActivity(), NewSubListActivity.class);
				}
				startActivity(intent);
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
			
			/**
			 * Only a pull-down reload does anything: it blocks the calling thread for a random 0
			 * to 3000 ms and returns without changing the adapter. Other statuses return at once.
			 */
			public void onRefresh(AdapterView<?> adapterView, int status) {
				// 11: pull-down reload
				if (11==status) {
					try {
						Thread.sleep(Math.round(Math.random() * 3000));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
}
