/*
 * Shows the logged-in user's favourited contents in a pull-to-refresh list that loads page by page
 * from the server, opens an item's full text on tap, and removes a favourite after a confirmed
 * long press. The constructor registers the adapter as all four listeners of the list and fetches
 * page 1. onRefresh then asks getAjax for page 1 again (state 11, replace) or for the next page
 * (state 12, append). The JSON callback adjusts currpage, merges rows through reDatas and redraws
 * the list. getView builds each row once per content id, keeps it in an LRU cache, and fills it
 * through setItemView from the map made by getViewInitData; a successful delete triggers the same
 * reload as a pull-down.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.compoment.ConfirmDialog;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.Content;
import com.qc.bar.entity.SysUser;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description: 收藏内容adapter类
 * @FileName: com.qc.bar.adapter.FavouriteContentAdapter.java
 * @Encoding: UTF-8
 */
public class FavouriteContentAdapter extends BaseAdapter 
	implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, AsynRefreshListView.OnRefreshListener{

	//Adapter显示内容
	private List<Object> itemDatas = new ArrayList<Object>();
	/**
	 * Page number last requested; it is stepped back when a response is short or empty, so the
	 * next load-more asks for that page again.
	 */
	private int currpage = 1;
	private int pagesize = 8;
	/**
	 * Rows of the last short page; they are taken out of itemDatas before the same page is loaded
	 * again, so they are not shown twice.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Set by pull-down refresh and cleared only by load-more; while it is true, every getView call
	 * empties the row cache.
	 */
	private boolean refreshFlag = false;
	/**
	 * False while a load-more request is outstanding, so further load-more events are ignored
	 * until its callback runs.
	 */
	private boolean loadFinish = true;
	/**
	 * Blocks further taps while the content request for a clicked row is pending; the callback
	 * clears it.
	 */
	private boolean isClick = false;
	
	private Context context = null;
	private AsynRefreshListView arListView = null;
	/**
	 * Replaced by an AQuery bound to each row in setItemView; the click and delete requests go
	 * through whichever instance was set last.
	 */
	private AQuery aq = null;
	private RequestUtil requestUtil = null;
	
	//异步刷新时用到的lruCache
	private LruCache<String,View> cacheViewList;
	
	public FavouriteContentAdapter(){
		
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public FavouriteContentAdapter(Context context, AsynRefreshListView arListView, Column col){
		super();
		
		this.context = context;
		this.arListView = arListView;
		this.aq = new AQuery(this.context);
		this.requestUtil = new RequestUtil(context);
		
		//设置列表相关属性并添加监听
		this.arListView.setFooterRefreshable(true);
		this.arListView.setOnItemClickListener(this);
		this.arListView.setOnItemLongClickListener(this);
		this.arListView.setOnScrollListener(this);
		this.arListView.setOnRefreshListener(this);
		
		//初始化数据
		Map<String,Object> params = new HashMap<String,Object>();
		// Requires a user in the session; that user's id scopes the favourites requested.
		SysUser user = ClientUtil.getUserFromSession();
		params.put("userId", user.getId());
		params.put("systemId", ClientUtil.SYSTEM_ID);
		params.put("currentPage", this.currpage);
		params.put("pageSize", this.pagesize);
		// Type 11 makes the callback replace itemDatas with page 1.
		this.getAjax(params, 11);
		
		// Each view counts as 1, so the cache holds up to 500 row views, keyed by content id.
		this.cacheViewList = new LruCache<String, View>(500){
			@Override
			protected int sizeOf(String key, View value) {
				return 1;
			}
		};
	}
	
	@Override
	public void onRefresh(AdapterView<?> listView, int state) {
		// 11: 下拉刷新, 12: 加载更多
		if(11 == state){
			// Pull-down is not gated by loadFinish and always restarts at page 1, so its result
			// replaces whatever is listed.
			this.refreshFlag = true;
			
			try {
				this.currpage = 1;
				
				Map<String,Object> params = new HashMap<String,Object>();
				SysUser user = ClientUtil.getUserFromSession();
				params.put("userId", user.getId());
				params.put("systemId", ClientUtil.SYSTEM_ID);
				params.put("currentPage", this.currpage);
				params.put("pageSize", this.pagesize);
				
				this.getAjax(params, 11);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(12 == state && this.loadFinish){
			// Load-more is accepted only when the previous one has finished, and the page number
			// is advanced before the request is sent.
			this.loadFinish = false;
			this.refreshFlag = false;
			this.currpage++;
			
			Map<String,Object> params = new HashMap<String,Object>();
			SysUser user = ClientUtil.getUserFromSession();
			params.put("userId", user.getId());
			params.put("systemId", ClientUtil.SYSTEM_ID);
			params.put("currentPage", this.currpage);
			params.put("pageSize", this.pagesize);
			
			this.getAjax(params, 12);
		}
	}

	/**
	 * Holds currpage as it was at the last response; when a load-more comes back for that same
	 * page, the short page kept in list is dropped first.
	 */
	private int page;

	/** 获取网络数据
	 * @param params
	 * @param type
	 */
	protected void getAjax(Map<String, Object> params , final int type){
		this.requestUtil.doAjax(
				ClientUtil.BASE_PATH + "/client/getUserFavouriteContents.qc", 
				params,
				type,
				new RequestUtil.JsonCallback() {
					
					@Override
					public void getJson(JSONArray json) {
						// Example with pagesize 8: page 1 gives 8 rows. Load-more asks for page 2
						// and gets 3 rows, so currpage falls back to 1, page is 2, and the 3 rows
						// are kept in list. The next load-more asks for page 2 again; because page
						// equals currpage, those 3 rows are removed before the new page 2 is
						// appended.
						if(type==12 && page==currpage){
							itemDatas.removeAll(list);
							list.clear();
						}
						page=currpage;
						// An empty page steps currpage back, so the same page is asked for next
						// time.
						if(json == null || json.length() == 0){
							currpage--;
						}
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<Object> objects = gson.fromJson(json.toString(), 
								new TypeToken<List<Content>>(){}.getType());
						// An empty page has already gone back one page above, so it is not counted twice.
						if(objects.size()>0 && objects.size()<pagesize){
							currpage--;
							System.out.println(currpage);
							// Remembers the short page and takes any rows equal to it out of
							// itemDatas before they are added again below.
							list=objects;
							itemDatas.removeAll(list);
						}
						// Type 11 replaces the list and type 12 appends to it; the list then
						// redraws and load-more is allowed again.
						reDatas(objects,type);
						notifyDataSetChanged();
						loadFinish=true;
					}
		});
	}
	
	@Override
	public View getView(int position , View convertView , ViewGroup parent){
		if(this.refreshFlag){
			//当刷新时  清除LruCache
			this.cacheViewList.evictAll();
		}
		
		Object object = this.itemDatas.get(position);
		if(object != null){
			Map<String, Object> datas = this.getViewInitData(object);
			
			//判断LruCache中是否已经有要显示的内容
			if(datas.get("id") != null){
				// A content id already built returns its cached view, so convertView is not
				// recycled here; rows without an id are rebuilt every time.
				View view = this.cacheViewList.get(datas.get("id").toString());
				if (view != null) {
					return view;
				}
			}
			
			// 是否有image字段,区分不同的list_item
			ItemHolder itemHolder = null;
			// Rows with a cover image use the layout with an icon; other rows use the text-only
			// layout, whose holder has no image view.
			if(datas.get("image")!=null && !"".equals(datas.get("image"))){
				convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_style2, null);
				itemHolder = new ItemHolder();
				itemHolder.setImage((ImageView)convertView.findViewById(R.id.list_item_style2_icon));
				itemHolder.setTitle((TextView)convertView.findViewById(R.id.list_item_style2_title));
				itemHolder.setContent((TextView)convertView.findViewById(R.id.list_item_style2_content));
				itemHolder.setReadtime((TextView)convertView.findViewById(R.id.list_item_style2_readtime));
			}else{
				convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_style1, null);
				itemHolder = new ItemHolder();
				itemHolder.setTitle((TextView)convertView.findViewById(R.id.list_item_style1_title));
				itemHolder.setContent((TextView)convertView.findViewById(R.id.list_item_style1_content));
				itemHolder.setReadtime((TextView)convertView.findViewById(R.id.list_item_style1_readtime));
			}
			
			this.setItemView(convertView,itemHolder,object);
		}
		return convertView;
	}
	
	/**
	 * 设置ListView列表项内容
	 * @param view
	 * @param itemHolder
	 * @param itemData
	 */
	protected void setItemView(View view, ItemHolder itemHolder, Object itemData){
		this.aq = new AQuery(view);

		Map<String, Object> datas = this.getViewInitData(itemData);
		
		if(datas.get("id") != null){
			// Caches the row under its content id, so later getView calls for the same content
			// return it.
			this.cacheViewList.put(datas.get("id").toString(), view);
		}
		
		if(datas.get("image") != null && !datas.get("image").equals("")){
			// AQuery loads the image with memory and file caching and no target width, and shows
			// the fail drawable if loading fails.
			aq.id(R.id.list_item_style2_icon).image(ClientUtil.BASE_PATH + "/" 
					+ datas.get("image").toString(), true, true, 0, R.drawable.load_picture_fail);
		}
		if(datas.get("title") != null){
			itemHolder.getTitle().setText(datas.get("title").toString());
		}
		if(datas.get("content") != null){
			itemHolder.getContent().setText(datas.get("content").toString());
		}
		// The read count is shown only for content type "1"; for other rows the read-time view is
		// left unset.
		if(datas.get("readtime") != null && datas.get("type") != null && datas.get("type").toString().equals("1")){
			itemHolder.getReadtime().setText(datas.get("readtime") + "阅读");
		}
	}
	
	/**
	 * 处理数据
	 * @param objs	json数据
	 * @param type	处理类型 : 11 替换数据, 12 追加数据
	 */
	protected void reDatas(List<Object> objs , int type){
		// A null list leaves itemDatas unchanged, and a type other than 11 or 12 does nothing.
		if(objs == null)
			return;
		switch (type) {
			case 11:
				// Type 11 uses the parsed list itself as itemDatas rather than copying it.
				this.itemDatas = objs;
				break;
			case 12:
				this.itemDatas.addAll(objs);
				break;
		}
	}
	
	/**
	 * 获取页面元素初始化数据
	 * @param data 列表项对应的Content对象
	 * @return
	 */
	private Map<String,Object> getViewInitData(Object data){
		// Returns null for null data; any other item is cast to Content.
		if(data == null)
			return null;
		Map<String,Object> datas = new HashMap<String,Object>();
		Content content = (Content) data;
		datas.put("id", content.getContentId());
		datas.put("image", content.getTitlePhotopath());
		datas.put("title", content.getContentTitle());
		datas.put("content", content.getContentDesc());
		datas.put("readtime", content.getReadTimes());
		datas.put("type", content.getContentType());
		return datas;
	}

	protected class ItemHolder{
		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView readtime;
		public ImageView getImage() {
			return image;
		}
		public void setImage(ImageView image) {
			this.image = image;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getContent() {
			return content;
		}
		public void setContent(TextView content) {
			this.content = content;
		}
		public TextView getReadtime() {
			return readtime;
		}
		public void setReadtime(TextView readtime) {
			this.readtime = readtime;
		}
	}

	@Override
	public int getCount() {
		return this.itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (!isClick) {
			isClick = true;
			final Content content = (Content) this.getItem(position);
			if(null!=content){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("contentId", content.getContentId());
				this.aq.ajax(ClientUtil.BASE_PATH + "/client/getContentMainById.qc", params,
						String.class, new AjaxCallback<String>() {

							@Override
							public void callback(String url, String html,
									AjaxStatus status) {
								/**
								 * 根据返回的状态码判断是否请求成功
								 * 若成功则进行相关操作 若失败则显示toast 请检查网络
								 */
								int statusCode = status.getCode();
								// Any status other than 200 shows a network toast and opens
								// nothing.
								if (statusCode != 200) {
									Toast.makeText(context, "请求数据失败,请检查网络", Toast.LENGTH_SHORT).show();
								} else {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									// The getTime() value of the publish time is parsed as
									// milliseconds and formatted for the header.
									String time = sdf.format(new Date(
											Long.parseLong(content
													.getContentFbtime()
													.getTime())));
									String titleHtml = WebViewActivity
											.splitHtml(
													content.getContentTitle(),
													content.getSource(),
													content.getAuthor(),
													time);
									// The page body is the shared CSS, then a header with title,
									// source, author and time, then the fetched HTML;
									// ContentHandle then opens it.
									String contentMain = WebViewActivity.CSS_STYLE + titleHtml + html;
									content.setContentMain(contentMain);
									ContentHandle.ContentJump(context, content);
								}
								// Cleared on both outcomes, so the list accepts taps again.
								isClick=false;
							}
							
						});
			}
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		this.showConfirmDialog(position);
		// Returning true consumes the long press, so it is not also handled as a click.
		return true;
	}
	
	/**显示确认对话框
	 * @param position ListView的position
	 */
	private void showConfirmDialog(final int position){
		ConfirmDialog dialog = new ConfirmDialog.Builder(context)
			.setTitle("请确认选择")
			.setContent("确认要删除吗")
			.setConfirmButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteFavouriteContent(position);
					dialog.dismiss();
				}
			})
			.setCancelButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
		dialog.show();
	}
	
	/** 删除收藏的内容
	 * @param position ListView的position
	 */
	private void deleteFavouriteContent(final int position){
		Content content = (Content) this.getItem(position);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("systemId", ClientUtil.getSystemId());
		params.put("userId", ((SysUser)ClientUtil.getUserFromSession()).getId());
		params.put("contentId", content.getContentId().toString());
		this.aq.ajax(ClientUtil.BASE_PATH + "/client/deleteUserFavouriteContent.qc", params,
				String.class, new AjaxCallback<String>(){

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						int statusCode = status.getCode();
						if(statusCode == 200){
							// Only the exact body "success" counts as deleted; on that result,
							// state 11 reloads page 1 so the removed row disappears.
							if(result != null && result.equals("success")){
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
								
								onRefresh(arListView, 11);
							}else{
								Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "连接超时,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
			
		});
	}
}
