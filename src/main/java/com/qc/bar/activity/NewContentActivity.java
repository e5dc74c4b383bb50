/*
 * Shows a fixed HTML article in a WebView and lets media embedded in it switch to full screen.
 * onCreate configures the WebView, loads CSS_STYLE plus the markup, and installs the two client
 * classes. NewWebChromeClient moves the page's full-screen view into fullScreenContainer and hides
 * newContentContainer, then reverses this on hide. The shared customView field records whether
 * full screen is active, so show and hide calls must pair. The back key blanks the WebView and
 * then finishes, while the back button only finishes.
 */
package com.qc.bar.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qc.bc.bar.R;

public class NewContentActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Prepended to the article: it zeroes html/body margins and forces images, embeds, videos and
	 * objects to full width, with height following the aspect ratio.
	 */
	private static String CSS_STYLE = "<style>html,body{margin:0px;padding:0px;}img,embed,video,object{width:100%!important;height:auto!important;}</style>";

	private WebView newContentWebView;
	private NewWebChromeClient webChromeClient;
	/**
	 * Non-null only while a page-supplied view sits in fullScreenContainer; both chrome client
	 * callbacks branch on it.
	 */
	public View customView;
	private FrameLayout fullScreenContainer;
	private NewWebViewClient client;
	private FrameLayout newContentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_content);
		newContentWebView = (WebView) findViewById(R.id.newContentWebView);
		newContentContainer = (FrameLayout) findViewById(R.id.newContentContainer);
		fullScreenContainer = (FrameLayout) findViewById(R.id.fullScreenContainer);
		WebSettings webSettings = newContentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Plugins are switched on because the markup embeds a plugin object rather than a plain
		// video tag.
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		String html = "<p><embed src=\"http://player.youku.com/player.php/sid/XODA3NTk1ODMy/v.swf\" allowFullScreen=\"false\" quality=\"high\" width=\"480\" height=\"400\" align=\"middle\" allowScriptAccess=\"always\" type=\"application/x-shockwave-flash\"></embed></p><p style='text-indent: 2em;'>10月17日，第三届中国通江银耳节开幕式在中国银耳之乡通江举行。</p><img src='http://politics.scdaily.cn/gdbb/img/attachement/jpg/site2/2014-10-17/2992822503310014617.jpg'/><p style='text-indent: 2em;'>上午9点，第三届中国通江银耳节在通江县高明新区石牛广场举行，开幕式由通江县委副书记、县长王军主持，通江县委书记赵万先致开幕词，姚方杰教授在开幕式上宣读李玉院士致通江银耳节贺电，中国食用菌协会常务副会长高茂林在开幕式上作出讲话，巴中市市委常委侯中文讲话并宣布第三届中国通江银耳节开幕。</p><img src='http://politics.scdaily.cn/gdbb/img/attachement/jpg/site2/2014-10-17/4258160904618488763.jpg'/><p style='text-indent: 2em;'>开幕式吸引了数千社会各界人士，无数市民来到现场观看开幕式，开幕式还为现场观众送上了一台丰富的文艺节目，让人欣赏了一场银耳文化大餐。</p><p style='text-indent: 2em;'>通江市民杨先生告诉四川在线记者:“我们今天一家人都来到现场参加通江银耳节，作为通江人，看着通江发展越来越好，心里非常高兴，特别是通江银耳越来越出名，我们都知道了世界银耳在中国，中国银耳在通江，这样的荣耀让我们感到自豪！</p><p style='text-indent: 2em;'>据悉，此次银耳节吸引了全国各地食用菌专家及食品企业，为通江招商引资搭建平台。</p>";
		// With a null base URL the page loads as about:blank, so only the absolute URLs inside the
		// markup resolve.
		newContentWebView.loadDataWithBaseURL(null, CSS_STYLE + html,
				"text/html", "utf-8", null);
		client = new NewWebViewClient();
		webChromeClient = new NewWebChromeClient();
		// Without a chrome client the WebView never calls onShowCustomView, so full-screen
		// requests from the page would go unhandled.
		newContentWebView.setWebChromeClient(webChromeClient);
		newContentWebView.setWebViewClient(client);
		// 返回
		findViewById(R.id.buttonBack).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarded so the WebView pauses its own processing while the activity is hidden;
		// onResume undoes it.
		newContentWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		newContentWebView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret stays true when the back press is handled here, so the default back handling does
		// not also run.
		boolean ret = true;
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			newContentWebView.loadData("", "text/html; charset=UTF-8", null);//这里很重要，重置webview让它为空白
			finish();// 销毁当前activity
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class NewWebChromeClient extends WebChromeClient {
		/**
		 * Kept from the show call so onHideCustomView can tell the WebView its view was removed.
		 */
		private CustomViewCallback viewCallback;
		/**
		 * Orientation to restore on exit; replaced by the activity's current request each time
		 * full screen starts.
		 */
		private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// The full-screen window flag is set before the check, so it is applied even when the
			// request is declined below.
			setFullScreen();
			// A second view while one is showing is declined at once by reporting it hidden; below
			// Ice Cream Sandwich neither branch runs and the view is ignored.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            fullScreenContainer.addView(view);
	            customView = view;
	            viewCallback = callback;
	            // Saved before the page's requested orientation is applied, so onHideCustomView
	            // can put the old one back.
	            orientation = getRequestedOrientation();
				newContentContainer.setVisibility(View.INVISIBLE);
				fullScreenContainer.setVisibility(View.VISIBLE);
				fullScreenContainer.bringToFront();
				setRequestedOrientation(requestedOrientation);
			}
		}

		@Override
		public void onHideCustomView() {
			// The window and the article are restored unconditionally; the remaining teardown only
			// runs when a custom view is attached.
			quitFullScreen();
			newContentContainer.setVisibility(View.VISIBLE);
			if (customView != null) {
				customView.setVisibility(View.GONE);
				fullScreenContainer.removeAllViews();
				customView = null;
				fullScreenContainer.setVisibility(View.GONE);
				// Any exception from the callback is dropped so the orientation below is still
				// restored.
				try {
					viewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}
				setRequestedOrientation(orientation);
			}
		}
	}

	/**
	 * Logs navigations, resource loads and finished pages to standard output; the navigation
	 * decision itself is left to the default.
	 */
	public class NewWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading:"+view+" "+url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("onPageFinished:"+view+" "+url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource:"+view+" "+url);
		}
	}

	//设置全屏
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	//设置取消全屏
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears the full-screen bit in the window's layout params and reapplies them, then also
		// clears FLAG_LAYOUT_NO_LIMITS.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			// Unlike the back key in onKeyDown, this path finishes without blanking the WebView
			// first.
			finish();
			break;
		default:
			break;
		}
	}
}
