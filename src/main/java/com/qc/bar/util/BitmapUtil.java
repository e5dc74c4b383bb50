/*
 * Prepares bitmaps for display, saving and upload. toRoundBitmap crops to a centred circle through
 * a Porter-Duff mask, and savePicToSdcard writes a JPEG at full quality. compressImage first reads
 * only the image bounds, then decodes with a power-of-two sample size and lowers JPEG quality in
 * steps of 10. It writes the result either over a file already in ClientUtil.CACHE_PATH or to a
 * new upload_ file there. copyToCache, isInFolder and close are helpers used along that path.
 */
package com.qc.bar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.androidquery.util.AQUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片处理工具类
 */
public class BitmapUtil
{
	/** 上传图片的最长边（像素） */
	private static final int MAX_SIDE = 1280;
	/** 上传图片的目标大小（字节） */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * 把图片裁成居中的圆形（头像用）；bitmap为null时返回null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The square side is the shorter edge, and left and top centre it: for a 300x200 bitmap,
		// side is 200, left is 50 and top is 0.
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clearing to fully transparent keeps every pixel outside the circle transparent after
		// SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps the source bitmap only where the circle already put alpha, so the circle
		// acts as a mask; it must be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 把图片以JPEG保存到 dir/fileName（目录不存在时创建）
	 * 
	 * @return 文件的完整路径，保存失败时为null
	 */
	public static String savePicToSdcard(Bitmap bitmap, String dir, String fileName)
	{
		File folder = new File(dir);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			// Quality 100 keeps the most detail JPEG allows; JPEG carries no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close(fos);
		}
		return file.getAbsolutePath();
	}

	/**
	 * 压缩待上传的图片：最长边不超过 MAX_SIDE，JPEG质量逐步降低直到不超过 MAX_BYTES（质量最低30）。
	 * 本应用缓存目录（ClientUtil.CACHE_PATH，拍照的临时文件）下的文件就地压缩；其他文件（如相册原图）
	 * 不改动，压缩结果另存到缓存目录。已经足够小或无法解码的图片不压缩，缓存目录外的复制一份到缓存目录，
	 * 因为上传后删除的是返回的文件。
	 * 
	 * @return 压缩后图片（或其副本）的路径，缓存目录下未处理的图片为原路径
	 */
	public static String compressImage(String path)
	{
		File source = new File(path);
		File cacheDir = new File(ClientUtil.CACHE_PATH);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so even a
		// very large photo is measured cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		// Non-positive dimensions mean the file could not be decoded. Because && binds tighter
		// than ||, a decodable file is skipped only when both its long side and its byte size are
		// within the limits.
		if (options.outWidth <= 0 || options.outHeight <= 0 || longSide <= MAX_SIDE && source.length() <= MAX_BYTES)
		{
			return isInFolder(source, cacheDir) ? path : copyToCache(source, cacheDir);
		}

		int sampleSize = 1;
		// Doubling until the long side fits: for a 4000-pixel side, 4000/1, 4000/2 and 4000/4 give
		// 4000, 2000 and 1000, so sampleSize ends at 4.
		while (longSide / sampleSize > MAX_SIDE)
		{
			sampleSize *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so this call returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
		{
			return path;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Each pass re-encodes from the decoded bitmap, not from the previous JPEG, at quality 90,
		// 80 and so on down to 30. At 30 the result is kept even if it is still above MAX_BYTES.
		while (baos.size() > MAX_BYTES && quality > 30)
		{
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The encoded bytes are already in baos, so the bitmap's memory can be released before the
		// file write.
		bitmap.recycle();

		File target;
		if (isInFolder(source, cacheDir))
		{
			// Files in the cache are overwritten in place, while files elsewhere, such as gallery
			// originals, are left untouched.
			target = source;
		}
		else
		{
			cacheDir.mkdirs();
			// A random UUID without hyphens keeps output names from colliding between uploads.
			target = new File(cacheDir, "upload_" + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");
		}
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(target);
			baos.writeTo(fos);
			fos.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// On a write failure the original path is returned, so the caller still has a file to
			// upload.
			return path;
		}
		finally
		{
			close(fos);
		}
		return target.getAbsolutePath();
	}

	/**
	 * 把文件原样复制到缓存目录
	 * 
	 * @return 副本的路径，复制失败时为原路径
	 */
	private static String copyToCache(File source, File cacheDir)
	{
		cacheDir.mkdirs();
		// The source name follows a random prefix, so the copy keeps its extension and never
		// overwrites another copy.
		File target = new File(cacheDir, "upload_" + UUID.randomUUID().toString().replaceAll("-", "") + "_" + source.getName());
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(source);
			fos = new FileOutputStream(target);
			AQUtility.copy(fis, fos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Returning the source path lets the caller proceed with the original file.
			return source.getPath();
		}
		finally
		{
			AQUtility.close(fis);
			close(fos);
		}
		return target.getAbsolutePath();
	}

	private static boolean isInFolder(File file, File folder)
	{
		try
		{
			// Canonical paths resolve ".." and links. Appending the separator keeps a folder named
			// cache2 from matching cache. An IOException counts as outside.
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Close failures are only logged, so they never replace the result returned by the caller's
	 * try block.
	 */
	private static void close(FileOutputStream fos)
	{
		if (fos != null)
		{
			try
			{
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
