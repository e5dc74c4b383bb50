/*
 * Shows the user's current position on a map. callMapUri starts a location proxy, and its first
 * fix calls callBMap with longitude and latitude, then stops the proxy. callBMap tries to open the
 * Baidu Map app through an intent URI. If that fails, callAMap passes straight on to callBWMap,
 * which shows a hint and opens the web map in a browser.
 */
package com.qc.bar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

public class MapUriUtil
{
	private Context ctx;
	private BLocationProxy locProxy;

	public MapUriUtil(Context ctx)
	{
		this.ctx = ctx;
		this.locProxy = new BLocationProxy(this.ctx)
		{
			@Override
			protected void setOption(LocationClientOption option)
			{
			}

			@Override
			protected void onOneMoreTime(BDLocation location)
			{
			}

			// Only the first fix is used, and stop ends further updates, so one call to callMapUri
			// opens at most one map.
			@Override
			protected void onFirstTime(BDLocation location)
			{
				callBMap(location.getLongitude(), location.getLatitude());
				stop();
			}
		};
	}

	private void callBMap(double lon, double lat)
	{
		try
		{
			// The URI lists latitude before longitude, the reverse of this method's parameter
			// order.
			String url = "intent://map/marker?location=" + lat + "," + lon + "&" + "title=我的位置&content=&" + "src=示例科技|Uri应用"
					+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			// A URI that fails to parse, or the lack of an app to handle it, throws and moves on
			// to the next fallback.
			Intent intent = Intent.getIntent(url);
			ctx.startActivity(intent);
		}
		catch (Exception e)
		{
			callAMap(lon, lat);
		}
	}

	private void callAMap(double lon, double lat)
	{
		try
		{
			// Always throws, so control goes straight to the web map.
			throw new Exception();// 直接改用网页版地图
		}
		catch (Exception e)
		{
			callBWMap(lon, lat);
		}
	}

	@SuppressLint("ShowToast")
	private void callBWMap(double lon, double lat)
	{
		try
		{
			// The hint toast is shown before the web page opens, whether or not the browser launch
			// then succeeds.
			Toast.makeText(ctx, "请安装百度浏览器或百度地图。", Toast.LENGTH_SHORT).show();
			String url = "http://api.map.baidu.com/marker?location=" + lat + "," + lon + "&" + "title=我的位置&content=...&output=html&"
					+ "src=示例科技|Uri应用";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("url", url);
			ctx.startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(ctx, "调用地图失败。", Toast.LENGTH_SHORT).show();
		}
	}

	public void callMapUri()
	{
		locProxy.start();
	}
}
