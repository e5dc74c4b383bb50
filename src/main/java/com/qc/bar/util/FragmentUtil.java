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
		if (column.getViewMode().equals("6"))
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
		else if (column.getViewMode().equals("3"))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals("1"))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals("2"))
		{
			return ListTypeFragment.class;
		}
		else if (column.getViewMode().equals("5"))
		{
			return TabTakePhotoFragment.class;
		}
		else if (column.getViewMode().equals("4"))
		{
			return GridViewTypeFragment.class;
		}
		return ListTypeFragment.class;
	}
}
