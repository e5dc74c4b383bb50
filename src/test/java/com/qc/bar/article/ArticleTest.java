/*
 * Exercises the article screen, the comment list, comment posting and favourites under Robolectric
 * against the test server. Static helpers seed server state over http, log in, click dialog
 * buttons by their text, and open WebViewActivity with list-style extras. They also simulate
 * finger drags that trigger the lists' refresh and load-more. Each test then runs the main looper
 * until the replies reach the views. Comment tests use distinct content ids and favourite tests
 * distinct users, so seeded data does not cross between tests.
 */
package com.qc.bar.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.qc.bar.AppTest;
import com.qc.bar.activity.CommentMessageActivity;
import com.qc.bar.activity.LoginActivity;
import com.qc.bar.activity.MyFavouriteActivity;
import com.qc.bar.activity.NewCommentListActivity;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.adapter.NewCommentListAdapter;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The article screen (WebViewActivity: comments below, favourite, share, web link), the comment list
 * and posting (NewCommentListActivity, CommentMessageActivity), the user's favourites (MyFavouriteActivity).
 */
public class ArticleTest extends AppTest
{
	/** GET (form == null) or POST to a URL on the stand-in (server set-up and read-back); the reply body. */
	static String http(String url, String form) throws Exception
	{
		// A GET takes a full URL, such as a short link, while a POST takes a path under
		// ClientUtil.BASE_PATH and sends form as the request body.
		HttpURLConnection c = (HttpURLConnection) new URL(form == null ? url : ClientUtil.BASE_PATH + url).openConnection();
		if (form != null)
		{
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Reading the input stream sends the request and throws on an error status, so a failing
		// set-up call fails the test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers the user on the stand-in, then logs in through LoginActivity. */
	static SysUser login(String name) throws Exception
	{
		// The user is registered directly on the server, skipping RegisterActivity, always with
		// password "pw", which the login form then types.
		http("/client/regsiterUser.qc", "loginName=" + name + "&password=pw");
		final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.loginName)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText("pw");
		a.findViewById(R.id.buttonLogin).performClick();
		waitUntil(() -> a.isFinishing());
		return ClientUtil.getUserFromSession();
	}

	/** Clicks the button of the latest dialog (a ConfirmDialog) that shows this text. */
	static void click(String text)
	{
		// The search starts at the dialog's decor view, so the title, message and buttons are all
		// searched.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	static void click(View v, String text)
	{
		// Buttons extend TextView, so they match too. The walk goes on after a match and clicks
		// every view with this text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
		{
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			click(((ViewGroup) v).getChildAt(i), text);
		}
	}

	/** Opens an article with the extras a list gives it (body after CSS and title block). */
	static ActivityController<WebViewActivity> open(long id, String title, String photo)
	{
		// The body is CSS_STYLE, then the title block from splitHtml with source "src" and a fixed
		// date, then one paragraph. The tests look for the title span and the trailing paragraph.
		String html = WebViewActivity.CSS_STYLE + WebViewActivity.splitHtml(title, "src", "", "2014-10-17") + "<p>body</p>";
		return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebViewActivity.class).putExtra("id", id).putExtra("title", title).putExtra("photo", photo)
				.putExtra("data", html)).setup();
	}

	/** Scrolls to the row, then a finger goes down, holds, drags and lifts: down at the top refreshes, up at the end loads more. */
	static void drag(ListView list, int row, float fromY, float toY, long holdMillis)
	{
		// setSelection and then idling lets the list lay out the target row before any touch
		// arrives.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		// Holding before moving lets the long-press timeout pass when holdMillis is large, as with
		// 1000 ms in the favourites test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		for (int i = 1; i <= 5; i++)
		{
			// Five evenly spaced moves: going from y 500 to 320 passes 464, 428, 392, 356 and 320.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	static String comment(ListView list, int position)
	{
		// A fresh row is built from the adapter instead of reading a visible child, so rows off
		// screen can be checked too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.commentListItemContent)).getText().toString();
	}

	static WebView webView(WebViewActivity a)
	{
		ListView list = (ListView) a.findViewById(R.id.commentListView);
		// Row 0 of the comment list is the article's WebView, and the comments follow it.
		return (WebView) list.getAdapter().getView(0, null, list);
	}

	static int favouriteIcon(WebViewActivity a)
	{
		// Returns the drawable resource the favourite button's background was created from, so its
		// state compares against R.drawable ids.
		return shadowOf(a.findViewById(R.id.buttonFavourite).getBackground()).getCreatedFromResId();
	}

	@Test
	public void articleShowsHtmlWithCommentsBelowAndCount() throws Exception
	{
		// With two comments posted first, the count shows 2 and the adapter holds 3 rows: the
		// WebView plus both comments.
		http("/client/postNewsComment.qc", "contentId=1002&content=first");
		http("/client/postNewsComment.qc", "contentId=1002&content=second");
		ActivityController<WebViewActivity> ctl = open(1002, "新公交线路开通", null);
		for (int round = 0; round < 2; round++)
		{
			// round 2 is after a rotation: the fragment restored under its tag shows the same
			WebViewActivity a = (round == 0 ? ctl : ctl.recreate()).get();
			final TextView count = (TextView) a.findViewById(R.id.commentCount);
			final ListView list = (ListView) a.findViewById(R.id.commentListView);
			waitUntil(() -> "2".equals(count.getText().toString()) && list.getAdapter().getCount() == 3);
			String html = shadowOf(webView(a)).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains("'font-size:20px'>新公交线路开通</span>") && html.endsWith("<p>body</p>"));
			// Position 1 holds the later comment, so comments are listed newest first.
			assertEquals("second", comment(list, 1));
		}
	}

	@Test
	public void favouriteAsksLoginFirstThenSavesAndShowsState() throws Exception
	{
		ClientUtil.clearUserSession();
		WebViewActivity loggedOut = open(1003, "t", null).get();
		loggedOut.findViewById(R.id.buttonFavourite).performClick();
		// While logged out, the favourite click shows a confirm dialog, and its login button
		// starts LoginActivity.
		click("登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		login("article7");
		WebViewActivity a = open(1003, "t", null).get();
		// A fresh login with nothing saved shows the plain icon.
		assertEquals(R.drawable.favourite_button, favouriteIcon(a));
		a.findViewById(R.id.buttonFavourite).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.favourite_button_press, favouriteIcon(a));
		a.findViewById(R.id.buttonFavourite).performClick();
		// A second click is refused by the server as a duplicate.
		waitUntil(() -> "已收藏,请勿重复收藏".equals(ShadowToast.getTextOfLatestToast()));
		final WebViewActivity reopened = open(1003, "t", null).get();
		// The reopened screen asks the server for the state, so the pressed icon only appears
		// after the reply.
		waitUntil(() -> favouriteIcon(reopened) == R.drawable.favourite_button_press);
	}

	@Test
	public void shareSendsImageAndShortUrlToShareSheet() throws Exception
	{
		final WebViewActivity a = open(1004, "银耳节开幕", "images/news/1004.png").get();
		a.findViewById(R.id.buttonShare).performClick();
		// The share sheet starts only after server replies; its EXTRA_INTENT carries the send
		// intent that is checked below.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("银耳节开幕", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A non-empty file behind the EXTRA_STREAM Uri shows the photo was fetched and written
		// out.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		// the text holds the short URL once, and it leads to the article's share page
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).contains(" "));
		// Following the short URL must reach a page that contains the article's full title.
		assertTrue(http(send.getStringExtra(Intent.EXTRA_TEXT).split(" ")[0], null).contains("第三届银耳节开幕"));
	}

	@Test
	public void webLinkModeLoadsTheUrl() throws Exception
	{
		// Passing "url" instead of "data" makes the activity load a web page.
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebViewActivity.class).putExtra("id", 1008L).putExtra("url", "http://www.example.com/")).setup();
		WebViewActivity a = c.get();
		assertEquals("http://www.example.com/", shadowOf(webView(a)).getLastLoadedUrl());
		// After the window gains focus and 500 ms of looper time pass, the loading popup is
		// expected to be showing.
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(loading.isShowing());
		// onPageFinished is called by hand to end the page load.
		shadowOf(webView(a)).getWebViewClient().onPageFinished(webView(a), "http://www.example.com/");
		a.findViewById(R.id.buttonFavourite).performClick(); // logged out: the login dialog takes the focus
		// Losing focus to the dialog and regaining it must not bring the popup back once the page
		// has finished.
		c.windowFocusChanged(false);
		click("取消");
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(loading.isShowing());
	}

	@Test
	public void commentListShowsCountPagesAndRefreshesToShowPostedComment() throws Exception
	{
		// Twelve comments exceed one page of 10, so the first load shows 10 and load-more brings
		// the last 2.
		for (int i = 1; i <= 12; i++)
		{
			http("/client/postNewsComment.qc", "contentId=1005&content=c" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommentListActivity.class).putExtra("contentId", 1005L);
		ActivityController<NewCommentListActivity> ctl = Robolectric.buildActivity(NewCommentListActivity.class, intent).setup();
		final TextView first = (TextView) ctl.get().findViewById(R.id.commentCount);
		waitUntil(() -> "12".equals(first.getText().toString()));
		// after a rotation the fragment restored under its tag shows the list and count
		final NewCommentListActivity a = ctl.recreate().get();
		final TextView count = (TextView) a.findViewById(R.id.commentCount);
		final ListView list = (ListView) a.findViewById(R.id.commentListView);
		waitUntil(() -> "12".equals(count.getText().toString()) && list.getAdapter().getCount() == 10);
		// Newest first: c12 is at the top, and after paging c1 is at position 11.
		assertEquals("c12", comment(list, 0));
		// Dragging upward from near the bottom at row 9 asks for the next page.
		drag(list, 9, list.getHeight() - 20, list.getHeight() - 200, 0);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("c1", comment(list, 11));

		a.findViewById(R.id.commentMessage).performClick();
		final CommentMessageActivity m = Robolectric
				.buildActivity(CommentMessageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) m.findViewById(R.id.commentMessageEdit)).setText("好文章");
		m.findViewById(R.id.buttonSubmit).performClick();
		waitUntil(() -> m.isFinishing());
		assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());
		// Dragging down at the top refreshes. The new comment becomes position 0, the count
		// becomes 13, and the list is back to one page of 10.
		drag(list, 0, 20, 300, 0);
		waitUntil(() -> "13".equals(count.getText().toString()) && list.getAdapter().getCount() == 10);
		assertEquals("好文章", comment(list, 0));
	}

	@Test
	public void reusedCommentRowOfACommentWithoutPhotoShowsTheDefaultPhoto() throws Exception
	{
		Activity a = Robolectric.setupActivity(Activity.class);
		// Row reuse is checked directly with two rows, the second of which has no PERSONPHOTO.
		NewCommentListAdapter adapter = new NewCommentListAdapter(a);
		Map<String, Object> withPhoto = new HashMap<String, Object>();
		withPhoto.put("PERSONPHOTO", "images/news/1001.png");
		adapter.addAll(Arrays.asList(withPhoto, new HashMap<String, Object>()));
		View row = adapter.getView(0, null, new FrameLayout(a));
		final ImageView photo = (ImageView) row.findViewById(R.id.commentListItemPersonPhoto);
		// It waits until the first row's photo has loaded and replaced the default drawable.
		waitUntil(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.left_menu_no_login_photo);
		// Reusing the same row for the item without a photo must reset the image to the default
		// instead of keeping the previous photo.
		adapter.getView(1, row, new FrameLayout(a));
		assertEquals(R.drawable.left_menu_no_login_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentRefreshFailingAfterItsScreenIsGoneStillWarns() throws Exception
	{
		// AQuery's requests go through a "proxy" that drops each connection once the screen is destroyed
		ServerSocket drop = new ServerSocket(0);
		// getClient is not public, so reflection reaches AQuery's shared HttpClient to set the
		// proxy.
		Method client = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		client.setAccessible(true);
		((DefaultHttpClient) client.invoke(null)).getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				new HttpHost("127.0.0.1", drop.getLocalPort()));
		try
		{
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommentListActivity.class).putExtra("contentId", 1006L);
			// The activity is destroyed at once, while its first request is still held at the
			// proxy socket.
			Robolectric.buildActivity(NewCommentListActivity.class, intent).setup().pause().stop().destroy();
			// Accepting and closing the connection makes the request fail only after the screen is
			// gone.
			drop.accept().close();
			drop.close();
			waitUntil(() -> "数据加载失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		}
		finally
		{
			// A new shared client replaces the proxied one, so later tests reach the server
			// directly.
			AjaxCallback.setReuseHttpClient(true); // a new client, without the proxy
		}
	}

	@Test
	public void emptyCommentIsRefusedAndNothingPosted() throws Exception
	{
		// Here contentId is passed as a String.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentMessageActivity.class).putExtra("contentId", "3004");
		CommentMessageActivity m = Robolectric.buildActivity(CommentMessageActivity.class, intent).setup().get();
		m.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to reach the server before the comment count is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(m.isFinishing());
		// The server reports 0 comments, so nothing was posted.
		assertEquals("{\"count\":0}", http("/client/getNewCommentCount.qc", "contentId=3004"));
	}

	@Test
	public void favouritesPageOpenTheArticleAndLongPressDeletes() throws Exception
	{
		SysUser user = login("favourite9");
		// Nine favourites against a first page of 8: the first load shows 8 and load-more adds the
		// ninth.
		for (long id : new long[] { 1001, 1002, 1003, 1004, 1005, 1006, 1007, 2001, 2002 })
		{
			http("/client/saveUserFavouriteContent.qc", "userId=" + user.getId() + "&contentId=" + id);
		}
		final MyFavouriteActivity a = Robolectric.setupActivity(MyFavouriteActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listViewTypeView);
		waitUntil(() -> list.getAdapter().getCount() == 8);
		drag(list, 7, list.getHeight() - 20, list.getHeight() - 200, 0);
		waitUntil(() -> list.getAdapter().getCount() == 9);

		// Row 0 is the last saved favourite, 2002. The article opens only after a reply, with its
		// HTML in the "data" extra.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		String html = article.getStringExtra("data");
		assertTrue(html.contains(">古镇夜色</span>") && html.endsWith("<p>古镇夜色，灯火通明。</p>"));

		// A stationary touch held for 1000 ms is a long press on row 0, which asks for
		// confirmation.
		drag(list, 0, 10, 10, 1000); // long-press the first row (2002)
		click("确认");
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server now answers "no" for 2002, and the favourite count drops from 9 to 8.
		assertEquals("no", http("/client/validateFavouriteContent.qc", "userId=" + user.getId() + "&contentId=2002"));
		assertEquals("8", http("/client/getUserFavouriteNum.qc", "userId=" + user.getId()));
		// a deleted favourite can be saved again from its article
		open(2002, "古镇夜色", null).get().findViewById(R.id.buttonFavourite).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
