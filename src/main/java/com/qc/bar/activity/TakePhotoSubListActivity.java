/*
 * Lists photos for one camera theme, which arrives as a serialized CameraTheme extra. onCreate
 * builds a TakePhotoListFragment for the theme id and attaches a header view that holds the
 * theme's banner image. It then installs the fragment and loads the banner. The take-photo button
 * is forwarded to the fragment.
 */
package com.qc.bar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.CameraTheme;
import com.qc.bar.fragment.TakePhotoListFragment;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

public class TakePhotoSubListActivity extends FragmentActivity implements View.OnClickListener{
	private CameraTheme cameraTheme;
	private TakePhotoListFragment takePhotoListFragment;
	private View headView;
	private ImageView takePhotoListHeaderImage;
	private int displayWidth;
	
	private AQuery query;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo_sub_list);
		
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		
		query = new AQuery(this);
		cameraTheme = (CameraTheme)getIntent().getSerializableExtra("cameraTheme");
		
		
		takePhotoListFragment = new TakePhotoListFragment(1, cameraTheme.getThemeId());
		headView = LayoutInflater.from(this).inflate(R.layout.list_header_take_photo_subject_list, null);
		// The header is added to the fragment before the transaction is committed, and the same
		// view is searched afterwards for the banner image.
		takePhotoListFragment.addHeaderView(headView);
		
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.takePhotoListFragmentContainer, takePhotoListFragment).commit();
		
		takePhotoListHeaderImage = (ImageView)headView.findViewById(R.id.takePhotoListHeaderImage);
		loadHeaderImage();
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonTakePhoto).setOnClickListener(this);
	}

	private void loadHeaderImage() {
		// The theme photo value is treated as a path relative to the server base.
		String url = ClientUtil.BASE_PATH + "/"+cameraTheme.getThemePhoto();
		// AQuery caches the image in memory and on file, downsamples it to the screen width and
		// uses the placeholder drawable as the fallback.
		query.id(takePhotoListHeaderImage).image(url, true, true, displayWidth, R.drawable.test_take_photo_random_item, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
				// FIT_XY stretches the banner to fill the view whatever its aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bm);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonTakePhoto:
			// Capturing the photo is left to the fragment.
			takePhotoListFragment.takePhoto();
			break;
		}
	}
	
}
