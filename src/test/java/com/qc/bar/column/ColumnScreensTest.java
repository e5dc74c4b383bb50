/*
 * Exercises the column screens. BarMainActivity is opened from a column list stored in
 * SharedPreferences, ListTypeActivity from a Column in its "data" extra, and the tests also cover
 * the grid screens, ListTypeAdapterFactory, cell colouring and the my-location column. The shared
 * helpers are openMain, openList, list, refresh (pull-down or load-more, then wait for the adapter
 * to report a change), tap (click a position, then take the started intent) and shownUnder161
 * (read the visible third-level lists). The default time zone is saved per test instance and
 * restored after each test, because one test switches it to UTC.
 */
package com.qc.bar.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qc.bar.AppTest;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.FoodCategoryListActivity;
import com.qc.bar.activity.ListTypeActivity;
import com.qc.bar.activity.SettingIntroduceActivity;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.adapter.GridViewImageTextContentAdapter;
import com.qc.bar.adapter.ListView1Adapter;
import com.qc.bar.adapter.ListView2Adapter;
import com.qc.bar.adapter.ListView3Adapter;
import com.qc.bar.adapter.ListView5Adapter;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.Content;
import com.qc.bar.factory.ListTypeAdapterFactory;
import com.qc.bar.fragment.CommonFragment;
import com.qc.bar.fragment.ListTypeFragment;
import com.qc.bar.util.GridViewUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sub-columns (viewMode 6), lists (1, 2, 3), the grid (4), my location (7) and content types. */
public class ColumnScreensTest extends AppTest
{
	/**
	 * JUnit makes a new instance for each test, so this holds the zone as it was before that test
	 * ran.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone()
	{
		TimeZone.setDefault(zone);
	}

	/**
	 * A viewMode 1 list column that several tests open as their list screen.
	 */
	static final String NEWS = "{typeId:'11',typeName:'要闻',viewMode:'1',columnType:'2'}";

	static Column column(String json)
	{
		return new Gson().fromJson(json, Column.class);
	}

	static BarMainActivity openMain(String columns)
	{
		// The column list is written under column_cache before the activity is built, so the main
		// screen starts from this JSON.
		RuntimeEnvironment.getApplication().getSharedPreferences("column_preferences", 0).edit()
				.putString("column_cache", columns).commit();
		return Robolectric.buildActivity(BarMainActivity.class).setup().get();
	}

	static ListTypeActivity openList(String column)
	{
		return Robolectric.buildActivity(ListTypeActivity.class, new Intent().putExtra("data", column(column))).setup().get();
	}

	static AsynRefreshListView list(Activity activity)
	{
		return (AsynRefreshListView) activity.findViewById(R.id.listViewTypeView);
	}

	/** Runs a pull-down (11) or load-more (12) as the list does and waits until the list has shown the reply. */
	static void refresh(AsynRefreshListView list, int state) throws Exception
	{
		// A one-element array is used so the anonymous observer can increment it.
		final int[] changes = { 0 };
		// The observer is registered before the refresh is triggered, so a reply that lands at
		// once is still counted.
		list.getAdapter().registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				changes[0]++;
			}
		});
		// State 11 goes through the list's own pull-down; any other state calls the adapter
		// directly, which acts as the list's refresh listener.
		if (state == 11)
		{
			list.refreshNow();
		}
		else
		{
			((AsynRefreshListView.OnRefreshListener) list.getAdapter()).onRefresh(list, state);
		}
		// Returns at the first data change the adapter reports, not when every row has been drawn.
		waitUntil(() -> changes[0] > 0);
	}

	/** Titles of the third-level lists shown under the first sub-column tab (动态, 161). */
	static String shownUnder161(CommonFragment common)
	{
		String shown = "";
		// The tag follows the FragmentPagerAdapter pattern of pager id and item id, here pager 16
		// and an item id equal to the hash of "161".
		Fragment page = common.getChildFragmentManager().findFragmentByTag("android:switcher:16:" + "161".hashCode());
		List<Fragment> third = page == null ? null : page.getChildFragmentManager().getFragments();
		// A missing page or a null fragment list leaves the result as the empty string.
		for (Fragment f : third == null ? new ArrayList<Fragment>() : third)
		{
			if (f instanceof ListTypeFragment && f.isVisible())
			{
				AsynRefreshListView list = ((ListTypeFragment) f).getArListView();
				// Each visible list adds "-" when empty or its first title plus ";", so one loaded
				// list gives "Title;" and an empty one gives "-".
				shown += list.getCount() == 0 ? "-" : ((Content) list.getItemAtPosition(0)).getContentTitle() + ";";
			}
		}
		return shown;
	}

	@Test
	public void subColumnTabsMenuAndChosenListShowAndSurviveTabSwitch() throws Exception
	{
		BarMainActivity main = openMain("[{typeId:'16',typeName:'政务',viewMode:'6',columnType:'1'}," + NEWS + "]");
		final CommonFragment common = (CommonFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		final ViewGroup tabStrip = (ViewGroup) ((ViewGroup) common.getView().findViewById(R.id.newTab)).getChildAt(0);
		// Ending in ";" means the last visible list already has its first row.
		waitUntil(() -> tabStrip.getChildCount() == 3 && shownUnder161(common).endsWith(";"));
		assertEquals("动态", ((TextView) tabStrip.getChildAt(0)).getText().toString());
		assertEquals("公开", ((TextView) tabStrip.getChildAt(1)).getText().toString());
		assertEquals("快报", ((TextView) tabStrip.getChildAt(2)).getText().toString());
		assertEquals("政府工作会议召开;", shownUnder161(common));

		// The second button of the sub-menu swaps the list shown under the first tab.
		RadioButton second = (RadioButton) ((ViewGroup) common.getView().findViewById(R.id.headSubMenuGroup)).getChildAt(1);
		assertEquals("图说", second.getText().toString());
		second.performClick();
		waitUntil(() -> shownUnder161(common).equals("图说新农村;"));

		// The pager's view id is the column's typeId, 16.
		ViewPager pager = (ViewPager) common.getView().findViewById(16);
		pager.setCurrentItem(2, false); // page 0 is destroyed, then built again
		waitUntil(() -> true);
		pager.setCurrentItem(0, false);
		// After page 0 is rebuilt it must still show the list chosen from the menu, not the
		// default one.
		waitUntil(() -> shownUnder161(common).equals("图说新农村;"));

		TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
		tabs.setCurrentTab(1);
		waitUntil(() -> true);
		// Leaving the main tab and coming back must also keep that chosen list.
		tabs.setCurrentTab(0);
		waitUntil(() -> shownUnder161(common).equals("图说新农村;"));
	}

	@Test
	public void emptySubColumnReplyKeepsCachedTabsAndWarns() throws Exception
	{
		String cached = "[{\"typeId\":\"161\",\"typeName\":\"动态\",\"viewMode\":\"6\",\"columnType\":\"1\"}]";
		// The cache key is the md5 of "secondColumns_typeId_" followed by the typeId, here 1611.
		String key = StringUtil.md5("secondColumns_typeId_1611");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SecondColumnSharedPreferences", 0);
		prefs.edit().putString(key, cached).commit();
		BarMainActivity main = openMain("[{typeId:'1611',typeName:'工作',viewMode:'6',columnType:'1'}]");
		waitUntil(() -> "请求数据失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The pager of column 1611 still builds its single tab from the cache, and the stored
		// cache is left as it was.
		assertEquals(1, ((ViewPager) main.findViewById(1611)).getAdapter().getCount());
		assertEquals(cached, prefs.getString(key, null));
	}

	@Test
	public void emptySubColumnReplyAfterLeavingStillWarns() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("column_preferences", 0).edit()
				.putString("column_cache", "[{typeId:'1611',typeName:'工作',viewMode:'6',columnType:'1'}]").commit();
		// The activity is destroyed right away; the failure toast must still appear once the
		// request returns.
		Robolectric.buildActivity(BarMainActivity.class).setup().pause().stop().destroy();
		waitUntil(() -> "请求数据失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listShowsCacheFirstPagesRefreshesAndOpensArticleWithItsTime() throws Exception
	{
		// UTC fixes the formatted time that is checked below to "2014-10-17 00:00:00".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ListTypeActivity activity = openList(NEWS);
		final AsynRefreshListView list = list(activity);
		waitUntil(() -> list.getCount() == 8);
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.list_item_style1_title);
		assertEquals("全市秋收工作进展顺利", title.getText().toString());
		// The first page has 8 rows; load-more brings the count to 10.
		refresh(list, 12);
		assertEquals(10, list.getCount());
		refresh(list, 12); // the short last page again: replaced, not repeated
		assertEquals(10, list.getCount());
		Intent again = new Intent().putExtra("data", column(NEWS));
		// A fresh activity, only created, already shows 10 rows, so both pages came back from its
		// cache.
		assertEquals(10, list(Robolectric.buildActivity(ListTypeActivity.class, again).create().get()).getCount());
		// A pull-down drops back to the first page of 8.
		refresh(list, 11);
		assertEquals(8, list.getCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The item click starts the article asynchronously; peek waits without taking the intent,
		// and get then takes it.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2014-10-17 00:00:00", article.getStringExtra("time"));
		assertTrue(article.getStringExtra("data").contains("2014-10-17 00:00:00"));
		assertTrue(article.getStringExtra("data").contains("各地秋收已过半，粮食产量稳定。"));
	}

	@Test
	public void loadMorePastAFullLastPageAddsNothing() throws Exception
	{
		// Column 1612 fills its only page with 8 rows, so each later load-more must leave the
		// count at 8.
		AsynRefreshListView list = list(openList("{typeId:'1612',typeName:'图说',viewMode:'2',columnType:'2'}"));
		waitUntil(() -> list.getCount() == 8);
		refresh(list, 12);
		refresh(list, 12);
		assertEquals(8, list.getCount());
	}

	static Intent tap(Activity activity, AdapterView<?> view, int position) throws Exception
	{
		// getView builds the row even if it is off screen, so positions past the visible rows can
		// be tapped; the position is also passed as the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position); // rows below the screen too
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Taking the intent clears it, so the next tap reads only its own start.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void factoryPicksListStyleByViewMode()
	{
		Context c = RuntimeEnvironment.getApplication();
		AsynRefreshListView view = new AsynRefreshListView(c);
		Column news = column(NEWS);
		assertEquals(ListView1Adapter.class, ListTypeAdapterFactory.getInstance(1, c, view, news).getClass());
		assertEquals(ListView2Adapter.class, ListTypeAdapterFactory.getInstance(2, c, view, news).getClass());
		assertEquals(ListView3Adapter.class, ListTypeAdapterFactory.getInstance(3, c, view, news).getClass());
		assertEquals(ListView5Adapter.class, ListTypeAdapterFactory.getInstance(5, c, view, news).getClass());
		// Mode 4 with a columnType 1 column still gets the style-one list adapter, while mode 7
		// gets none.
		assertEquals(ListView1Adapter.class, ListTypeAdapterFactory.getInstance(4, c, view, column("{typeId:'145',columnType:'1'}")).getClass());
		assertNull(ListTypeAdapterFactory.getInstance(7, c, view, column("{typeId:'1453'}")));
	}

	@Test
	public void slideshowTitlesFollowPagesAndATapOpensTheShownArticle() throws Exception
	{
		Activity activity = openList("{typeId:'13',typeName:'焦点',viewMode:'3',columnType:'2'}");
		final AsynRefreshListView list = list(activity);
		waitUntil(() -> list.getCount() == 5);
		ListView3Adapter adapter = (ListView3Adapter) list.getAdapter(); // its pager and title are those of row 0
		// The slideshow has three pages, and its title follows the current page.
		assertEquals(3, adapter.pager.getAdapter().getCount());
		assertEquals("新区建设一周年", adapter.pagerTitle.getText().toString());
		adapter.pager.setCurrentItem(1, false);
		assertEquals("高铁站主体完工", adapter.pagerTitle.getText().toString());

		// Down, a 190-pixel vertical move, then up is a drag; the down and up at one point after
		// it form the tap that opens page 1's article.
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 12, 200, 0));
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 12, 200, 0));
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 250, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertTrue(article.getStringExtra("data").contains("高铁站主体完工，预计明年通车。"));
		// Only the tap's intent was started, so nothing is left to take.
		assertNull(shadowOf(activity).getNextStartedActivity()); // the drag opened nothing

		adapter.getView(0, null, list); // the slideshow row built again shows page 0, and a tap opens page 0
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adapter.pager.dispatchTouchEvent(MotionEvent.obtain(0, 350, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("data").contains("新区建设一周年。"));
	}

	@Test
	public void gridShowsSubColumnsAndOpensThemAndTheirChildren() throws Exception
	{
		Activity grid = Robolectric.setupActivity(FoodCategoryListActivity.class);
		final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.myGridView);
		// Rows of four: cells 4 and 7 share a top, so the three blanks finish the second row.
		waitUntil(() -> cells.getCount() == 8); // 5 sub-columns and 3 blank cells closing the row
		assertEquals(cells.getChildAt(4).getTop(), cells.getChildAt(7).getTop());
		assertEquals("酒店", ((TextView) cells.getChildAt(0).findViewById(R.id.tvGridViewItemText)).getText().toString());

		// Cell 4, the fifth sub-column, carries column 1455 in its "data" extra.
		Intent guide = tap(grid, cells, 4);
		assertEquals("1455", ((Column) guide.getSerializableExtra("data")).getTypeId());
		Activity guideList = Robolectric.buildActivity(ListTypeActivity.class, guide).setup().get();
		final AsynRefreshListView children = list(guideList);
		// Column 1455 lists two child columns, and tapping the first opens another list screen for
		// it.
		waitUntil(() -> children.getCount() == 2);
		Intent traffic = tap(guideList, children, 0);
		assertEquals(ListTypeActivity.class.getName(), traffic.getComponent().getClassName());
		assertEquals("交通", ((Column) traffic.getSerializableExtra("data")).getTypeName());
	}

	@Test
	public void cellTakesTheRequestedColorAfterTheDelay() throws Exception
	{
		final View cell = new View(RuntimeEnvironment.getApplication());
		// The colour is only checked after the delay of 10, by waiting until the background turns
		// into an LTGRAY ColorDrawable.
		GridViewUtil.changeCellBackgroundColor(cell, Color.LTGRAY, 10);
		waitUntil(() -> cell.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) cell.getBackground()).getColor() == Color.LTGRAY);
	}

	@Test
	public void loadMoreAfterAFailedFirstFetchLoadsTheFirstPage() throws Exception
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		AsynRefreshGridView view = new AsynRefreshGridView(activity);
		final int[] requests = {0};
		final GridViewImageTextContentAdapter grid = new GridViewImageTextContentAdapter(activity, view, 12) {
			@Override
			protected String getUrl(Map<String, Object> params, int page)
			{
				// pageSize is set on every URL build; with 3 contents and a size of 2, page 1
				// holds 2 and page 2 holds 1.
				pageSize = 2; // column 12 holds 3 contents: two pages
				String url = super.getUrl(params, page);
				// Only the first URL built is broken, so exactly one fetch fails.
				return requests[0]++ == 0 ? url + ".missing" : url; // the first fetch fails
			}
		};
		grid.onRefresh(view, 12);
		waitUntil(() -> grid.getCount() > 0);
		// A count of 2 means page 1 was loaded after the failure rather than page 2, which would
		// give 1.
		assertEquals(2, grid.getCount());
	}

	@Test
	public void myLocationColumnOpensBaiduMapAtTheFix() throws Exception
	{
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(104.5);
		fix.setTime(System.currentTimeMillis());
		// The shadow manager reports GPS as enabled, with a fix at 30.25, 104.5 stamped with the
		// current time.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Activity main = openMain("[{typeId:'145',typeName:'生活',viewMode:'4',columnType:'1',typeLevel:'1'}]");
		final AdapterView<?> cells = (AdapterView<?>) main.findViewById(R.id.myGridViewTypeView);
		waitUntil(() -> cells.getCount() == 8);
		assertEquals(cells.getChildAt(4).getTop(), cells.getChildAt(7).getTop()); // rows of 4
		// Cell 2 must start the Baidu Map app with a marker at the fix's latitude and longitude.
		Intent map = tap(main, cells, 2);
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		// The data string is passed as the failure message so a mismatch shows the URI that was
		// actually built.
		assertTrue(map.getDataString(), map.getDataString().startsWith("bdapp://map/marker?location=30.25,104.5&"));
	}

	@Test
	public void linkPhoneAndActivityContentsOpenTheirTargets() throws Exception
	{
		Activity activity = openList(NEWS);
		final AsynRefreshListView list = list(activity);
		waitUntil(() -> list.getCount() == 8);
		refresh(list, 12);
		// The row built for position 0 is reused for position 7, a link, so any read count it
		// showed must be cleared.
		TextView read = (TextView) list.getAdapter().getView(7, list.getAdapter().getView(0, null, list), list)
				.findViewById(R.id.list_item_style1_readtime);
		assertEquals("", read.getText().toString()); // a reused row shows no read count for a link
		Intent link = tap(activity, list, 7);
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.example.com/", link.getStringExtra("url"));
		// After the load-more, positions 7, 8 and 9 hold a link, a phone number and an activity
		// content, each opening its own target.
		Intent call = tap(activity, list, 8);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12345", call.getDataString());
		assertEquals(SettingIntroduceActivity.class.getName(), tap(activity, list, 9).getComponent().getClassName());
	}
}
