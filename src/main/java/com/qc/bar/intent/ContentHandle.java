/*
 * Routes a tapped Column or Content to the matching screen or action. The ContentJump(ctx, obj)
 * entry point first sends a behavior record through BehaviorUtil. It then picks a jump type from
 * the column's view mode and type, or from the content's numeric type, and passes it to the typed
 * ContentJump overload. That overload unpacks the object and calls one of four private launchers,
 * each of which builds an Intent and starts it from the given Context. A map column instead starts
 * a location lookup through MapUriUtil.
 */
package com.qc.bar.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qc.bar.activity.HotelListActivity;
import com.qc.bar.activity.LeaveMessageContentActivity;
import com.qc.bar.activity.ListTypeActivity;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.Content;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.EncryptUtil;
import com.qc.bar.util.MapUriUtil;
import com.qc.bar.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentHandle
{
	/**
	 * Jump type codes, also matched against a Content's content type: 1 is web content, 2 web
	 * link, 3 phone call and 4 activity.
	 */
	private final static int WEBCONTENT = 1;
	private final static int WEBLINK = 2;
	private final static int CALLPHONE = 3;
	private final static int ACTIVITY = 4;

	/**
	 * Matching uses exact class equality, so subclasses of Column or Content, and any other type,
	 * fall through with nothing sent or started; a null argument throws on getClass.
	 */
	public static void ContentJump(Context ctx, Object objectNeedJump)
	{
		if (objectNeedJump.getClass().equals(Column.class))
		{
			Column col = (Column) objectNeedJump;

			BehaviorUtil.sendBehaviorInfo(ctx, "001", StringUtil.fillString(col.getTypeId()));

			// View mode is tested before column type, so a map or leave-message column never
			// reaches the hotel check.
			if (col.getViewMode().equals(Column.MODEL_MAP))
			{
				new MapUriUtil(ctx).callMapUri();
			}
			else if (col.getViewMode().equals(Column.MODEL_LEAVE_MESSAGE))
			{
				ContentJump(ACTIVITY, ctx, objectNeedJump, LeaveMessageContentActivity.class);
			}
			else if (col.getColumnType().equals(Column.TYPE_HOTEL))
			{
				ContentJump(ACTIVITY, ctx, objectNeedJump, HotelListActivity.class);
			}
			else
			{
				ContentJump(ACTIVITY, ctx, objectNeedJump, ListTypeActivity.class);
			}

		}
		else if (objectNeedJump.getClass().equals(Content.class))
		{
			Content con = (Content) objectNeedJump;

			// getContentId is dereferenced here, so a Content without an id throws before any
			// jump.
			BehaviorUtil.sendBehaviorInfo(ctx, "004", con.getContentId().toString());

			// Content types other than 1 to 4 reach default and do nothing beyond the behavior
			// record already sent.
			switch (con.getContentType().intValue())
			{
			case ContentHandle.WEBCONTENT:
				ContentJump(WEBCONTENT, ctx, objectNeedJump, null);
				break;
			case ContentHandle.WEBLINK:
				ContentJump(WEBLINK, ctx, objectNeedJump, null);
				break;
			case ContentHandle.CALLPHONE:
				// the switch path holds the phone number
				ContentJump(CALLPHONE, ctx, con.getSwitchPath(), null);
				break;
			case ACTIVITY:
				// switchPath holds a fully qualified activity class name; an empty name skips the
				// jump, and an unknown name only prints the stack trace.
				String className = con.getSwitchPath();
				if (!"".equals(className))
				{
					try
					{
						Class<?> clz = Class.forName(className);
						ContentJump(ACTIVITY, ctx, objectNeedJump, clz);
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * objectNeedJump must be a Content for the two web types, a phone number whose toString is the
	 * digits for CALLPHONE, and a Serializable for ACTIVITY; activityClz is read only for
	 * ACTIVITY.
	 */
	public static void ContentJump(int type, Context ctx, Object objectNeedJump, Class<?> activityClz)
	{
		switch (type)
		{
		case WEBCONTENT:
			String data = ((Content) objectNeedJump).getContentMain();
			Long id = ((Content) objectNeedJump).getContentId();
			String title = ((Content) objectNeedJump).getContentTitle();
			String source = ((Content) objectNeedJump).getSource();
			String author = ((Content) objectNeedJump).getAuthor();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The publish time arrives as epoch milliseconds in text form; for example "60000"
			// formats as one minute past the epoch in the device zone, and non-numeric text throws
			// NumberFormatException.
			String time = format.format(new Date(Long.parseLong(((Content) objectNeedJump).getContentFbtime().getTime())));
			String photo = ((Content) objectNeedJump).getTitlePhotopath();
			toWebContent(ctx, data, id, title, source, author, time, photo);
			break;
		case WEBLINK:
			Content con = (Content) objectNeedJump;
			// Only a content whose title equals the fixed focus title has its link rewritten with
			// signed query parameters from EncryptUtil.getFocusUrl, and the rewritten link is
			// stored back into the Content.
			if (con.getContentTitle() != null)
			{
				if (con.getContentTitle().equals("焦点"))
				{
					con.setSwitchPath(EncryptUtil.getFocusUrl(con.getSwitchPath()));
				}
			}
			toWebLink(ctx, con.getSwitchPath().toString(), con.getContentId());
			break;
		case CALLPHONE:
			toCall(ctx, objectNeedJump.toString());
			break;
		case ACTIVITY:
			toActivity(ctx, activityClz, objectNeedJump);
			break;
		default:
			break;
		}
	}

	/**
	 * The whole object travels under the "data" extra; the cast throws ClassCastException if it is
	 * not Serializable.
	 */
	private static void toActivity(Context ctx, Class<?> activityClz, Object objectNeedJump)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, activityClz);
		Bundle bundle = new Bundle();
		Serializable seri = (Serializable) objectNeedJump;
		bundle.putSerializable("data", seri);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	/**
	 * WebViewActivity receives the body under "data" and the metadata under separate keys, while
	 * toWebLink sends only "id" and "url".
	 */
	private static void toWebContent(Context ctx, String data, Long id, String title, String source, String author, String time, String photo)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putLong("id", id);
		bundle.putString("title", title);
		bundle.putString("source", source);
		bundle.putString("author", author);
		bundle.putString("time", time);
		bundle.putString("photo", photo);

		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	private static void toWebLink(Context ctx, String linkAddr, Long id)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("url", linkAddr);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	/**
	 * Uses the CALL action, which dials directly instead of opening the dialer, so the app needs
	 * the call-phone permission.
	 */
	private static void toCall(Context ctx, String number)
	{
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
		ctx.startActivity(intent);
	}
}
