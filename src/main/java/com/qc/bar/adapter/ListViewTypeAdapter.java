/*
 * Base list adapter for one column. It loads the column's items page by page from the server,
 * keeps them in itemDatas and mirrors them into SharedPreferences so the list can show at once on
 * the next start. The constructor picks the endpoint and item class from the column type,
 * registers itself as the list's click, scroll and refresh listener, loads the cached list and
 * requests page 1. Pull refresh (state 11) replaces the data, and load-more (state 12) appends. A
 * tap on a content item opens its body, which comes from a per-content cache or from a fetch.
 * Subclasses supply the row views.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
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
import com.qc.bar.entity.Column;
import com.qc.bar.entity.Content;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bar.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ListViewTypeAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		AsynRefreshListView.OnRefreshListener {
	/**
	 * currpage is the page last requested, and page is the page whose response came last. list
	 * holds the items of the last short page so they can be dropped when that page is fetched
	 * again.
	 */
	protected int currpage = 1;
	protected List<Object> list = new ArrayList<Object>();
	protected boolean refreshFlag = false;
	protected int page;
	protected static final int pagesize = 8;
	/**
	 * isClick blocks a new item click until the previous one has finished, including its network
	 * callback.
	 */
	private boolean isClick = false;
	protected boolean loadFinish = true;
	protected Context context;

	protected AsynRefreshListView arListView;
	protected String url;
	protected Class sonClaz;
	protected String id;
	protected List<Object> itemDatas;

	protected AQuery aq;
	protected RequestUtil requestUtil;
	protected final String CACHE_NAME = "ContentMainSharedPreferences";

	/**
	 * ItemHolder用于列表项的viewholder
	 */
	protected class ItemHolder {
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

	public ListViewTypeAdapter() {
		super();
	}

	public ListViewTypeAdapter(Context context,
			AsynRefreshListView arListView, Column col) {
		super();
		this.context = context;
		this.arListView = arListView;
		// Column type "1" lists child columns, and "2" lists contents. For any other type, url and
		// sonClaz stay null.
		if (col != null) {
			this.setId(col.getTypeId());
			if (col.getColumnType() != null && col.getColumnType().equals("1")) {

				this.setUrl(ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc");
				sonClaz = Column.class;
			} else if (col.getColumnType() != null
					&& col.getColumnType().equals("2")) {

				this.setUrl(ClientUtil.BASE_PATH + "/client/getContentsOfColumn.qc");
				sonClaz = Content.class;
			}
		}

		itemDatas = new ArrayList<Object>();

		aq = new AQuery(context);
		requestUtil = new RequestUtil(context);

		// The adapter registers itself on the list view, so every refresh, scroll and click event
		// from that list comes back here.
		this.arListView.setFooterRefreshable(true);
		this.arListView.setOnItemClickListener(this);
		this.arListView.setOnScrollListener(this);
		this.arListView.setOnRefreshListener(this);

		// Cached items are shown before the network answers. An empty string or malformed JSON
		// leaves itemDatas as the empty list.
		String data = this.getCache();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();

		JSONArray json = null;

		try {
			if (data != null && !data.equals("")) {
				json = new JSONArray(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			List<Object> objects = initGson(gson, json, sonClaz);

			itemDatas = objects;
		}
		// The first request is sent as a pull refresh (type 11), so its result replaces the cached
		// items.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("columnId", id);
		params.put("currentPage", 1);
		params.put("pageSize", pagesize);
		params.put("parentColumnId", id);
		params.put("systemId", ClientUtil.SYSTEM_ID);
		getAjax(params, 11);
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * 设置单个Item的View
	 * 
	 * @param view
	 * @param holder
	 * @param itemData
	 */
	protected abstract void setItemView(View view, ItemHolder holder,
			Object itemData);

	protected abstract void setItemView(View view, Object itemData);

	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0. Rows are told apart only by position.
		return 0;
	}

	/**
	 * 获取view的初始化信息
	 * 
	 * @param data
	 * @return
	 */
	protected Map<String, Object> getViewInitData(Object data) {
		// Maps either a Content or a Column onto shared keys (id, image, title, content, readtime,
		// type), so subclasses can bind rows without knowing the item class. Any other sonClaz
		// gives an empty map.
		if (data == null) {
			return null;
		}
		Map<String, Object> datas = new HashMap<String, Object>();
		ItemHolder.class.getDeclaredFields();
		if (sonClaz == Content.class) {
			Content content = (Content) data;
			datas.put("id", content.getContentId());
			datas.put("image", content.getTitlePhotopath());
			datas.put("title", content.getContentTitle());
			datas.put("content", content.getContentDesc());
			datas.put("readtime", content.getReadTimes());
			datas.put("type", content.getContentType());
		} else if (sonClaz == Column.class) {
			// 子栏目
			Column column = (Column) data;
			datas.put("id", column.getTypeId());
			datas.put("image", column.getTypeLogo());
			datas.put("title", column.getTypeName());
			datas.put("content", column.getTypeDesc());
			datas.put("readtime", null);
			// For columns, "type" holds the column name and "readtime" is null.
			datas.put("type", column.getTypeName());
		}
		return datas;
	}

	@Override
	public void onRefresh(AdapterView<?> listView, int state) {
		if (11 == state) {
			refreshFlag = true;
			try {
				currpage = 1;

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("columnId", id);
				params.put("currentPage", currpage);
				params.put("parentColumnId", id);
				params.put("pageSize", pagesize);
				params.put("systemId", ClientUtil.SYSTEM_ID);
				getAjax(params, 11);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (12 == state && loadFinish) {
			loadFinish = false;
			refreshFlag = false;
			currpage++;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("columnId", id);
			params.put("currentPage", currpage);
			params.put("parentColumnId", id);
			params.put("pageSize", pagesize);
			params.put("systemId", ClientUtil.SYSTEM_ID);
			getAjax(params, 12);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isClick) {
			isClick = true;
			// The item is cast to the column's item class. A null item, such as a header row, goes
			// to the unlock branch below.
			final Object obj = sonClaz.cast(getItem(position));
			if (obj != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				if (obj instanceof Content) {
					final Content content = (Content) obj;
					// Article bodies are cached by content id. A non-empty cached body opens at
					// once without a request.
					if (getCache(content.getContentId().toString()) != null
							&& !getCache(content.getContentId().toString())
									.equals("")) {
						String cache = getCache(content.getContentId()
								.toString());
						content.setContentMain(cache);
						ContentHandle.ContentJump(context, obj);
						isClick = false;
					} else {
						params.put("contentId", content.getContentId());
						aq.ajax(ClientUtil.BASE_PATH + "/client/getContentMainById.qc",
								params, String.class,
								new AjaxCallback<String>() {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										// On a non-200 status a toast is shown and the page does
										// not open. The click lock is released in either case.
										if (status.getCode() != 200) {
											Toast.makeText(context, "请求数据失败,请检查网络",
													Toast.LENGTH_SHORT).show();
										} else {
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											String fbtime = sdf.format(new Date(
													Long.parseLong(content
															.getContentFbtime()
															.getTime())));
											String title = WebViewActivity
													.splitHtml(
															content.getContentTitle(),
															content.getSource(),
															content.getAuthor(),
															fbtime);
											String data = WebViewActivity.CSS_STYLE + title
													+ object;
											// The built page, which is the style, the header and
											// the fetched body, is cached, so the next tap on this
											// item skips the request.
											saveCache(data, content
													.getContentId().toString());
											content.setContentMain(data);
											ContentHandle.ContentJump(context,
													obj);
										}
										isClick = false;
									}
								});
					}
				} else if (obj instanceof Column) {
					// 子栏目
					ContentHandle.ContentJump(context, obj);
					isClick = false;
				}
			} else {
				// 没有数据的行不能锁住后续点击
				isClick = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 用户网络取数据
	 * 
	 * @param params
	 * @param type
	 *            11：为下拉刷新，12：加载下一页
	 */
	protected void getAjax(Map<String, Object> params, final int type) {
		requestUtil.doAjax(url, params, type, new RequestUtil.JsonCallback() {
			@Override
			public void getJson(JSONArray json) {
				// This is the same page that came back short before, since currpage was lowered
				// and then raised again. Its earlier items are removed from the list first, so the
				// fresh copy replaces them rather than duplicating them.
				if (type == 12 && page == currpage) {
					itemDatas.removeAll(list);
					list.clear();
				}
				page = currpage;
				// 如果没有下一页，那么则显示上一页
				if (json == null || json.length() == 0) {
					currpage--;
				}

				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();

				List<Object> objects = initGson(gson, json, sonClaz);

				// 当前页的总个数小于规定的总个数的时候，则应该去掉当前页重复的记录（主要翻页的时候，添加的数据容易出现重复的情况）
				// An empty page has already gone back one page above, so it is not counted twice.
				if (objects.size() > 0 && objects.size() < pagesize) {
					currpage--;
					list = objects;
					itemDatas.removeAll(list);
				}

				// The list is notified and loadFinish is set back to true only here, in the
				// success callback.
				reDatas(objects, type);
				notifyDataSetChanged();
				loadFinish = true;
			}
		});
	}

	protected List<Object> initGson(Gson gson, JSONArray json, Class claz) {
		List<Object> objects = null;
		// Returns null when the class is neither Content nor Column. reDatas then leaves the data
		// untouched.
		if (claz == Content.class) {
			objects = gson.fromJson(json.toString(),
					new TypeToken<List<Content>>() {
					}.getType());
		} else if (claz == Column.class) {
			objects = gson.fromJson(json.toString(),
					new TypeToken<List<Column>>() {
					}.getType());
		}
		return objects;
	}

	protected void reDatas(List<Object> objs, int type) {
		if (objs != null) {
			switch (type) {
			case 11:
				// A refresh swaps in the new list object, so earlier references to itemDatas no
				// longer follow the adapter.
				itemDatas = objs;
				break;
			case 12:
				itemDatas.addAll(objs);
				break;
			}

			Gson gson2 = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String jsonData = gson2.toJson(itemDatas);
			// The whole current list is saved after each change. An empty result "[]" is not
			// written, so the last non-empty cache survives.
			if (jsonData != null && !jsonData.equals("[]")) {
				saveCache(jsonData);
			}
		}
	}

	/**
	 * The list cache lives in the "list" preferences, keyed by the MD5 of "listType_menuid_" plus
	 * the column id. A null value is stored as an empty string.
	 */
	protected void saveCache(String data) {
		context.getSharedPreferences("list", Context.MODE_PRIVATE)
				.edit()
				.putString(
						StringUtil.md5("listType_menuid_" + this.getId()),
						data == null ? "" : data).commit();
	}

	/**
	 * Returns "" when nothing is stored, and the constructor treats that as no cache.
	 */
	protected String getCache() {
		return context.getSharedPreferences("list", Context.MODE_PRIVATE)
				.getString(StringUtil.md5("listType_menuid_" + this.getId()),
						"");
	}

	/**
	 * Article bodies use a separate preferences file, keyed by the MD5 of "contentMain_contentId_"
	 * plus the content id.
	 */
	protected void saveCache(String data, String id) {
		context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(StringUtil.md5("contentMain_contentId_" + id),
						data == null ? "" : data).commit();
	}

	protected String getCache(String id) {
		return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
				.getString(StringUtil.md5("contentMain_contentId_" + id), "");
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Class getSonClaz() {
		return sonClaz;
	}

	public void setSonClaz(Class sonClaz) {
		this.sonClaz = sonClaz;
	}

}
