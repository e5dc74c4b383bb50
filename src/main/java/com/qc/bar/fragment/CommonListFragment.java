/*
 * Shows a parent column's third-level children as a row of radio buttons above a container that
 * hosts one child fragment per child column. The child list is read from a SharedPreferences cache
 * or, when that is empty or unparsable, fetched from the server. Building the buttons checks the
 * first one, and the check-change callback creates or shows the matching child fragment under a
 * tag built from both column ids. List-type children report their scroll state back here, and the
 * scroll direction decides whether the button row slides in or out.
 */
package com.qc.bar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.FragmentUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 头部三级目录,显示以列表Listview显示的类型
 */
public class CommonListFragment extends Fragment implements
		ListTypeFragment.SupOnScroll, RadioGroup.OnCheckedChangeListener,
		AsynRefreshListView.OnRefreshListener {

	/** 子菜单 */
	private RadioGroup headSubMenuGroup;

	/** 子菜单的父容器，控制三级栏目头部，平滑的下移 */
	private View headSubMenuContainer;

	/** 子fragment的容器 */
	private View trastFragment;

	/** 容器的随机Id，视图重建时沿用，子fragment重新显示时才能找到容器 */
	private final int trastFragmentId = Math.abs(new Random().nextInt());

	private RequestUtil request;

	/** 子栏目列表 */
	private List<Column> columnList = new ArrayList<Column>();

	/** 当前Fragment对应的Column */
	private Column thisColumn;
	private final String CACHE_NAME = "ThirdColumnSharedPreferences";

	/**
	 * Last visible position recorded when a touch scroll starts, compared with the position when
	 * scrolling stops to judge direction.
	 */
	private int listViewIndex;

	/**
	 * Called by list-type child fragments. Example: a drag starts with last visible 10; stopping
	 * at 14 hides a visible row, stopping at 7 shows a hidden row (10 - 7 = 3 > 1), stopping at 9
	 * changes nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 系列事件，控制二级显示和隐藏
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int scrolled = view.getLastVisiblePosition();
			// 向上滑动，头部移出，否则移入
			if (scrolled > listViewIndex
					&& headSubMenuContainer.getVisibility() == View.VISIBLE) {
				hideHeadSubMenu();
			} else if (listViewIndex - scrolled > 1
					&& headSubMenuContainer.getVisibility() == View.GONE) {
				System.out.println("show:scrolled " + scrolled
						+ " listViewIndex " + listViewIndex);
				showHeadSubMenu();
			} else if (listViewIndex == scrolled) {// 顶部或者其他情况
				if (headSubMenuContainer.getVisibility() == View.GONE) {
					showHeadSubMenu();
				} else if (view.getFirstVisiblePosition() == 0
						|| view.getLastVisiblePosition() == view.getCount() - 1) {
					hideHeadSubMenu();
				}
			}
			break;
		// 触摸滚动，标记滑动时候的索引
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Only the moment a finger starts dragging is recorded, so the comparison spans the
			// whole gesture including any fling.
			listViewIndex = view.getLastVisiblePosition();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		request = new RequestUtil(getActivity());
		View view = inflater.inflate(R.layout.fragment_new_list, container,
				false);
		headSubMenuContainer = view.findViewById(R.id.headSubMenuContainer);
		headSubMenuGroup = (RadioGroup) view.findViewById(R.id.headSubMenuGroup);

		// 横向滑动子菜单时，阻止外层容器拦截触摸事件
		headSubMenuGroup.setOnTouchListener(new View.OnTouchListener() {
			// rawX holds the down position in screen coordinates; mTouchSlop is the system's
			// minimum distance that counts as a drag.
			float rawX;
			int mTouchSlop = ViewConfiguration.get(getActivity())
					.getScaledTouchSlop();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						// Asks the ancestor six levels up not to intercept this touch; the depth
						// is tied to the layout nesting, and the surrounding catch ignores a
						// missing parent.
						v.getParent().getParent().getParent().getParent()
								.getParent().getParent()
								.requestDisallowInterceptTouchEvent(true);
						rawX = event.getRawX();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						v.getParent().getParent().getParent().getParent()
								.getParent().getParent()
								.requestDisallowInterceptTouchEvent(false);
						rawX = 0;
					}
						break;
					case MotionEvent.ACTION_MOVE: {
						// Once the finger has moved farther than the slop, interception is
						// disallowed again so the row keeps the horizontal gesture.
						if (Math.abs(rawX - event.getRawX()) > mTouchSlop) {
							v.getParent().getParent().getParent().getParent()
									.getParent().getParent()
									.requestDisallowInterceptTouchEvent(true);
						}
					}
						break;
					}
				} catch (Exception e) {
				}
				// Returning false lets the RadioGroup's normal touch handling still run.
				return false;
			}
		});
		headSubMenuGroup.setOnCheckedChangeListener(this);

		trastFragment = view.findViewById(R.id.trastFragment);
		// 容器使用随机Id，避免与其他fragment容器重复
		trastFragment.setId(trastFragmentId);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// thisColumn is dereferenced right after, so arguments must hold a "column" entry.
			thisColumn = (Column) bundle.getSerializable("column");

			// With a parsable cache the buttons come from it and only the cache is refreshed; an
			// empty or unparsable cache triggers a full load that also builds the buttons.
			String thridColumns = getCache(thisColumn.getTypeId());// 三级栏目设置缓存
			if (thridColumns != null && !thridColumns.equals("")) {
				try {
					getColumnList(thridColumns);
					if (thisColumn != null && thisColumn.getTypeId() != null) {
						updateData(thisColumn.getTypeId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadData(thisColumn.getTypeId());
				}
			} else {
				loadData(thisColumn.getTypeId());
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the child columns, caches the JSON and builds the buttons; an empty or failed reply
	 * only shows a toast and leaves the current buttons in place.
	 */
	private void loadData(final String columnId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentColumnId", columnId);
		params.put("systemId", ClientUtil.getSystemId().toString());
		request.doAjax(ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc", params, 0,
				new RequestUtil.JsonCallback() {
					@Override
					public void getJson(JSONArray json) {
						if (json == null || json.length() == 0) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"请求数据失败,请稍后重试",
									Toast.LENGTH_SHORT).show();
							return;
						}

						String columns = json.toString();
						saveCache(columns, columnId);
						try {
							// Checking the first menu item shows its fragment.
							getColumnList(columns);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	private void getColumnList(String columns) throws JSONException {
		JSONArray columnArray = new JSONArray(columns);
		columnList = new ArrayList<Column>();

		Gson gson = new Gson();
		columnList = gson.fromJson(columnArray.toString(),
				new TypeToken<List<Column>>() {
				}.getType());
		if (columnList != null) {
			// 创建子层Menu
			creatSubMenu(columnList);
		}
	}

	private void saveCache(String value, String columnId) {
		// Same scheme as the second-level cache but with the "thirdColumns_typeId_" prefix and a
		// separate preferences file, so the two levels never share an entry.
		getActivity()
				.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit()
				.putString(StringUtil.md5("thirdColumns_typeId_" + columnId), value == null ? "" : value).commit();
	}

	private String getCache(String columnId) {
		return getActivity().getSharedPreferences(CACHE_NAME,
				Context.MODE_PRIVATE).getString(StringUtil.md5("thirdColumns_typeId_" + columnId), "");
	}

	/**
	 * 更新数据
	 * 
	 * @param columnId
	 */
	private void updateData(final String columnId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentColumnId", columnId);
		params.put("systemId", ClientUtil.getSystemId().toString());
		request.doAjax(ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc", params, 0,
				new RequestUtil.JsonCallback() {
					@Override
					public void getJson(JSONArray json) {
						if (json == null || json.length() == 0) {
							// 不做数据保存
							return;
						}

						String columns = json.toString();
						saveCache(columns, columnId);
					}
				});
	}

	/**
	 * 创建子层Menu
	 */
	private void creatSubMenu(List<Column> columnList) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RadioButton tempView;
		int i = 0;
		if (columnList != null) {
			// Old buttons are removed first so a reload does not append duplicates.
			headSubMenuGroup.removeAllViews();
			for (Column menuCol : columnList) {
				tempView = (RadioButton) inflater.inflate(
						R.layout.radio_item_head_sub_tab, headSubMenuGroup,
						false);
				tempView.setText(menuCol.getTypeName());
				// Each button's view id is its column id, which onCheckedChanged matches back to
				// the column; type ids must therefore be numeric and distinct within the list.
				tempView.setId(Integer.parseInt(menuCol.getTypeId()));
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				headSubMenuGroup.addView(tempView, lp);
				if (i == 0) {
					// Only index 0 is checked, so after each build the first child column is the
					// one displayed.
					tempView.setChecked(true);
				}
				i++;
			}
		}
	}

	/**
	 * 头部二级栏目显示出来
	 */
	private void showHeadSubMenu() {
		// Slides in from one own height above while fading in over 300 ms. The view is made
		// VISIBLE first, since a GONE view does not run its animation.
		AnimationSet showAnimationSet = new AnimationSet(true);
		showAnimationSet.addAnimation(new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f));
		showAnimationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		showAnimationSet.setDuration(300);
		showAnimationSet.setAnimationListener(new Animation.AnimationListener() {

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
		headSubMenuContainer.startAnimation(showAnimationSet);
	}

	/**
	 * 头部二级栏目隐藏起来
	 */
	private void hideHeadSubMenu() {
		// Mirror of the show animation: moves up by its own height while fading out over 300 ms,
		// then becomes GONE at the end so it takes no layout space.
		AnimationSet hideAnimationSet = new AnimationSet(true);
		hideAnimationSet.addAnimation(new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f));
		hideAnimationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		hideAnimationSet.setDuration(300);
		hideAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is what onScrollStateChanged checks before showing the row again.
				headSubMenuContainer.setVisibility(View.GONE);
			}
		});
		headSubMenuContainer.startAnimation(hideAnimationSet);
	}

	/**
	 * 切换显示的fragment
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Linear search for the column whose id string equals the checked id; e.g. id 105 matches
		// type id "105" but not "0105", and an id of -1 from a cleared group matches nothing.
		System.out.println("sub menu选中" + group + " "+checkedId);
		if (columnList != null) {
			for (Column col : columnList) {
				if (col.getTypeId().equals(checkedId+"")) {
					// Sends the same "001" behavior code as the second-level tabs, with this
					// child's type id.
					BehaviorUtil.sendBehaviorInfo(getActivity(),
							"001",
							StringUtil.fillString(col.getTypeId()));
					fillFragment(col, 1);
					return;
				}
			}
		}
	}

	/**
	 * 每次fragment显示，重新从栈上找对应的fragment，也可以处理没加载好的fragment
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When shown again, re-runs fillFragment for the still-checked button, so its child
		// fragment is shown even if it had not been added before.
		int checkedId = headSubMenuGroup.getCheckedRadioButtonId();
		if (!hidden && columnList != null) {// 如果没有隐藏
			for (Column col : columnList) {
				if (col.getTypeId().equals(checkedId+"")) {
					fillFragment(col, 1);
					return;
				}
			}
		}
	}

	/**
	 * 加载fragment内容
	 * 
	 * @param col
	 */
	private void fillFragment(Column col, int time) {
		// FragmentUtil maps the column to a fragment class, which must have a public no-argument
		// constructor for newInstance below.
		Class<? extends Fragment> fragmentClass = FragmentUtil
				.getFragmentByMode(col, 1);// 根据栏目获取对应的fragment
		try {
			// Example: parent 12 and child 105 give "column_third_12_105"; the part up to the last
			// underscore groups all children of this parent.
			String tag = "column_third_" + thisColumn.getTypeId() + "_"
					+ col.getTypeId();
			// Reusing a tagged fragment keeps its state when switching back; only a missing one is
			// created.
			Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
			boolean newFragment = false;
			if (fragment != null) {
				System.out.println("9909000:" + fragment + " isDetached:"
						+ fragment.isDetached() + " isRemoving:"
						+ fragment.isRemoving() + " isHidden:"
						+ fragment.isHidden() + " isInLayout:"
						+ fragment.isInLayout());
			}

			if (fragment == null) {
				fragment = fragmentClass.newInstance();
				newFragment = true;
				Bundle bundle = new Bundle();
				bundle.putSerializable("column", col);
				fragment.setArguments(bundle);

				// List-type children get this fragment as their scroll callback, so their
				// scrolling drives the header show and hide.
				if (fragment instanceof ListTypeFragment) {
					((ListTypeFragment) fragment).setSupScroll(this);
				}
			}
			addFragmentToStack(fragment, newFragment, tag);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将对应的fragment加入到栈
	 * 
	 * @param fragment
	 * @param newFragment
	 * @param tag
	 */
	private void addFragmentToStack(Fragment fragment, boolean newFragment,
			String tag) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The list may hold null slots, hence the per-item check.
		List<Fragment> list = getChildFragmentManager().getFragments();// 首个子fragment加入前为null
		for (Fragment fragmentItem : list != null ? list : new ArrayList<Fragment>()) {
			if (fragmentItem != null) {
				System.out.println("9909000_:" + fragmentItem + "  getTag:"
						+ fragmentItem.getTag() + " sub:"
						+ tag.substring(0, tag.lastIndexOf("_")) + " isDetached:"
						+ fragmentItem.isDetached() + " isRemoving:"
						+ fragmentItem.isRemoving() + " isHidden:"
						+ fragmentItem.isHidden() + " isInLayout:"
						+ fragmentItem.isInLayout());
				// Example: tag "column_third_12_105" gives prefix "column_third_12_", so every
				// sibling, the target included, is hidden before the target is shown or added;
				// fragments of other parents are left alone.
				if (fragmentItem.getTag() != null
						&& fragmentItem.getTag().startsWith(
								tag.substring(0, tag.lastIndexOf("_") + 1))) {
					ft.hide(fragmentItem);
					System.out.println("9909002_:" + fragmentItem + "  getTag:"
							+ fragmentItem.getTag() + " isDetached:"
							+ fragmentItem.isDetached() + " isRemoving:"
							+ fragmentItem.isRemoving() + " isHidden:"
							+ fragmentItem.isHidden() + " isInLayout:"
							+ fragmentItem.isInLayout());
				}
			}
		}
		if (newFragment) {
			// New fragments go into the container whose random id was set in onCreateView.
			ft.add(trastFragment.getId(), fragment, tag);
		} else {
			ft.show(fragment);
		}

		// commitAllowingStateLoss lets the switch happen even after state has been saved, at the
		// cost of losing it if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onRefresh(AdapterView<?> listView, int state) {
		// State 11 delays the calling thread by a random 0 to 3000 ms, e.g. Math.random() of 0.25
		// gives 750 ms; other states return at once.
		if(11==state){
			try {
				Thread.sleep(Math.round(Math.random() * 3000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
