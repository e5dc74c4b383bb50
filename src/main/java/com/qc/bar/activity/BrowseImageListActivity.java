/*
 * Shows a set of image URLs from the launching Intent in a swipeable pager, starting at a 1-based
 * "index", with a header showing "current/total" and back, share and save buttons. Pages come from
 * ImagePagerAdapter. Share and save both take the current page's URL, find its file in the AQuery
 * cache under ClientUtil.CACHE_PATH and copy it with saveImageToSD. A transparent overlay takes
 * all touches and forwards them to the pager, to the current page view and to a GestureDetector,
 * so a single tap can show the header. Page changes and taps slide the header in, and a 3-second
 * Timer then slides it out again.
 */
package com.qc.bar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.qc.bar.adapter.ImagePagerAdapter;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseImageListActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,View.OnTouchListener,GestureDetector.OnGestureListener{
	private ViewPager browseImageListViewPager;
	private ImagePagerAdapter imagePagerAdapter;
	private TextView browseImageListPage;
	private View browseImageListHeader;
	/**
	 * Rebuilt on every showHeader call; hideHeader builds its own set instead of reusing this one.
	 */
	private AnimationSet animationSet;
	private AQuery query;
	private GestureDetector detector;
	/**
	 * Holds the pending auto-hide. Each completed show cancels the previous timer, so only the
	 * latest schedule hides the header.
	 */
	private Timer timer;
	private int displayWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_image_list);
	
		query = new AQuery(this);
		
		// 要显示的图片url
		@SuppressWarnings("unchecked")
		List<String> urllist = getIntent().getStringArrayListExtra("imagePathList");
		// 从第几张图片开始看的
		int index = getIntent().getIntExtra("index", 1);
		
		// The "index" extra defaults to 1, meaning the first page.
		browseImageListViewPager = (ViewPager) findViewById(R.id.browseImageListViewPager);
		imagePagerAdapter = new ImagePagerAdapter(this);
		browseImageListViewPager.setAdapter(imagePagerAdapter);
		browseImageListViewPager.setOnPageChangeListener(this);
		// The list is added after setAdapter, so notifyDataSetChanged is needed for the pager to
		// see the pages before setCurrentItem below.
		imagePagerAdapter.addAll(urllist);
		imagePagerAdapter.notifyDataSetChanged();
		
		browseImageListHeader = findViewById(R.id.browseImageListHeader);
		browseImageListPage = (TextView) findViewById(R.id.browseImageListPage);
		// An empty list shows "0/0" and leaves the pager alone. Otherwise index is 1-based: with
		// index 3 of 5 images, position 2 is selected and the label reads "3/5".
		if (imagePagerAdapter.getCount() == 0) {
			index = 0;
		} else {
			browseImageListViewPager.setCurrentItem(index-1);
		}
		browseImageListPage.setText(String.format("%d/%d", index,imagePagerAdapter.getCount()));
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonSend).setOnClickListener(this);
		findViewById(R.id.buttonDownload).setOnClickListener(this);
		browseImageListViewPager.setOnClickListener(this);
		
		// The overlay covers the pager and receives the raw touches; onTouch forwards them on.
		findViewById(R.id.browseImageListViewOverlay).setOnTouchListener(this);
		findViewById(R.id.browseImageListViewOverlay).setOnClickListener(this);
		detector = new GestureDetector(this,this);
	}

	
	@Override
	public void onClick(View v) {
		// Clicks on the pager or the overlay match no case and do nothing here.
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonSend:
			sendImage();
			break;
		case R.id.buttonDownload:
			downloadImage();
			break;
		}
	}

	/**
	 * 发送图片
	 */
	private void sendImage() {
		// Only an image that is already in the cache can be shared. A null or missing file means
		// it is still downloading or its link failed.
		File sourceFile = getImageFile();
		if (sourceFile == null || !sourceFile.exists()) {
			Toast.makeText(this, "正在下载图片或图片链接已失效!", Toast.LENGTH_LONG).show();
		} else
			try {
				// 选中要发送的图片
				File imageShareFile = saveImageToSD(sourceFile,ClientUtil.CACHE_PATH);
				// The copy is written into CACHE_PATH under the URL's last path segment, so the
				// shared file Uri carries a plain image file name. Any failure in the copy or in
				// starting the chooser ends in the error toast.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageShareFile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(Intent.createChooser(intent, "分享图片"), 1);
			} catch (Exception e) {
				Toast.makeText(this, "发送图片出错!", Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * 保存图片到本地
	 */
	private File saveImageToSD(File sourceFile, String savePath) throws Exception {
		// Defaults to the public Pictures directory; a non-null savePath replaces it.
		File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (savePath != null) {
			dcimFile = new File(savePath);
		}
		String url = getImageUrl();
		File fAdd = new File(dcimFile, url.substring(url.lastIndexOf("/") + 1, url.length()));
		// The directories must exist before FileOutputStream can create the file.
		dcimFile.mkdirs();
		// 保存方式是复制文件拷贝
		InputStream inputStream = new FileInputStream(sourceFile);
		OutputStream outputStream = null;
		// Both streams are closed in finally, even when opening the output or copying throws. The
		// exception still reaches the caller, which shows a toast.
		try {
			outputStream = new FileOutputStream(fAdd);
			AQUtility.copy(inputStream, outputStream);
		} finally {
			AQUtility.close(inputStream);
			AQUtility.close(outputStream);
		}
		return fAdd;
	}
	
	/**
	 * 下载图片
	 */
	private void downloadImage() {
		File sourceFile = getImageFile();
		if (sourceFile == null || !sourceFile.exists()) {
			Toast.makeText(this, "正在下载图片或图片链接已失效!", Toast.LENGTH_LONG).show();
		} else
			try {
				// 复制至指定的图片文件
				File file = saveImageToSD(sourceFile, null);
				// saveImageToSD was given a null savePath, so the file lands in the public
				// Pictures directory, and its full path is shown.
				Toast.makeText(this, "图片已保存到\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, "保存图片出错!", Toast.LENGTH_LONG).show();
			}
	}
	
	/**
	 * 获得图片缓存文件
	 */
	private File getImageFile() {
		// Looks up the AQuery cache file for the current URL. It may not exist yet if the page has
		// not finished loading.
		return AQUtility.getCacheFile(new File(ClientUtil.CACHE_PATH), getImageUrl());
	}
	
	/**
	 * 获取图片地址
	 */
	private String getImageUrl() {
		// The pager position indexes straight into the adapter's URL list.
		return imagePagerAdapter.getItemUrl(browseImageListViewPager.getCurrentItem());
	}
	
	/**
	 * 显示头部
	 */
	private void showHeader(){
		// When the header is already visible, no child animations are added. The listener below
		// still restarts the hide timer when the set ends.
		animationSet = new AnimationSet(true);
		if (browseImageListHeader.getVisibility() == View.GONE) {
			// Slides in from one header height above its place to its resting spot, while fading
			// from 0 to 1 over 300 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_PARENT, 0);
			animationSet.addAnimation(translateAnimation);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setDuration(300);
		}
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				browseImageListHeader.setVisibility(View.VISIBLE);
				// Cancelling first pushes the hide back on repeated taps. With a tap at 0 s and
				// another at 2 s, the header hides about 3 s after the second show ends, not after
				// the first.
				if(timer != null){
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Runs on the Timer's thread, which is why hideHeader posts its animation
						// to the view.
						hideHeader();
					}
				}, 3000);
			}
		});
		browseImageListHeader.clearAnimation();
		browseImageListHeader.startAnimation(animationSet);
	}
	
	/**
	 * 隐藏头部
	 */
	private void hideHeader() {
		// Slides the header up by its own height while fading it out, then sets it to GONE. This
		// may be called from the Timer thread, so the set is kept in a local of its own.
		final AnimationSet animationSet = new AnimationSet(true);
		// The reverse of showHeader: from its place up by its own height.
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		animationSet.addAnimation(translateAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				browseImageListHeader.clearAnimation();
				// GONE is what showHeader checks to decide whether to animate the header back in.
				browseImageListHeader.setVisibility(View.GONE);
			}
		});
		// post moves the start onto the UI thread, whichever thread called hideHeader.
		browseImageListHeader.post(new Runnable() {
			public void run() {
				browseImageListHeader.clearAnimation();
				browseImageListHeader.startAnimation(animationSet);
			}
		});
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// position is 0-based, so the label adds 1: position 0 of 4 reads "1/4".
		browseImageListPage.setText(String.format("%d/%d", position + 1,imagePagerAdapter.getCount()));
		showHeader();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.browseImageListViewOverlay){
			// The pager gets the event for swiping. The current page view is then found by a tag
			// equal to its position, so the adapter must tag each page with its Integer position
			// for zoom or pan touches to reach it. Finally the detector gets the event to spot
			// single taps.
			browseImageListViewPager.dispatchTouchEvent(event);
			View view = browseImageListViewPager.findViewWithTag(browseImageListViewPager.getCurrentItem());
			if(view != null){
				view.dispatchTouchEvent(event);
			}
			detector.onTouchEvent(event);
		}
		// The result is the activity's own onTouchEvent for the event, not whether any forwarded
		// view consumed it.
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap anywhere on the overlay shows the header and restarts its hide timer.
		showHeader();
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
