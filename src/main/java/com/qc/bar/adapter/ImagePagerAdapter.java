/*
 * Pages through a list of image URLs, building one zoomable image page per position with a
 * progress bar while AQuery loads the picture. instantiateItem returns the page view itself as the
 * key. isViewFromObject compares against that key and destroyItem removes it. addAll replaces the
 * URLs without notifying the pager.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.compoment.TouchImageView;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private List<String> list = new ArrayList<String>();
	
	private Context context;
	
	private LayoutInflater inflater;

	private AQuery query;
	
	public ImagePagerAdapter(Context context) {
		
		this.context = context;
		
		this.query = new AQuery(context);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addAll(List list) {
		this.list.clear();
		if(null != list) {
			this.list.addAll(list);
		}
	}
	
	public String getItemUrl(int position) {
		String url = null;
		try {
			// An out-of-range position returns null instead of throwing.
			url = this.list.get(position);
		} catch (Exception e) {}
		return url;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 移除页面视图
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 初始化页面视图
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflated without attaching; the page is added to the container below.
		View view = this.inflater.inflate(R.layout.list_item_browse_image_list, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.browseImageListItemImage);
		
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.browseImageListItemProgress);
		
		// 设置进度条
		query.id(imageView).progress(progressBar)
			// 异步加载图片
			.image(this.list.get(position), true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView image, Bitmap bm, AjaxStatus status) {
			    // A failed load shows the failure drawable. In both cases the view is cast to
			    // TouchImageView and its zoom reset to 1, so the image view in the layout must be
			    // a TouchImageView.
			    if(bm == null){
			        image.setImageResource(R.drawable.load_picture_fail);
			    }else{
			    	image.setBackgroundColor(0);
			        image.setImageBitmap(bm);
			    }
			    
			    ((TouchImageView)image).setZoom(1f);
			}
		});

		// Pages are added at child index 0, so the browser finds the page shown by this tag.
		view.setTag(position);
		container.addView(view, 0);
		
		return view;
	}
}
