/*
 * Subclass of the support library's FragmentTabHost that adds nothing; its AttributeSet
 * constructor lets layouts inflate it from this package.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用的Tab容器，即 support-v4 的 FragmentTabHost
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
