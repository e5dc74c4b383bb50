/*
 * Drives the message board of a viewMode 8 column under Robolectric: a plain activity jumps to the
 * column through ContentHandle.ContentJump, and the intent it starts is used to build
 * LeaveMessageContentActivity, which is then awaited until its list fills. The tests cover four
 * things: a post with no user asks for login, a post with a user goes through UpdateTextActivity
 * and then shows up after a refresh, tapping a row opens its comments, and load-more after a pause
 * and resume does not duplicate rows. openBoard, list and loadMore are the shared steps.
 */
package com.qc.bar.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qc.bar.AppTest;
import com.qc.bar.activity.LeaveMessageContentActivity;
import com.qc.bar.activity.UpdateTextActivity;
import com.qc.bar.adapter.LeaveMessageListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.SysUser;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message board of a viewMode 8 column. */
public class LeaveMessageTest extends AppTest
{
	static LeaveMessageContentActivity openBoard() throws Exception
	{
		// The board is only reachable by intent, so a bare activity acts as the launcher and its
		// shadow gives back the intent that ContentJump started.
		Activity from = Robolectric.setupActivity(Activity.class);
		ContentHandle.ContentJump(from, new Gson().fromJson("{typeId:'1452',typeName:'留言板',viewMode:'8'}", Column.class));
		final LeaveMessageContentActivity board = Robolectric.buildActivity(LeaveMessageContentActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// This counts the list view, not the wrapped adapter, so any header and footer views of
		// its HeaderViewListAdapter are included; that is why the wait is for a count above two
		// rather than above zero.
		waitUntil(() -> list(board).getCount() > 2);
		return board;
	}

	static AsynRefreshListView list(Activity board)
	{
		return (AsynRefreshListView) board.findViewById(R.id.leaveMessageListView);
	}

	@Test
	public void postingAsksForLoginThenPostsAndTheMessageIsListed() throws Exception
	{
		// With no user in the session, the first tap on the post button must open the login dialog
		// instead of the text input.
		ClientUtil.clearUserSession();
		final LeaveMessageContentActivity board = openBoard();
		assertEquals("留言板", ((TextView) board.findViewById(R.id.leaveMessageHeaderTitle)).getText().toString());
		board.findViewById(R.id.buttonLeaveMessage).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登陆", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work queued by the positive button run, so the login
		// screen's start can be read on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.qc.bar.activity.LoginActivity", shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		// A user holding only an id is enough for the second tap to skip the dialog and start the
		// text input screen.
		ClientUtil.addUserToSession(new Gson().fromJson("{id:'board-user'}", SysUser.class));
		board.findViewById(R.id.buttonLeaveMessage).performClick();
		Intent ask = shadowOf(board).getNextStartedActivity();
		UpdateTextActivity input = Robolectric.buildActivity(UpdateTextActivity.class, ask).setup().get();
		((EditText) input.findViewById(R.id.text)).setText("路灯坏了");
		input.findViewById(R.id.okButton).performClick();
		// The input screen's result is handed back to the board by hand, with the original request
		// intent, so the board can submit the entered text.
		shadowOf(board).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		waitUntil(() -> "提交成功，正在审核!".equals(ShadowToast.getTextOfLatestToast()));
		ClientUtil.clearUserSession();
		list(board).refreshNow();
		waitUntil(() -> "路灯坏了".equals(((LeaveMessageListAdapter) ((HeaderViewListAdapter) list(board).getAdapter())
				.getWrappedAdapter()).getItem(0).get("content")));
	}

	@Test
	public void tapBelowTheHeaderOpensCommentsOfThatMessage() throws Exception
	{
		LeaveMessageContentActivity board = openBoard();
		int last = list(board).getCount() - 1;
		list(board).performItemClick(null, last, 0);
		Intent comments = shadowOf(board).getNextStartedActivity();
		assertEquals("com.qc.bar.activity.NewCommentListActivity", comments.getComponent().getClassName());
		// The row's contentId is compared as a string with the long extra; a missing extra reads
		// as -1 and fails the match.
		assertEquals(((Map<?, ?>) list(board).getItemAtPosition(last)).get("contentId"),
				String.valueOf(comments.getLongExtra("contentId", -1)));
	}

	/** Loads the next page, as the list does at its end, and waits until it is in. */
	static void loadMore(final LeaveMessageContentActivity board) throws Exception
	{
		// Load-more uses state 12; it runs on its own thread and the wait lasts until that thread
		// ends, so the page is already in when loadMore returns.
		final Thread more = new Thread(() -> board.onRefresh(list(board), 12));
		more.start();
		waitUntil(() -> !more.isAlive());
	}

	@Test
	public void loadingMoreAfterResumingFromTheCacheRepeatsNoPage() throws Exception
	{
		// Twelve messages are posted to column 1499, which gives a full first page of ten and a
		// second page of two.
		for (int i = 1; i <= 12; i++)
		{
			new URL(ClientUtil.BASE_PATH + "/client/leaveMessage.qc?typeId=1499&meassge=m" + i).openStream().close();
		}
		Activity from = Robolectric.setupActivity(Activity.class);
		ContentHandle.ContentJump(from, new Gson().fromJson("{typeId:'1499',typeName:'板',viewMode:'8'}", Column.class));
		ActivityController<LeaveMessageContentActivity> c = Robolectric.buildActivity(LeaveMessageContentActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		final LeaveMessageListAdapter rows = (LeaveMessageListAdapter) ((HeaderViewListAdapter) list(c.get()).getAdapter())
				.getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 10);
		loadMore(c.get());
		assertEquals(12, rows.getCount());
		c.pause().resume(); // back on the board: both pages come from the cache
		assertEquals(12, rows.getCount());
		// Another load-more after the resume must not append the second page again, so the count
		// stays at 12.
		loadMore(c.get());
		assertEquals(12, rows.getCount());
	}
}
