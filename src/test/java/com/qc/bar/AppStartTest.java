package com.qc.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.LoginLoadActivity;
import com.qc.bc.bar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * App start: the launcher activity posts the device info, checks the version, fetches the columns and opens the
 * main screen with one tab per column. Also the README's start command: it prints the tabs that screen shows.
 */
public class AppStartTest extends AppTest
{
	@Test
	public void startOpensMainScreenWithOneTabPerColumn() throws Exception
	{
		final Activity splash = Robolectric.setupActivity(LoginLoadActivity.class);
		waitUntil(() -> splash.isFinishing() && shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BarMainActivity.class.getName(), next.getComponent().getClassName());

		BarMainActivity main = Robolectric.buildActivity(BarMainActivity.class, next).setup().get();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
		{
			shown.append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_name)).getText()).append(' ');
		}
		System.out.println("BarMainActivity tabs: " + shown.toString().trim());
		assertTrue(tabs.getTabCount() > 0);
		String cache = RuntimeEnvironment.getApplication().getSharedPreferences("column_preferences", 0)
				.getString("column_cache", null);
		assertEquals(new org.json.JSONArray(cache).length(), tabs.getTabCount());
	}
}
