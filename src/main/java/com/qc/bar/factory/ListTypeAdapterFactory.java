package com.qc.bar.factory;

import android.content.Context;

import com.qc.bar.adapter.ListView1Adapter;
import com.qc.bar.adapter.ListView2Adapter;
import com.qc.bar.adapter.ListView3Adapter;
import com.qc.bar.adapter.ListView5Adapter;
import com.qc.bar.adapter.ListViewTypeAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.entity.Column;

/**
 * 创建ListView的adapter
 */
public final class ListTypeAdapterFactory {

	/**
	 * Picks the list style by the column's viewMode: 1 text, 2 picture and text, 3 slideshow on
	 * top of picture and text, 5 picture only. Other modes (4 grid, 6 menu, 7 map, 8 message board,
	 * reached through FragmentUtil's default or ListTypeActivity) have no list style of their own:
	 * their children are shown as the text list when the column says what they are (columnType 1
	 * sub-columns, 2 contents), otherwise there is no adapter and the list stays empty, so callers
	 * must accept null.
	 */
	public static ListViewTypeAdapter getInstance(int viewMode, Context context,
			AsynRefreshListView arListView, Column col) {
		ListViewTypeAdapter adapter = null;
		switch (viewMode) {
		case 1:// 文字列表
			adapter = new ListView1Adapter(context, arListView, col);
			break;
		case 2:// 图文列表
			adapter = new ListView2Adapter(context, arListView, col);
			break;
		case 3:// 幻灯片加图文列表
			adapter = new ListView3Adapter(context, arListView, col);
			break;
		case 5:// 图片列表
			adapter = new ListView5Adapter(context, arListView, col);
			break;
		default:
			if (col != null && (Column.TYPE_MENU.equals(col.getColumnType()) || Column.TYPE_CONTENT.equals(col.getColumnType()))) {
				adapter = new ListView1Adapter(context, arListView, col);
			}
			break;
		}
		return adapter;
	}

}
