package com.qc.bar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

import com.qc.bar.util.ClientUtil;

import bzserver.StubServer;

/**
 * Base of the app's tests: runs them under Robolectric against the server stand-in of stubs/server, started once per
 * JVM unless -Dbzs.server points at a running one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest
{
	/** Robolectric's TabHost shadow puts the tab buttons outside the TabWidget; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	static
	{
		if (System.getProperty("bzs.server") == null)
		{
			StubServer server = StubServer.start(0);
			System.setProperty("bzs.server", server.getBaseUrl());
		}
		if (System.getProperty("bzs.dwz") == null)
		{
			System.setProperty("bzs.dwz", System.getProperty("bzs.server") + "/short_url/shorten.json?source=app");
		}
	}

	@Before
	public void grantPermissions()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The session is static, as in the app's process: each test starts logged out. */
	@After
	public void logout()
	{
		ClientUtil.clearUserSession();
	}

	/** Runs the main looper until the condition holds, as the app's UI thread would while replies come in. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
