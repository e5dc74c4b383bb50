/*
 * Shows one article in a WebView that becomes the header of a comment-list fragment's list, with
 * footer buttons for back, comments, favourite and share. The article comes from the intent extras
 * on every resume, either as an http URL or as inline HTML, and a login check then refreshes the
 * favourite button from the server. Sharing runs in a chain: share shows a progress dialog, a
 * background thread picks a local image file, the short-link request's callback dismisses the
 * dialog, and the share sheet opens. For http pages a full-screen overlay pops up when the window
 * gains focus and is dismissed when the page finishes loading. Full-screen video is handled by
 * swapping two layout containers in the chrome client.
 */
package com.qc.bar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.compoment.ConfirmDialog;
import com.qc.bar.entity.SysUser;
import com.qc.bar.fragment.NewCommentListFragment;
import com.qc.bar.fragment.NewCommentListFragment.OnCommentCountChangedListener;
import com.qc.bar.fragment.NewCommentListFragment.OnListViewCreateListener;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.MapChain;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * webview加载页面
 */
public class WebViewActivity extends FragmentActivity implements OnClickListener {
	// 新类成员 ，解决全屏化视频下背景问题
	private FrameLayout fullScreenContainer;
	/**
	 * Holds the full-screen video view while one is shown; while it is non-null a second one is
	 * refused, and onHideCustomView uses it to know there is something to restore.
	 */
	public View customView;
	private FrameLayout newContentContainer;
	private NewWebChromeClient webChromeClient;
	// 生成分享地址短网址的接口
	private static final String BAIDU_DWZ = System.getProperty("bzs.dwz", "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY");
	// 生成短网址的输入参数名称
	private static final String BAIDU_DWZ_PARAMS_IN = "url_long";
	// 生成短网址的输出参数名称
	private static final String BAIDU_DWZ_PARAMS_OUT = "url_short";

	// 保存转发的图片地址
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/share/";
	// css
	public static String CSS_STYLE = "<style>" + "html,body{"
			+ "margin:5px;padding:0px;}" + "img,"
			+ "embed," + "video," + "object{"
			+ "width:100%!important;"
			+ "height:auto!important;" + "}" + "</style>";

	// 进度条显示
	private ProgressDialog progressDialog;
	// 图片的名称
	private String fileName;

	/**
	 * Read once in onCreate; onWindowFocusChanged uses this copy, while onResume rereads the
	 * extras, so after onNewIntent the two may differ.
	 */
	private String url;
	private String data;

	private AQuery aq;

	/**
	 * Bundle.getLong returns 0 when the key is absent, and 0 means there is no content id: the
	 * footer is hidden and no comments are loaded.
	 */
	private Long id;
	private String title;
	private String source;
	private String author;
	private String time;
	/**
	 * A path relative to ClientUtil.BASE_PATH; null or empty makes sharing use the bundled default
	 * image.
	 */
	private String photo;

	private TextView commentCount;
	private ImageView commentMessage;
	private ImageButton buttonFavourite;
	private ImageButton buttonShare;
	private View webViewFooter;
	private WebView webView;
	private NewWebViewClient client;

	// 页面加载时显示的弹出窗口
	private PopupWindow sub_popup;
	/**
	 * Message 0 shows the overlay, centred over the web_view view; getPopupWindowInstance sends it
	 * 100 ms after building the popup, and onDestroy removes it if it is still pending.
	 */
	private Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// sub_popup is set by initPopuptWindow before this message is ever sent, so it is
				// non-null here.
				sub_popup.showAtLocation(findViewById(R.id.web_view),
						Gravity.CENTER, 0, 0);
				break;
			}
		}

	};

	// 添加一个Handler来通知加载的状态，控制弹出窗口的关闭
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// onPageFinished sends this for every page, including inline HTML, where no popup
				// was ever created, so null must be skipped.
				if (sub_popup != null) {
					sub_popup.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Builds an HTML header with the title, publish time, source and author, with placeholder text
	 * when author is null or empty. The values go in unescaped. The closing base tag makes
	 * relative links in the article resolve against BASE_PATH plus a slash.
	 */
	public static String splitHtml(String title, String source, String author,
			String time) {
		StringBuffer result = new StringBuffer();
		result.append("<div>").append("<span style='font-size:20px'>")
				.append(title).append("</span>").append("<br/>")
				.append("<span style='color:#a8a8a8;font-size:13px'>")
				.append("发布时间:&nbsp;&nbsp;").append(time).append("</span>")
				.append("&nbsp;&nbsp;").append("&nbsp").append("</br/>")
				.append("<span style='color:#a8a8a8;font-size:13px'>")
				.append("来源:&nbsp;&nbsp;").append(source).append("</span>")
				.append("&nbsp;&nbsp;").append("&nbsp;&nbsp;")
				.append("<span style='color:#a8a8a8;font-size:13px'>")
				.append("作者:&nbsp;&nbsp;")
				.append((author == null || author.equals("")) ? "匿名" : author)
				.append("</span>").append("&nbsp;&nbsp;").append("&nbsp;&nbsp;")
				.append("</div>").append("<br/>")
				.append("<base href='" + ClientUtil.BASE_PATH + "/'>");
		return result.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		aq = new AQuery(this);
		// Made in code rather than taken from the layout, because it is attached later as the list
		// view's header so the article scrolls together with the comments.
		webView = new WebView(this);

		newContentContainer = (FrameLayout) findViewById(R.id.contentContainer);
		fullScreenContainer = (FrameLayout) findViewById(R.id.fullScreenContainer);

		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);// 启用JavaScript
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
		settings.setPluginState(PluginState.ON);// 启用插件
		settings.setAllowFileAccess(true);// 允许访问文件数据
		// 以概览模式加载页面
		settings.setLoadWithOverviewMode(true);
		// 获取分享所需要的参数
		Bundle bundle = getIntent().getExtras();
		// Requires the starting intent to carry extras; getExtras returns null otherwise and these
		// reads would throw.
		url = bundle.getString("url");
		data = bundle.getString("data");
		id = bundle.getLong("id");
		title = bundle.getString("title");
		source = bundle.getString("source");
		author = bundle.getString("author");
		time = bundle.getString("time");
		photo = bundle.getString("photo");

		client = new NewWebViewClient();
		webChromeClient = new NewWebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(client);

		// 绑定点击事件
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.commentMessage).setOnClickListener(this);

		buttonFavourite = (ImageButton) findViewById(R.id.buttonFavourite);
		buttonFavourite.setOnClickListener(this);

		buttonShare = (ImageButton) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(this);

		View buttonCommentCount = findViewById(R.id.buttonCommentCount);
		buttonCommentCount.setOnClickListener(this);

		
		webViewFooter = findViewById(R.id.webViewFooter);

		commentCount = (TextView) findViewById(R.id.commentCount);

		// With no content id, or a URL on the one host named here, the footer is removed and the
		// count button hidden; INVISIBLE keeps that button's space in the header layout.
		if (id == 0 || (url != null && url.contains("zhongguowangshi.com"))) {
			webViewFooter.setVisibility(View.GONE);
			buttonCommentCount.setVisibility(View.INVISIBLE);
		} else {
			webViewFooter.setVisibility(View.VISIBLE);
			buttonCommentCount.setVisibility(View.VISIBLE);
		}

		// After recreation the fragment manager restores the fragment under this tag, so it is
		// found here instead of being added a second time.
		String tag = "newCommentListFragment_WebViewActivity";
		NewCommentListFragment newCommentListFragment = (NewCommentListFragment) getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (newCommentListFragment == null) {
			newCommentListFragment = new NewCommentListFragment();
			Bundle args = new Bundle();
			args.putLong("contentId", id);
			args.putBoolean("headerRefreshable", false);
			args.putBoolean("footerRefreshable", false);
			// With id 0 the fragment is told not to fetch any comments.
			args.putBoolean("isLoadCommentList", id != 0);
			newCommentListFragment.setArguments(args);
			// The commit is asynchronous, so the fragment's list view is created after the
			// listeners below are set.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.newCommentListFragmentContainer, newCommentListFragment, tag)
					.commit();
		}
		// A fragment restored under the tag keeps its arguments but not its listeners; its list
		// view is made after this, so the new web view still becomes the header.
		newCommentListFragment
				.setOnCommentCountChangedListener(new OnCommentCountChangedListener() {
					@Override
					public void onCountChanged(int count) {
						// Concatenating with "" calls the CharSequence overload; setText(int)
						// would treat the count as a resource id.
						commentCount.setText("" + count);
					}
				});

		newCommentListFragment
				.setOnListViewCreateListener(new OnListViewCreateListener() {
					@Override
					public void onListViewCreate(AsynRefreshListView listView) {
						// The single web view becomes the header of whichever list view the
						// fragment creates.
						listView.addHeaderView(webView);
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the page's scripts and media along with the activity.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the login screen highlights the button if the
		// item is already saved.
		validateFavourite();
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		String data = bundle.getString("data");
		// A URL is used only when, after trimming, it starts with http; otherwise inline HTML is
		// loaded with no base URL, and if neither is present nothing is loaded. The page reloads
		// on every resume.
		if (url != null && url.trim().startsWith("http")) {
			this.webView.loadUrl(url);
		} else if (data != null) {
			this.webView.loadDataWithBaseURL(null, data, "text/html", "utf-8",
					null);
		}
		this.webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// 离开页面时取消未显示的加载窗口，并关闭已显示的
		popupHandler.removeMessages(0);
		if (sub_popup != null) {
			sub_popup.dismiss();
		}
		super.onDestroy();
	}

	/*
	 * 界面获取到焦点的时候显示加载弹出窗口
	 * 
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Each time the window regains focus: the first time the overlay is built and shown, and
		// on later times getPopupWindowInstance dismisses the existing one instead.
		if (this.url != null && this.url.trim().startsWith("http")
				&& hasFocus) {
			// 弹出pop
			getPopupWindowInstance();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only onResume rereads the intent; url, id, title and the other fields stay as onCreate
		// set them.
		setIntent(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Replaces the page with empty content so its scripts and media end before the
			// activity finishes.
			this.webView.loadData("", "text/html; charset=UTF-8", null);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示式的设置全屏
	 */
	private void setFullScreen() {
		// 设置全屏参数
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 退出全屏
	 */
	private void quitFullScreen() {
		// 声明当前屏幕状态的参数并获取
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit and keeps every other window flag.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonBack:
			// The back button first walks the WebView's history and closes the activity only when
			// there is nothing to go back to.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.commentMessage:
			toCommentMessageActivity();
			break;
		case R.id.buttonCommentCount:
			toNewCommentListActivity();
			break;
		case R.id.buttonFavourite:
			saveFavourite();
			break;
		case R.id.buttonShare:
			share();
			break;
		}
	}

	/*
	 * 验证收藏状态
	 */
	private void validateFavourite() {
		// Logged-in users only; the button is highlighted when a 200 reply ends with "exists", and
		// no reply ever resets it.
		if (ClientUtil.isLogin()) {
			SysUser userContext = ClientUtil.getUserFromSession();
			
			aq.ajax(ClientUtil.BASE_PATH + "/client/validateFavouriteContent.qc",
					new MapChain().put("systemId", ClientUtil.getSystemId())
					.put("userId", userContext.getId())
					.put("contentId", this.id).toMap(), String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String result, AjaxStatus status) {
							if (status.getCode() == 200 && result != null && result.endsWith("exists")) {
								buttonFavourite.setBackgroundResource(R.drawable.favourite_button_press);
							}
						}
					});
		}
	}

	/*
	 * 保存收藏
	 */
	private void saveFavourite() {
		// Each 200 reply maps to one toast: "exists" and "success" also highlight the button, "no"
		// means the item cannot be saved, and anything else is a failure. A 200 with a null body
		// shows nothing.
		if (ClientUtil.isLogin()) {
			SysUser userContext = ClientUtil.getUserFromSession();
			
			aq.ajax(ClientUtil.BASE_PATH + "/client/saveUserFavouriteContent.qc",
					new MapChain().put("systemId", ClientUtil.getSystemId())
					.put("userId", userContext.getId())
					.put("contentId", id.toString()).toMap(), String.class, new AjaxCallback<String>() {
				
				@Override
				public void callback(String url, String result, AjaxStatus status) {
					if(status.getCode() == 200) {
						if (result != null) {
							if (result.equals("exists")) {
								Toast.makeText(getApplicationContext(), "已收藏,请勿重复收藏", Toast.LENGTH_SHORT).show();
								buttonFavourite
										.setBackgroundResource(R.drawable.favourite_button_press);
							}
							else if (result.equals("success")) {
								Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
								buttonFavourite
										.setBackgroundResource(R.drawable.favourite_button_press);
							}
							else if(result.equals("no")) {
								Toast.makeText(WebViewActivity.this.getApplicationContext(),
										"该内容暂不支持收藏", Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(WebViewActivity.this.getApplicationContext(),
										"收藏失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else {
						// Any status other than 200, including a request that never reached the
						// server, ends here.
						Toast.makeText(WebViewActivity.this.getApplicationContext(),
								"连接服务器失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// Guests get a login prompt instead of a request.
			showConfirmDialog();
		}
	}

	/*
	 * 弹出确认窗口
	 */
	private void showConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog.Builder(this)
				.setTitle("登录")
				.setContent("收藏新闻前请先登录")
				.setConfirmButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this, LoginActivity.class);
						// Login opens on top of this activity, so onResume runs again when the
						// user comes back.
						startActivity(intent);
						dialog.dismiss();
					}
				}).setCancelButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Runs saveFile off the UI thread. If it throws, the dialog is dismissed on the UI thread and
	 * nulled so the next share builds a new one; on success, generateShortUrl's callback does that
	 * instead.
	 */
	private Runnable doShare = new Runnable() {
		@Override
		public void run() {
			try {
				saveFile();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(getApplication(), "分享失败!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * The progress dialog doubles as a busy flag: while it is showing, a second tap only shows a
	 * toast, and every outcome of the chain dismisses it and sets it to null.
	 */
	private void share() {
		// 如果没有弹框则显示
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("处理中...");
		}

		// 避免重复弹框
		if (progressDialog.isShowing()) {
			Toast.makeText(this, "正在分享中...", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			new Thread(doShare).start();
		}
	}
	
	private void toCommentMessageActivity() {
		Intent intent  = new Intent(this, CommentMessageActivity.class);
		// The comment screen receives the id as a String, while the comment list below receives it
		// as a long.
		intent.putExtra("contentId", id.toString());
		startActivity(intent);
	}
	
	private void toNewCommentListActivity() {
		Intent intent = new Intent(this, NewCommentListActivity.class);
		intent.putExtra("contentId", id);
		startActivity(intent);
	}

	private void generateShortUrl(final String fileName) {
		// 分享页面地址
		String cwz = ClientUtil.BASE_PATH + "/share.htm?id=" + id
				+ "&title=" + Uri.encode(title) + "&source=" + Uri.encode(source)
				+ "&author=" + Uri.encode(author) + "&time=" + Uri.encode(time);

		aq.ajax(BAIDU_DWZ + "&" + BAIDU_DWZ_PARAMS_IN + "="
				+ URLEncoder.encode(cwz), JSONArray.class,
				new AjaxCallback<JSONArray>() {

					// 短网址生成结果
					@Override
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						try {
							// The dialog is closed first so every outcome, including a failed
							// request with a null array, leaves the share button usable again.
							progressDialog.dismiss();
							progressDialog = null;
							if (json == null) {
								Toast.makeText(getApplication(), "短网址生成失败!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Expects a JSON array whose first object holds the short link; an
							// empty array or a missing key throws JSONException and ends in the
							// toast below.
							String dwz = json.getJSONObject(0).getString(
									BAIDU_DWZ_PARAMS_OUT);
							sendIntent(dwz, fileName);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "短网址生成失败!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	private void sendIntent(String dwz, String fileName) {
		// The text, the WeChat link and the site link are all the short link, the title link is a
		// fixed download page, and the image is the local file chosen by saveFile.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(ClientUtil.BASE_PATH + "/download/index.html?appId=YOUR_APP_ID");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(dwz);
		// imagePath是图片的本地路径，除Linked-In以外的平台都支持此参数
		oks.setImagePath(fileName);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(dwz);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(dwz);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Picks the file to share: no photo uses the bundled default image; a photo with no cached
	 * bitmap is downloaded into ALBUM_PATH; a cached bitmap without a cached file falls back to
	 * the default image; otherwise the cached file is copied into ALBUM_PATH. Each case then
	 * requests the short link.
	 */
	@SuppressLint("NewApi") private void saveFile() throws Exception {
		if (photo != null && photo.length() > 0) {
			// 拼装图片地址
			String photoUrl = ClientUtil.BASE_PATH + "/" + photo;
			fileName = this.getFileName(photoUrl);
			Bitmap bm = aq.getCachedImage(photoUrl);
			// 缓存中没有图片则下载
			if (bm == null || bm.getByteCount() == 0) {
				// The callback requests the short link whatever the download status, with the path
				// fixed before the download.
				aq.download(photoUrl, new File(fileName),
						new AjaxCallback<File>() {
							@Override
							public void callback(String url, File object,
									AjaxStatus status) {
								generateShortUrl(fileName);
							}
						});
			} else {
				if (aq.getCachedFile(photoUrl) == null) {
					fileName = ClientUtil.CACHE_PATH
							+ "/default_share_image.png";
					File file = new File(fileName);
					// The default image is copied out of the raw resources only once and then
					// reused from CACHE_PATH.
					if (!file.exists()) {
						copyAndClose(
								getResources().openRawResource(
										R.raw.default_share_image),
								fileName);
					}
					generateShortUrl(fileName);
				} else {
					// A FileInputStream failure here throws out of saveFile, and doShare's catch
					// reports it.
					copyAndClose(
							new FileInputStream(aq.getCachedFile(photoUrl)),
							fileName);
					generateShortUrl(fileName);
				}
			}
		} else {
			fileName = ClientUtil.CACHE_PATH + "/default_share_image.png";
			File file = new File(fileName);
			if (!file.exists()) {
				copyAndClose(
						getResources().openRawResource(
								R.raw.default_share_image),
						fileName);
			}
			generateShortUrl(fileName);
		}
	}

	/** Copies in to the file fileName, then closes both streams. */
	private void copyAndClose(InputStream in, String fileName) throws IOException {
		// Creates or truncates the target file before copying.
		FileOutputStream out = new FileOutputStream(fileName);
		AQUtility.copy(in, out);
		AQUtility.close(in);
		AQUtility.close(out);
	}

	/**
	 * Keeps only the last path segment, e.g. "upload/img/a.jpg" gives ALBUM_PATH plus "a.jpg";
	 * mkdir creates only the last directory level.
	 */
	private String getFileName(String photoUrl) {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/") + 1);
		return ALBUM_PATH + fileName;
	}

	/**
	 * 获取图片的输入流
	 * 
	 * @param path
	 * @return 响应码为200时的输入流，否则为null
	 * @throws Exception
	 */
	private InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect step is limited, to 5 seconds; reads have no timeout set here.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 安装插件相关的方法
	 */
	private void checkAndInstallFlash() {
		// The installed-package scan runs on a worker thread, and only the install prompt goes
		// back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final boolean installed = checkFlashPlayer();
				if (!installed) {
					runOnUiThread(new Runnable() {
						public void run() {
							installFlashPlayer();
						}
					});
				}
			}
		}).start();
	}

	private boolean checkFlashPlayer() {
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pkgList = packageManager
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo p : pkgList) {
			// Matches the exact package name on each installed package; the first match ends the
			// scan.
			if ("com.adobe.flashplayer".equals(p.packageName)) {
				return true;
			}
		}
		return false;
	}

	private void installFlashPlayer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("本机还未安装Flash插件,安装后才能播放视频!");
		builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// The market scheme opens an app-store page; startActivity throws
				// ActivityNotFoundException if no app handles it.
				installIntent.setData(Uri
						.parse("market://details?id=com.adobe.flashplayer"));
				startActivity(installIntent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 获取PopupWindow实例，已存在则关闭
	 */
	private void getPopupWindowInstance() {
		// Acts as a toggle: an existing popup is dismissed and kept, so every later call only
		// dismisses again.
		if (null != sub_popup) {
			sub_popup.dismiss();
			return;
		} else {
			initPopuptWindow();
			// 延迟显示窗口，页面加载完毕后取消窗口
			popupHandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopuptWindow() {
		// Builds a screen-sized, partly transparent overlay (alpha 100 of 255) from the sub_popup
		// layout but does not show it; popupHandler does that.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.sub_popup, null);
		// 为popupwindow设置透明度
		popupWindow_view.getBackground().setAlpha(100);
		// 获取屏幕的宽度
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// 获取屏幕的高度
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// 创建与屏幕等大的PopupWindow实例
		sub_popup = new PopupWindow(popupWindow_view, width, height);
	}

	/**
	 * 解决界面不能全屏化播放视频的方法
	 * 
	 */
	public class NewWebChromeClient extends WebChromeClient {
		private CustomViewCallback viewCallback;
		/**
		 * Portrait until a video goes full screen, then the orientation saved in onShowCustomView,
		 * restored on hide.
		 */
		private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		/**
		 * 打开一个自定义的View视图播放视频
		 * 
		 * @param view
		 *            当前的自定义View实例
		 * @param callback
		 *            当前的视频播放回调接口
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// The window goes full screen before the checks below, even when the new view is
			// refused or not attached.
			setFullScreen();

			// Only one custom view at a time: a second request is refused by telling its callback
			// it is already hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// On versions before API 14 the view is never attached and no state is saved, so
			// onHideCustomView restores nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				fullScreenContainer.addView(view);
				customView = view;
				viewCallback = callback;

				orientation = getRequestedOrientation();

				// INVISIBLE keeps the content laid out, so it comes back unchanged when the video
				// closes.
				newContentContainer.setVisibility(View.INVISIBLE);

				fullScreenContainer.setVisibility(View.VISIBLE);
				fullScreenContainer.bringToFront();

				setRequestedOrientation(requestedOrientation);
			}
		}

		/**
		 * 隐藏一个自定义的视图
		 */
		@Override
		public void onHideCustomView() {
			quitFullScreen();

			// 还原界面上的组件
			newContentContainer.setVisibility(View.VISIBLE);
			if (customView != null) {
				customView.setVisibility(View.GONE);
				fullScreenContainer.removeAllViews();
				customView = null;
				fullScreenContainer.setVisibility(View.GONE);

				// Any exception from the callback is ignored so that the orientation below is
				// still restored.
				try {
					viewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}

				setRequestedOrientation(orientation);
			}
		}
	}

	/**
	 * 扩展的WebViewClient，页面加载完毕后关闭弹出窗口
	 */
	public class NewWebViewClient extends WebViewClient {
		/**
		 * Calls the base method, so links keep loading inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Empty override that takes no action for each loaded resource.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Sent for every finished page, including redirects and back navigation, and each one
			// dismisses the overlay if it exists.
			Message msg = new Message();
			msg.what = 0;
			myHandler.sendMessage(msg);
		}
	}
}
