/*
 * Checks four tab fragments (news, convenience, food, travel) outside the app's main screen.
 * host() adds the fragment to a bare FragmentActivity, runs the transaction at once and idles the
 * main looper, so views and adapters exist before the asserts. tap() clicks a cell of a grid or
 * list and returns the intent it started, or null. That lets a test check both which cells open a
 * screen and which do nothing. Each host() call replaces the host field, and tap() always reads
 * from the newest host.
 */
package com.qc.bar.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.qc.bar.AppTest;
import com.qc.bar.activity.FoodCategoryListActivity;
import com.qc.bar.activity.NewContentActivity;
import com.qc.bar.activity.NewSubListActivity;
import com.qc.bar.activity.TravelSpotListActivity;
import com.qc.bar.fragment.TabConvenienceFragment;
import com.qc.bar.fragment.TabFoodFragment;
import com.qc.bar.fragment.TabNewFragment;
import com.qc.bar.fragment.TabTravelFragment;
import com.qc.bc.bar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Tab* fragments no view mode picks, hosted in a plain FragmentActivity. */
public class TabFragmentsTest extends AppTest
{
	private FragmentActivity host;

	private void host(Fragment fragment)
	{
		host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit() only schedules the add. executePendingTransactions performs it now, and the
		// idle then runs whatever work was posted to the main looper during set-up.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the cell at position; returns the activity the tap started, or null. */
	private Intent tap(int viewId, int position)
	{
		AdapterView<?> view = (AdapterView<?>) host.findViewById(viewId);
		// performItemClick needs the child view at that position. Children are counted from the
		// first visible row, so position 1 with row 0 on top is child 1. The position is also
		// passed as the item id.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void newTabShowsPagesAndListOpensSubListOrContent()
	{
		host(new TabNewFragment());
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("巴中", pager.getAdapter().getPageTitle(0));
		assertEquals(8, ((ListView) host.findViewById(R.id.newListView)).getAdapter().getCount());
		// Row 0 and row 1 lead to different screens (a sub-list and an article), so this checks
		// both kinds of row in the one list.
		assertEquals(NewSubListActivity.class.getName(), tap(R.id.newListView, 0).getComponent().getClassName());
		assertEquals(NewContentActivity.class.getName(), tap(R.id.newListView, 1).getComponent().getClassName());
	}

	@Test
	public void convenienceTabShowsItsPages()
	{
		for (int round = 0; round < 2; round++) // a second screen, the first still open, shows its own pages
		{
			host(new TabConvenienceFragment());
			ViewPager pager = (ViewPager) host.findViewById(R.id.convPager);
			assertEquals(4, pager.getAdapter().getCount());
			assertEquals(8, ((GridView) host.findViewById(R.id.life_grid)).getAdapter().getCount());
			assertEquals(4, ((ListView) host.findViewById(R.id.convListView)).getAdapter().getCount());
		}
	}

	@Test
	public void foodTabCategoryOpensCategoryList()
	{
		host(new TabFoodFragment());
		assertEquals(4, ((GridView) host.findViewById(R.id.gvFoodWebsite)).getAdapter().getCount());
		Intent open = tap(R.id.gvFoodCategory, 1);
		assertEquals(FoodCategoryListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		// Only some cells open a list. Category 1 starts FoodCategoryListActivity with position 1,
		// while category 2 and the first website cell start nothing.
		assertNull(tap(R.id.gvFoodCategory, 2));
		assertNull(tap(R.id.gvFoodWebsite, 0));
	}

	@Test
	public void travelTabSpotOpensSpotList()
	{
		host(new TabTravelFragment());
		assertEquals(4, ((GridView) host.findViewById(R.id.gvTravelWebsite)).getAdapter().getCount());
		// The position extra carries the tapped cell's index, 2 here. Spot 3 and the first website
		// cell are then expected to start nothing.
		Intent open = tap(R.id.gvTravelSpot, 2);
		assertEquals(TravelSpotListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("position", -1));
		assertNull(tap(R.id.gvTravelSpot, 3));
		assertNull(tap(R.id.gvTravelWebsite, 0));
	}
}
