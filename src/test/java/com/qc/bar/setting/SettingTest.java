/*
 * Runs the whole settings screen in one test. It first puts a user with a photo path in the
 * session and writes three 3000-byte files: one in the app cache, one in the image cache and one
 * in the files folder. It then checks the version text, the round avatar, cache clearing, the
 * screen each line opens, the QR code on the introduce page, the update check and logout. open()
 * clicks a button, takes the intent that click started and builds that activity from it, so each
 * target screen is really created and set up, not just named.
 */
package com.qc.bar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qc.bar.AppTest;
import com.qc.bar.activity.LoginActivity;
import com.qc.bar.activity.SettingActivity;
import com.qc.bar.activity.SettingIntroduceActivity;
import com.qc.bar.activity.SettingPushActivity;
import com.qc.bar.activity.SettingSelfActivity;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Every line of the settings screen. */
public class SettingTest extends AppTest
{
	/** Clicks a line and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	private static Activity open(SettingActivity a, int button) throws Exception
	{
		a.findViewById(button).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		// The started intent is passed to buildActivity so that the new screen gets whatever
		// extras the settings screen put in it.
		return Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsShowAndClearCacheAndOpenEveryLine() throws Exception
	{
		// Gson reads this relaxed JSON (unquoted names, single quotes) without complaint. The
		// personPhoto path gives the avatar an image to load.
		ClientUtil.addUserToSession(new Gson().fromJson(
				"{id:'u11',person:{personId:11,personPhoto:'images/news/i7-avatar.png'}}", SysUser.class));
		Context app = RuntimeEnvironment.getApplication();
		File appCache = new File(app.getCacheDir(), "page.tmp");
		File kept = new File(app.getFilesDir(), "kept.txt");
		File imageCache = new File(ClientUtil.CACHE_PATH, "img.tmp");
		imageCache.getParentFile().mkdirs();
		// kept.txt lies outside both caches, so clearing must leave it in place. The other two
		// files make the shown cache size non-zero before the first clear.
		for (File f : new File[] { appCache, kept, imageCache })
		{
			Files.write(f.toPath(), new byte[3000]);
		}
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("V 1.0", ((TextView) a.findViewById(R.id.versionText)).getText().toString());
		final ImageView photo = (ImageView) a.findViewById(R.id.setPhoto);
		// The avatar is set later than setup, so the test polls until a drawable is present.
		waitUntil(() -> photo.getDrawable() != null);
		Bitmap round = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// A transparent corner with a non-zero centre shows the photo was cut into a circle rather
		// than shown square. Real pixel values like these need the NATIVE graphics mode on this
		// test.
		assertEquals(0, round.getPixel(0, 0));
		assertNotEquals(0, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));

		TextView size = (TextView) a.findViewById(R.id.tvCashSize);
		assertNotEquals("0B", size.getText().toString());
		a.findViewById(R.id.clearCathe).performClick();
		assertEquals("清除完成！", ShadowToast.getTextOfLatestToast());
		assertEquals("0B", size.getText().toString());
		assertFalse(appCache.exists() || imageCache.exists());
		assertTrue(kept.exists());
		// Nothing is left after the first clear, so the second click must give the other toast.
		a.findViewById(R.id.clearCathe).performClick();
		assertEquals("无需清理！", ShadowToast.getTextOfLatestToast());

		assertTrue(open(a, R.id.settingSelfButton) instanceof SettingSelfActivity);
		assertTrue(open(a, R.id.settingPushButton) instanceof SettingPushActivity);
		Activity introduce = open(a, R.id.settingIntroduceButton);
		Bitmap qr = ((BitmapDrawable) ((ImageView) introduce.findViewById(R.id.introduceQrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// ZXing decodes the drawn QR bitmap, and PURE_BARCODE tells the reader the image holds
		// only an upright code. The text must be the download page for appId d0751.
		assertEquals(ClientUtil.BASE_PATH + "/download/index.html?appId=d0751", new QRCodeReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

		a.findViewById(R.id.updateVersion).performClick();
		waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Exit must lead to LoginActivity and leave no user in the session.
		assertTrue(open(a, R.id.exit) instanceof LoginActivity);
		assertNull(ClientUtil.getUserFromSession());
	}
}
