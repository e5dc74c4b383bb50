/*
 * Base receiver that unpacks a SHOW_NOTIFICATION broadcast into protected fields for subclasses,
 * which call super.onReceive before reading them. Each field is overwritten on every such
 * broadcast and becomes null when its extra is absent. Broadcasts with other actions leave all
 * fields unchanged. The action field is then set from the first BaseApplication.models entry whose
 * title equals the notification title, or left null when none matches.
 */
package com.qc.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qc.bar.compoment.sys.BaseApplication;
import com.qc.push.model.PushModel;

import org.elderen.client.LogUtil;
import org.elderen.client.NotificationIQ;

/**
 * 接收推送的广播
 * 
 */
public class PushBroadcast extends BroadcastReceiver {

  private static final String LOGTAG = LogUtil.makeLogTag(PushBroadcast.class);

  protected String notificationId;
  protected String notificationApiKey;
  protected String notificationTitle;
  protected String notificationMessage;
  protected String notificationUri;
  protected String notificationFrom;

  protected String notificationJson;// 消息主体json
  protected String action;// 消息标题对应的广播action
  protected String packetId;
  protected NotificationIQ notification;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(LOGTAG, "PushBroadcast.onReceive()...");
    String action = intent.getAction();
    Log.d(LOGTAG, "action=" + action);
    if ("org.elderen.client.SHOW_NOTIFICATION".equals(action)) {

      notificationId = intent.getStringExtra("NOTIFICATION_ID");
      notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
      notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
      notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
      notificationUri = intent.getStringExtra("NOTIFICATION_URI");
      notificationFrom = intent.getStringExtra("NOTIFICATION_FROM");
      notificationJson = intent.getStringExtra("NOTIFICATION_JSON");// json
      packetId = intent.getStringExtra("PACKET_ID");
      // The PACKET extra must be a NotificationIQ, or this cast throws ClassCastException.
      notification = (NotificationIQ) intent.getSerializableExtra("PACKET");

      // 根据不同的 title 发送不同的系统消息广播
      this.action = null;
      if (notificationTitle != null) {
        for (int i = 0; i < BaseApplication.models.size(); i++) {
          PushModel thisPm = BaseApplication.models.get(i);
          // Entries with a null title never match, and the loop stops at the first match, so with
          // duplicate titles the earliest entry wins.
          if (thisPm.getTitle() != null && notificationTitle.equals(thisPm.getTitle())) {
            this.action = thisPm.getAction();
            break;
          }
        }
      }

      Log.d(LOGTAG, "notificationId=" + notificationId);
      Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
      Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
      Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
      Log.d(LOGTAG, "notificationUri=" + notificationUri);
    }
  }

}
