/*
 * Signs a user in with a login name and password and, on success, stores the returned user in the
 * client session. onClick routes each button: back closes the screen, and both register buttons
 * open registration. Forget-password and login first check the name field, then post to the server
 * through AQuery. The phone button fills the name field from the SIM line number. A successful
 * login caches the encrypted credentials, reports a behaviour event and, when the user has a pid,
 * fetches the person record before closing. The dialog field is shared by all requests and is also
 * what blocks a second login while one runs.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.entity.DeviceInfo;
import com.qc.bar.entity.Person;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.MapChain;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 登录界面，目前只使用账号和密码登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared AQuery instance; every request here passes the current dialog to progress() so that
	 * dialog is shown while the request runs.
	 */
	private AQuery query;
	private EditText loginName;// 登录用户名
	private EditText password;// 密码，不能为空。
	/**
	 * Dialog of the most recent request: null before the first one, replaced by each new request,
	 * and read by the login button to refuse a second submit while it is showing.
	 */
	private ProgressDialog dialog;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		query = new AQuery(this);
		// SysUser and Person replies are parsed with this date pattern. A SysUser reply whose
		// dates do not match throws inside the login try block and ends in the failed-login toast.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		// 初始化界面控件

		loginName = (EditText) findViewById(R.id.loginName);
		password = (EditText) findViewById(R.id.password);

		findViewById(R.id.buttonBack).setOnClickListener(this);

		findViewById(R.id.buttonLogin).setOnClickListener(this);

		findViewById(R.id.forgetPassword).setOnClickListener(this);

		findViewById(R.id.buttonRegister).setOnClickListener(this);
		
		findViewById(R.id.quickRegsiter).setOnClickListener(this);

		findViewById(R.id.loginQQButton).setOnClickListener(this);
		findViewById(R.id.loginSinaButton).setOnClickListener(this);
		findViewById(R.id.loginPhoneNumberButton)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮.
		case R.id.buttonBack:

			finish();
			break;

		case R.id.buttonRegister:
		case R.id.quickRegsiter: {
			toRegisterActivity();
		}
			break;
		// 忘记密码按钮
		case R.id.forgetPassword: {
			// Only emptiness is checked; a name of spaces is sent as typed.
			if (loginName.getText().toString().isEmpty()) {
				Toast.makeText(LoginActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			} else {
				submitForgetPassword(loginName.getText().toString());
			}
		}
			break;

		// 登录按钮，登录进行中时不重复提交
		case R.id.buttonLogin:
			// Both fields must be non-empty; nothing is trimmed, so a single space passes.
			if (loginName.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
				Toast.makeText(LoginActivity.this, "用户名密码不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				// The condition reduces to dialog == null || !dialog.isShowing(). The very first
				// login goes ahead, as does any login after the last request's dialog was
				// dismissed. While a dialog from login, forget-password or the person lookup is
				// showing, only a toast appears.
				if (dialog == null || !(dialog == null || dialog.isShowing())) {
					login(loginName.getText().toString(), password.getText()
							.toString());
				}else{
					Toast.makeText(LoginActivity.this, "正在登陆中...", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// 获取当前手机号.
		case R.id.loginPhoneNumberButton: {
			// getLocalPhoneNumber gives null when the telephony call throws, and the line number
			// itself can come back empty, so both are treated as no number.
			String phoneNumber = getLocalPhoneNumber();
			if (phoneNumber != null && !phoneNumber.equals("")) {
				loginName.setText(phoneNumber);
			} else {
				Toast.makeText(LoginActivity.this, "获取电话号码失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 提交忘记密码申请
	 */
	private void submitForgetPassword(String loginName) {
		// Assigning the shared field here also blocks the login button while this request's dialog
		// shows.
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在提交申请...");
		String url = ClientUtil.BASE_PATH + "/client/forgetPassword.qc";

		query.progress(dialog).ajax(url,
				new MapChain().put("systemId", ClientUtil.getSystemId())
						.put("loginName", loginName).toMap(), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// AQuery hands the callback a null json when the request or the JSON parse
						// fails, so that case is reported as a network problem.
						if (json != null) {
							// A reply without a success field counts as failure.
							boolean success = json.optBoolean("success", false);
							if (success) {
								Toast.makeText(LoginActivity.this
										.getApplication(), "提交申请成功，密码已重置，请到邦定邮箱查收",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this
										.getApplication(), "提交申请失，你没有邦定邮箱",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LoginActivity.this.getApplication(),
									"请求失败,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 登录请求服务
	 * 
	 * @param loginName
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void login(final String loginName, final String password) {
		// Replacing the shared dialog is what lets onClick see that this login is in progress.
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在登陆...");
		String url = ClientUtil.BASE_PATH + "/login/loginAjax.qc";

		// Posts systemId, loginName and password as form fields; the reply's SESSION_USER object
		// carries the signed-in user.
		query.progress(dialog).ajax(
				url,
				new MapChain().put("systemId", ClientUtil.getSystemId())
						.put("loginName", loginName).put("password", password)
						.toMap(), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {// 连接服务器是否成功
							// If SESSION_USER is absent, user is null and user.toString() throws
							// inside the try, so the catch shows the mismatch toast; any Gson
							// parse error ends the same way.
							JSONObject user = json
									.optJSONObject("SESSION_USER");
							try {
								// 解析用户信息

								final SysUser sysUser = gson
										.fromJson(user.toString(),
												new TypeToken<SysUser>() {
												}.getType());

								// 登录有数据，说明登录成功，保存到数据缓存
								if (sysUser == null) {
									// Sends an empty parse result into the same catch as a missing
									// user.
									throw new Exception();
								} else {

									// The user is put in the session before anything else, so it
									// is there even if the person lookup below fails.
									ClientUtil.addUserToSession(sysUser);
									// Caches exactly the name and password that were typed, not
									// values from the reply.
									saveUserOauthCache(loginName, password);

									BehaviorUtil.sendBehaviorInfo(getApplicationContext(), "015", "");
									
									// 如果用户有邦薪号，加载个人信息
									if (sysUser.getPid() != null) {
										// The second request gets its own dialog, which replaces
										// the login dialog in the shared field and keeps blocking
										// another login until the person reply arrives.
										dialog = new ProgressDialog(LoginActivity.this);
										dialog.setMessage("正在验证...");
										// 验证
										query.progress(dialog).ajax(
														ClientUtil.BASE_PATH + "/client/getPersonByPid.qc",
														new MapChain()
																.put("systemId",
																		ClientUtil
																				.getSystemId())
																.put("personId",
																		sysUser.getPid())
																.toMap(),
														JSONObject.class,
														new AjaxCallback<JSONObject>() {
															@Override
															public void callback(
																	String url,
																	JSONObject json,
																	AjaxStatus status) {
																try {
																	// A null json or a missing person object throws here
																	// and lands in the empty catch, leaving the session
																	// user without a person.
																	JSONObject jsonPerson = json
																			.optJSONObject("person");
																	Person person = gson
																			.fromJson(
																					jsonPerson
																							.toString(),
																					new TypeToken<Person>() {
																					}
																							.getType());

																	if (person != null) {
																		// The user is stored again so that the session copy
																		// carries the person.
																		sysUser.setPerson(person);
																		ClientUtil
																				.addUserToSession(sysUser);
																	}
																}

																catch (Exception e) {// 加载姓名卡失败

																} finally {
																	// finish runs in finally, so the screen closes
																	// whether or not the person record loaded.
																	finish();
																}
															}
														});
									} else {// 用户没有姓名卡.
										// Without a pid the screen closes right after login, with
										// no second request.
										finish();
									}
								}
							} catch (Exception e) {
								Toast.makeText(
										LoginActivity.this.getApplication(),
										"登陆失败,用户名和密码不匹配!", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(LoginActivity.this.getApplication(),
									"请求失败,请检查网络", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * 缓存用户账号和密码
	 * 
	 * @param loginName
	 * @param password
	 */
	private void saveUserOauthCache(String loginName, String password) {
		try {
			// Name and password go into one JSON object, e.g. {"loginName":"a","password":"b"},
			// which is then encrypted as a single string.
			JSONObject json = new JSONObject();
			json.put("loginName", loginName);
			json.put("password", password);
			// The preference key and the encryption key are both MD5 digests of fixed strings;
			// getUserOauthCache derives them the same way to read the entry back. commit writes
			// synchronously.
			getSharedPreferences("user", Context.MODE_PRIVATE)
					.edit()
					.putString(
							StringUtil.md5("user_cache"),
							CryptoUtil.encrypt(StringUtil.md5("seek_user"),
									json.toString())).commit();
		} catch (Exception e) {
			// A failure here is only logged; the login still proceeds as successful.
			e.printStackTrace();
		}

	}

	/**
	 * 得到缓存的登录用户的账号和密码
	 * 
	 * @return 缓存的账号和密码，读取失败时为null
	 */
	private JSONObject getUserOauthCache() {
		JSONObject user = null;
		try {
			// When nothing is cached the default value is decrypted instead; any failure in
			// decrypting or in parsing leaves user null.
			String data = CryptoUtil.decrypt(
					StringUtil.md5("seek_user"),
					getSharedPreferences("user", Context.MODE_PRIVATE).getString(
							StringUtil.md5("user_cache"), ""));
			user = new JSONObject(data);
		} catch (Exception e) {

		}
		return user;
	}

	/**
	 * Builds a DeviceInfo from telephony, Build, display and package data and returns it
	 * serialised by Gson as JSON.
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
		// If the package lookup fails, version, bundle id and active time stay unset, but the rest
		// is still returned.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			info.setAppVersion(packInfo.versionName); // 客户端版本号
			info.setBundleId(packInfo.packageName); // 客户端包唯一标识
			Date date = new Date(packInfo.firstInstallTime);

			// Hours, minutes and seconds are written with no separator, e.g. 14:05:09 becomes
			// 140509 after the T.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
			info.setAppActiveTime(sdf.format(date)); // 应用激活时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		// The same JSON is printed to standard output before it is returned.
		System.out.println(gson.toJson(info));
		return gson.toJson(info);
	}

	/**
	 * Joins the default display's pixel width and height, e.g. 1080 wide and 1920 high gives
	 * "1080x1920".
	 */
	private String getResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		return screenWidth + "x" + screenHeight;
	}

	/**
	 * 获取本机号码
	 */
	private String getLocalPhoneNumber() {
		// Stays null when the telephony call throws, for example when the phone-state permission
		// is missing.
		String tel = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			 tel = tm.getLine1Number();// 手机号码
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tel;
	}

	/**
	 * 跳转至主界面
	 */
	private void toMainActivity() {

		// Opens BarMainActivity without finishing this screen.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, BarMainActivity.class);
		startActivity(intent);

	}

	/**
	 * 跳转至注册界面
	 */
	private void toRegisterActivity() {

		// Opens RegisterActivity on top; this screen stays in the back stack.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);

	}
}
