/*
 * Wraps the Baidu location client so that subclasses get one callback for the first fix and
 * another for each later fix. The constructor registers itself as listener and sets GPS on, bd09ll
 * coordinates and a 1000 ms scan span. It then lets the subclass adjust the option through
 * setOption before the option is applied to the client. Call start to begin fixes, and stop to end
 * them and re-arm the first-fix callback.
 */
package com.qc.bar.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public abstract class BLocationProxy implements BDLocationListener
{
	private Context ctx;
	private LocationClient locClient;
	/**
	 * True until a non-null fix arrives; stop resets it, so the next start again reports through
	 * onFirstTime.
	 */
	private Boolean isFirstTime = true;

	/**
	 * 构造地址请求代理方法
	 * 
	 * @param ctx
	 *            上下文
	 */
	public BLocationProxy(Context ctx)
	{
		this.ctx = ctx;
		locClient = new LocationClient(this.ctx);
		locClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		setOption(option);
		locClient.setLocOption(option);
	}

	/**
	 * 用来在使用时配置自定义option对象
	 * 
	 * @param option
	 *            自定义的监听器配置
	 */
	protected abstract void setOption(LocationClientOption option);

	/**
	 * 开始接收定位
	 */
	public void start()
	{
		locClient.start();
	}

	/**
	 * 停止接收定位
	 */
	public void stop()
	{
		isFirstTime = true;
		locClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Null fixes are ignored and do not use up the first-time slot.
		if (location != null)
		{
			if (isFirstTime)
			{
				isFirstTime = false;
				onFirstTime(location);
			}
			else
			{
				onOneMoreTime(location);
			}
		}
	}

	/**
	 * 第一次响应地址请求后的进行的操作
	 * 
	 * @param location
	 *            响应回来的地址
	 */
	protected abstract void onFirstTime(BDLocation location);

	/**
	 * 之后每次响应地址请求后的进行的操作
	 * 
	 * @param location
	 *            响应回来的地址
	 */
	protected abstract void onOneMoreTime(BDLocation location);
}
