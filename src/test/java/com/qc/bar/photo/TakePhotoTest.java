/*
 * Covers the photo column. From the main screen's tab 4, a theme list of two rows opens
 * TakePhotoSubListActivity for theme 2, and picking an album image there leads to
 * TakePhotoDetailActivity with a shrunk copy in the cache. Uploading with a description finishes
 * that screen, and the photo then shows under the theme after a refresh while the original file
 * stays in place. Other tests check the refusals of an empty description and of a file over 5 MB,
 * and that a content URI served by FilesProvider still resolves to the picked file. galleryPhoto
 * and pickFromAlbum are shared by all three tests.
 */
package com.qc.bar.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.qc.bar.AppTest;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.LoginLoadActivity;
import com.qc.bar.activity.TakePhotoDetailActivity;
import com.qc.bar.activity.TakePhotoSubListActivity;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.compoment.FragmentTabHost;
import com.qc.bar.entity.CameraTheme;
import com.qc.bar.fragment.TabTakePhotoFragment;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo column, a theme's photos, a photo picked from the album and uploaded. */
public class TakePhotoTest extends AppTest
{
	/**
	 * Writes a 2000 by 1500 JPEG into DCIM on external storage; the size test later grows this
	 * same file past 5 MB.
	 */
	static File galleryPhoto() throws Exception
	{
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Take-photo button, album, the file picked; returns what the app starts next. */
	static Intent pickFromAlbum(Activity host, File picked)
	{
		return pickFromAlbum(host, Uri.fromFile(picked));
	}

	static Intent pickFromAlbum(Activity host, Uri picked)
	{
		// Marks storage mounted before the button is pressed, then clicks item 1 of the source
		// dialog, the album; item 0 is 拍照.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.findViewById(R.id.buttonTakePhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Hands the picked Uri back as the result of the picker the dialog started. What the app
		// starts in response is returned, or null when it starts nothing.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picked));
		return shadowOf(host).getNextStartedActivity();
	}

	/** A document provider other than the media store (a file manager, downloads): gives the picked file's path. */
	public static class FilesProvider extends ContentProvider
	{
		/**
		 * Static so a test can set it after the provider is created. Each query returns one row
		 * with this value in the DATA column, whatever uri is asked for.
		 */
		static String path;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void themeOpensItsPhotosAndAnAlbumPhotoIsUploadedAndListed() throws Exception
	{
		final Activity splash = Robolectric.setupActivity(LoginLoadActivity.class);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		BarMainActivity main = Robolectric.buildActivity(BarMainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTab(4);
		waitUntil(() -> true);
		// Scans the attached fragments for the photo tab's pager; if several match the last one
		// wins, and if none does pager stays null.
		ViewPager pager = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
		{
			pager = f instanceof TabTakePhotoFragment ? (ViewPager) f.getView().findViewById(R.id.takePhotoPager) : pager;
		}
		// Page 0 of the pager is the theme list, which must load two rows.
		final Fragment themes = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		waitUntil(() -> themes.getView() != null
				&& ((ListView) themes.getView().findViewById(R.id.takePhotoListView)).getCount() == 2);
		// away to 要闻 and back: the pages are still shown and 拍照 asks for the picture's source
		((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTab(0);
		((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTab(4);
		waitUntil(() -> true);
		// Both pager pages must still be there after going to tab 0 and back.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.takePhotoPager)).getChildCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.buttonTakePhoto).performClick();
		assertEquals("拍照", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		((ListView) themes.getView().findViewById(R.id.takePhotoListView)).performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The row at position 1 carries theme id 2.
		assertEquals(Long.valueOf(2), ((CameraTheme) open.getSerializableExtra("cameraTheme")).getThemeId());

		TakePhotoSubListActivity theme = Robolectric.buildActivity(TakePhotoSubListActivity.class, open).setup().get();
		File original = galleryPhoto();
		Intent detail = pickFromAlbum(theme, original);
		// The original in DCIM is checked below to stay in place after the upload.
		assertTrue(detail.getStringExtra("path").startsWith(ClientUtil.CACHE_PATH)); // the shrunk copy
		final TakePhotoDetailActivity upload = Robolectric.buildActivity(TakePhotoDetailActivity.class, detail).setup().get();
		((EditText) upload.findViewById(R.id.takePhotoDetailText)).setText("家乡的桥");
		upload.findViewById(R.id.buttonUpload).performClick();
		waitUntil(() -> upload.isFinishing());
		assertEquals("照片提交成功，正在审核!", ShadowToast.getTextOfLatestToast());
		assertTrue(original.exists());

		final AsynRefreshListView photos = (AsynRefreshListView) theme.findViewById(R.id.takePhotoListView);
		// Refreshes on every poll. The upload is looked for at position 1, after the theme header,
		// through its CAMERADESC value.
		waitUntil(() -> { // pull to refresh until the upload is listed under the theme header
			photos.refreshNow();
			return photos.getCount() > 1 && "家乡的桥".equals(((Map<?, ?>) photos.getItemAtPosition(1)).get("CAMERADESC"));
		});
		photos.performItemClick(null, 1, 0);
		// Tapping that row starts an activity with index 1, the row's position.
		assertEquals(1, shadowOf(theme).getNextStartedActivity().getIntExtra("index", -1));

		// a picture already small enough is uploaded from a copy too, so the album keeps it
		File small = new File(original.getParentFile(), "small.png");
		// A 120 by 90 PNG, far smaller than the 2000 by 1500 photo above.
		FileOutputStream out = new FileOutputStream(small);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final TakePhotoDetailActivity again = Robolectric.buildActivity(TakePhotoDetailActivity.class, pickFromAlbum(theme, small))
				.setup().get();
		((EditText) again.findViewById(R.id.takePhotoDetailText)).setText("小图");
		again.findViewById(R.id.buttonUpload).performClick();
		waitUntil(() -> again.isFinishing());
		assertTrue(small.exists());
	}

	@Test
	public void emptyDescriptionAndFilesOver5MbAreRefused() throws Exception
	{
		File photo = galleryPhoto();
		TakePhotoDetailActivity detail = Robolectric.buildActivity(TakePhotoDetailActivity.class,
				new Intent().putExtra("path", photo.getAbsolutePath())).setup().get();
		// Uploading with no description is refused with a toast, and the screen stays open.
		detail.findViewById(R.id.buttonUpload).performClick();
		assertEquals("描述不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());

		RandomAccessFile big = new RandomAccessFile(photo, "rw");
		// Grows the file to 5 * 1024 * 1024 + 1 = 5242881 bytes, one byte over the 5 MB limit.
		big.setLength(5 * 1024 * 1024 + 1);
		big.close();
		// Only the id 1 and the image path are set, enough to build TakePhotoSubListActivity
		// without the list.
		CameraTheme theme = new CameraTheme(1L, "images/theme/1.png", "", null, null, "", null);
		// Null because the app starts nothing after refusing the file.
		assertNull(pickFromAlbum(Robolectric.buildActivity(TakePhotoSubListActivity.class,
				new Intent().putExtra("cameraTheme", theme)).setup().get(), photo));
		assertEquals("所选文件不能大于5M", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPictureFromAnotherProviderIsTheOneSubmitted() throws Exception
	{
		// Registers FilesProvider under the authority of the picked content URI, so the app's
		// query resolves to the path set on the next line.
		Robolectric.buildContentProvider(FilesProvider.class).create("com.example.files");
		FilesProvider.path = galleryPhoto().getAbsolutePath();
		CameraTheme theme = new CameraTheme(1L, "images/theme/1.png", "", null, null, "", null);
		Intent detail = pickFromAlbum(Robolectric.buildActivity(TakePhotoSubListActivity.class,
				new Intent().putExtra("cameraTheme", theme)).setup().get(), Uri.parse("content://com.example.files/document/7"));
		assertTrue(detail != null && detail.getStringExtra("path").startsWith(ClientUtil.CACHE_PATH));
	}
}
