/*
 * Drives the scan screen's album path from end to end. picture() draws text as a QR code into a
 * PNG in the app cache and returns its file Uri. scan() opens ScanQRCodeActivity, clicks the album
 * button, checks that a GET_CONTENT pick was started and hands the Uri back as that pick's result.
 * Each test then checks what the screen did: a web address starts WebViewActivity with a url
 * extra, other text goes into the result view, and a blank picture starts nothing and only shows a
 * toast.
 */
package com.qc.bar.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qc.bar.AppTest;
import com.qc.bar.activity.ScanQRCodeActivity;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scan a QR code from a picture picked in the album. */
public class ScanQRCodeTest extends AppTest
{
	/** Saves a picture holding the text as a QR code, or a blank one when text is null. */
	private static Uri picture(String text) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A new ARGB_8888 bitmap starts fully transparent, and only the dark modules get painted
		// below. So the background has to be made white first to give the reader light squares.
		bitmap.eraseColor(Color.WHITE);
		if (text != null)
		{
			// The UTF-8 hint lets the Chinese test text survive encoding and decoding. Asking for
			// 300 by 300 gives a matrix the same size as the bitmap, so each (x, y) maps to
			// exactly one pixel.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int x = 0; x < 300; x++)
			{
				for (int y = 0; y < 300; y++)
				{
					if (matrix.get(x, y))
					{
						bitmap.setPixel(x, y, Color.BLACK);
					}
				}
			}
		}
		File file = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Opens the scan screen, picks the picture in the album and returns what the screen started. */
	private static ScanQRCodeActivity scan(Uri picture)
	{
		ScanQRCodeActivity a = Robolectric.setupActivity(ScanQRCodeActivity.class);
		a.findViewById(R.id.buttonScanAlbum).performClick();
		ShadowActivity shadow = shadowOf(a);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering the pick with RESULT_OK and the picture Uri as data acts as the album's reply,
		// which reaches the activity's result callback.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return a;
	}

	@Test
	public void webAddressInCodeOpensWebView() throws Exception
	{
		ScanQRCodeActivity a = scan(picture("http://example.com/bz/news?id=7"));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://example.com/bz/news?id=7", open.getStringExtra("url"));
	}

	@Test
	public void otherTextIsShownAndNoCodeGivesToast() throws Exception
	{
		ScanQRCodeActivity a = scan(picture("巴中 BZ-121"));
		assertEquals("巴中 BZ-121", ((TextView) a.findViewById(R.id.scanResultText)).getText().toString());

		// A plain white picture holds no code, so this run expects no started screen and only the
		// toast.
		a = scan(picture(null));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
	}
}
