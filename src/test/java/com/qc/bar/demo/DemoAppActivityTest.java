package com.qc.bar.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.qc.bar.AppTest;

import org.elderen.demoapp.DemoAppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The push client's demo activity stores the client's login settings. */
public class DemoAppActivityTest extends AppTest
{
	@Test
	public void launchingStoresPushClientSettings()
	{
		DemoAppActivity demo = Robolectric.buildActivity(DemoAppActivity.class).create().get();
		// Android refuses (SuperNotCalledException) an activity whose onCreate skips super.onCreate; Robolectric only
		// leaves the flag Android checks unset.
		assertTrue((Boolean) ReflectionHelpers.getField(demo, "mCalled"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", 0);
		assertEquals("1", prefs.getString("XMPP_SYSID", null));
		assertEquals("demouser", prefs.getString("XMPP_USERNAME", null));
	}
}
