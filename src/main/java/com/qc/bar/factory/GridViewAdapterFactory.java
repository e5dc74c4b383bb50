/*
 * Picks the grid adapter for a column from its view mode and sub data type: only view mode 4
 * yields an adapter, and sub type 1 selects the column adapter while 2 selects the content
 * adapter.
 */
package com.qc.bar.factory;

import android.content.Context;
import android.widget.BaseAdapter;

import com.qc.bar.adapter.GridViewImageTextColumnAdapter;
import com.qc.bar.adapter.GridViewImageTextContentAdapter;
import com.qc.bar.compoment.AsynRefreshGridView;

/**
 * 创建GridView的adapter
 */
public final class GridViewAdapterFactory {

	public static BaseAdapter createAdapter(Context context,
			AsynRefreshGridView gridView, int thridColumnId, int subDataType,
			int viewMode) {
		BaseAdapter adapter = null;
		// Any other view mode, or any other sub type, leaves adapter null, so callers must handle
		// a null return.
		if (viewMode == 4) {
			switch (subDataType) {
			case 1:// 图文列点击
				adapter = new GridViewImageTextColumnAdapter(context, gridView,
						thridColumnId);
				break;
			case 2:// 图文内容点击
				adapter = new GridViewImageTextContentAdapter(context,
						gridView, thridColumnId);
				break;
			}
		}
		return adapter;
	}

}
