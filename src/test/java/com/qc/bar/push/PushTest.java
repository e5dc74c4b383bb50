/*
 * Creates the services the application asked to start, then sends the push client's
 * SHOW_NOTIFICATION broadcast and checks what the app does with it. An article of
 * ClientUtil.SYSTEM_ID that has a title becomes a notification with the article's contentId as its
 * id, the app's sound and vibration, and a content intent that opens WebViewActivity. A missing or
 * broken JSON, a missing title, notifications turned off and another system id each show nothing.
 * The last test listens for the CONTENT_PUSH rebroadcast, which happens only while a user is in
 * the session.
 */
package com.qc.bar.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.qc.bar.AppTest;
import com.qc.bar.activity.SettingPushActivity;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;
import com.qc.push.server.MarkPushServer;
import com.qc.push.server.PushServer;

import java.util.ArrayList;
import java.util.List;

import org.elderen.client.NotificationIQ;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push settings and push notifications, through the services BaseApplication starts. */
public class PushTest extends AppTest
{
	private Application app;
	/**
	 * Class names of the services created in setup, checked by the first test.
	 */
	private List<String> started = new ArrayList<String>();

	/** Creates the services the application asked to start, as the system would. */
	@Before
	public void startPushServers() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Intent intent;
		// getNextStartedService takes each recorded start off the queue, so the loop ends, and
		// each service is created and started once.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			started.add(intent.getComponent().getClassName());
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
					intent).create().startCommand(0, 1);
		}
	}

	/** Sends the push client's broadcast for one article of the given system. */
	private void push(long sysId) throws Exception
	{
		// Always content id 7, so a test can find the notification by that id.
		push("contentPush", article(sysId, 7).toString());
	}

	private JSONObject article(long sysId, int contentId) throws Exception
	{
		// contentFbtime nests the publish time as a string of milliseconds.
		return new JSONObject().put("sysId", sysId).put("contentId", contentId).put("contentTitle", "Red leaves")
				.put("contentDesc", "Season opens").put("contentMain", "<p>The park opens.</p>").put("source", "BZ")
				.put("author", "Li").put("contentFbtime", new JSONObject().put("time", "1400000000000"));
	}

	/** Sends the push client's broadcast with the given title and message JSON (none when null). */
	private void push(String title, String json) throws Exception
	{
		app.sendBroadcast(new Intent("org.elderen.client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_TITLE", title)
				.putExtra("NOTIFICATION_JSON", json).putExtra("number", 1).putExtra("PACKET", new NotificationIQ()));
		// Idling the main looper delivers the broadcast and lets its receivers post notifications
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushShowsNotificationThatOpensTheArticle() throws Exception
	{
		assertTrue(started.contains(PushServer.class.getName()));
		assertTrue(started.contains(MarkPushServer.class.getName()));
		push(ClientUtil.SYSTEM_ID);

		// The notification id is the article's contentId, 7.
		Notification n = notifications().getNotification(7);
		assertEquals("Red leaves", shadowOf(n).getContentTitle());
		assertEquals("Season opens", shadowOf(n).getContentText());
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.push_sound), n.sound);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);

		// Firing the content intent and idling lets it start its activity, which the application's
		// shadow records.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		String data = open.getStringExtra("data");
		assertTrue(data.contains("Red leaves") && data.contains("<p>The park opens.</p>"));
	}

	@Test
	public void twoArticlesPushedTogetherBothShow() throws Exception
	{
		push(ClientUtil.SYSTEM_ID);
		push("contentPush", article(ClientUtil.SYSTEM_ID, 8).toString());
		// Different content ids give two notifications rather than one replacing the other.
		assertEquals(2, notifications().size());
		assertEquals("Red leaves", shadowOf(notifications().getNotification(8)).getContentTitle());
	}

	@Test
	public void pushWithoutJsonOrTitleShowsNothing() throws Exception
	{
		push("contentPush", null);
		JSONObject untitled = article(ClientUtil.SYSTEM_ID, 9);
		untitled.remove("contentTitle");
		push("contentPush", untitled.toString());
		assertEquals(0, notifications().size());
	}

	/** Apart from the push without JSON: messages with no content id within 3 seconds of each other share a key. */
	@Test
	public void pushOfBrokenJsonShowsNothing() throws Exception
	{
		push("contentPush", "not json");
		assertEquals(0, notifications().size());
	}

	@Test
	public void notifyOffShowsNothing() throws Exception
	{
		SettingPushActivity settings = Robolectric.setupActivity(SettingPushActivity.class);
		settings.findViewById(R.id.settingPushMessageNotify).performClick();
		// The click turns system_message_notify off; when unset it reads as true here.
		assertFalse(app.getSharedPreferences("setting", 0).getBoolean("system_message_notify", true));
		push(ClientUtil.SYSTEM_ID);
		assertEquals(0, notifications().size());
	}

	@Test
	public void pushOfAnotherSystemShowsNothing() throws Exception
	{
		push(999L);
		assertEquals(0, notifications().size());
	}

	@Test
	public void markPushServerRebroadcastsForLoggedInUser() throws Exception
	{
		final List<Intent> received = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, new IntentFilter("com.qc.bc.bar.action.CONTENT_PUSH"));

		push(ClientUtil.SYSTEM_ID);
		// With no user in the session nothing is rebroadcast.
		assertTrue(received.isEmpty());
		ClientUtil.addUserToSession(new SysUser());
		// finally clears the session even if push throws, so it cannot leak into a later test.
		try
		{
			push(ClientUtil.SYSTEM_ID);
		}
		finally
		{
			ClientUtil.clearUserSession();
		}
		assertEquals(1, received.size());
		assertEquals(7, new JSONObject(received.get(0).getStringExtra("json")).getInt("contentId"));

		// a title no push model names is not re-sent under the previous message's action
		ClientUtil.addUserToSession(new SysUser());
		push("otherPush", article(ClientUtil.SYSTEM_ID, 8).toString());
		// Still logged in, the count stays at 1.
		assertEquals(1, received.size());
	}
}
