/*
 * Builds a JSON record of a user action with device, app and login details, and posts it to the
 * server's saveBehaviorInfo endpoint. sendBehaviorInfo gathers the record through getBehaviorInfo,
 * which calls getResolution for the screen size. It sends the record through one AQuery instance
 * shared by all calls, and the server reply is ignored.
 */
package com.qc.bar.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.qc.bar.entity.SysUser;
import com.qc.bar.entity.UserBehaviorInfo;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送用户行为信息工具类
 * 
 */
public class BehaviorUtil
{
	/**
	 * Created from the first Context passed in and reused by every later call.
	 */
	private static AQuery aquery;

	public static void sendBehaviorInfo(Context context, String operateType, String operateId)
	{
		if (aquery == null)
			aquery = new AQuery(context);

		// The record is sent as a single form parameter named userBehaviorInfo that holds the Gson
		// JSON string.
		Map<String, Object> params = new MapChain().put("userBehaviorInfo", getBehaviorInfo(context, operateType, operateId)).toMap();
		aquery.ajax(ClientUtil.BASE_PATH + "/client/saveBehaviorInfo.qc", params, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			// Empty callback: replies and failures are both dropped, so sending is fire-and-forget
			// for the caller.
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{

			}
		});
	}

	/**
	 * The user id is set only when a user is stored in the ClientUtil session, and that stored
	 * object must be a SysUser or the cast throws.
	 */
	public static String getBehaviorInfo(Context context, String operateType, String operateId)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		UserBehaviorInfo info = new UserBehaviorInfo();
		info.setAppId(ClientUtil.appId);
		if (ClientUtil.isLogin())
			info.setUserId(((SysUser) ClientUtil.getUserFromSession()).getId());
		info.setAppStoreId(ClientUtil.appStoreId);
		// Device id, IMSI and operator name come from TelephonyManager, which requires the
		// phone-state permission.
		info.setDeviceId(tm.getDeviceId());
		info.setDeviceImsi(tm.getSubscriberId());
		info.setMobileOs("02");
		info.setDeviceBrand(Build.BRAND);
		info.setDeviceModel(Build.MODEL);
		info.setDeviceOsVersion(Build.VERSION.RELEASE);
		info.setDeviceResolution(getResolution(context));
		info.setNetWorkType(tm.getNetworkOperatorName());
		info.setOperateType(operateType);
		info.setOperateTime(new Date());
		info.setOperateObjId(operateId);

		// A failed package lookup only leaves the app version unset; the record is still
		// serialized and returned.
		try
		{
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			info.setAppVersion(packInfo.versionName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Gson gson = new Gson();
		return gson.toJson(info);
	}

	/**
	 * 获取手机分辨率
	 */
	public static String getResolution(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels; // 屏幕宽度（像素）
		int screenHeight = metrics.heightPixels; // 屏幕高度（像素）
		// Width comes before height, in pixels; for example 1080 and 1920 give "1080x1920".
		return new StringBuilder().append(screenWidth).append("x").append(screenHeight).toString();
	}

	/**
	 * 获取手机号码
	 */
	public static String getLocalPhoneNumber(Context context)
	{
		String phone = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phone = tm.getLine1Number();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return phone;
	}

}
