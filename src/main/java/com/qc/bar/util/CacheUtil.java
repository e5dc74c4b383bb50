/*
 * Stores string values in a named SharedPreferences file with the write time appended, and drops a
 * value on read once it is older than cacheInterval milliseconds. writeCache tags each value with
 * a timestamp after a separator. readCache splits the value back out, lets clearCache remove the
 * entry if it has expired, and then returns the value only if the key still exists.
 */
package com.qc.bar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheUtil
{
	private SharedPreferences sharedPreferences;
	/**
	 * Values must not contain this text, because readCache keeps only what lies before its first
	 * occurrence.
	 */
	private final String CACHE_SPLIT = "CACHE_SPLIT";
	/** 缓存有效时长（毫秒） */
	protected int cacheInterval = 10080000;

	public CacheUtil(Context context, String cacheName, int cacheInterval)
	{
		sharedPreferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		this.cacheInterval = cacheInterval;
	}

	@SuppressLint("SimpleDateFormat")
	public void writeCache(String itemKey, String itemValue)
	{

		// Timestamps have one-second precision and use the device's default time zone.
		itemValue = itemValue + CACHE_SPLIT + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(itemKey, itemValue);
		editor.commit();

	}

	public String readCache(String itemKey)
	{
		String itemValue = null;

		if (sharedPreferences.contains(itemKey))
		{
			String cacheValue = sharedPreferences.getString(itemKey, null);

			String[] cacheArray = cacheValue.split(CACHE_SPLIT);
			itemValue = cacheArray[0];
			String lastTime = cacheArray[1];
			// Expiry is checked only here, at read time; entries that are never read stay stored.
			clearCache(lastTime, itemKey);
		}

		// 过期的缓存已被清除，不再返回其值
		return sharedPreferences.contains(itemKey) ? itemValue : null;
	}

	/**
	 * 清除缓存
	 * 
	 * @param lastTime
	 */
	@SuppressLint("SimpleDateFormat")
	private void clearCache(String lastTime, String itemKey)
	{
		// A negative interval turns expiry off, so entries live until they are overwritten.
		if (cacheInterval >= 0)
		{
			try
			{
				Date lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastTime);
				long currentInterval = new Date().getTime() - lastDate.getTime();
				// For example, with an interval of 60000, an entry written 61 seconds ago is
				// removed and readCache returns null.
				if (currentInterval > this.cacheInterval)
				{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove(itemKey);
					editor.commit();
				}

			}
			catch (ParseException e)
			{
				// An unparsable timestamp leaves the entry in place, so readCache still returns
				// its value.
				e.printStackTrace();
			}
		}
	}
}
