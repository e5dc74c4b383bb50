/*
 * Holds app-wide constants for the server and the client identity, plus a static in-memory map
 * used as a session. The server base path can be overridden by the bzs.server system property, and
 * the share URL is built from it. Loading the class also points AQuery's cache at a folder on
 * external storage. The session lasts only as long as the process, and login state means a user
 * object is stored under SESSION_USER_KEY.
 */
package com.qc.bar.util;

import android.os.Environment;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ClientUtil
{
	public static final String BASE_PATH = System.getProperty("bzs.server", "http://203.0.113.1:8080/BZServer");
	public static final String SESSION_USER_KEY = "SESSION_USER";
	public static final String SHARE_URL = BASE_PATH + "/share.htm";
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/bzs/cache";
	public static final String appId = "APP_ID_PLACEHOLDER";
	public static final String appKey = "APP_KEY_PLACEHOLDER";
	public static final String appStoreId = "016";

	/**
	 * Any failure while setting the cache folder is swallowed, so loading the class still
	 * succeeds.
	 */
	static
	{
		try
		{
			AQUtility.setCacheDir(new File(CACHE_PATH));
		}
		catch (Exception e)
		{
		}
	}

	/*
	 * 接口使用的systemId
	 */
	public static final Long SYSTEM_ID = 121L;

	// SESSION
	public static Map<String, Object> SESSION = new HashMap<String, Object>();

	public static void addAttribute(String key, Object value)
	{
		SESSION.put(key, value);
	}

	/**
	 * Unchecked cast to whatever type the caller assigns the result to; a type mismatch throws
	 * ClassCastException at the call site, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getAttribute(String key)
	{
		return (T) SESSION.get(key);
	}

	/**
	 * 将登录用户添加到SESSION中
	 * 
	 * @param user
	 *            登录用户
	 */
	public static void addUserToSession(Object user)
	{
		SESSION.put(ClientUtil.SESSION_USER_KEY, user);
	}

	/**
	 * 清理SESSION中的用户信息
	 */
	public static void clearUserSession()
	{
		SESSION.remove(ClientUtil.SESSION_USER_KEY);
	}

	/**
	 * 根据session的key值（SESSION_USER_KEY）获取登录用户
	 * 
	 * @return 登录用户
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getUserFromSession()
	{
		return (T) SESSION.get(ClientUtil.SESSION_USER_KEY);
	}

	/**
	 * 判断用户当前是否登录
	 * 
	 * @return true - 已登录 false - 未登录
	 */
	public static boolean isLogin()
	{
		// Any non-null object stored under the user key counts as logged in.
		return getUserFromSession() != null;
	}

	public static Long getSystemId()
	{
		return SYSTEM_ID;
	}
}
