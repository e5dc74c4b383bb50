/*
 * Binds list rows in the second style (icon, title, content, read count) and keeps each built row
 * in an LRU cache keyed by the item's id. getView returns the cached row for a known id and
 * otherwise inflates a new row; convertView is never reused. setItemView both fills that row and
 * stores it in the cache. While the inherited refreshFlag is set, the cache is emptied on each
 * getView call.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.Map;

/**
 * ListView第二种类型的适配器 重写了基类ListViewTypeAdapter的getView方法
 */
public class ListView2Adapter extends ListViewTypeAdapter {

	/**
	 * 列表缓存
	 */
	private LruCache<String, View> cacheViewList;

	public ListView2Adapter() {

	}

	public ListView2Adapter(Context context, AsynRefreshListView arListView, Column col) {

		super(context, arListView, col);

		// sizeOf counts each view as 1, so the limit of 500 counts rows: a 501st id evicts the
		// least recently used row.
		cacheViewList = new LruCache<String, View>(500) {
			@Override
			protected int sizeOf(String key, View value) {
				return 1;
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Checked on every call, so no cached row survives while refreshFlag stays true.
		if (refreshFlag)
			cacheViewList.evictAll();
		
		// 取得项目数据
		Object itemData = itemDatas.get(position);
		// 取得视图初始化数据
		if(null != itemData) {
			Map<String, Object> datas = this.getViewInitData(itemData);
			// 按ID取缓存视图
			if(null != datas.get("id")) {
				// A cached row is returned as it stands, without rebinding; items without an id
				// are rebuilt on every call.
				convertView = cacheViewList.get(datas.get("id").toString());
				if (null != convertView)
					return convertView;
			}
		}

		// 通用项布局
		convertView = LayoutInflater.from(context).inflate(R.layout.list_item_style2, null);
		
		// Each new row gets its own holder and no tag, because rows are found again through the
		// cache rather than through convertView.
		ItemHolder holder = new ItemHolder();
		
		// 图片
		holder.image = (ImageView) convertView.findViewById(R.id.list_item_style2_icon);
		// 标题
		holder.title = (TextView) convertView.findViewById(R.id.list_item_style2_title);
		// 内容
		holder.content = (TextView) convertView.findViewById(R.id.list_item_style2_content);
		// 阅读次数
		holder.readtime = (TextView) convertView.findViewById(R.id.list_item_style2_readtime);

		// 加载内容
		if(null != itemData) {
			setItemView(convertView, holder, itemData);
		}

		return convertView;
	}

	@Override
	protected void setItemView(View view, Object itemData) {
		
	}

	@Override
	protected void setItemView(View view, ItemHolder holder, Object itemData) {

		// 初始化view
		aq = new AQuery(view);
		
		Map<String, Object> datas = this.getViewInitData(itemData);

		// 按ID缓存视图
		if (null != datas.get("id")) {
			// Only items with an id are cached; others are bound but not kept.
			cacheViewList.put(datas.get("id").toString(), view);
		}

		// 图片
		if (null != datas.get("image") && !datas.get("image").equals("")) {
			// AQuery loads BASE_PATH plus the image path into the icon, with news_picture_small as
			// the fallback.
			aq.id(R.id.list_item_style2_icon).image(ClientUtil.BASE_PATH + "/" + datas.get("image").toString(), true, true, 0, R.drawable.news_picture_small);
		} else {
			// 类型"3"显示电话图标
			if (null != datas.get("type") && datas.get("type").toString().equals("3")) {
				// For type "3" with no image, the icon is resized to wrap its content and shows
				// the phone drawable; other types show the default picture.
				ViewGroup.LayoutParams mParams = holder.image.getLayoutParams();
				mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				mParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.image.setLayoutParams(mParams);
				holder.image.setImageResource(R.drawable.phone);
			} else {
				holder.image.setImageResource(R.drawable.news_picture_small);
			}
		}
		
		// 标题
		if (null != datas.get("title")) {
			// Fields are set only when present; each row is freshly inflated, so absent ones keep
			// the layout's defaults.
			holder.title.setText(datas.get("title").toString());
		}
		// 内容
		if (null != datas.get("content")) {
			holder.content.setText(datas.get("content").toString());
		}
		// 阅读次数，仅类型"1"显示
		if (null != datas.get("readtime") && null != datas.get("type") && datas.get("type").toString().equals("1")) {
			holder.readtime.setText(datas.get("readtime") + "阅读");
		}
	}
}
