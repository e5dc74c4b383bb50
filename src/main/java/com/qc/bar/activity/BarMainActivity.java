/*
 * Main screen that builds a tab bar from a list of columns cached as JSON in shared preferences,
 * and adds a sliding left menu and a share action. onCreate sets up the tab host and calls
 * getCache, which passes the cached JSON to showData. showData parses it (initData), loads tab
 * icons from the SD cache (getImage) and builds the tabs (addTab); when a network is up it also
 * downloads the icons again and caches them (updateImage). The lists columnList, columnTitleList,
 * imageUrl, imageName, imageList and selectImageList are all indexed by tab position. The left
 * margin of the tab host records whether the menu is open.
 */
package com.qc.bar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.compoment.FragmentTabHost;
import com.qc.bar.entity.Column;
import com.qc.bar.fragment.CommonFragment;
import com.qc.bar.fragment.LeftMenuFragment;
import com.qc.bar.util.AsynImageLoader;
import com.qc.bar.util.BehaviorUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bar.util.FragmentUtil;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页面
 */
public class BarMainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {

	private FragmentTabHost tabHost = null;// Tab选择栏控件
	/**
	 * Parsed from the cached JSON; entry i is the column handed to tab i's fragment and reported
	 * when that tab is selected.
	 */
	private List<Column> columnList = new ArrayList<Column>();
	private List<String> columnTitleList = new ArrayList<String>();
	/**
	 * Raw typeLogo per column, in the form "normalPath@selectedPath", or null or empty when the
	 * column has none.
	 */
	private List<String> imageUrl = new ArrayList<String>();
	/**
	 * Per column, the two file names from the last slash on, joined by "@", or null when there is
	 * no logo; e.g. "a/b/n.png@a/b/s.png" becomes "/n.png@/s.png", and these are the cache file
	 * names.
	 */
	private List<String> imageName = new ArrayList<String>();
	/**
	 * Normal and selected icon bitmaps by tab index; onTabChanged swaps between them only when
	 * selectImageList has one entry per title.
	 */
	private List<Bitmap> imageList = new ArrayList<Bitmap>();
	private List<Bitmap> selectImageList = new ArrayList<Bitmap>();
	/**
	 * Screen width read once in onCreate; the menu animations reapply it so the tab host keeps
	 * full width while its margin shifts.
	 */
	private int displayWidth;
	/**
	 * Transparent cover shown beside the open menu; created on first use and reused afterwards.
	 */
	private PopupWindow sub_popup;

	/**
	 * Built-in icons used by addTab, by index, when downloaded bitmaps don't cover every tab; tabs
	 * past the sixth get new_tab.
	 */
	private int[] tabImageList = { R.drawable.new_tab,
			R.drawable.convenience_tab, R.drawable.travel_tab,
			R.drawable.food_tab, R.drawable.leave_message_tab,
			R.drawable.take_photo_tab };

	private View leftMenuFragmentView;
	public AsynImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new AsynImageLoader(getApplicationContext());
		// Fragments restored by the fragment manager are removed, except the left menu, so the
		// tabs added in addTab supply the tab fragments.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment != null && !fragment.getClass().equals(LeftMenuFragment.class)) {
					getSupportFragmentManager().beginTransaction()
							.remove(fragment).commit();
				}
			}
		}
		setContentView(R.layout.activity_bar_main);
		leftMenuFragmentView = findViewById(R.id.leftMenuFragment);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
		// Must run before getCache, because addTab and showData use the tab host.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		// Tabs come only from the cached JSON; with no cache entry no tabs are added.
		getCache();
	}

	/**
	 * 初始化数据
	 * 
	 * @throws JSONException
	 */
	private void initData(String result) throws JSONException {
		// The text must be a JSON array; a JSONException goes up through showData to getCache,
		// which prints it.
		JSONArray temp = new JSONArray(result);
		List<String> columnTitle = new ArrayList<String>();
		columnList = new Gson().fromJson(temp.toString(),
				new TypeToken<List<Column>>() {
				}.getType());
		imageName.clear();
		imageUrl.clear();
		for (Column c : columnList) {
			String typeLogo = c.getTypeLogo();
			// A non-empty logo is split on "@", and each half keeps its last slash, so later code
			// can append it straight to the cache path.
			if (null != typeLogo && !"".equals(typeLogo)) {
				String[] temp2 = typeLogo.split("@");
				String normal = temp2[0].substring(temp2[0].lastIndexOf("/"));
				String selected = temp2[1].substring(temp2[1].lastIndexOf("/"));
				imageName.add(normal + "@" + selected);
			} else {
				imageName.add(null);
			}
			// Added even when null, so imageUrl stays aligned with imageName and the titles.
			imageUrl.add(c.getTypeLogo());
			columnTitle.add(c.getTypeName());
		}
		columnTitleList = columnTitle;
	}

	/**
	 * 获取SD卡路径
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * 保存tab图片到sd卡
	 * 
	 * @param bmp
	 * @param name
	 */
	private void saveImageToSD(Bitmap bmp, String name) {
		// Writes the bitmap as PNG under the cache directory; a file that already exists is kept,
		// so a new download with an unchanged name does not replace it. Names begin with "/",
		// which File treats as a child of the directory.
		File file = new File(ClientUtil.CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		File imagefile = new File(file, name);
		if (!imagefile.exists()) {
			try {
				imagefile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imagefile);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取缓存数据
	 */
	private boolean getCache() {
		// Returns false on every path; onCreate ignores the result.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"column_preferences", Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			String cache = sharedPreferences.getString("column_cache", null);
			if (null != cache ) {
				try {
					showData(cache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
		return false;
	}

	/**
	 * 更新显示数据
	 * 
	 * @throws JSONException
	 */
	private void showData(String result) throws JSONException {
		// Order matters: initData fills the lists, getImage needs imageName, and addTab needs the
		// titles and bitmaps.
		initData(result);
		getImage();
		addTab();
		TabWidget tabWidget = tabHost.getTabWidget(); // 得到TabWidget
		int count = tabWidget.getChildCount();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// With four or more tabs each gets at least a quarter of the screen, e.g. 270 px on a 1080
		// px display; fewer tabs keep their default widths.
		if (count >= 4) {
			for (int i = 0; i < count; i++) {
				tabWidget.getChildTabViewAt(i).setMinimumWidth(width / 4);
			}
		}
		tabHost.setOnTabChangedListener(this);
		// updateImage resets both bitmap lists, so it runs after addTab has chosen the icons.
		if (NetWorkIsAvailableOrNot()) {
			updateImage();
		}
	}

	/**
	 * 从内存卡中加载TAB图片
	 */
	private boolean getImage() {
		// Returns true only when both cached files exist for every column that has a logo; a
		// column without a logo gets new_tab and new_tab_select.
		imageList.clear();
		selectImageList.clear();
		for (int i = 0; i < imageName.size(); i++) {
			if (null != imageName.get(i)) {
				String normal = ClientUtil.CACHE_PATH
						+ imageName.get(i).split("@")[0];
				String selected = ClientUtil.CACHE_PATH
						+ imageName.get(i).split("@")[1];
				File normalFile = new File(normal);
				File selectedFile = new File(selected);
				Bitmap bitmap;
				if (normalFile.exists()) {
					bitmap = BitmapFactory.decodeFile(normal);
					imageList.add(bitmap);
				} else {
					// The method stops at the first missing cache file, so the bitmap lists can end
					// up shorter than columnTitleList. addTab then ignores both bitmap lists and
					// uses the built-in icons.
					return false;
				}
				if (selectedFile.exists()) {
					bitmap = BitmapFactory.decodeFile(selected);
					selectImageList.add(bitmap);
				} else {
					return false;
				}
			} else {
				Bitmap bit = BitmapFactory.decodeResource(getResources(),
						R.drawable.new_tab);
				imageList.add(bit);
				Bitmap bit2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.new_tab_select);
				selectImageList.add(bit2);
			}
		}
		return true;
	}

	/**
	 * 从服务器下载TAB图片并缓存到sd卡
	 */
	private void updateImage() {
		// Both lists are first filled with a new_tab placeholder per URL, so each callback's
		// set(position) is in range and onTabChanged can swap icons before the downloads finish.
		imageList.clear();
		selectImageList.clear();
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_tab);
		for (int i = 0; i < imageUrl.size(); i++) {
			imageList.add(bit);
			selectImageList.add(bit);
		}
		for (int j = 0; j < imageUrl.size(); j++) {
			if (null != imageUrl.get(j) && !"".equals(imageUrl.get(j))) {
				// The index j goes with each request, so the callback writes to the right list
				// slot, cache file and tab view.
				loader.downloadImage(ClientUtil.BASE_PATH + "/"
						+ imageUrl.get(j).split("@")[0], j,
						new AsynImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(int position, Bitmap bitmap) {
								imageList.set(position, bitmap);
								saveImageToSD(bitmap, imageName.get(position)
										.split("@")[0]);
								// Tab 0 starts selected and shows its selected icon, so a normal
								// icon is only drawn onto the other tabs.
								if (position != 0) {
									View view = tabHost.getTabWidget()
											.getChildAt(position);
									ImageView imageView = (ImageView) view
											.findViewById(R.id.tab_image);
									imageView.setImageBitmap(bitmap);
								}
							}
						});
				loader.downloadImage(ClientUtil.BASE_PATH + "/"
						+ imageUrl.get(j).split("@")[1], j, new AsynImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(int position, Bitmap bitmap) {
						selectImageList.set(position, bitmap);
						saveImageToSD(bitmap,
								imageName.get(position).split("@")[1]);
						// Only tab 0's view takes the selected icon here, because tab 0 is the one
						// shown as selected after addTab.
						if (position == 0) {
							View view = tabHost.getTabWidget().getChildAt(0);
							ImageView imageView = (ImageView) view
									.findViewById(R.id.tab_image);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	/**
	 * 移除TABS
	 */
	private void removeTab() {
		// Returns to the first tab, removes every tab and requests a new layout.
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		tabHost.requestLayout();
	}

	/**
	 * 添加Tab控件到容器中
	 */
	private void addTab() {
		// Inflates one indicator per title; downloaded bitmaps are used only when there is a
		// selected image for each title, otherwise the built-in icons are used.
		for (int i = 0; i < columnTitleList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.tab_item,
					null);
			ImageView tabImage = (ImageView) view
					.findViewById(R.id.tab_image);// 获取ImageView对象
			TextView tabTitle = (TextView) view.findViewById(R.id.tab_name);
			tabTitle.setText(columnTitleList.get(i));
			if ((imageList.size() >= 1)
					&& (columnTitleList.size() == selectImageList.size())) {
				// TAB图标为第一栏默认选中状态
				if (i == 0) {
					tabImage.setImageBitmap(selectImageList.get(i));
				} else {
					tabImage.setImageBitmap(imageList.get(i));
				}
			} else {
				if (i >= tabImageList.length) {
					Bitmap bit = BitmapFactory.decodeResource(getResources(),
							R.drawable.new_tab);
					tabImage.setImageBitmap(bit);
				} else {
					tabImage.setImageResource(tabImageList[i]);
				}
			}
			if (i == 0) {
				view.findViewById(R.id.tab_split_left).setVisibility(
						View.GONE);
			}
			// The right divider is hidden on the last tab.
			if (i == columnTitleList.size() - 1) {
				view.findViewById(R.id.tab_split_right).setVisibility(
						View.GONE);
			}
			Bundle bundle = new Bundle();
			// With columns present, the tab's column goes in the bundle and FragmentUtil chooses
			// the fragment class; otherwise CommonFragment gets an empty bundle.
			if (null != columnList && columnList.size() > 0) {
				bundle.putSerializable("column", columnList.get(i));
				Class<?> fragmentClass = FragmentUtil.getFragmentByMode(
						columnList.get(i), 0);
				tabHost.addTab(
						tabHost.newTabSpec(
								columnTitleList.get(i) + Math.random())
								.setIndicator(view), fragmentClass, bundle);
			} else {
				tabHost.addTab(
						tabHost.newTabSpec(
								columnTitleList.get(i) + Math.random())
								.setIndicator(view), CommonFragment.class, bundle);
			}
		}
	}

	/**
	 * tab标签发生改变的事件
	 */
	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < columnTitleList.size(); i++) {
			// Nothing happens until there is a selected image for every tab. While the list is
			// shorter, the tab icons are left as addTab set them.
			if (selectImageList.size() == columnTitleList.size()) {
				// The current tab reports behaviour code "001" with its padded type id and shows
				// its selected icon; every other tab shows its normal icon.
				if (i == tabHost.getCurrentTab()) {
					BehaviorUtil.sendBehaviorInfo(getApplicationContext(), "001", StringUtil.fillString(columnList.get(i).getTypeId()));
					View tabView = tabHost.getTabWidget().getChildAt(i);
					ImageView tabImageView = (ImageView) tabView
							.findViewById(R.id.tab_image);
					tabImageView.setImageBitmap(selectImageList.get(i));
				} else {
					View tabView = tabHost.getTabWidget().getChildAt(i);
					ImageView tabImageView = (ImageView) tabView
							.findViewById(R.id.tab_image);
					tabImageView.setImageBitmap(imageList.get(i));
				}
			}
		}
	}

	/**
	 * 判断网络是否可用
	 */
	private boolean NetWorkIsAvailableOrNot() {
		// False when there is no active network or it reports as unavailable.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 显示侧滑菜单
	 */
	public void showLeftMenu() {
		// The menu and the tab host both slide right by 250 dp over 300 ms; at the end the move is
		// made permanent through their layout margins.
		final int subWidth = DensityUtil.dip2px(this, 250);
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, subWidth, 0, 0);
		animation.addAnimation(translateAnimation);
		animation.setDuration(300);
		leftMenuFragmentView.startAnimation(animation);
		
		AnimationSet tabAnimation = new AnimationSet(true);
		TranslateAnimation tabAniamtion = new TranslateAnimation(0, subWidth, 0, 0);
		tabAnimation.addAnimation(tabAniamtion);
		tabAnimation.setDuration(300);
		tabHost.startAnimation(tabAnimation);
		tabAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabHost
						.getLayoutParams();
				LinearLayout.LayoutParams menuLP = (android.widget.LinearLayout.LayoutParams) leftMenuFragmentView
						.getLayoutParams();
				// The width is set again so the tab host keeps the full screen width and is pushed
				// partly off screen instead of shrinking.
				lp.leftMargin = subWidth;
				lp.width = displayWidth;
				tabHost.setLayoutParams(lp);
				
				menuLP.leftMargin = 0;
				leftMenuFragmentView.setLayoutParams(menuLP);
				
				// The animations are cleared after the new margins are set, and a layout is
				// requested, so both views draw at their new positions.
				tabHost.clearAnimation();
				tabHost.requestLayout();
				leftMenuFragmentView.clearAnimation();
				leftMenuFragmentView.requestLayout();
			}
		});
	}

	/**
	 * 隐藏侧滑菜单
	 */
	public void hideLeftMenu() {
		// Mirror of showLeftMenu: both views slide left by 250 dp, then the tab host goes back to
		// margin 0 and the menu to -250 dp.
		final int subWidth = DensityUtil.dip2px(this, 250);
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, -subWidth, 0, 0);
		animation.addAnimation(translateAnimation);
		animation.setDuration(300);
		leftMenuFragmentView.startAnimation(animation);
		
		AnimationSet tabAnimation = new AnimationSet(true);
		TranslateAnimation tabAniamtion = new TranslateAnimation(0, -subWidth, 0, 0);
		tabAnimation.addAnimation(tabAniamtion);
		tabAnimation.setDuration(300);
		tabHost.startAnimation(tabAnimation);
		tabAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabHost
						.getLayoutParams();
				LinearLayout.LayoutParams menuLP = (android.widget.LinearLayout.LayoutParams) leftMenuFragmentView
						.getLayoutParams();
				lp.leftMargin = 0;
				lp.width = displayWidth;
				tabHost.setLayoutParams(lp);
				
				menuLP.leftMargin = -subWidth;
				leftMenuFragmentView.setLayoutParams(menuLP);
				
				tabHost.clearAnimation();
				tabHost.requestLayout();
				leftMenuFragmentView.clearAnimation();
				leftMenuFragmentView.requestLayout();
			}
		});
	}
	
	/**
	 * 切换侧滑菜单
	 */
	public void toggleLeftMenu() {
		// A tab host left margin of 0 means the menu is closed, so this opens it and shows the
		// cover, and otherwise closes it.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabHost
				.getLayoutParams();
		if (lp.leftMargin == 0) {
			showLeftMenu();
			initPopuptWindow();
		} else {
			hideLeftMenu();
		}
	}
	
	/**
	 * Does nothing when the cover was never created.
	 */
	public void hidePopupWindow() {
		if (null != sub_popup) {
			sub_popup.dismiss();
		}
	}
	
	/**
	 * On first use the popup takes the screen width minus the menu width and the full screen
	 * height. Its background alpha is set to 0, so it is invisible. It is shown at the right edge
	 * of the main layout.
	 */
	private void initPopuptWindow(){
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.cover_popup, null);
		if (null == sub_popup) {
			contentView.getBackground().setAlpha(0);
			int windowWidth = getWindowManager().getDefaultDisplay().getWidth() - leftMenuFragmentView.getWidth();
			int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
			sub_popup = new PopupWindow(contentView, windowWidth, windowHeight);
		}
		sub_popup.showAtLocation(findViewById(R.id.bar_main_layout),
				Gravity.RIGHT, 0, 0);
		// Tapping the cover view closes the menu and dismisses the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideLeftMenu();
				sub_popup.dismiss();
			}
		});
	}
	
	/**
	 * Sets up a one-key share with a notification, title, link, text and image, then shows it.
	 * File errors from copying the icon are thrown to the caller.
	 */
	public void share() throws Exception {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle("我在使用" + getString(R.string.app_name) + "客户端,你也下载来试试吧!");
		oks.setTitleUrl(ClientUtil.BASE_PATH + "/download/index.html?appId=d0751");
		oks.setText("党政客户端是示例传媒和各地政府联合打造的集新闻、政务、便民、商讯于一体的资讯类软件\r\n" + ClientUtil.BASE_PATH + "/download/index.html?appId=d0751");
		// The launcher icon is copied to a fixed cache file only once, because setImagePath takes
		// a file path, not a resource.
		String fileName = ClientUtil.CACHE_PATH + "/ic_launcher" + "d0751" + ".png";
		File file = new File(fileName);
		if (!file.exists()) {
			FileOutputStream fos = new FileOutputStream(fileName);
			InputStream in = getResources().openRawResource(
					R.drawable.ic_launcher);
			AQUtility.copy(in, fos);
			in.close();
			fos.close();
		}
		oks.setImagePath(fileName);
		
		oks.setUrl(ClientUtil.BASE_PATH + "/download/index.html?appId=d0751");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(ClientUtil.BASE_PATH + "/download/index.html?appId=d0751");
		oks.show(this);
	}

}
