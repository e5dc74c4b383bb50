/*
 * Starts the app the way a user does: the image cache is emptied, LoginLoadActivity's next started
 * intent builds BarMainActivity, and the test waits until three tab icons are cached. The tests
 * switch tabs, checking that the icons swap and that a behaviour record reaches the server. They
 * slide the side menu in and out with its button, its cover and a fling, and log in a newly
 * registered user to see the menu's name, round photo and favourite count. They also share the
 * app. The logged-in test prepares its user over HTTP with call before it opens the main screen.
 */
package com.qc.bar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qc.bar.AppTest;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.LoginActivity;
import com.qc.bar.activity.LoginLoadActivity;
import com.qc.bar.activity.MyFavouriteActivity;
import com.qc.bar.activity.ScanQRCodeActivity;
import com.qc.bar.activity.SettingActivity;
import com.qc.bar.activity.SettingIntroduceActivity;
import com.qc.bar.activity.SettingSelfActivity;
import com.qc.bar.fragment.CommonFragment;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's tabs, its side menu and sharing the app. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest
{
	/**
	 * Kept so a test can pause and resume the main activity, which the tests use to bring a login
	 * or logout made on another screen into the menu.
	 */
	private ActivityController<BarMainActivity> controller;
	private BarMainActivity main;

	@After
	public void logOut()
	{
		// Clears any session a test set through LoginActivity, so the next test starts logged out.
		ClientUtil.clearUserSession();
	}

	/** Starts the app with an empty image cache and waits until the tab icons it needs are downloaded and cached. */
	private void openMain() throws Exception
	{
		// listFiles returns null when the folder does not exist yet, and the loop's null check
		// covers that case.
		File[] cached = new File(ClientUtil.CACHE_PATH).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
		{
			cached[i].delete();
		}
		final Activity splash = Robolectric.setupActivity(LoginLoadActivity.class);
		// peekNextStartedActivity leaves the intent in place, so the next line can still take it
		// with getNextStartedActivity.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		controller = Robolectric.buildActivity(BarMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = controller.get();
		// The test does not go on until all three of these icon files are in the cache.
		waitUntil(() -> new File(ClientUtil.CACHE_PATH, "news_s.png").exists() && new File(ClientUtil.CACHE_PATH, "gov.png").exists()
				&& new File(ClientUtil.CACHE_PATH, "gov_s.png").exists());
	}

	/** A request to the server stand-in, as the app's forms send it. */
	private static String call(String path, String... form) throws Exception
	{
		// Builds BASE_PATH/path?k1=v1&k2=v2& from name and value pairs, URL-encoding each value.
		// An odd-length form would index past its end, and the trailing & is left in the URL.
		StringBuilder url = new StringBuilder(ClientUtil.BASE_PATH).append('/').append(path).append('?');
		for (int i = 0; i < form.length; i += 2)
		{
			url.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
		}
		try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8"))
		{
			// The \A delimiter makes next() return the whole response body as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	private static void animate()
	{
		// Advances the main looper by 500 ms so a slide animation in progress can run before
		// margins or layout are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private int tabLeftMargin()
	{
		// Positive while the side menu is open and 0 once it is closed, as the assertions below
		// use it.
		return ((LinearLayout.LayoutParams) main.findViewById(R.id.tabHost).getLayoutParams()).leftMargin;
	}

	/** Taps a side menu item; returns the activity it started, if any. */
	private String click(int id)
	{
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Null means the click started nothing, which lets a test check that a button does nothing
		// in the current login state.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static Bitmap icon(TabWidget tabs, int i)
	{
		// The cast assumes the tab image holds a bitmap, as the cached icons here do.
		return ((BitmapDrawable) ((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_image)).getDrawable()).getBitmap();
	}

	@Test
	public void switchingTabsSwapsIconsPostsBehaviourAndComesBack() throws Exception
	{
		openMain();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		// The swap is checked by bitmap: after the click, tab 0 must look as tab 5 did and tab 5
		// as tab 0 did.
		Bitmap selected = icon(tabs, 0);
		Bitmap normal = icon(tabs, 5);
		tabs.getChildTabViewAt(5).performClick(); // 政务 (typeId 16, viewMode 6)
		assertTrue(icon(tabs, 0).sameAs(normal));
		assertTrue(icon(tabs, 5).sameAs(selected));
		// Polls the server's behaviour log until it holds operateType 001 with operateObjId 016.
		// (?s) lets .* cross newlines, and [^}]* keeps both fields inside one JSON object.
		waitUntil(() -> call("bzs/behaviours.json").matches("(?s).*\"operateType\":\"001\"[^}]*\"operateObjId\":\"016\".*"));

		tabs.getChildTabViewAt(0).performClick();
		waitUntil(() -> true);
		tabs.getChildTabViewAt(5).performClick();
		waitUntil(() -> true);
		// After leaving the tab and coming back, the same tab's fragment must still be attached
		// and visible, with its own title.
		CommonFragment shown = (CommonFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		assertTrue(shown.getView().isShown());
		assertEquals("政务", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());

		// Tab 5's icon here comes from files that openMain's download already wrote to the cache.
		BarMainActivity next = Robolectric.buildActivity(BarMainActivity.class, main.getIntent()).setup().get(); // the next start
		assertTrue(icon((TabWidget) next.findViewById(android.R.id.tabs), 5).sameAs(normal)); // from the cache

		// With no active network and one cached icon deleted, the start must still build the tab
		// bar and let tab 5 be selected.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new File(ClientUtil.CACHE_PATH, "photo.png").delete(); // an offline start with one cached icon missing
		TabHost offline = (TabHost) Robolectric.buildActivity(BarMainActivity.class, main.getIntent()).setup().get().findViewById(R.id.tabHost);
		offline.getTabWidget().getChildTabViewAt(5).performClick();
		assertEquals(5, offline.getCurrentTab());
	}

	@Test
	public void sideMenuSlidesInAndOutAndItsButtonsLeadWhereTheCodeSays() throws Exception
	{
		openMain();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(5).performClick();
		waitUntil(() -> true);
		main.findViewById(R.id.buttonMenu).performClick();
		animate();
		// Open state: the tab host is pushed right, sits flush against the menu's right edge, and
		// the menu's own margin is 0.
		assertTrue(tabLeftMargin() > 0);
		assertEquals(main.findViewById(R.id.leftMenuFragment).getRight(), main.findViewById(R.id.tabHost).getLeft()); // beside the open menu
		assertEquals(0, ((LinearLayout.LayoutParams) main.findViewById(R.id.leftMenuFragment).getLayoutParams()).leftMargin);
		// The latest popup window is the cover laid over the main area, and tapping its content
		// closes the menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick(); // the cover
		animate();
		assertEquals(0, tabLeftMargin());

		main.findViewById(R.id.buttonMenu).performClick();
		animate();
		View overlay = main.findViewById(R.id.leftMenuGestureOverlayView);
		long t = SystemClock.uptimeMillis();
		// x falls 240, 130, 20 over 40 ms at y 380: a leftward fling that must close the menu and
		// hide the cover popup.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 380, 0)); // a left fling below the items
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 380, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 380, 0));
		animate();
		assertEquals(0, tabLeftMargin());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// logged out
		assertEquals(View.GONE, main.findViewById(R.id.myFavouriteButton).getVisibility());
		// Logged out, the edit button starts nothing and the photo leads to LoginActivity.
		assertNull(click(R.id.leftMenuEditButton));
		assertEquals(LoginActivity.class.getName(), click(R.id.photoImage));
		assertEquals(ScanQRCodeActivity.class.getName(), click(R.id.scanQrcodeButton));
		assertEquals(SettingIntroduceActivity.class.getName(), click(R.id.showQrcodeButton));
		assertEquals(SettingActivity.class.getName(), click(R.id.leftMenuSettingButton));
	}

	@Test
	public void loggedInMenuShowsNameRoundPhotoAndFavouriteCount() throws Exception
	{
		// nanoTime gives a new login name on each run, so registration cannot clash with a user
		// made by an earlier run.
		String name = "menu" + System.nanoTime();
		// Registers the user, logs in to read the id from SESSION_USER, then sets a photo path and
		// one favourite, all over HTTP before the app starts.
		call("client/regsiterUser.qc", "loginName", name, "password", "pw1", "userInfo", "{\"userName\":\"小明\"}");
		String userId = new JSONObject(call("login/loginAjax.qc", "loginName", name, "password", "pw1"))
				.getJSONObject("SESSION_USER").getString("id");
		call("client/savePerson.qc", "userId", userId, "personJson", "{\"personPhoto\":\"images/icon/me.png\"}");
		call("client/saveUserFavouriteContent.qc", "userId", userId, "contentId", "1001");

		openMain();
		final Activity login = Robolectric.setupActivity(LoginActivity.class); // the logged-out photo opens it
		((EditText) login.findViewById(R.id.loginName)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText("pw1");
		login.findViewById(R.id.buttonLogin).performClick();
		waitUntil(() -> login.isFinishing());
		// The test relies on pause and resume for the menu to show the login made on the other
		// activity.
		controller.pause().resume();

		final TextView count = (TextView) main.findViewById(R.id.myFavouriteNumber);
		waitUntil(() -> "1".equals(count.getText().toString()));
		assertEquals("小明", ((TextView) main.findViewById(R.id.personName)).getText().toString());
		final ImageView photo = (ImageView) main.findViewById(R.id.photoImage);
		// The image is decoded straight from the server so its centre pixel can be compared with
		// the one the menu shows.
		final Bitmap served = BitmapFactory.decodeStream(new URL(ClientUtil.BASE_PATH + "/images/icon/me.png").openStream());
		// Waits until the centre pixel at (24, 24) matches; the later check of a fully transparent
		// corner pixel (0) shows the photo was clipped.
		waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(24, 24) == served.getPixel(24, 24));
		assertEquals(0, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0)); // round
		assertEquals(MyFavouriteActivity.class.getName(), click(R.id.myFavouriteButton));
		assertEquals(SettingSelfActivity.class.getName(), click(R.id.leftMenuEditButton));
		// Logged in, the photo starts nothing, the reverse of the logged-out menu.
		assertNull(click(R.id.photoImage));

		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.exit).performClick(); // 退出登录
		// After logout the menu must return to the login prompt and to the bundled no-login photo.
		controller.pause().resume();
		assertEquals("点击头像登录", ((TextView) main.findViewById(R.id.personName)).getText().toString());
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.left_menu_no_login_photo)));
	}

	@Test
	public void shareOpensTheShareChooserWithTitleTextUrlAndIcon() throws Exception
	{
		openMain();
		main.findViewById(R.id.appShareButton).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// appId d0751 in the share URL also appears in the name of the launcher icon copied into
		// the cache for EXTRA_STREAM.
		String url = ClientUtil.BASE_PATH + "/download/index.html?appId=d0751";
		assertEquals("我在使用" + main.getString(R.string.app_name) + "客户端,你也下载来试试吧!", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("党政客户端是示例传媒"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
		// The stream is a file Uri, so its path is the cached icon, which must also be non-empty.
		File icon = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(ClientUtil.CACHE_PATH, "ic_launcherd0751.png"), icon);
		assertTrue(icon.length() > 0);
	}
}
