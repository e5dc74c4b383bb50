/*
 * Opens BrowseImageListActivity on three image paths at index 2 and waits until all three pager
 * pages have an image. It checks the 2/3 position label, that download writes b2.png to the public
 * pictures folder and names it in a toast, and that send wraps an ACTION_SEND of the cached copy
 * in a chooser. Touch events then go to the overlay view rather than the pager: a pinch zooms only
 * the page on screen, and swipes first pan the zoomed image and only then turn the page.
 */
package com.qc.bar.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.bar.AppTest;
import com.qc.bar.activity.BrowseImageListActivity;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The image browser. */
public class BrowseImageTest extends AppTest
{
	/** The scale of a page's image; 0 until it has loaded. */
	static float zoom(View page)
	{
		// values[0] is the matrix's x scale; with no drawable the method returns 0, so the product
		// in the wait below stays 0 until every page has loaded.
		float[] values = new float[9];
		ImageView image = (ImageView) page.findViewById(R.id.browseImageListItemImage);
		image.getImageMatrix().getValues(values);
		return image.getDrawable() == null ? 0 : values[0];
	}

	@Test
	public void showsPositionSavesSendsAndZoomsTheShownImage() throws Exception
	{
		// With index 2 the label reads 2/3 and b2.png, the second path, is the one saved and sent,
		// so the index counts from 1.
		Intent intent = new Intent().putExtra("index", 2).putStringArrayListExtra("imagePathList", new ArrayList<String>(Arrays
				.asList(ClientUtil.BASE_PATH + "/images/hotel/b1.png", ClientUtil.BASE_PATH + "/images/news/b2.png",
						ClientUtil.BASE_PATH + "/images/theme/b3.png")));
		BrowseImageListActivity browser = Robolectric.buildActivity(BrowseImageListActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) browser.findViewById(R.id.browseImageListViewPager);
		waitUntil(() -> pager.getChildCount() == 3 && zoom(pager.getChildAt(0)) * zoom(pager.getChildAt(1))
				* zoom(pager.getChildAt(2)) > 0);
		assertEquals("2/3", ((TextView) browser.findViewById(R.id.browseImageListPage)).getText().toString());
		browser.findViewById(R.id.buttonDownload).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b2.png");
		assertEquals("图片已保存到\n" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
		browser.findViewById(R.id.buttonSend).performClick();
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(ClientUtil.CACHE_PATH, "b2.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// a pinch on the overlay zooms the page shown, and only that one
		float fit = zoom(pager.getChildAt(0));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		// 0x100 puts pointer index 1 into the action bits, so the second event reads as the second
		// finger going down.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 0x100, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++)
		{
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			// The finger gap grows by 60 each step: 180 at step 0, then 240, 300 and 360, so the
			// pinch zooms in.
			a.x = 70 - 30 * i;
			b.x = 250 + 30 * i;
			a.y = b.y = 200;
			browser.findViewById(R.id.browseImageListViewOverlay).dispatchTouchEvent(MotionEvent.obtain(0, 20 * i,
					actions[i], i == 0 ? 1 : 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		for (int i = 0; i < 3; i++)
		{
			View page = pager.getChildAt(i);
			// The page whose left edge matches the pager's scroll offset is the one on screen;
			// only that page should be scaled past its fitted zoom.
			boolean shown = page.getLeft() == pager.getScrollX();
			assertEquals(shown, zoom(page) > fit);
		}

		// zoomed in, a swipe first drags the image to its edge, and the next swipe turns the page
		for (int s = 0; s < 2; s++)
		{
			for (int i = 0; i < 4; i++)
			{
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Each swipe runs x from 300 to 0 in steps of 100 over 30 ms. The first only pans
				// the zoomed image, so the label stays 2/3; the second turns the page to 3/3.
				browser.findViewById(R.id.browseImageListViewOverlay).dispatchTouchEvent(MotionEvent.obtain(100 + 100 * s,
						100 + 100 * s + 10 * i, action, 300 - 100 * i, 200, 0));
			}
			assertEquals(s == 0 ? "2/3" : "3/3", ((TextView) browser.findViewById(R.id.browseImageListPage)).getText().toString());
		}
	}
}
