/*
 * Drives the account screens under Robolectric against the test server. Helpers fill and submit
 * RegisterActivity and LoginActivity, then run the main looper until the screen finishes or a
 * toast appears. The tests cover registering, logging in with the stored credentials encrypted,
 * the form checks, forgotten-password replies, a CryptoUtil round trip, and profile edits read
 * back at the next login. The tests that register use different mobile numbers, so their accounts
 * never collide.
 */
package com.qc.bar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qc.bar.AppTest;
import com.qc.bar.activity.LoginActivity;
import com.qc.bar.activity.RegisterActivity;
import com.qc.bar.activity.SettingSelfActivity;
import com.qc.bar.activity.UpdateTextActivity;
import com.qc.bar.compoment.SingleSelectionDialog;
import com.qc.bar.entity.Person;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgotten password, and the profile. */
public class AccountTest extends AppTest
{
	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
	}

	/**
	 * It waits instead of asserting at once because the toast only follows a server reply.
	 */
	private static void waitForToast(final String text) throws Exception
	{
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Fills the register form; the identity type is picked in its dialog at the given index. */
	private static RegisterActivity form(String mobile, String password, String nickName, int type)
	{
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		type(a, R.id.loginName, mobile);
		type(a, R.id.nickName, nickName);
		type(a, R.id.password1, password);
		type(a, R.id.password2, password);
		click(a, R.id.identityTypeLayout);
		// The dialog's content root holds the list as its second child. The item click at index
		// type picks that entry, and the assertion compares it with R.array.typeName.
		SingleSelectionDialog dialog = (SingleSelectionDialog) ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) root.getChildAt(1)).performItemClick(null, type, type);
		assertEquals(a.getResources().getStringArray(R.array.typeName)[type],
				((TextView) a.findViewById(R.id.identityTypeName)).getText().toString());
		return a;
	}

	private static void register(String mobile, String password, String nickName, int type) throws Exception
	{
		final RegisterActivity a = form(mobile, password, nickName, type);
		click(a, R.id.buttonRegister);
		// It waits for the activity to finish, which follows the server's answer, instead of
		// sleeping for a fixed time.
		waitUntil(() -> a.isFinishing());
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Logs in through LoginActivity, waits until it closes and returns the session user. */
	private static SysUser login(String mobile, String password) throws Exception
	{
		// The session is cleared first, so the returned user can only come from this login.
		ClientUtil.clearUserSession();
		final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.loginName, mobile);
		type(a, R.id.password, password);
		click(a, R.id.buttonLogin);
		waitUntil(() -> a.isFinishing());
		return ClientUtil.getUserFromSession();
	}

	@Test
	public void registeredUserLogsInWithCredentialsSavedEncrypted() throws Exception
	{
		register("18907100010", "secret", "Tester", 1);
		assertEquals("Tester", login("18907100010", "secret").getShowName());
		// The stored credentials are read under the MD5 of "user_cache" and decrypted with the MD5
		// of "seek_user" as key. The raw stored value must not contain the password in plain text.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
				.getString(StringUtil.md5("user_cache"), null);
		assertFalse(saved.contains("secret"));
		JSONObject credentials = new JSONObject(CryptoUtil.decrypt(StringUtil.md5("seek_user"), saved));
		assertEquals("18907100010", credentials.getString("loginName"));
		assertEquals("secret", credentials.getString("password"));
	}

	@Test
	public void registerFormChecksGiveTheirToasts() throws Exception
	{
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// These checks run before any request, so each toast is asserted without waiting; the
		// number starting with 12 fails the mobile format check.
		click(a, R.id.buttonRegister);
		assertEquals("请填写完成表单！", ShadowToast.getTextOfLatestToast());
		a = form("12800000011", "pw", "Nick", 0);
		click(a, R.id.buttonRegister);
		assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
		// Correcting the number reaches the next check, the password mismatch.
		type(a, R.id.loginName, "18907100011");
		type(a, R.id.password2, "other");
		click(a, R.id.buttonRegister);
		assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndForgottenPasswordAsksServer() throws Exception
	{
		register("18907100012", "right", "N", 0);
		// Logging out after registering makes the empty-field and wrong-password attempts start
		// with no session.
		ClientUtil.clearUserSession();
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		click(a, R.id.buttonLogin);
		assertEquals("用户名密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.loginName, "18907100012");
		type(a, R.id.password, "wrong");
		click(a, R.id.buttonLogin);
		waitForToast("登陆失败,用户名和密码不匹配!");
		assertNull(ClientUtil.getUserFromSession());
		assertFalse(a.isFinishing());

		// With the registered number still typed, the reset is reported as done; an unregistered
		// number gets the failure toast.
		click(a, R.id.forgetPassword);
		waitForToast("提交申请成功，密码已重置，请到邦定邮箱查收");
		type(a, R.id.loginName, "18907100099");
		click(a, R.id.forgetPassword);
		waitForToast("提交申请失，你没有邦定邮箱");
	}

	@Test
	public void cryptoUtilRoundTrip() throws Exception
	{
		String key = StringUtil.md5("seek_user");
		String plain = "{\"loginName\":\"用户\",\"password\":\"p@ss\"}";
		String once = CryptoUtil.encrypt(key, plain);
		// Two encryptions of one text differ because of the random IV, yet each decrypts back, and
		// the empty string decrypts to the empty string.
		assertNotEquals(once, CryptoUtil.encrypt(key, plain));
		assertEquals(plain, CryptoUtil.decrypt(key, once));
		assertEquals("", CryptoUtil.decrypt(key, ""));
	}

	/** Clicks a line that opens UpdateTextActivity, types the text there and hands the result back. */
	private static void editText(SettingSelfActivity a, int line, String text)
	{
		click(a, line);
		// The click starts UpdateTextActivity for a result. The editor is built from that intent,
		// and its result code and intent are passed back by hand.
		Intent request = shadowOf(a).getNextStartedActivity();
		UpdateTextActivity editor = Robolectric.buildActivity(UpdateTextActivity.class, request).setup().get();
		type(editor, R.id.text, text);
		click(editor, R.id.okButton);
		shadowOf(a).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void profileIsSavedAndLoadedAtNextLogin() throws Exception
	{
		register("18907100013", "pw13", "Old", 0);
		login("18907100013", "pw13");
		SettingSelfActivity a = Robolectric.setupActivity(SettingSelfActivity.class);
		click(a, R.id.selfSetSexLine);
		// Item 1 of the sex dialog is saved as Boolean.TRUE, as the assertion below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editText(a, R.id.selfSetNikeLine, "Newname");
		editText(a, R.id.selfSetSignLine, "Hello");

		// The head-photo flow needs mounted external storage. The crop result comes back as a
		// 256x256 bitmap in the "data" extra.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.selfSetHeadLine);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals("true", pick.getStringExtra("crop"));
		Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		click(a, R.id.selfSaveButton);
		waitUntil(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
		Person saved = ((SysUser) ClientUtil.getUserFromSession()).getPerson();
		assertEquals("Newname", saved.getPersonName());
		assertEquals("Hello", saved.getPersonSign());
		assertEquals(Boolean.TRUE, saved.getPersonSex());
		// The server stores uploaded profile photos under upload/person/.
		assertTrue(saved.getPersonPhoto().startsWith("upload/person/"));

		// Logging in again loads the profile from the server, so matching values show they were
		// saved there and not only in the session.
		Person loaded = login("18907100013", "pw13").getPerson();
		assertEquals("Newname", loaded.getPersonName());
		assertEquals(saved.getPersonPhoto(), loaded.getPersonPhoto());
	}
}
