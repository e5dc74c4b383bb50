/*
 * Gets an image from the camera or the gallery, decodes a QR code from it with ZXing, and acts on
 * the decoded text. For the camera, onClick picks a unique jpg path, keeps it in photoPath and
 * asks the camera app to write the photo there. For the gallery, the content Uri comes back in the
 * result Intent. onActivityResult turns either source into a Uri, loadBitmap reads it downsampled,
 * and decode runs QRCodeReader on the pixels. A camera photo is deleted afterwards. photoPath is
 * the only state that must survive the round trip to the other app, so it is also saved with the
 * instance state.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 扫描二维码：拍照或从相册选取图片，识别其中的二维码。
 * A web address opens in WebViewActivity; any other text is shown on the screen.
 */
public class ScanQRCodeActivity extends Activity implements View.OnClickListener {

	/**
	 * Each request code picks where onActivityResult finds the picture; a result with any other
	 * code yields no picture and is ignored.
	 */
	private static final int TAKE_PHOTO_CODE = 1;
	private static final int PICK_PHOTO_CODE = 2;
	/** 识别前把图片缩小到的最大边长 */
	private static final int MAX_SIDE = 1280;

	private TextView scanResultText;
	/** 拍照图片的保存路径 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		scanResultText = (TextView) findViewById(R.id.scanResultText);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonScanCamera).setOnClickListener(this);
		findViewById(R.id.buttonScanAlbum).setOnClickListener(this);
		// Restores the pending photo path when the activity is recreated while the camera app is
		// in front. Without it, onActivityResult would see a null photoPath and drop the photo.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this activity; the path is needed when the photo comes back.
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonScanCamera:
			File dir = new File(ClientUtil.CACHE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random UUID with its hyphens removed gives a 32-character hex file name, so each
			// shot gets its own file.
			photoPath = new File(dir, UUID.randomUUID().toString().replaceAll("-", "") + ".jpg").getAbsolutePath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full-size photo to this file, so for this
			// request the result Intent's data is never read.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(camera, TAKE_PHOTO_CODE);
			break;
		case R.id.buttonScanAlbum:
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			startActivityForResult(album, PICK_PHOTO_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick leaves the screen as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri picture = null;
		// photoPath is cleared after a photo is handled, so a camera result with no new shot
		// behind it finds null here and is ignored.
		if (requestCode == TAKE_PHOTO_CODE && photoPath != null) {
			picture = Uri.fromFile(new File(photoPath));
		} else if (requestCode == PICK_PHOTO_CODE && data != null) {
			picture = data.getData();
		}
		if (picture == null) {
			return;
		}

		String text = null;
		Bitmap bitmap = loadBitmap(picture);
		if (bitmap != null) {
			text = decode(bitmap);
			// decode has already copied the pixels into its own array, so the bitmap's memory can
			// be freed at once.
			bitmap.recycle();
		}
		// The photo was needed only for decoding, so it is removed from the cache directory, and
		// the path is cleared so it cannot be reused.
		if (requestCode == TAKE_PHOTO_CODE) {
			new File(photoPath).delete();
			photoPath = null;
		}

		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			scanResultText.setText(text);
		}
	}

	/**
	 * 读取图片，按比例缩小到边长不超过MAX_SIDE
	 * @return null when the picture cannot be read
	 */
	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, without allocating pixels. It
			// consumes the stream, so the stream is closed and reopened for the real decode.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// The sample size doubles until the longer side fits. For a 4000x3000 photo: 4000/1
			// and 4000/2 are over 1280, but 4000/4 = 1000 is not, so the sample size is 4 and the
			// bitmap is about 1000x750.
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, and the caller then skips
			// decoding just as for an IOException.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.e("ScanQRCode", "cannot read " + uri, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 识别图片中的二维码
	 * @return the code's text, or null when the picture holds no readable QR code
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the ARGB ints into grey levels, and HybridBinarizer thresholds
		// them by local blocks, which copes with uneven light in photos.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER trades speed for a more thorough search. CHARACTER_SET makes byte-mode text,
		// such as Chinese, decode as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
