/*
 * Covers three ways out of the splash screen LoginLoadActivity: no network on a first start, an
 * installed version older than the server's, and a failed version request. startOldVersion() sets
 * the installed versionName to 0.9 in Robolectric's package manager before launching. next() waits
 * until the splash has started something and returns that screen's class name. The bzs.fail
 * property that one test sets is cleared after every test.
 */
package com.qc.bar.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qc.bar.AppTest;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.LoginLoadActivity;
import com.qc.bar.util.ClientUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start's branches: offline first start, and the version check (UpdateManager mode 2) on the splash screen. */
public class StartBranchesTest extends AppTest
{
	@After
	public void serverBack()
	{
		// System properties outlive a single test in the same JVM. Without this, the version route
		// would keep failing in the tests that run later.
		System.clearProperty("bzs.fail");
	}

	/** Launches the splash screen as an app whose installed version is older than the server's latest (1.0). */
	private static Activity startOldVersion()
	{
		Context app = RuntimeEnvironment.getApplication();
		// This is set before the launch so that the splash already sees 0.9 when it compares its
		// version with the server's 1.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		return Robolectric.setupActivity(LoginLoadActivity.class);
	}

	private static String next(Activity activity) throws Exception
	{
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void offlineWithoutCacheToastsThenCloses() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline. With nothing cached, the splash
		// must toast and then finish without starting any screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final Activity splash = Robolectric.setupActivity(LoginLoadActivity.class);
		assertEquals("首次使用请先连接网络！", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void newerVersionDeclinedStartsAppAcceptedOpensDownloadPage() throws Exception
	{
		Activity splash = startOldVersion();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.0"));
		// Declining the offer with the negative button must still carry the splash on to
		// BarMainActivity.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(BarMainActivity.class.getName(), next(splash));

		final Activity again = startOldVersion();
		// The second launch makes a second dialog. Waiting for one that differs from the first
		// keeps the click off the old dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> again.isFinishing());
		Intent download = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(ClientUtil.BASE_PATH + "/download/index.html?appId=d0751", download.getDataString());
	}

	@Test
	public void failedVersionCheckStillStartsApp() throws Exception
	{
		// StubServer answers 503 to any route named in bzs.fail, so the version check fails here.
		// The splash must still open the app and show no dialog.
		System.setProperty("bzs.fail", "client/getAppVersion.qc");
		Activity splash = startOldVersion();
		assertEquals(BarMainActivity.class.getName(), next(splash));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
