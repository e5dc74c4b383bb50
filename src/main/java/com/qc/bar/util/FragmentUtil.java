/*
 * Maps a column's view mode to the fragment class that displays it, falling back to
 * ListTypeFragment. Only menu mode also depends on the tab order. A null view mode throws on
 * equals.
 */
package com.qc.bar.util;

import com.qc.bar.entity.Column;
import com.qc.bar.fragment.CommonFragment;
import com.qc.bar.fragment.CommonListFragment;
import com.qc.bar.fragment.GridViewTypeFragment;
import com.qc.bar.fragment.ListTypeFragment;
import com.qc.bar.fragment.TabTakePhotoFragment;

public class FragmentUtil
{
	public static Class getFragmentByMode(Column column, int order)
	{
		// Menu mode gives CommonFragment for order 0 and CommonListFragment for order 1; any other
		// order falls through to the default ListTypeFragment.
		if (column.getViewMode().equals(Column.MODEL_MENU))
		{
			if (order == 0)
			{
				return CommonFragment.class;
			}
			else if (order == 1)
			{
				return CommonListFragment.class;
			}
		}
		else if (column.getViewMode().equals(Column.MODEL_CHANGE))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals(Column.MODEL_FONT))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals(Column.MODEL_PHOTO_FONT))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals(Column.MODEL_TAKE_PHOTO))
		{
			return TabTakePhotoFragment.class;
		}
		else if (column.getViewMode().equals(Column.MODEL_GRID))
		{
			return GridViewTypeFragment.class;
		}
		return ListTypeFragment.class;
	}
}
