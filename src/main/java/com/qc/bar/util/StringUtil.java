/*
 * String helpers: an MD5 digest through EncryptUtil, left zero padding to FILL_LENGTH, and an
 * upper-case first character.
 */
package com.qc.bar.util;

/**
 * 字符串工具类
 */
public class StringUtil
{
	/** 行为日志中对象编号的最小位数，不足时左补0（与 "001"、"016" 等编码同宽） */
	private static final int FILL_LENGTH = 3;

	/**
	 * 取字符串的MD5值（32位小写十六进制）
	 */
	public static String md5(String str)
	{
		return EncryptUtil.Encrypt(str, "MD5");
	}

	/**
	 * 将栏目编号格式化为行为日志的对象编号：null 为 ""，不足 FILL_LENGTH 位时左补0，例如 "7" 为 "007"
	 */
	public static String fillString(String str)
	{
		if (str == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The loop runs FILL_LENGTH minus the length times, so a string of 3 or more characters,
		// such as "1234", comes back unchanged.
		for (int i = str.length(); i < FILL_LENGTH; i++)
		{
			sb.append('0');
		}
		return sb.append(str).toString();
	}

	/**
	 * 首字母大写，例如 "title" 为 "Title"
	 */
	public static String lowToUper(String str)
	{
		if (str == null || str.length() == 0)
		{
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
}
