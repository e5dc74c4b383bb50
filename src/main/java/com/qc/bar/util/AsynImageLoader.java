/*
 * Wraps one AQuery instance, bound to the given Context, to fetch bitmaps by URL and hand each
 * decoded result to an ImageCallback together with the caller's position tag.
 */
package com.qc.bar.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * 异步下载图片：AQuery 在后台线程下载并解码，回调在UI线程执行，只回传成功解码的图片
 */
public class AsynImageLoader
{
	private AQuery aq;

	public AsynImageLoader(Context context)
	{
		aq = new AQuery(context);
	}

	/**
	 * 下载图片
	 * 
	 * @param url 图片地址
	 * @param position 调用方的位置标识，原样回传
	 * @param callback 下载成功后的回调（下载或解码失败时不回调）
	 */
	public void downloadImage(String url, final int position, final ImageCallback callback)
	{
		aq.ajax(url, Bitmap.class, new AjaxCallback<Bitmap>()
		{
			@Override
			public void callback(String url, Bitmap bitmap, AjaxStatus status)
			{
				// A null bitmap means the download or the decode failed, and the callback is
				// skipped, so the caller gets no signal at all for that position.
				if (bitmap != null && callback != null)
				{
					callback.onImageLoaded(position, bitmap);
				}
			}
		});
	}

	public interface ImageCallback
	{
		public void onImageLoaded(int position, Bitmap bitmap);
	}
}
