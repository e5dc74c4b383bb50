/*
 * Builds the settings screen, which shows the current cache size, the app version and, for a
 * logged-in user, a rounded avatar loaded from the server. onClick sends each row to its own
 * action. Some rows open another screen: the profile editor or login page, push settings, or the
 * introduction. Others act on this screen: clearing the cache, checking for an update through
 * UpdateManager with the version read in onCreate, or logging out. The cache size is measured over
 * two places, the app cache directory and ClientUtil.CACHE_PATH, and the clear action empties the
 * same two.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.BitmapUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DataCleanManager;
import com.qc.bar.util.FileSizeUtil;
import com.qc.bar.util.UpdateManager;
import com.qc.bc.bar.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	/** 映像对象 */
	private AQuery query;
	/**
	 * Label holding the formatted cache size; it is set in onCreate and overwritten with "0B"
	 * after a clear.
	 */
	private TextView tvCashSize = null;
	/** 当前的应用版本 */	
	private String version = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.settingSelfButton).setOnClickListener(this);
		findViewById(R.id.clearCathe).setOnClickListener(this);
		findViewById(R.id.updateVersion).setOnClickListener(this);
		findViewById(R.id.settingPushButton).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		findViewById(R.id.settingIntroduceButton).setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.setPhoto);

		//显示缓存大小
		
		tvCashSize = (TextView) findViewById(R.id.tvCashSize);
		String cachePath = getApplicationContext().getCacheDir().getPath();
		// Adds the app's internal cache directory and the shared ClientUtil.CACHE_PATH, the same
		// two locations the clear action empties.
		long cacheSize = FileSizeUtil.getFileOrFilesSize(cachePath) + FileSizeUtil.getFileOrFilesSize(ClientUtil.CACHE_PATH);
		String strCacheSize = FileSizeUtil.FormetFileSize(cacheSize);
		tvCashSize.setText(strCacheSize);
		//显示版本
		try {
			version = getVersionName();
			// getVersionName returns null when the package lookup fails, and the version label
			// then keeps its layout text.
			if (version!=null) {
				TextView tv = (TextView) findViewById(R.id.versionText);
				tv.setText("V "+version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		query = new AQuery(this);
		SysUser user = ClientUtil.getUserFromSession();
		// The avatar request runs only for a logged-in user with a non-empty photo path; otherwise
		// the ImageView keeps its layout image.
		if (user!=null && user.getPerson()!=null && user.getPerson().getPersonPhoto()!=null && !"".equals(user.getPerson().getPersonPhoto())) {
			int photoId = R.drawable.left_menu_no_login_photo;
			// The photo path is relative to ClientUtil.BASE_PATH, memory and file caching are both
			// on, and left_menu_no_login_photo is the fallback; the callback turns the loaded
			// bitmap into a round one.
			query.id(img).image(ClientUtil.BASE_PATH + "/"+user.getPerson().getPersonPhoto(),true, true, img.getWidth(), photoId, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(BitmapUtil.toRoundBitmap(bm));
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.settingSelfButton:
			SysUser u = ClientUtil.getUserFromSession();
			Intent intent = new Intent();
			// A logged-in user goes to the profile editor and anyone else to the login screen.
			if (null!=u) {
				intent.setClass(SettingActivity.this, SettingSelfActivity.class);
			}else {
				intent.setClass(SettingActivity.this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.settingPushButton:
			Intent intent1 = new Intent();
			intent1.setClass(SettingActivity.this, SettingPushActivity.class);
			startActivity(intent1);
			break;
		case R.id.clearCathe:
			String folderName = getApplicationContext().getCacheDir().getPath();
			// The size is measured again at click time rather than read back from the label, so
			// files written since onCreate are counted.
			String clearSize = FileSizeUtil.FormetFileSize(FileSizeUtil.getFileOrFilesSize(folderName) + FileSizeUtil.getFileOrFilesSize(ClientUtil.CACHE_PATH));
			// Only the exact formatted text "0B" counts as nothing to clean; any other text runs
			// the cleanup.
			if (clearSize.equals("0B")) {
				Toast.makeText(getApplicationContext(), "无需清理！",Toast.LENGTH_SHORT).show();

			} else {

				// The app cache directory is cleaned first, then the custom cache path, and both
				// are cleared before the label changes.
				DataCleanManager.cleanApplicationData(getApplicationContext(),folderName);
				// 清除自定义路径下的文件，使用时请小心，不要误删。
				DataCleanManager.cleanCustomCache(ClientUtil.CACHE_PATH);
				Toast.makeText(getApplicationContext(), "清除完成！",Toast.LENGTH_SHORT).show();
				FileSizeUtil.getAutoFileOrFilesSize(folderName);
				// The label is set to "0B" directly, which matches the text the empty check above
				// looks for.
				tvCashSize.setText("0B");
			}

			break;
		case R.id.updateVersion:
			updateVersion();
			break;
		case R.id.settingIntroduceButton:
			Intent intent3 = new Intent();
			intent3.setClass(SettingActivity.this, SettingIntroduceActivity.class);
			startActivity(intent3);
			break;
		case R.id.exit:
			// Logout drops the session user and then opens the login screen.
			ClientUtil.clearUserSession();
			Intent intent2 = new Intent();
			intent2.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * 版本更新
	 */
	private void updateVersion() {
		UpdateManager um = new UpdateManager(SettingActivity.this,UpdateManager.MODE_MANUAL);
		// version may be null here if the package lookup in onCreate failed.
		um.checkUpdateInfo(version);
	}
	
	/**
	 * 获取当前应用的版本
	 */
	private String getVersionName() {
		String version = null;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		try {
			// Flag 0 requests only the basic package info, which is enough to read versionName.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
