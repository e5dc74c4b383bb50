/*
 * Writes the push client's login settings to SharedPreferences. init keeps a context in a static
 * field, and login then stores the system id and a device name. The name is ANDROID_ID if
 * available, otherwise the name saved before, otherwise a new random one, so it stays the same
 * across logins when ANDROID_ID is missing. A call before init, or with a null id, does nothing.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 推送客户端（org.elderen XMPP 客户端）的登录设置：
 * 客户端从 client_preferences 读取 XMPP_SYSID（系统编号）和 XMPP_USERNAME（设备标识）登录推送服务器。
 * 这里只写设置，不访问网络。
 */
public class FindUPush {

    private static final String PREFERENCES_NAME = "client_preferences";
    private static final String XMPP_SYSID = "XMPP_SYSID";
    private static final String XMPP_USERNAME = "XMPP_USERNAME";

    private static Context context;

    /**
     * 记录应用上下文，在 Application.onCreate 中调用
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * 以系统编号登录：保存 XMPP_SYSID 与 XMPP_USERNAME（设备的 ANDROID_ID，取不到时沿用已保存的或生成一个）
     */
    public static void login(Long systemId) {
        if (context == null || systemId == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (userName == null || userName.length() == 0) {
            userName = prefs.getString(XMPP_USERNAME, null);
        }
        if (userName == null || userName.length() == 0) {
            userName = UUID.randomUUID().toString().replaceAll("-", "");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(XMPP_SYSID, systemId.toString());
        editor.putString(XMPP_USERNAME, userName);
        // commit writes synchronously, so the values are stored before login returns.
        editor.commit();
    }
}
