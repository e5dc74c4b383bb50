/*
 * Shows a QR code for the app's download page address, with a back button. onCreate builds the
 * bitmap once through createQRCode, with a side length from DensityUtil.dip2px, and puts it in the
 * ImageView. If encoding fails, the image is left empty and only a log entry is written.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bc.bar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用介绍，显示本应用下载页面的二维码
 */
public class SettingIntroduceActivity extends Activity implements View.OnClickListener {

	/** 下载页面地址 */
	private static final String DOWNLOAD_URL = ClientUtil.BASE_PATH + "/download/index.html?appId=d0751";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_introduce);
		findViewById(R.id.buttonBack).setOnClickListener(this);

		ImageView qrcode = (ImageView) findViewById(R.id.introduceQrcode);
		try {
			qrcode.setImageBitmap(createQRCode(DOWNLOAD_URL, DensityUtil.dip2px(this, 220)));
		} catch (WriterException e) {
			Log.e("SettingIntroduce", "QR code not created", e);
		}
	}

	/**
	 * 生成二维码图片
	 * @param text 二维码内容
	 * @param size 边长（像素）
	 */
	private Bitmap createQRCode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of one module instead of ZXing's default four lets the code fill more of the
		// image.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// ZXing returns a matrix larger than requested when the code needs more modules than the
		// requested size allows, so the real size is read back from the matrix.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The row-major index y * width + x matches the stride of width passed to
				// setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		default:
			break;
		}
	}
}
