/*
 * Empties folders while keeping each folder itself. deleteContents walks depth-first and removes a
 * folder's children before the folder, so each directory delete meets an empty directory. It never
 * follows a symbolic link into another tree.
 */
package com.qc.bar.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 缓存清理：只删除给定文件夹下的文件和子文件夹，文件夹本身保留
 */
public class DataCleanManager
{
	/**
	 * 清除给定文件夹下的内容
	 */
	public static void cleanApplicationData(Context context, String... filePaths)
	{
		if (filePaths == null)
		{
			return;
		}
		for (String filePath : filePaths)
		{
			cleanCustomCache(filePath);
		}
	}

	/**
	 * 清除自定义路径下的内容
	 */
	public static void cleanCustomCache(String filePath)
	{
		if (filePath == null)
		{
			return;
		}
		deleteContents(new File(filePath));
	}

	private static void deleteContents(File folder)
	{
		File[] children = folder.listFiles();
		// listFiles returns null for a missing path or a plain file, so both are left alone.
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			// 符号链接只删除链接本身，不进入其指向的文件夹
			if (child.isDirectory() && !isLink(folder, child))
			{
				deleteContents(child);
			}
			child.delete();
		}
	}

	private static boolean isLink(File folder, File child)
	{
		try
		{
			// A child whose canonical path differs from its canonical parent plus its name
			// resolves elsewhere and counts as a link. An IOException is also treated as a link,
			// so the walk does not descend into it.
			return !new File(folder.getCanonicalFile(), child.getName()).equals(child.getCanonicalFile());
		}
		catch (IOException e)
		{
			return true;
		}
	}
}
