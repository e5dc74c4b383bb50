/*
 * Collects a phone number, nickname, password twice and an identity type, then posts them to the
 * server's registration endpoint through AQuery. onClick checks in order that every field is
 * filled, the phone matches the pattern, both passwords agree and no request is pending; only then
 * does register run. register sends systemId, loginName, password and a Gson JSON of UserInfo
 * built by getUserInfo. The identity type comes from two parallel resource arrays in a resized
 * single-choice dialog, and currType and selectedIdentityTypeId carry that choice into the next
 * dialog and the request.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.qc.bar.compoment.SingleSelectionDialog;
import com.qc.bar.entity.UserInfo;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.MapChain;
import com.qc.bc.bar.R;

import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ProgressDialog dialog;
	private EditText loginName;
	private EditText password1;
	private EditText password2;
	private EditText nickName;
	private LinearLayout identityTypeLayout;
	private TextView identityTypeNameView;

	private AQuery query;

	// 手机正则
	private Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
	/**
	 * Null until a type is picked in the dialog; it goes into the UserInfo JSON either way.
	 */
	private String selectedIdentityTypeId;
	/**
	 * Index preselected in the dialog, updated on each pick so reopening shows the last choice.
	 */
	int currType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		query = new AQuery(this);
		loginName = (EditText) findViewById(R.id.loginName);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		nickName = (EditText) findViewById(R.id.nickName);
		identityTypeLayout = (LinearLayout) findViewById(R.id.identityTypeLayout);
		identityTypeNameView = (TextView) findViewById(R.id.identityTypeName);
		identityTypeLayout.setOnClickListener(this);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonRegister:
			// 判断是否填写完整
			if (loginName.getText().toString().isEmpty()
					|| nickName.getText().toString().isEmpty()
					|| password1.getText().toString().isEmpty()
					|| password2.getText().toString().isEmpty()
					|| identityTypeNameView.getText().toString().isEmpty()) {
				// The first failing check shows its toast and breaks out of the switch, so later
				// checks and the request are skipped.
				Toast.makeText(RegisterActivity.this, "请填写完成表单！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证手机号码
			if (!pattern.matcher(loginName.getText().toString()).matches()) {
				Toast.makeText(RegisterActivity.this, "请填写正确手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证密码
			if (!password1.getText().toString().equals(password2.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 注册
			if (dialog != null && dialog.isShowing()) {
				Toast.makeText(RegisterActivity.this, "正在注册中...", Toast.LENGTH_SHORT).show();
				break;
			}
			register(loginName.getText().toString(), password1.getText().toString());
			break;
		case R.id.identityTypeLayout:// 身份标识
			showSingleSelectionDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户注册
	 * @param loginName
	 * @param password1
	 */
	public void register(String loginName, String password1) {
		// A new dialog is created per call; AQuery's progress() shows it while the request runs
		// and dismisses it when done, which lets the pending check in onClick work.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在处理中...");
		String url = ClientUtil.BASE_PATH + "/client/regsiterUser.qc";
		query.progress(dialog).ajax(url,
				new MapChain()
						.put("systemId", ClientUtil.getSystemId())
						.put("loginName", loginName)
						.put("password", password1)
						.put("userInfo", getUserInfo()).toMap(),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A null json means the request failed or the reply was not JSON; a
						// missing success key counts as failure.
						if(json != null){
							boolean success = json.optBoolean("success", false);
							if (success) {
					        	Toast.makeText(RegisterActivity.this.getApplication(), "注册成功!", Toast.LENGTH_SHORT).show();
								// The activity closes only on success, so after a failure the
								// filled form stays for another try.
								finish();
							} else {
								Toast.makeText(RegisterActivity.this.getApplication(), "注册失败,邮箱或电话已被注册!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(RegisterActivity.this.getApplication(), "请求失败,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 初始化用户信息
	 * @return
	 */
	private String getUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setAppId("d0751");
		userInfo.setUserName(nickName.getText().toString());
		userInfo.setRegisterTime(new Date());
		userInfo.setUserIdentityTypeId(selectedIdentityTypeId);
		userInfo.setUserIdentityTypeName(identityTypeNameView.getText().toString());
		userInfo.setUserPhoneNumber(loginName.getText().toString());
		// The device's own number from BehaviorUtil, stored separately from the typed login
		// number.
		userInfo.setMobilePhoneNumber(BehaviorUtil.getLocalPhoneNumber(this));
		Gson gson = new Gson();
		System.out.println(gson.toJson(userInfo));
		// Serialized a second time for the return value, after the printed copy above.
		return gson.toJson(userInfo);
	}

	/**
	 * 身份选择
	 */
	private void showSingleSelectionDialog() {
		Resources res = getResources(); // resource handle
		// Read in parallel: the entry at index which in typeName maps to the same index in typeId,
		// so both arrays need the same length and order.
		final CharSequence[] identityTypeId = res.getTextArray(R.array.typeId);
		final CharSequence[] identityTypeName = res.getTextArray(R.array.typeName);
		SingleSelectionDialog singleSelection = new SingleSelectionDialog.Builder(
				this).setTitle("身份选择")
				.setSingleChoiceItems(identityTypeName, currType,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// All three values are stored before dismiss, so the label, the
								// preselection and the id always describe the same pick.
								currType = which;
								identityTypeNameView
										.setText(identityTypeName[which]);
								selectedIdentityTypeId = identityTypeId[which].toString();
								dialog.dismiss();
							}
						}).create();
		// The cast holds because setDialog returns the dialog it was given.
		SingleSelectionDialog singleSelectionDialog = (SingleSelectionDialog) setDialog(singleSelection);
		singleSelectionDialog.show();
	}

	/**
	 * 修改dialog大小
	 * @param dialog
	 * @return
	 */
	private Dialog setDialog(Dialog dialog) {
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Sized from the default display: on a 1080x1920 screen the dialog becomes 864 wide and
		// 1728 high.
		p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (d.getWidth() * 0.8);    // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		// A BitmapDrawable with no bitmap replaces the default window background, so only the
		// dialog's own layout is drawn.
		dialogWindow.setBackgroundDrawable(new BitmapDrawable());
		return dialog;
	}
	
}
