/*
 * Shows a column's title and a tab strip of its child columns, backed by a ViewPager whose pages
 * come from CommonPagerAdapter. On first view creation, a child list cached in SharedPreferences
 * builds the tabs at once, and a background request then refreshes only the cache. On every resume
 * a second request rebuilds the tabs from the server and caches the reply. Both requests send the
 * column id and system id to the same endpoint, and the cache key is an MD5 of a prefix plus the
 * column id. Selecting a tab sends a behavior event carrying that child column's id.
 */
package com.qc.bar.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.adapter.CommonPagerAdapter;
import com.qc.bar.entity.Column;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面顶部Tab，显示二级栏目
 */
public class CommonFragment extends Fragment implements View.OnClickListener {

	private BarMainActivity barMainActivity;
	private CommonPagerAdapter commonPagerAdapter;

	/** 顶部Tab页工具 */
	private TabPageIndicator newTab;

	/** ViewPager */
	private ViewPager pager;

	private View view;

	private RequestUtil request;

	private Column thisColumn;

	private final String CACHE_NAME = "SecondColumnSharedPreferences";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls; detaching it from its old parent before
		// returning lets the container add it again, and skips rebuilding the tabs.
		if (null != view) {
			((ViewGroup) view.getParent()).removeView(view);
			return view;
		}

		barMainActivity = (BarMainActivity) getActivity();
		request = new RequestUtil(getActivity());
		Bundle bundle = getArguments();
		// A missing "column" entry leaves thisColumn null, which every later step checks before
		// use.
		thisColumn = (Column) bundle.getSerializable("column");

		view = inflater.inflate(R.layout.fragment_new_tab, container, false);

		TextView text = (TextView) view.findViewById(R.id.title);

		// 防止Column没有加载进来
		if (thisColumn != null && thisColumn.getTypeName() != null) {
			text.setText(thisColumn.getTypeName());
		}

		commonPagerAdapter = new CommonPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.viewPager);

		if (thisColumn != null && thisColumn.getTypeId() != null) {
			// The pager id comes from the column id so pagers of different columns get distinct
			// ids, and the id string must parse as an int. Without a column a random non-negative
			// id is used, e.g. Math.random() of 0.5 gives about 1073741823.
			pager.setId(Integer.parseInt(thisColumn.getTypeId()));
		} else {
			pager.setId((int) (Math.random() * Integer.MAX_VALUE));
		}

		pager.setAdapter(commonPagerAdapter);
		pager.setOffscreenPageLimit(0);

		newTab = (TabPageIndicator) view.findViewById(R.id.newTab);
		newTab.setViewPager(pager);

		if (thisColumn != null && thisColumn.getTypeId() != null) {
			// getCache returns "" when nothing is stored, so the empty check covers both a first
			// run and a cleared cache.
			String secondColumns = getCache(thisColumn.getTypeId());// 二级栏目设置缓存
			if (secondColumns != null && !secondColumns.equals("")) {
				try {
					getColumnList(secondColumns);
					if (thisColumn != null && thisColumn.getTypeId() != null) {
						// The server refresh only runs after the cache parsed; the tabs shown stay
						// as cached until onResume reloads them.
						updateData(thisColumn.getTypeId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		view.findViewById(R.id.buttonMenu).setOnClickListener(this);
		return view;
	}

	/**
	 * 每次重新显示，都需要重新拉取数据
	 */
	@Override
	public void onResume() {
		// Runs on every resume, including the first, so a cached list shown in onCreateView is
		// replaced when the fresh reply arrives.
		if (thisColumn != null && thisColumn.getTypeId() != null) {
			loadData(thisColumn.getTypeId());
		}
		super.onResume();
	}

	/**
	 * Refreshes the cache only and leaves the tabs untouched, so new data appears the next time
	 * the tabs are built.
	 */
	private void updateData(final String columnId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentColumnId", columnId);
		params.put("systemId", ClientUtil.getSystemId().toString());

		request.doAjax(ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc", params, 0,
				new RequestUtil.JsonCallback() {
					@Override
					public void getJson(JSONArray json) {
						// An empty or failed reply keeps the old cache instead of overwriting it
						// with nothing.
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
	 * A null or empty response only shows a toast. Otherwise the list is cached and the tabs are rebuilt
	 * from it.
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
									barMainActivity.getApplicationContext(),
									"请求数据失败,请稍后重试",
									Toast.LENGTH_SHORT).show();
							return;
						}

						String columns = json.toString();
						saveCache(columns, columnId);
						try {
							getColumnList(columns);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Parses the JSON text into Column objects with Gson, then replaces the adapter's tab names
	 * and columns and tells both the adapter and the indicator to redraw. Malformed text throws
	 * JSONException before any adapter state changes.
	 */
	private void getColumnList(String columns) throws JSONException {
		JSONArray columnArray = new JSONArray(columns);

		Gson gson = new Gson();
		final List<Column> columnList = gson.fromJson(columnArray.toString(),
				new TypeToken<List<Column>>() {
				}.getType());
		List<String> tabIdList = new ArrayList<String>(); // 栏目ID
		List<String> tabNameList = new ArrayList<String>(); // 栏目名称
		List<String> tabViewMode = new ArrayList<String>(); // 栏目显示模式

		for (Column c : columnList) {
			tabIdList.add(c.getTypeId());
			tabNameList.add(c.getTypeName());
			tabViewMode.add(c.getViewMode());
		}

		commonPagerAdapter.clear();
		commonPagerAdapter.setTabNameList(tabNameList);
		commonPagerAdapter.setTabColumnList(columnList);

		commonPagerAdapter.notifyDataSetChanged();
		newTab.notifyDataSetChanged();

		// The listener is replaced on each rebuild and captures this call's columnList, so tab
		// positions map to the latest list.
		newTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (columnList.size() >= position) {
					// Sends behavior code "001" with the selected child's type id passed through
					// StringUtil.fillString.
					BehaviorUtil.sendBehaviorInfo(getActivity(),
							"001",
							StringUtil.fillString(columnList.get(position)
									.getTypeId()));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 检查网络是否正常
	private boolean NetWorkIsAvailableOrNot() {
		ConnectivityManager connectivityManager = (ConnectivityManager) barMainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true only when an active network exists and is available; with no active network
		// the info is null and the result is false.
		return netWorkInfo != null && netWorkInfo.isAvailable();
	}

	/**
	 * 保存缓存
	 * 
	 * @param value
	 *            栏目下的栏目。。
	 * @param typeId
	 *            栏目ID
	 */
	private void saveCache(String value, String typeId) {
		// Each parent column gets its own entry, keyed by MD5 of "secondColumns_typeId_" plus its
		// id; a null value is stored as "", and commit() writes before returning.
		barMainActivity.getApplicationContext()
				.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit()
				.putString(StringUtil.md5("secondColumns_typeId_" + typeId), value == null ? "" : value).commit();
	}

	private String getCache(String typeId) {
		return barMainActivity.getApplicationContext()
				.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
				.getString(StringUtil.md5("secondColumns_typeId_" + typeId), "");
	}

	@Override
	public void onClick(View view) {
		// Only the menu button is registered with this listener; it opens or closes the activity's
		// left menu.
		switch (view.getId()) {
		case R.id.buttonMenu:
			barMainActivity.toggleLeftMenu();
			break;
		default:
			break;
		}
	}
}
