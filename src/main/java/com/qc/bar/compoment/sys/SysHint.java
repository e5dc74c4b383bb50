/*
 * Vibrates the device through a static Context, which must be set before shake is called or the
 * call throws.
 */
package com.qc.bar.compoment.sys;

import android.content.Context;
import android.os.Vibrator;

/**
 * 用以处理系统的提示，如震动等
 */
public class SysHint {

    public static Context context;

    public static void shake(){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100,600,100,600};
        vibrator.vibrate(pattern,-1);
    }
}
