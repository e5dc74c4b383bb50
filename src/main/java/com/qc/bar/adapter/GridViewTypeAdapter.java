/*
 * Backs a pull-to-refresh grid with items that come from a cache first and then from HTTP fetches
 * through AQuery, one page at a time, with filler cells added so the last row is padded. The
 * constructor registers this adapter as the grid's refresh and item-click listener, reads the
 * cache and starts a page-1 fetch. Each non-empty response either replaces itemDatas (refresh) or
 * trims and extends it (load more). It then writes itemDatas back to the cache, rebuilds cellDatas
 * through fillOut and posts notifyDataSetChanged. Views and clicks read cellDatas, which holds the
 * fetched items plus fillers, while paging reads itemDatas, which holds only fetched items.
 * Subclasses supply the layout, URL, JSON parsing, cell binding and filler items.
 */
package com.qc.bar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qc.bar.compoment.AsynRefreshGridView;
import com.qc.bar.entity.ContentType;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.CacheUtil;
import com.qc.bar.util.GridViewUtil;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class GridViewTypeAdapter<T> extends BaseAdapter implements AsynRefreshGridView.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * 单元格数据源 - 并非直接后台获得的数据，而是在content里加了空数据
	 */
	private List<T> cellDatas = new LinkedList<T>();
	
	/**
	 * 映射项目数据源 - 直接后台获得的数据
	 */
	private List<T> itemDatas = new LinkedList<T>();

	/**
	 * 缓存前缀
	 */
	private final String CACHE_NAME = "GridViewSharedPreferences";
	
	/**
	 * 缓存间隔
	 */
	private final int cacheInterval = -1;
	
	/**
	 * GridView列数量
	 */
	protected int columnSize = 4;
	
	/**
	 * 每页数量
	 */
	protected int pageSize = 20;
	
	/**
	 * 刷新操作标识
	 */
	protected final int OPERATE_MODE_REFRESH = 1;
	
	/**
	 * 加载操作标识
	 */
	protected final int OPERATE_MODE_LOAD = 2;
	
	/**
	 * 填补标识
	 */
	protected final int FILL_ID = -1;
	
	/**
	 * Used to inflate cells and show toasts; refreshGridView casts it to Activity, so it must be
	 * an Activity.
	 */
	protected Context context;

	/**
	 * 父类数据编号
	 */
	protected int parentDataId;
	
	/**
	 * The grid served by this adapter; pull gestures and taps on it come back through onRefresh
	 * and onItemClick.
	 */
	private AsynRefreshGridView gridview;

	/**
	 * One AQuery instance serves the HTTP fetches and is passed to subclasses in setGridViewItem
	 * for their own loading.
	 */
	private AQuery aq;
	
	private Gson gson;
	
	/**
	 * Read once at construction and rewritten with the whole itemDatas after each non-empty
	 * response.
	 */
	private CacheUtil cacheUtil;
	
	/**
	 * 构造器
	 * @param context 上下文
	 * @param gridview GridView
	 * @param parentDataId 父类数据编号
	 */
	public GridViewTypeAdapter(Context context, AsynRefreshGridView gridview, int parentDataId) {
		
		this.context = context;
		
		this.gridview = gridview;
		
		this.parentDataId = parentDataId;
		
		this.gridview.setOnRefreshListener(this);
		
		this.gridview.setOnItemClickListener(this);
		
		aq = new AQuery(context);
		
		// The same Gson writes the cache and is handed to fromJson, so cached dates are written
		// and read back with this one pattern.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		
		cacheUtil = new CacheUtil(context, CACHE_NAME, cacheInterval);
		
		// 初始化数据
		initItemDatas();
	}
	
	/**
	 * Runs from the constructor, so getCacheKey, fromJson, getFillData and getUrl first run before
	 * any field initialisers or constructor code of the subclass.
	 */
	@SuppressLint("ShowToast")
	private void initItemDatas() {

		// A cached list is loaded and shown first, and a refresh fetch always follows.
		String json = cacheUtil.readCache(this.getCacheKey());
		List<T> items = fromJson(gson, json);
		// When fromJson gives null, for example with nothing cached, the grid stays empty until
		// the fetch returns.
		if (null != items) {
			itemDatas = items;
			fillOut();
		}
		
		// 异步获得数据
		getAjax(OPERATE_MODE_REFRESH);
	}

	/**
	 * 获得当前页
	 * @return
	 */
	public int getCurrentPage() {
		
		// Pages spanned by the fetched items, rounded up and never below 1: 0 or 19 items give 1,
		// 40 give 2, and 45 give 3 (2 full pages plus 1 for the remainder of 5).
		int allCount = this.getItemDatasCount();
		
		int page = 1;
		
		if(allCount < this.pageSize) {
			return page;
		}
		
		int floor = (int) Math.floor(allCount/this.pageSize);
		
		int mod = allCount%this.pageSize;
		
		page = mod == 0 ? floor : (floor+1);
		
		return page;
	}
	
	private String getCacheKey() {
		// One cache entry per parentDataId; for example, id 7 gives
		// "[GridViewSharedPreferences][7]".
		return "[" + CACHE_NAME + "][" + this.parentDataId + "]";
	}
	
	protected int getItemDatasCount() {
		return itemDatas.size();
	}
	
	/**
	 * 返回总数量
	 */
	@Override
	public final int getCount() {
		// Counts cellDatas, fillers included, so the grid draws the padded rows.
		return cellDatas.size();
	}

	/**
	 * 根据位置，返回某一项
	 */
	@Override
	public final Object getItem(int position) {
		return cellDatas.get(position);
	}

	/**
	 * 根据位置，返回Id
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 返回单元格视图
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View cellView = convertView;
		
		// 获得布局代码
		if(null == convertView) {
			// Inflated with no parent, so layout attributes on the root of getResource are not
			// applied.
			cellView = LayoutInflater.from(context).inflate(getResource(), null);
		}
		
		// Filler cells reach setGridViewItem like real ones; FILL_ID is passed so the subclass can
		// recognise them and draw them blank.
		T cellData = cellDatas.get(position);
		
		// 设置view
		setGridViewItem(cellView, cellData, aq, FILL_ID);
		
		return cellView;
	}
	
	/**
	 * 点击项目事件处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View cellView, int position, long id) {

		T cellData = cellDatas.get(position);

		// Filler cells ignore taps.
		if (this.isFillData(FILL_ID, cellData)) {
			return;
		}
		
		// 效果
		clickCellEffect(cellView);
		
		ContentHandle.ContentJump(context, cellData);
	}
	
	/**
	 * 异步刷新数据(上,下)拉
	 */
	@Override
	public void onRefresh(AdapterView<?> gridView, int state) {
		
		// State 11 starts a page-1 refresh and 12 loads the next page; any other state does
		// nothing.
		switch (state) {
		// 刷新
		case 11:
			getAjax(OPERATE_MODE_REFRESH);
			break;
		// 加载更多
		case 12:
			getAjax(OPERATE_MODE_LOAD);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("ShowToast")
	private void getAjax(final int mode) {

		Map<String, Object> params = new HashMap<String, Object>();
		
		String url = getUrl(params, getUrlPage(mode));
		
		// The catch only covers errors thrown while starting the request; a failure that arrives
		// later reaches the callback with a null json and is dropped there.
		try {
			
			aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray json, AjaxStatus status) {

					List<T> result = null;
					if(null != json) {
						result = fromJson(gson, json.toString());
					}
					
					// An empty or failed response leaves itemDatas, the cache and the view
					// untouched, so a refresh never blanks the grid.
					if (result == null || result.size() <= 0) {
						return;
					}

					switch (mode) {
					case OPERATE_MODE_REFRESH:
						
						itemDatas.clear();
						itemDatas.addAll(result);
						
						break;
					case OPERATE_MODE_LOAD:
						
						// Load more keeps only the full pages before the requested page and
						// appends the response, so a re-requested partial page is replaced rather
						// than duplicated. With 45 items, page 3 is requested, the first 40 are
						// kept and the new page follows them. The page is recomputed here from the
						// count at callback time.
						int operateCount = pageSize * (getUrlPage(mode)-1);

						List<T> newDatas = new LinkedList<T>();
						for(int i=0;i<operateCount;i++) {
							newDatas.add(itemDatas.get(i));
						}
						itemDatas.clear();
						itemDatas.addAll(newDatas);
						itemDatas.addAll(result);
						break;
					default:
						return;
					}
					
					// 写入缓存
					cacheUtil.writeCache(getCacheKey(), gson.toJson(itemDatas));
					
					// fillOut must run after itemDatas is final and before the notify, because
					// getCount and getView read cellDatas.
					fillOut();
					
					refreshGridView();
				}

			});
			
		} catch (Exception e) {
			// 异步获取数据失败。
			Toast.makeText(context, "异步获取数据失败。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**    
	 * 异步更新GridView
	 */
	private void refreshGridView() {
		
        ((Activity)context).runOnUiThread(
        		new Runnable() {
					@Override
					public void run() {
						// runOnUiThread runs this at once when already on the UI thread and posts
						// it otherwise.
						notifyDataSetChanged();
					}
				}
        );
	}
	
	/**
	 * 根据模式返回URL页
	 * @param mode 刷新操作标识
	 * @return
	 */
	private int getUrlPage(int mode) {
		
		// Refresh, and any mode other than load, asks for page 1.
		int page = 1;
		switch (mode) {
		case OPERATE_MODE_REFRESH:
			page = 1;
			break;
		case OPERATE_MODE_LOAD:
			// 取模
			int mod = (getItemDatasCount() % pageSize);
			// A full last page asks for the next one; a partial last page is requested again. 40
			// items give page 3 and 45 items also give 3; no items give page 1.
			if(mod == 0 && getItemDatasCount() > 0) {
				page = getCurrentPage()+1;
			} else {
				page = getCurrentPage();
			}
			break;
		}
		
		return page;
	}
	
	
	/**   
	 * 填充
	 */
	private void fillOut() {
		
		if(null == cellDatas) {
			cellDatas = new LinkedList<T>();
		} else {
			cellDatas.clear();
		}
		
		cellDatas.addAll(itemDatas);
		
		// With pageSize 20 and columnSize 4, 17 items give (20-17)%4 = 3 fillers and 21 items give
		// (40-21)%4 = 3, each completing a last row of 4; 0 or 40 items give none.
		int fillCount = pageSize*getCurrentPage()-getItemDatasCount();

		fillCount = fillCount%columnSize;
		
		for(int i=0;i<fillCount;i++) {
			cellDatas.add(getFillData(FILL_ID));
		}
	}

	/**
	 * 点击格子效果
	 * @param cell 单元格
	 */
	private void clickCellEffect(View cell) {
		// Turns the cell body light grey, then calls the overload taking 200 to return it to
		// white; a cell without that body view gets no effect.
		View body = cell.findViewById(R.id.ivGridViewItemBody);
		if(null != body) {
			GridViewUtil.changeCellBackgroundColor(body, Color.parseColor("#DCDCDC"));
			GridViewUtil.changeCellBackgroundColor(body, Color.WHITE, 200);
		}
	}

	/**
	 * 生成模拟数据
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private List<T> mockDates() {
		
		// Blocks the calling thread for one second, then builds pageSize ContentType items named
		// with the current minute:second and their index; the cast assumes T is ContentType.
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		List<ContentType> items = new LinkedList<ContentType>();
		
		String time = new SimpleDateFormat("mm:ss").format(new Date());
		
		for(int i=0;i<pageSize;i++) {
			ContentType ct = new ContentType();
			ct.setTypeName("[" + time + "]" + i);
			items.add(ct);
		}
		
		return (List<T>) items;
	}

	/**
	 * 获得布局代码
	 * @return
	 */
	protected abstract int getResource();
	
	/**
	 * 设置GridView项目内容
	 * @param cellView 视图
	 * @param cellData 数据
	 * @param aq AQuery
	 * @param fillId 填补标识
	 */
	public abstract void setGridViewItem(View cellView, T cellData, AQuery aq, int fillId);
	
	/**
	 * 返回中间件的URL地址
	 * @param params AQuery请求参数
	 * @param page URL中个包含PAGE信息
	 * @return
	 */
	protected abstract String getUrl(Map<String, Object> params, int page);

	/**
	 * 返回填充的数据
	 * @return
	 */
	protected abstract T getFillData(int fillId);
	
	/**
	 * 判断是否填充数据
	 * @param fillId 填补标识
	 * @param cellData 单元格数据
	 * @return
	 */
	protected abstract Boolean isFillData(int fillId, T cellData);
	
	/**
	 * 返回JSON对应的列表数据
	 * @param gson
	 * @param json
	 * @return
	 */
	protected abstract List<T> fromJson(Gson gson, String json);
}
