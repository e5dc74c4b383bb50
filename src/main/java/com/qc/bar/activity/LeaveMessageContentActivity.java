/*
 * Shows one column's description as HTML in a WebView inside the list header, followed by a paged
 * list of messages for that column, and lets a logged-in user post a new message. The list data
 * path runs from the AQuery request built by loadListAjaxCallback, through Gson parsing in
 * updateListByData and adapter updates on the UI thread, to an encrypted copy per column id in
 * SharedPreferences that is read back on pause and resume. NewWebChromeClient moves full-screen
 * web content into fullScreenContainer and hides contentContainer until that content is dismissed.
 * A post goes through UpdateTextActivity and onActivityResult before leaveMessage sends the text.
 */
package com.qc.bar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.adapter.LeaveMessageListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.MapChain;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeaveMessageContentActivity extends FragmentActivity implements View.OnClickListener, AsynRefreshListView.OnRefreshListener {

	/**
	 * Prepended to every description before it loads. It strips page margins, stretches images and
	 * embedded media to the view width and greys the text. Its base element makes relative links
	 * and images resolve against ClientUtil.BASE_PATH, because loadDataWithBaseURL is given a null
	 * base URL.
	 */
	private static String CSS_STYLE = "<style>html,body{margin:0px;padding:0px;}img,embed,video,object{width:100%!important;height:auto!important;}*{color:#828282}</style>" +
			"<base href='" + ClientUtil.BASE_PATH + "/'>";
	
	private FrameLayout contentContainer,fullScreenContainer;
	private WebView contentWebView;
	/**
	 * The column taken from the "data" extra. Its getTypeId must parse as a long, or onPause,
	 * onResume and onRefresh throw NumberFormatException.
	 */
	private Column contentType;
	private AQuery query;
	private NewWebViewClient client;
	private NewWebChromeClient webChromeClient;
	/**
	 * Non-null while full-screen content is shown. onShowCustomView checks it to decline a second
	 * view, and onHideCustomView clears it.
	 */
	public View customView;
	private ProgressDialog progress;
	private AsynRefreshListView leaveMessageListView;
	private LeaveMessageListAdapter leaveMessageListAdapter;
	/**
	 * Next page to request on a footer load. It is computed from the row count after a cache
	 * restore or refresh, and raised by one after each appended page.
	 */
	protected int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_leave_meassge_content);
		contentType = (Column)getIntent().getSerializableExtra("data");
		query = new AQuery(this);
		
		// The header is inflated without a parent, and both the title and the WebView live inside
		// it, so they scroll with the list.
		View head = LayoutInflater.from(this).inflate(R.layout.list_header_leave_message,null);
		TextView leaveMessageHeaderTitle = (TextView)head.findViewById(R.id.leaveMessageHeaderTitle);
		contentWebView = (WebView)head.findViewById(R.id.leaveMessageHeaderContent);
		
		leaveMessageHeaderTitle.setText(contentType.getTypeName());
		
		contentContainer = (FrameLayout)findViewById(R.id.contentContainer);
		fullScreenContainer = (FrameLayout)findViewById(R.id.fullScreenContainer);
		
		leaveMessageListView = (AsynRefreshListView)findViewById(R.id.leaveMessageListView);
		leaveMessageListView.addHeaderView(head);
		leaveMessageListView.setFooterRefreshable(true);
		leaveMessageListAdapter = new LeaveMessageListAdapter(this, leaveMessageListView);
		leaveMessageListView.setAdapter(leaveMessageListAdapter);
		leaveMessageListView.setOnRefreshListener(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings settings = contentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		String content = contentType.getTypeDesc();
		contentWebView.loadDataWithBaseURL(null, CSS_STYLE + content, "text/html", "utf-8", null);
		
		client = new NewWebViewClient();
		webChromeClient = new NewWebChromeClient();
		contentWebView.setWebChromeClient(webChromeClient);
		contentWebView.setWebViewClient(client);
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonLeaveMessage).setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		contentWebView.onPause();
		
		String listCache = getListCache(Long.parseLong(contentType.getTypeId()));
		if(listCache != null && !listCache.equals("") && !listCache.equals("[]")){
			updateListByCache(Long.parseLong(contentType.getTypeId()));
		}else{
			leaveMessageListView.refreshNow();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		contentWebView.onResume();
		
		String listCache = getListCache(Long.parseLong(contentType.getTypeId()));
		// Only an empty string counts as no cache here, so a stored "[]" is restored as an empty
		// list rather than triggering a refresh.
		if(listCache != null && !listCache.equals("")){
			updateListByCache(Long.parseLong(contentType.getTypeId()));
		}else{
			leaveMessageListView.refreshNow();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Loading an empty page replaces the description and any media playing in it before
			// the activity closes. Returning true stops the default back handling from also
			// running.
			contentWebView.loadData("", "text/html; charset=UTF-8", null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only logs URLs; the decision on following links is left to WebViewClient's default.
	 */
	public class NewWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading:" + view + " " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("onPageFinished:" + view + " " + url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource:" + view + " " + url);
		}
	}

	/**
	 * Handles the WebView's full-screen requests by swapping which container is visible and
	 * applying the orientation the page asks for.
	 */
	public class NewWebChromeClient extends WebChromeClient{
		
		/**
		 * The callback and the orientation saved on show, used on hide to release the view and
		 * restore the earlier orientation; orientation starts as portrait.
		 */
		private CustomViewCallback viewCallback;
		private int orientation = Configuration.ORIENTATION_PORTRAIT;
		
		@Override
		public void onShowCustomView(View view,int requestedOrientation,CustomViewCallback callback) {
			// The window goes full screen before any check, so this also happens when the view is
			// declined or the API level is below 14.
			setFullScreen();
			if (customView != null) {
				// A view is already shown, so the new one is declined at once through its own
				// callback.
				callback.onCustomViewHidden();
			} else {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					fullScreenContainer.addView(view);
					customView = view;
					viewCallback = callback;
					// The current orientation is saved before the requested one is applied, so
					// onHideCustomView can put it back.
					orientation = getRequestedOrientation();
					// 跳转到全屏，隐藏页面主体内容（设置容器不可见）
					contentContainer.setVisibility(View.INVISIBLE);
					// 显示视频容器，设置为全屏
					fullScreenContainer.setVisibility(View.VISIBLE);
					fullScreenContainer.bringToFront();
					setRequestedOrientation(requestedOrientation);
				}
			}
		}
		
		@Override
		public void onHideCustomView() {
			// The window and the page container are restored even when no custom view is held; the
			// rest runs only when one is.
			quitFullScreen();
			contentContainer.setVisibility(View.VISIBLE);
			if (customView != null) {
				customView.setVisibility(View.GONE);
				fullScreenContainer.removeAllViews();
				customView = null;
				fullScreenContainer.setVisibility(View.GONE);
				try {
					viewCallback.onCustomViewHidden();
				} catch (Exception e) {}
				setRequestedOrientation(orientation);
			}
		}
		
	}
	
	private void setFullScreen(){
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	private void quitFullScreen(){
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonLeaveMessage:
			// Logged-in users get the text editor. Everyone else gets a dialog that leads to
			// LoginActivity, and after logging in they have to tap this button again.
			if(ClientUtil.isLogin()){
				Intent intent = new Intent();
				intent.putExtra("title", "输入留言");
				intent.putExtra("hint", "请输入留言");
				intent.setClass(this, UpdateTextActivity.class);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent,1);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(LeaveMessageContentActivity.this);
				builder.setMessage("请先登陆");
				builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(LeaveMessageContentActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 with non-empty text is posted. A cancelled editor or
		// blank text sends nothing.
		if(RESULT_OK == resultCode && 1 == requestCode){
			String text = data.getStringExtra("text");
			if(text != null && !text.equals("")){
				leaveMessage(text);
			}
		}
	}

	private void leaveMessage(final String text) {
		String url = ClientUtil.BASE_PATH + "/client/leaveMessage.qc";
		progress = new ProgressDialog(this);
		progress.setMessage("正在提交留言...");
		
		// With no session user the message is still sent, with an empty userId.
		SysUser userFromSession = ClientUtil.getUserFromSession();
		String userId = "";
		if(userFromSession != null){
			userId = userFromSession.getId();
		}
		
		// AQuery shows the progress dialog while the request runs. The reply is a JSON object
		// whose "success" flag picks the toast, with false when the flag is absent; a null object
		// is treated as a network failure.
		query.progress(progress).ajax(url, new MapChain<String, Object>()
			.put("userId", userId)
			.put("meassge", text)
			.put("typeId", contentType.getTypeId())
			.toMap(), JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject data, AjaxStatus status) {
					if(data != null){
						boolean isOk = data.optBoolean("success", false);
						if(isOk){
							Toast.makeText(getApplication(), "提交成功，正在审核!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplication(), "提交失败!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplication(), "数据提交失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	
	/**
	 * Builds a page request for one column but does not run it; onRefresh passes it to query.sync.
	 * Rows are parsed as generic maps, not entity objects.
	 */
	private AjaxCallback<String> loadListAjaxCallback(final Long typeId, int currentPage, final boolean isAppend){
		String url = ClientUtil.BASE_PATH + "/client/getLeaveMessageListByTypeId.qc";
		return new AjaxCallback<String>(){
			@Override
			public void callback(String url, String data, AjaxStatus status) {
				if(data != null && !data.equals("")){
					updateListByData(typeId, data, new TypeToken<List<Map<String, Object>>>(){}, isAppend);
				}else{
					Toast.makeText(getApplication(), "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}.url(url).params(new MapChain<String, Object>()
			.put("typeId", typeId)
			.put("currentPage", currentPage)
			.put("systemId", ClientUtil.getSystemId())
			.toMap()
			).type(String.class);
	}
	
	private void updateListByData(Long typeId, String data, TypeToken<List<Map<String, Object>>> type, boolean isAppend){
		updateListByData(typeId, data, type, isAppend, false);
	}
	
	/**
	 * Parsing runs on the calling thread. The adapter, the page counter and this column's cache
	 * are updated together on the UI thread. A JSON error is logged and shown as a toast, and
	 * nothing else changes.
	 */
	private void updateListByData(final Long typeId, String data, TypeToken<List<Map<String, Object>>> type, final boolean isAppend, final boolean noCache){
		try {
			final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			final List<Map<String, Object>> list = gson.fromJson(data, type.getType());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isAppend){
						leaveMessageListAdapter.append(list);
						currentPage ++;
					}else{
						// Worked values for the formula below: 25 rows give (25 + 9) / 10 + 1 = 4,
						// 20 rows give 3, and an empty list gives 1.
						leaveMessageListAdapter.addAll(list);
						// The server sends pages of 10 and a cache may hold several, so the next
						// page follows the rows now shown.
						currentPage = (leaveMessageListAdapter.getCount() + 9) / 10 + 1;
					}
					if(!noCache){
						// The cache is keyed by typeId, so each column keeps its own stored list.
						saveListCache(typeId, gson.toJson(leaveMessageListAdapter.getList()));
					}
					leaveMessageListAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplication(), "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveListCache(Long typeId, String data){
		try {
			// The preferences file name, the entry key and the cipher key are MD5 strings of fixed
			// text, and the entry key also includes the column id; getListCache must build them
			// identically. Null data is stored as an empty string, and a failed write is only
			// logged.
			getSharedPreferences(StringUtil.md5("leave_message"), MODE_PRIVATE).edit()
			.putString(StringUtil.md5("leave_message_"+typeId), CryptoUtil.encrypt(StringUtil.md5("seek_leave_message"), data != null?data:""))
			.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getListCache(Long typeId){
		String data = "";
		try {
			// Any failure, including a failed decryption, is swallowed and yields an empty string,
			// which onResume reads as no cache.
			data = CryptoUtil.decrypt(StringUtil.md5("seek_leave_message"), getSharedPreferences(StringUtil.md5("leave_message"), MODE_PRIVATE).getString(StringUtil.md5("leave_message_"+typeId), ""));
		} catch (Exception e) {	}
		return data;
	}
	
	private void updateListByCache(Long typeId){
		// Restores with isAppend false, so currentPage is recomputed from the restored row count
		// and the list is written back to the cache.
		updateListByData(typeId, getListCache(typeId), new TypeToken<List<Map<String, Object>>>(){}, false, false);
	}

	@Override
	public void onRefresh(AdapterView<?> listView, int state) {
		// state 11: pull-down refresh from the first page; otherwise load the next page
		if(11 == state){
			query.sync(loadListAjaxCallback(Long.parseLong(contentType.getTypeId()), 1, false));
		}else{
			query.sync(loadListAjaxCallback(Long.parseLong(contentType.getTypeId()), currentPage, true));
		}
	}
	
}
