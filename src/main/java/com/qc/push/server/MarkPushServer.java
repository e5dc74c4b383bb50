/*
 * Relays tagged push broadcasts. onCreate registers a PushServerBroad for the SHOW_NOTIFICATION
 * action, accepting only senders that hold PushServer.PUSH_PERMISSION, and onDestroy unregisters
 * it. On each receipt, PushBroadcast first fills its fields. The JSON body is then forwarded as
 * the "json" extra on the action that PushBroadcast matched from the notification title.
 */
package com.qc.push.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qc.bar.util.ClientUtil;
import com.qc.push.service.PushBroadcast;

/**
 * 获取标记推送消息的后台Service
 * 
 */
public class MarkPushServer extends Service {
  private PushServerBroad psBroad;

  @Override
  public void onCreate() {
    psBroad = new PushServerBroad();
    IntentFilter filter = new IntentFilter();
    filter.addAction("org.elderen.client.SHOW_NOTIFICATION");
    registerReceiver(psBroad, filter, PushServer.PUSH_PERMISSION, null);
  }

  @Override
  public void onStart(Intent intent, int startId) {

  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(psBroad);
  }

  class PushServerBroad extends PushBroadcast {
    /**
     * 接收标记推送，并且发送普通消息广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      // Forwarding needs a non-empty JSON body and a logged-in client; otherwise the push is
      // dropped silently.
      if (notificationJson != null && !"".equals(notificationJson) && ClientUtil.isLogin()) {
        Intent psIntent = new Intent();
        psIntent.setAction(action);
        psIntent.putExtra("json", notificationJson);
        sendBroadcast(psIntent);
      }
    }
  }
}
