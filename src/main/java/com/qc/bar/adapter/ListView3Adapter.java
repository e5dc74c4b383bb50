/*
 * Shows a column's items as a list whose first row is an image pager of up to three leading items,
 * with plain rows after it. The constructor builds an LRU map from item id to row view.
 * setItemView fills that map, and getView reads it back instead of inflating a new row. Row 0 is
 * rebuilt on each call through showImageViewPager, which keeps the pager's caption in step with
 * the shown page. A single tap fetches the tapped item's body, wraps it with a styled header and
 * opens it through ContentHandle.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.compoment.ChildViewPager;
import com.qc.bar.entity.Column;
import com.qc.bar.entity.Content;
import com.qc.bar.intent.ContentHandle;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.RequestUtil;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListView3Adapter extends ListViewTypeAdapter {

	public ListView3Adapter() {
		super();
	}

	/**
	 * The pager and pagerTitle fields are reassigned each time row 0 is built. The index field
	 * holds the last page position reported by onPageSelected.
	 */
	public ChildViewPager pager;
	public int index;
	public TextView pagerTitle;

	private LruCache<String, View> cacheViewList;

	public ListView3Adapter(Context context, AsynRefreshListView arListView,
			Column col) {
		super(context, arListView, col);
		// sizeOf returns 1, so the limit of 500 counts entries rather than bytes, and up to 500
		// row views are kept by item id.
		cacheViewList = new LruCache<String, View>(500) {

			@Override
			protected int sizeOf(String key, View value) {
				return 1;
			}
		};
	}

	@Override
	public int getCount() {
		// One extra row is added for the pager header. For example, 5 items give a count of 6, and
		// row 1 shows itemDatas[0].
		return super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions shift down by one. Position 0 is the header and has no item, so a click there
		// finds null and the base click handler only unlocks itself.
		if (position >= 1) {
			return itemDatas.get(position - 1);
		} else {
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header is inflated fresh on every call and convertView is ignored, so the pager
		// adapter and its listeners are rebound each time.
		if (position == 0) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_style3_1, null);
			pager = (ChildViewPager) view
					.findViewById(R.id.listViewPage);
			pagerTitle = (TextView) view
					.findViewById(R.id.listViewPageTit);

			showImageViewPager(itemDatas, id, pager, pagerTitle);
			return view;
		} else {
			Object itemData = itemDatas.get(position - 1);
			if (itemData != null) {
				// refreshFlag stays true from a pull refresh until the next page load clears it.
				// During that time each call empties the whole cache first, so no cached row is
				// returned.
				if (refreshFlag) {
					cacheViewList.evictAll();
				}
				Map<String, Object> datas = this.getViewInitData(itemData);
				// A cached view for the same id is returned as it is, and it is not rebound to the
				// current data.
				if (datas.get("id") != null) {
					View cachView = cacheViewList.get(datas.get("id")
							.toString());
					if (cachView != null) {
						return cachView;
					}
				}
			}
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.list_item_style3, null);
			ItemHolder holder = new ItemHolder();
			holder.image = (ImageView) itemView
					.findViewById(R.id.list_item_style3_icon);
			holder.title = (TextView) itemView
					.findViewById(R.id.list_item_style3_title);
			holder.content = (TextView) itemView
					.findViewById(R.id.list_item_style3_content);
			holder.readtime = (TextView) itemView
					.findViewById(R.id.list_item_style3_readtime);
			// If the item is null, a blank inflated row is returned and nothing is cached.
			if (itemData != null) {
				setItemView(itemView, holder, itemData);
			}
			return itemView;
		}
	}

	@Override
	protected void setItemView(View view, Object itemData) {
	}

	@Override
	protected void setItemView(View view, ItemHolder holder, Object itemData) {
		aq = new AQuery(view);
		Map<String, Object> datas = this.getViewInitData(itemData);
		// The view is stored under the item's id before it is bound, so later getView calls for
		// that id can reuse it.
		if (datas.get("id") != null) {
			cacheViewList.put(datas.get("id").toString(), view);
		}

		if (datas.get("image") != null) {
			aq.id(R.id.list_item_style3_icon).image(
					ClientUtil.BASE_PATH + "/" + datas.get("image"),
					true, true, 0, R.drawable.news_picture_small);
		} else {
			holder.image.setImageResource(R.drawable.news_picture_small);
		}
		if (datas.get("title") != null) {
			holder.title.setText(datas.get("title").toString());
		}

		if (datas.get("content") != null) {
			holder.content.setText(datas.get("content").toString());
		}
		// The read count is shown only for type "1". For example, readtime 120 shows "120阅读".
		// Column items map readtime to null, so they never show it.
		if (datas.get("readtime") != null && datas.get("type") != null
				&& datas.get("type").toString().equals("1")) {
			holder.readtime.setText(datas.get("readtime") + "阅读");
		}
	}

	/**
	 * 设置上部viewpager参数
	 * 
	 * @param itemDatas
	 * @param columnId
	 * @param pager
	 * @param pagerTitle
	 */
	public void showImageViewPager(List<Object> itemDatas, String columnId,
			ChildViewPager pager, TextView pagerTitle) {
		// Nothing is set up for a null or empty list. The items are cast to Content, so this path
		// needs a content column.
		if (itemDatas != null && itemDatas.size() > 0) {
			ImageAdapter adapter = new ImageAdapter(context);
			final List<Object> list;
			// At most the first three items are shown. subList is a view over itemDatas, not a
			// copy.
			if (itemDatas.size() < 3) {
				list = itemDatas;
			} else {
				list = itemDatas.subList(0, 3);
			}
			// 设置文字
			pagerTitle.setText(((Content) list.get(0)).getContentTitle());
			adapter.change(list);
			// 设置Adapter
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					index = position;
					pagerTitle.setText(((Content) list.get(position))
							.getContentTitle());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

				@Override
				public void onSingleTouch() {
					// The page currently shown picks the item. Its body is fetched by contentId
					// and, unlike the base click handler, the content cache is neither read nor
					// written.
					final Content data = (Content) list.get(pager.getCurrentItem());
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("contentId", data.getContentId());
					requestUtil.doAjax(
							ClientUtil.BASE_PATH + "/client/getContentMainById.qc",
							params, new RequestUtil.HtmlCallback() {

								@Override
								public void getHtml(String html) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									// The publish time's getTime() value is parsed as epoch
									// milliseconds and formatted for the header built by
									// splitHtml.
									String fbtime = sdf.format(new Date(Long
											.parseLong(data.getContentFbtime()
													.getTime())));
									String title = WebViewActivity.splitHtml(
											data.getContentTitle(),
											data.getSource(), data.getAuthor(),
											fbtime);
									String content = WebViewActivity.CSS_STYLE + title + html;
									data.setContentMain(content);
									ContentHandle.ContentJump(context, data);
								}
							});
				}
			});

		}
	}
}
