/*
 * Drives the hotel column end to end: a column of type 3 is opened through ContentHandle, and the
 * intent it starts builds HotelListActivity, which must fill its first page of ten rows before one
 * more page is asked for. A new list activity then shows all eleven rows at once. Tapping the
 * first row hands its intent to HotelDetailsActivity, whose call, address and picture views each
 * start an intent that is checked in turn.
 */
package com.qc.bar.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qc.bar.AppTest;
import com.qc.bar.activity.HotelDetailsActivity;
import com.qc.bar.activity.HotelListActivity;
import com.qc.bar.adapter.HotelListAdapter;
import com.qc.bar.entity.Column;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Hotel list (paging, cache) and a hotel's details, call, map and pictures. */
public class HotelTest extends AppTest
{
	/**
	 * Looks up the adapter again on each call, so the polling lambdas below always read the
	 * current row count.
	 */
	static HotelListAdapter adapter(Activity a)
	{
		return (HotelListAdapter) ((ListView) a.findViewById(R.id.hotelListView)).getAdapter();
	}

	@Test
	public void hotelListPagesIsCachedAndOpensDetails() throws Exception
	{
		Activity from = Robolectric.setupActivity(Activity.class);
		ContentHandle.ContentJump(from, new Gson().fromJson("{typeId:'1451',viewMode:'1',columnType:'3'}", Column.class));
		final HotelListActivity hotels = Robolectric.buildActivity(HotelListActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		waitUntil(() -> adapter(hotels).getCount() == 10);
		final ListView list = (ListView) hotels.findViewById(R.id.hotelListView);
		// Runs on a thread of its own so the wait below can keep polling while the next page
		// loads.
		new Thread(() -> hotels.onRefresh(list, 12)).start(); // load more, as the list does at its end
		waitUntil(() -> adapter(hotels).getCount() == 11);
		// A new activity built with no column intent still reports 11 rows, which can only come
		// from the pages loaded above being kept.
		assertEquals(11, adapter(Robolectric.buildActivity(HotelListActivity.class).setup().get()).getCount());

		list.performItemClick(null, 0, 0);
		HotelDetailsActivity details = Robolectric.buildActivity(HotelDetailsActivity.class,
				shadowOf(hotels).getNextStartedActivity()).setup().get();
		assertEquals("江城大酒店", ((TextView) details.findViewById(R.id.hotelName)).getText().toString());
		details.findViewById(R.id.buttonCall).performClick();
		assertEquals("tel:0827-5551001", shadowOf(details).getNextStartedActivity().getDataString());
		details.findViewById(R.id.hotelAddressItem).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		assertEquals("人民路1号", map.getData().getQueryParameter("address"));
		details.findViewById(R.id.hotelPicturePathListContainer).performClick();
		assertEquals(ClientUtil.BASE_PATH + "/images/hotel/1b.png",
				shadowOf(details).getNextStartedActivity().getStringArrayListExtra("imagePathList").get(1));
	}
}
