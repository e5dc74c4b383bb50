/*
 * Start-up screen that decides whether the app can go on. With no active network and no cached
 * column list, it shows a toast and closes itself after 2.5 seconds. Otherwise it reports device
 * details to the server, signs in to push with the system id and starts the update check. loadData
 * fetches the columns, caches them in preferences and moves to BarMainActivity; getCache is the
 * single test for whether that cache exists. Delayed steps run on java.util.Timer threads.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.qc.bar.compoment.FindUPush;
import com.qc.bar.entity.DeviceInfo;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bar.util.UpdateManager;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 欢迎界面
 * 
 */
public class LoginLoadActivity extends Activity {
	public RequestUtil request;// 网络请求实用类
	/**
	 * AQuery bound to the application context and shared by every request in this class.
	 */
	public AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_load);

		request = new RequestUtil(getApplicationContext());
		aq = new AQuery(getApplicationContext());

		// 监测网络是否用,是否有服务器缓存
		if (!NetWorkIsAvailableOrNot() && !getCache()) {
			// 网络未连接,无缓存，无网络。
			Toast.makeText(this, "首次使用请先连接网络！", Toast.LENGTH_SHORT).show();
			// A column cache alone is enough to continue offline; the screen closes only when
			// there is neither network nor cache.
			out();// 稍后关闭当前界面.
		} else {
			// The three calls are started one after another; the device report's reply is ignored,
			// so it never holds up the other two.
			sendDeviceInfo();// 发送设备信息.
			registPush(ClientUtil.SYSTEM_ID);// 推送方法

			updateVersion();// 检查是否有新版本
		}
	}

	// 这条请求废弃不在使用.
	@SuppressWarnings("unused")
	private void getNCNAUrl() {
		Map<String, Object> params = new HashMap<String, Object>();
		aq.ajax(ClientUtil.BASE_PATH + "/client/getNCNAUrl.qc",
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String path,
							AjaxStatus status) {
						// Only a 200 status stores the path, and a null body is stored as an empty
						// string.
						if (status.getCode() == 200) {
							getApplicationContext()
									.getSharedPreferences("ncna_preferences",
											Context.MODE_PRIVATE)
									.edit()
									.putString(StringUtil.md5("ncna"),
											path == null ? "" : path).commit();
						}

					}
				});
	}

	/**
	 * 内容栏目解析
	 */
	@SuppressWarnings("unused")
	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("systemId", ClientUtil.getSystemId().toString());
		params.put("columnLevel", "1");
		aq.ajax(ClientUtil.BASE_PATH + "/client/getColoumns.qc",
				params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						// On a non-200 status, an existing column cache still leads to the main
						// screen after 500 ms; without one, the screen closes after 2.5 s.
						if (status.getCode() != 200) {
							Toast.makeText(getApplicationContext(),
									"从服务器请求数据失败,请稍后重试", Toast.LENGTH_SHORT)
									.show();
							if (getCache()) {
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										jumpView(
												LoginLoadActivity.this,
												BarMainActivity.class);
									}

								}, 500);
							} else {
								out();
							}
						} else {
							// A 200 reply with no columns still shows the error toast but moves on
							// to the main screen, leaving the existing cache untouched.
							if (json == null || json.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"从服务器请求数据失败,请稍后重试", Toast.LENGTH_SHORT)
										.show();
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										jumpView(
												LoginLoadActivity.this,
												BarMainActivity.class);
									}

								}, 500);
							} else {
								String columns = json.toString();
								if (columns != null) {
									// The fresh list overwrites the previous cache before the
									// jump.
									saveCache(columns);
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											jumpView(
													LoginLoadActivity.this,
													BarMainActivity.class);
										}

									}, 500);
								}
							}
						}

					}

				});
	}

	/**
	 * 添加内容栏目缓存
	 * 
	 * @param data
	 *            栏目json格式的字符串
	 */
	private void saveCache(String data) {

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"column_preferences", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Stores the raw JSON array text under one key, replacing any earlier value.
		editor.putString("column_cache", data);
		editor.commit();
	}

	/**
	 * 取缓存数据
	 * 
	 * @return 是否有栏目缓存
	 */
	private boolean getCache() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"column_preferences", Activity.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// Any stored string counts, even an empty one; only a missing key gives false.
			String data = sharedPreferences.getString("column_cache", null);
			if (data != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 监测当前网络状态
	 * 
	 * @return true表示可用
	 */
	private boolean NetWorkIsAvailableOrNot() {
		ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectManager.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself available; no active
		// network gives false.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 跳转窗口
	 */
	private void jumpView(Context context,
			Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		try {
			// startActivity and finish share one try, so if starting the next screen throws, this
			// screen is not finished.
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.fileList();
	}

	/**
	 * 2.5秒后关闭当前界面
	 */
	private void out() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finishActivity();
				// After finishing, the task cancels its own timer so the timer thread ends.
				timer.cancel();
			}
		}, 2500);
	}

	/**
	 * 关闭当前界面
	 */
	private void finishActivity() {
		finish();
	}

	/**
	 * 调用推送登录方法
	 */
	private void registPush(Long systemId) {
		FindUPush.login(systemId);
	}

	/**
	 * 检查app更新
	 */
	private void updateVersion() {

		// Runs in startup mode; getVersionName can return null, and checkUpdateInfo receives that
		// as it is.
		UpdateManager um = new UpdateManager(this, UpdateManager.MODE_STARTUP);
		um.checkUpdateInfo(getVersionName());
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return 版本名，获取失败时为null
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Stays null if the package name cannot be found.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 用户使用app,记录设备信息，此信息在程序每次启动时发送
	 */
	private void sendDeviceInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The whole DeviceInfo JSON goes as one form field.
		params.put("deviceInfo", getDeviceInfo());
		aq.ajax(ClientUtil.BASE_PATH + "/client/sendUserDeviceInfo.qc",
				 params, String.class, new AjaxCallback<String>() {
					// The reply is ignored, so success and failure look the same here.
					@Override
					public void callback(String url, String path,
							AjaxStatus status) {

					}
				});
		
	}

	/**
	 * Same collection as in LoginActivity: a failed package lookup leaves version, bundle id and
	 * active time unset, and the rest is still returned.
	 */
	private String getDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager packageManager = getPackageManager();

		DeviceInfo info = new DeviceInfo();

		info.setAppId("d0751"); // 应用id
		info.setAppStoreId(ClientUtil.appStoreId); // 应用下载申请的来源
		info.setDeviceId(tm.getDeviceId()); // 设备唯一标识
		info.setDeviceImsi(tm.getSubscriberId()); // 国际移动用户识别码
		info.setMobilePhoneNumber(getLocalPhoneNumber()); // 本机手机号
		info.setDeviceBrand(Build.BRAND); // 设备厂商品牌
		info.setDeviceModel(Build.MODEL); // 设备名称型号
		info.setMobileOs("02"); // 移动终端操作系统
		info.setDeviceOsVersion(Build.VERSION.RELEASE); // 移动操作系统版本号
		info.setDeviceResolution(getResolution()); // 设备分辨率
		info.setDeviceStatus("1"); // 设备状态
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			info.setAppVersion(packInfo.versionName); // 客户端版本号
			info.setBundleId(packInfo.packageName); // 客户端包唯一标识
			Date date = new Date(packInfo.firstInstallTime);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
			info.setAppActiveTime(sdf.format(date)); // 应用激活时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		System.out.println(gson.toJson(info));
		return gson.toJson(info);
	}

	private String getResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// e.g. a 720 by 1280 display gives "720x1280".
		return screenWidth + "x" + screenHeight;
	}

	/**
	 * 获取本机号码
	 */
	private String getLocalPhoneNumber() {
		// Null when the telephony call throws.
		String tel = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			 tel = tm.getLine1Number();// 手机号码
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tel;

	}

}
