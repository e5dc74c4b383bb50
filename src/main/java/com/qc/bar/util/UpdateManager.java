/*
 * Asks the server for the latest app version and reports the outcome according to mode.
 * checkUpdateInfo posts the app id to getAppVersion.qc. Its callback picks one of three outcomes:
 * failure, up to date or newer. Only the newer case opens showUpdateDialog, whose buttons lead to
 * download or continueStartup. In start-up mode every path ends either in
 * LoginLoadActivity.loadData or in finishing the activity, so the context must be that activity.
 */
package com.qc.bar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.qc.bar.activity.LoginLoadActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新检查
 * <p>
 * 模式 {@link #MODE_MANUAL}（设置界面）：有新版本时提示下载，否则提示已是最新版本或检查失败。<br>
 * 模式 {@link #MODE_STARTUP}（启动界面 LoginLoadActivity）：不提示；检查失败、没有新版本或用户不更新时
 * 调用 LoginLoadActivity.loadData() 继续启动；用户选择更新时打开下载页并关闭启动界面。
 */
public class UpdateManager
{
	public static final int MODE_MANUAL = 1;
	public static final int MODE_STARTUP = 2;

	/**
	 * Sent as appId so the server returns this app's version record.
	 */
	private static final String APP_ID = "d0751";

	private Context context;
	private int mode;
	private AQuery aq;

	public UpdateManager(Context context, int mode)
	{
		this.context = context;
		this.mode = mode;
		this.aq = new AQuery(context);
	}

	/**
	 * 向服务器查询最新版本并与当前版本比较
	 * 
	 * @param currentVersionName 当前版本名，可为null（此时不提示更新）
	 */
	public void checkUpdateInfo(final String currentVersionName)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", APP_ID);
		aq.ajax(ClientUtil.BASE_PATH + "/client/getAppVersion.qc", params, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status)
			{
				// A null reply leaves both values null, and a missing field becomes "". The check
				// treats no reply or an empty downloadUrl as a failure, while an empty versionName
				// still goes on to the comparison.
				String versionName = json == null ? null : json.optString("versionName", "");
				String downloadUrl = json == null ? null : json.optString("downloadUrl", "");
				if (versionName == null || downloadUrl == null || "".equals(downloadUrl))
				{
					if (mode == MODE_MANUAL)
					{
						Toast.makeText(context, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
					else
					{
						continueStartup();
					}
				}
				else if (currentVersionName == null || compareVersion(versionName, currentVersionName) <= 0)
				{
					if (mode == MODE_MANUAL)
					{
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
					else
					{
						continueStartup();
					}
				}
				else
				{
					showUpdateDialog(versionName, downloadUrl);
				}
			}
		});
	}

	private void showUpdateDialog(String versionName, final String downloadUrl)
	{
		// The dialog cannot be cancelled, so in start-up mode one of the two buttons always
		// continues or ends the start-up.
		new AlertDialog.Builder(context)
			.setTitle("版本更新")
			.setMessage("发现新版本 " + versionName + "，是否现在更新？")
			.setCancelable(false)
			.setPositiveButton("更新", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					download(downloadUrl);
				}
			})
			.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (mode == MODE_STARTUP)
					{
						continueStartup();
					}
				}
			})
			.show();
	}

	/**
	 * 用浏览器打开下载页；启动模式下随后关闭启动界面
	 */
	private void download(String downloadUrl)
	{
		// In start-up mode the start-up screen is finished after the browser is started, so
		// loading does not go on.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
		if (mode == MODE_STARTUP)
		{
			((Activity) context).finish();
		}
	}

	private void continueStartup()
	{
		((LoginLoadActivity) context).loadData();
	}

	/**
	 * 比较以 "." 分隔的版本名，例如 "1.10" > "1.9"，"1.0" = "1.0.0"
	 * 
	 * @return 正数表示 v1 较新，0 表示相同，负数表示 v2 较新
	 */
	private static int compareVersion(String v1, String v2)
	{
		String[] p1 = v1.trim().split("\\.");
		String[] p2 = v2.trim().split("\\.");
		int length = Math.max(p1.length, p2.length);
		for (int i = 0; i < length; i++)
		{
			// The shorter name is padded with "0" parts, so trailing zeros never make a version
			// count as newer.
			String s1 = i < p1.length ? p1[i] : "0";
			String s2 = i < p2.length ? p2[i] : "0";
			int result;
			try
			{
				// Parts compare as numbers: for "1.10" against "1.9" the first parts are equal,
				// then 10 beats 9 and a positive value is returned. A part that is not a number
				// falls back to string order for that part only.
				result = Long.valueOf(s1).compareTo(Long.valueOf(s2));
			}
			catch (NumberFormatException e)
			{
				result = s1.compareTo(s2);
			}
			if (result != 0)
			{
				return result;
			}
		}
		return 0;
	}
}
