/*
 * Shows either the camera theme list (type 0) or the photos of one theme (type 1, given by
 * themeId) in an AsynRefreshListView. The list is filled from a SharedPreferences cache kept per
 * type and theme, or from the server. onResume loads the cache when it holds a non-empty list and
 * otherwise starts a refresh. onRefresh runs a synchronous AQuery request for page 1 or for
 * currentPage, and its callbacks hand the JSON to updateListByData, which updates the adapter,
 * currentPage and the cache on the UI thread. takePhoto lets the user shoot or pick an image, and
 * onActivityResult turns the result into a file path, checks its size and opens
 * TakePhotoDetailActivity.
 */
package com.qc.bar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.activity.BrowseImageListActivity;
import com.qc.bar.activity.TakePhotoDetailActivity;
import com.qc.bar.activity.TakePhotoSubListActivity;
import com.qc.bar.adapter.TakePhotoListAdapter;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.CameraTheme;
import com.qc.bar.util.BitmapUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.MapChain;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TakePhotoListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AsynRefreshListView.OnRefreshListener, AsynRefreshGridView.OnRefreshListener {
	
	/**
	 * Both request codes lead onActivityResult down the same path-resolution branch.
	 */
	private static final int TAKE_PHOTO_SELECT_CODE = 1;     
	private static final int PICK_PHOTO_SELECT_CODE = 2;
	
	private AQuery query;
	private Gson gson;
	private ProgressDialog dialog;
	private TakePhotoListAdapter takePhotoListAdapter;
	private AsynRefreshListView takePhotoListView;
	private AsynRefreshGridView takePhotoGridView;
	/**
	 * 0 selects the theme list and any other value the photo list, but onRefresh only issues
	 * requests for 0 and 1.
	 */
	private int type = 1;
	private List<View> headerViewList = new ArrayList<View>();
	/**
	 * Stays null for the theme list. It becomes part of the cache key and of the photo request
	 * params.
	 */
	private Long themeId = null;
	/**
	 * The page number the next append will request. Every full load sets it to 2 and every append
	 * adds 1. For example, a refresh loads page 1 and sets it to 2, then a footer load asks for
	 * page 2 and sets it to 3.
	 */
	private int currentPage = 1;
	
	/**
	 * Keeps the defaults: type 1 and a null themeId.
	 */
	public TakePhotoListFragment() {
		
	}
	
	public TakePhotoListFragment(int type){
		this.type = type;
	}

	public TakePhotoListFragment(int type,Long themeId){
		this.type = type;
		this.themeId = themeId;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onRefresh runs its requests through this AQuery, so it must not be called before the
		// view exists.
		query = new AQuery(getActivity());
		View view = inflater.inflate(R.layout.fragment_take_photo_list, container, false);
		takePhotoListView = (AsynRefreshListView) view.findViewById(R.id.takePhotoListView);
		takePhotoGridView = (AsynRefreshGridView) view.findViewById(R.id.takePhotoGridView);
		// Dates in the server JSON and in the cached JSON are parsed and written with this
		// pattern.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// Both branches show the list and hide the grid. They differ only in the mode, 0 or 1,
		// passed to TakePhotoListAdapter.
		if(type == 0){
			takePhotoListView.setVisibility(View.VISIBLE);
			takePhotoGridView.setVisibility(View.GONE);
			if (headerViewList!=null) {
				for(View headerView : headerViewList){
					takePhotoListView.addHeaderView(headerView);
				}
			}
			// With the footer enabled, reaching the end calls onRefresh with a refresh type other
			// than 11, which appends the next page.
			takePhotoListView.setFooterRefreshable(true);
			takePhotoListAdapter = new TakePhotoListAdapter(this.getActivity(),0);
			takePhotoListView.setAdapter(takePhotoListAdapter);
			takePhotoListView.setOnRefreshListener(this);
			takePhotoListView.setOnItemClickListener(this);
		}else{
			takePhotoListView.setVisibility(View.VISIBLE);
			takePhotoGridView.setVisibility(View.GONE);
			if (headerViewList!=null) {
				for(View headerView : headerViewList){
					takePhotoListView.addHeaderView(headerView);
				}
			}
			takePhotoListView.setFooterRefreshable(true);
			takePhotoListAdapter = new TakePhotoListAdapter(this.getActivity(),1);
			takePhotoListView.setAdapter(takePhotoListAdapter);
			takePhotoListView.setOnRefreshListener(this);
			takePhotoListView.setOnItemClickListener(this);
		}
		return view;
	}
	
	@Override
    public void onResume() {
    	// The reset is then overwritten to 2 by any full load, whether from cache or from the
    	// server.
    	currentPage = 1;
    	if(type == 0){
			String content = getListCache(type,null);
			// The cache counts only when it is non-null, non-empty and not an empty JSON array.
			// getListCache returns an empty string on failure, so a broken cache also leads to
			// refreshNow.
			if (content!=null && !content.equals("")&&!content.equals("[]")) {
				updateCameraThemeListByCache();
			}else{
				takePhotoListView.refreshNow();
			}
    	}else{
			String content = getListCache(type,themeId);
			if (content!=null && !content.equals("")&&!content.equals("[]")) {
				updateCameraListByCache(themeId);
			}else{
				takePhotoListView.refreshNow();
			}
    	}
    	super.onResume();
    }
	
	/**
	 * Null views are dropped. Headers are added to the list only when onCreateView builds the
	 * view, so a header added after that appears only when the view is next created.
	 */
	public void addHeaderView(View view){
		if (view!=null) {
			headerViewList.add(view);
		}
	}
	
	/**
	 * 弹出框让用户确认是拍照还是选取图片
	 */
	public void takePhoto(){
		// Both choices are offered only when external storage is mounted; otherwise the user only
		// sees a toast.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){   
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("图片来源");
			dialog.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						// getNextPath saves this target path first, so onActivityResult can still
						// find the photo when the result carries no URI.
						Uri fileUri = Uri.fromFile(new File(getNextPath("jpg")));  
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);     
						startActivityForResult(intent, TAKE_PHOTO_SELECT_CODE);
						break;
					case 1:
						Intent i = new Intent();
						// The picker hands back a URI, which onActivityResult resolves to a file
						// path.
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(i, PICK_PHOTO_SELECT_CODE);
						break;
					}
				}
			});
			dialog.create().show();
		}else{
			Toast.makeText(getActivity(), "sdcard不存在或者不能进行读写操作", Toast.LENGTH_SHORT).show();   
		}
	}
	
	/**
	 * Creates the cache directory if needed and names the file with a dashless random UUID, giving
	 * for example CACHE_PATH/<32 hex chars>.jpg. The path is stored in the activity's private
	 * preferences under tempFilePath and overwrites any earlier value.
	 */
	private String getNextPath(String suffix){
		File fileDir = new File(ClientUtil.CACHE_PATH);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		String tempFilePath = fileDir.getAbsolutePath()+"/"+UUID.randomUUID().toString().replaceAll("-", "")+"."+suffix;
		getActivity().getPreferences(getActivity().MODE_PRIVATE).edit().putString("tempFilePath", tempFilePath).commit();
		System.out.println("getNextPath:"+tempFilePath);
		return tempFilePath; 
	}
	
	/**
	 * Reads the saved path and then removes it, so a path is handed out once; returns null when
	 * nothing was saved.
	 */
	private String getSavePath(){
		SharedPreferences sharedPreferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
		String savePath = sharedPreferences.getString("tempFilePath", null);
		sharedPreferences.edit().remove("tempFilePath").commit();
		return savePath;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result skips everything up to the super call.
		if(resultCode == Activity.RESULT_OK) {    
			switch (requestCode) {     
				case TAKE_PHOTO_SELECT_CODE:     
				case PICK_PHOTO_SELECT_CODE: 
					String picturePath = null;
					if(data != null && data.getData() != null){   //返回了图片Uri
						Uri mImageCaptureUri = data.getData();
						try{    
							String uri = mImageCaptureUri.toString();
							if(uri.startsWith("content:")){  //content://media/external/images/media/28306
								String id = uri.substring(uri.lastIndexOf("/")+1,uri.length());
								if(id.startsWith("image%3A")||id.startsWith("image:")){  //image%3A484510
									id = id.replaceAll("image%3A", "").replaceAll("image:", "");
								}
								// Media store ids, its own or its documents provider's, are looked up
								// in the external images table; any other provider is asked for the
								// returned URI itself.
								String selection = MediaStore.Images.Media._ID+" = ?";
								String[] selectionArgs = new String[]{id};
								Uri contentUri = Uri.parse("content://media/external/images/media");
								if(!"media".equals(mImageCaptureUri.getAuthority())
										&& !"com.android.providers.media.documents".equals(mImageCaptureUri.getAuthority())){
									contentUri = mImageCaptureUri;
									selection = null;
									selectionArgs = null;
								}
								picturePath = getDataColumns(getActivity(), contentUri, selection, selectionArgs);
							}else{
								// Non-content URIs, such as file URIs, give their path directly.
								picturePath = mImageCaptureUri.getPath();
							}
						}catch(Exception e){    
							e.printStackTrace();    
						}    
					}else {     //未返回Uri，取拍照前保存的储存路径
						String filePath = getSavePath();
						System.out.println("MODE_PRIVATE:"+filePath);
						if(filePath!=null) {   
							picturePath = filePath;
						}     
					}    
					
					// A file over the size limit stops here silently, because sendFileSizeAble has
					// already shown its own toast. What compressImage returns is what the detail
					// activity receives as "path".
					if(picturePath != null){
						if(sendFileSizeAble(picturePath)) {
							toSubmitPhotoActivity(BitmapUtil.compressImage(picturePath));
						}
					} else {
						Toast.makeText(getActivity(), "拍照出错", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the DATA column of the first row, or null when the provider gives no cursor or no
	 * rows. The cursor is closed in finally even when getColumnIndexOrThrow throws, and that
	 * exception still reaches the caller.
	 */
	public static String getDataColumns(Context context, Uri uri, String selection, String[] selectionArgs){
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column};
		String result = null;
		try{
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if(cursor!=null && cursor.moveToFirst()){
				int index = cursor.getColumnIndexOrThrow(column);
				result = cursor.getString(index);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return result;
	}
		
	/**
	 * themeId is passed as it stands, so the theme list (type 0) sends null.
	 */
	private void toSubmitPhotoActivity(String picturePath){
		Intent intent = new Intent();
		intent.setClass(getActivity(), TakePhotoDetailActivity.class);
		intent.putExtra("path", picturePath);
		intent.putExtra("themeId", themeId);
		getActivity().startActivity(intent);
	}
	
	/**
	 * The limit of 5242880 bytes is 5 × 1024 × 1024, and a file of exactly that size passes.
	 * File.length returns 0 for a missing file, so such a path passes too. Any exception leaves
	 * the result false.
	 */
	private boolean sendFileSizeAble(String filePath) {
		boolean result = false;
		try{
			File file = new File(filePath);
			if(file.length() <= 5242880){  //5M
				result = true;
			}else{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "所选文件不能大于5M", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}catch(Exception e){}
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Type 0 opens the tapped theme's photo list. Type 1 opens the image browser with index +
		// 1 and every image path in the adapter. The list position counts the header rows, and a
		// tap on a header opens nothing.
		index -= takePhotoListView.getHeaderViewsCount();
		if(index < 0){
			return;
		}
		if(type == 0){
			Intent intent = new Intent();
			CameraTheme cameraTheme = takePhotoListAdapter.get(index);
			intent.putExtra("cameraTheme", cameraTheme);
			intent.putExtra("themeId", cameraTheme.getThemeId());
			intent.setClass(getActivity(), TakePhotoSubListActivity.class);
			startActivity(intent);
		}else if(type == 1){
			Intent intent = new Intent();
			intent.putExtra("index", index + 1);
			intent.putStringArrayListExtra("imagePathList", takePhotoListAdapter.getImagePathList());
			intent.setClass(getActivity(), BrowseImageListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 通过缓存更新主题列表
	 */
	private void updateCameraThemeListByCache() {
		// Replaces the adapter content with the cached themes without writing the cache back
		// (noCache true), and sets currentPage to 2.
		updateListByData(null, getListCache(type,null), new TypeToken<List<CameraTheme>>(){}, false,true);
	}
	
	/**
	 * 通过缓存更新照片列表
	 * @param themeId
	 */
	private void updateCameraListByCache(Long themeId) {
		updateListByData(themeId, getListCache(type,themeId), new TypeToken<List<Map<String, Object>>>(){}, false,true);
	}	
	
	/**
	 * 更新主题列表
	 */
	private AjaxCallback<String> loadCameraThemeListAjaxCallback(int currentPage,final Boolean append) {
		// Posts systemId and the page number and takes the reply as a String. onRefresh runs the
		// callback built here through query.sync.
		String url = ClientUtil.BASE_PATH + "/paikeController/getCameraTheme.qc";
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String markup, AjaxStatus status) {
				// A null or empty response only shows a toast, posted to the UI thread since the
				// sync refresh calls back on the list's background thread; the current list and
				// cache stay as they were.
				if(markup == null || markup.equals("")) {
					final Activity activity = getActivity();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					updateListByData(null, markup, new TypeToken<List<CameraTheme>>(){}, append, false);
				}
			}
		};
		callback.url(url);
		callback.params(new MapChain<String, Object>()
			.put("systemId", ClientUtil.getSystemId())
			.put("currentPage", currentPage)
			.toMap());
		callback.type(String.class); 
		return callback; 
	}

	/**
	 * 更新照片列表
	 * @param themeId
	 */
	private AjaxCallback<String> loadCameraListAjaxCallback(final Long themeId,int currentPage,final Boolean isAppend) {
		String url = ClientUtil.BASE_PATH + "/paikeController/getCamera.qc";
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String markup, AjaxStatus status) {
				// Handles a failure the same way as the theme callback, but parses the reply as a
				// list of maps and keeps themeId so the cache entry goes to the right theme.
				if(markup == null || markup.equals("")) {
					final Activity activity = getActivity();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					updateListByData(themeId, markup, new TypeToken<List<Map<String, Object>>>(){}, isAppend, false);
				}
			}
		};
		callback.url(url);
		callback.params(new MapChain<String, Object>()
			.put("systemId", ClientUtil.getSystemId())
			.put("currentPage", currentPage)
			.put("themeId", themeId)
			.toMap());
		callback.type(String.class); 
		return callback; 
	}
	
	/**
	 * 更新主题/照片显示列表
	 * @param themeId
	 * @param markup 获取到的数据
	 * @param type 数据类型
	 * @param isAppend 是否是追加
	 * @param noCache 是否使用缓存数据
	 */
	@SuppressWarnings("unchecked")
	private <T> void updateListByData(final Long themeId,String markup,TypeToken<T> type,final Boolean isAppend,final Boolean noCache){
		try{
			// The TypeToken decides the element type, CameraTheme or map. If parsing throws, the
			// catch below swallows it and the adapter, page and cache stay as they were.
			final List<T> list = (List<T>) gson.fromJson(markup, type.getType());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Appending adds one page and moves currentPage up by 1, while any other load
					// replaces the whole list and sets currentPage to 2, since page 1 is then
					// loaded.
					if(isAppend){
						takePhotoListAdapter.append(list);
						currentPage++;
					}else{
						takePhotoListAdapter.addAll(list);
						currentPage = 2;
					}
					// Only server data is written back. The whole adapter list is stored, so
					// appended pages are cached too. Cache loads pass noCache true and skip the
					// rewrite. The cast keeps javac from inferring getList() as a JsonElement.
					if(!noCache){
						saveListCache(TakePhotoListFragment.this.type,themeId,gson.toJson((Object) takePhotoListAdapter.getList()).toString());
					}
					takePhotoListAdapter.notifyDataSetChanged();
					if(list==null || list.size() == 0){
						if(noCache){
							
						}else{
							
						}
					}
				}
			});
		}catch(Exception e){}
	}

	/**
	 * The key is the md5 of "listCache_<themeId>_type_<type>". The value is markup encrypted by
	 * CryptoUtil with the md5 of "seek_<themeId>_type_<type>" as its key, and a null markup is
	 * stored as "". Each type and theme pair gets its own entry, and a null themeId appears as
	 * "null" in both strings.
	 */
	private void saveListCache(int type, Long themeId, String markup) {
		try{
			getActivity().getSharedPreferences("camera",Activity.MODE_PRIVATE).edit()
			.putString(StringUtil.md5("listCache_"+themeId+"_type_"+type), CryptoUtil.encrypt(StringUtil.md5("seek_"+themeId+"_type_"+type),markup==null?"":markup))
			.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same key and cipher key as saveListCache. A missing entry gives "" to decrypt, and
	 * if reading or decrypting throws the method returns "".
	 */
	private String getListCache(int type, Long themeId) {
		String markup = "";
		try{
			markup = CryptoUtil.decrypt(StringUtil.md5("seek_"+themeId+"_type_"+type), getActivity().getSharedPreferences("camera",Activity.MODE_PRIVATE).getString(StringUtil.md5("listCache_"+themeId+"_type_"+type), ""));
		}catch(Exception e){
			e.printStackTrace();
		}
		return markup;
	}

	@Override
	public void onRefresh(AdapterView<?> listView, int refreshType) {
		// Refresh type 11 reloads page 1 with append off, which replaces the list. Any other type
		// requests currentPage and appends it. query.sync waits for the reply before this method
		// returns.
		if(11 == refreshType){//刷新操作
			if(type == 0){
				query.sync(loadCameraThemeListAjaxCallback(1,false));
			}else if(type == 1){
				query.sync(loadCameraListAjaxCallback(themeId, 1, false));
			}
		}else {//加载操作，追加数据
			if(type == 0){
				query.sync(loadCameraThemeListAjaxCallback(currentPage, true));
			}else if(type == 1){
				query.sync(loadCameraListAjaxCallback(themeId, currentPage, true));
			}
		}
	}
}
