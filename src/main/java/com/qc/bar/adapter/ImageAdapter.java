/*
 * Pager adapter for a slideshow in which each page is an ImageView created when the pager asks for
 * it. change swaps in a new list and tells the pager to rebuild. A Content item with a non-empty
 * title photo path loads its picture from the server through AQuery; any other item shows the
 * default picture. The ImageView itself is returned as the page key, which both isViewFromObject
 * and destroyItem rely on.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.qc.bar.entity.Content;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表顶部幻灯片的适配器，每页显示一条内容的标题图片
 * Taps and titles are handled by ListView3Adapter; the pages here are plain images.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;

	private AQuery aq;

	private List<Object> list = new ArrayList<Object>();

	public ImageAdapter(Context context) {
		this.context = context;
		this.aq = new AQuery(context);
	}

	/**
	 * Shows the given contents, one page each.
	 */
	public void change(List<Object> list) {
		// A null list becomes an empty one, so getCount never fails. The caller's list is kept by
		// reference, so any edits to it show only after another notifyDataSetChanged.
		this.list = list == null ? new ArrayList<Object>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Object item = list.get(position);
		// The path is relative: it is joined to BASE_PATH with a slash. An entry that is not a
		// Content, or has an empty or null path, gets the default picture.
		String path = item instanceof Content ? ((Content) item).getTitlePhotopath() : null;
		if (path != null && !path.equals("")) {
			// 图片使用内存和文件缓存，失败时显示默认图
			aq.id(imageView).image(ClientUtil.BASE_PATH + "/" + path, true, true, 0, R.drawable.news_picture_small);
		} else {
			imageView.setImageResource(R.drawable.news_picture_small);
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
