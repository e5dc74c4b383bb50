/*
 * Sums the bytes of a file or of a whole folder tree through recursive getSize, and formats the
 * total with two decimals in 1024-based units.
 */
package com.qc.bar.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小工具类
 */
public class FileSizeUtil
{
	/**
	 * 文件或文件夹（递归）的大小，单位字节；路径不存在时为0
	 */
	public static long getFileOrFilesSize(String filePath)
	{
		return getSize(new File(filePath));
	}

	/**
	 * 文件或文件夹的大小，已格式化，例如 "1.25MB"
	 */
	public static String getAutoFileOrFilesSize(String filePath)
	{
		return FormetFileSize(getFileOrFilesSize(filePath));
	}

	/**
	 * 格式化文件大小：0 为 "0B"，之后依次为 B、KB、MB、GB
	 */
	public static String FormetFileSize(long fileS)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		// Sizes below 1024 print as a whole number without decimals; 1536 bytes prints as
		// "1.50KB".
		if (fileS < 1024)
		{
			return fileS + "B";
		}
		else if (fileS < 1048576)
		{
			return df.format((double) fileS / 1024) + "KB";
		}
		else if (fileS < 1073741824)
		{
			return df.format((double) fileS / 1048576) + "MB";
		}
		else
		{
			return df.format((double) fileS / 1073741824) + "GB";
		}
	}

	private static long getSize(File file)
	{
		if (!file.exists())
		{
			return 0;
		}
		if (file.isFile())
		{
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// A folder that cannot be listed adds 0 bytes instead of failing.
		if (children != null)
		{
			for (File child : children)
			{
				size += getSize(child);
			}
		}
		return size;
	}
}
