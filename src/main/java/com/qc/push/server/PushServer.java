/*
 * Turns incoming push broadcasts into status-bar notifications in two hops. PushServerBroad
 * receives SHOW_NOTIFICATION, lets PushBroadcast parse the extras, and re-sends them as an ordered
 * ACTION_MESSAGE_NOTIFICATION broadcast. MessageNotificationBroadastReceiver picks that broadcast
 * up and builds the notification. Both receivers are registered in onCreate with PUSH_PERMISSION
 * and unregistered in onDestroy. The second receiver reads the "setting" preferences loaded in
 * onCreate and notifyTimeMap, which records when each notification id was last checked.
 */
package com.qc.push.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.qc.bar.activity.WebViewActivity;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;
import com.qc.push.service.PushBroadcast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推送消息的后台Service
 * 
 */
public class PushServer extends Service {

  private PushServerBroad psBroad;

  private MessageNotificationBroadastReceiver messageNotificationBroadastReceiver;

  private SharedPreferences setting;

  private static final String ACTION_MESSAGE_NOTIFICATION = "ACTION_MESSAGE_NOTIFICATION";

  // 只有持有本应用签名权限的发送方（本应用内的推送客户端）才能发来推送广播
  static final String PUSH_PERMISSION = "com.qc.bc.bar.permission.PUSH";

  /**
   * Maps a notification id to the time in milliseconds it was last checked by isPlaySound; entries
   * are only ever added or overwritten, so the map grows by one per distinct id.
   */
  private Map<Integer, Long> notifyTimeMap = new HashMap<Integer, Long>();

  /**
   * 根据之前的消息时间来决定是否播放声音
   * @param id
   * @return
   */
  private boolean isPlaySound(int id) {
    // Returns false when the same id was checked less than 3000 ms ago; for example id 7 checked
    // at 10000 ms returns true, and checked again at 12500 ms returns false.
    boolean isPlaySoun = true;
    long newTime = System.currentTimeMillis();
    Long oldTime = notifyTimeMap.get(id);
    if (oldTime != null && (newTime - oldTime) < 3000) {
      isPlaySoun = false;
    }
    // The time is stored even when false is returned, so the window restarts on every call:
    // repeats arriving every 2500 ms stay suppressed for as long as they keep coming.
    notifyTimeMap.put(id, newTime);
    return isPlaySoun;
  }

  @Override
  public void onCreate() {
    psBroad = new PushServerBroad();
    IntentFilter filter = new IntentFilter();
    filter.addAction("org.elderen.client.SHOW_NOTIFICATION");
    // Only broadcasts from senders holding PUSH_PERMISSION reach either receiver.
    registerReceiver(psBroad, filter, PUSH_PERMISSION, null);

    messageNotificationBroadastReceiver = new MessageNotificationBroadastReceiver();
    IntentFilter filter2 = new IntentFilter();
    filter2.addAction(ACTION_MESSAGE_NOTIFICATION);
    registerReceiver(messageNotificationBroadastReceiver, filter2, PUSH_PERMISSION, null);

    setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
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
    unregisterReceiver(messageNotificationBroadastReceiver);
  }

  class PushServerBroad extends PushBroadcast {
    /**
     * 接收推送，发送指定广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      Intent psIntent = new Intent();
      psIntent.setAction(ACTION_MESSAGE_NOTIFICATION);
      psIntent.putExtra("PACKET", notification);
      psIntent.putExtra("json", notificationJson);
      // "number" defaults to 0, and the second receiver ignores broadcasts whose number is not
      // positive, so a push without this extra never produces a notification.
      psIntent.putExtra("number", intent.getIntExtra("number", 0));
      // If the JSON is missing, unparsable or lacks contentId, the "id" extra is left out but the
      // broadcast is still sent; the receiver then reads id 0.
      try {
        // 以内容编号作为通知编号
        psIntent.putExtra("id", new JSONObject(notificationJson).getLong("contentId"));
      } catch (Exception e) {
        e.printStackTrace();
      }
      sendOrderedBroadcast(psIntent, null);
    }
  }

  /**
   * 接收收到推送消息后，状态栏的广播
   */
  class MessageNotificationBroadastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      System.out.println("MessageNotificationBroadastReceiver");
      int number = intent.getIntExtra("number", 0);
      if (number > 0) {
        notification(context, intent);
      }
    }

    /**
     * 根据推送内容生成推送通知
     * @param context
     * @param intent
     */
    private void notification(Context context, Intent intent) {
      // 获取通知管理器
      NotificationManager notificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      // 定义一个通知
      Notification notification = new Notification();
      // 设置通知属性
      // 图标
      notification.icon = R.drawable.ic_launcher;
      // 概要
      notification.tickerText = "新消息";
      // 时间
      notification.when = System.currentTimeMillis();
      // 默认执行的动作:一直闪光
      notification.defaults = Notification.DEFAULT_LIGHTS;
      // 显示闪光
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;

      // The long contentId is cast to int, keeping only its low 32 bits; this value is what the
      // repeat check below uses.
      int id = (int) intent.getLongExtra("id", 0);
      // 根据设置决定是否显示通知
      if (setting.getBoolean("system_message_notify", true) && isPlaySound(id)) {
        // 判断是否播放铃声
        if (setting.getBoolean("system_message_sound", true)) {
          // 铃声
          notification.sound = Uri.parse("android.resource://" + getPackageName()
              + "/" + R.raw.push_sound);
        }

        // 判断是否震动
        if (setting.getBoolean("system_message_vibrate", true)) {
          notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // 持续显示、点击之后自动消失
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        int number = intent.getIntExtra("number", 0);
        if (number > 1) {
          notification.number = number;
        }

        String result = intent.getStringExtra("json");
        // Without the "json" extra nothing is shown.
        if (result == null) {
          return;
        }
        JSONObject oContent = null;
        try {
          oContent = new JSONObject(result);
        } catch (JSONException e) {
          e.printStackTrace();
          return;
        }

        String sysId = null;
        try {
          sysId = oContent.getString("sysId");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // 如果本设备对应该系统,则显示消息
        if (sysId != null && sysId.toString().equals(ClientUtil.SYSTEM_ID.toString())) {
          CharSequence title = null;
          CharSequence desc = "";
          String contentMain = "";
          String contentSource = "";
          String contentAuthor = "";
          String contentDateTime = "";

          // Any missing field aborts the notification; contentFbtime.time is read as milliseconds
          // since the epoch and formatted as yyyy-MM-dd HH:mm:ss for the HTML title.
          try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 消息标题
            title = oContent.get("contentTitle").toString();
            // 消息描述
            desc = oContent.getString("contentDesc");
            // 内容主题
            contentMain = oContent.getString("contentMain");
            // 内容来源方
            contentSource = oContent.getString("source");
            // 作者
            contentAuthor = oContent.getString("author");
            // id is re-read as an int from contentId and used below as both the PendingIntent
            // request code and the notification id, so a later message with the same contentId
            // replaces the earlier notification.
            id = oContent.getInt("contentId");

            JSONObject objectFbTime = oContent.getJSONObject("contentFbtime");
            long longTime = Long.parseLong(objectFbTime.getString("time"));
            contentDateTime = format.format(new Date(longTime));

            System.out.println(contentDateTime);

          } catch (JSONException e1) {
            e1.printStackTrace();
            return;
          }

          // 点击通知时的动作
          // 指定通知点击时启动的活动
          Intent notificationIntent = new Intent(context, WebViewActivity.class);

          Bundle bundleNotifity = new Bundle();

          String htmlTitle = WebViewActivity.splitHtml(title.toString(), contentSource,
              contentAuthor, contentDateTime);

          String charSequence = new StringBuilder().append(WebViewActivity.CSS_STYLE)
              .append(htmlTitle).append(contentMain).toString();

          bundleNotifity.putSerializable("data", charSequence);

          notificationIntent.putExtras(bundleNotifity);
          // A distinct request code per id keeps a separate PendingIntent for each message;
          // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id.
          PendingIntent pIntent = PendingIntent.getActivity(context, id, notificationIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);

          // setLatestEventInfo is gone from newer Android: the builder sets the same title, text and intent
          Notification shown = new Notification.Builder(context).setSmallIcon(notification.icon)
              .setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults)
              .setSound(notification.sound).setNumber(notification.number).setContentTitle(title)
              .setContentText(desc).setContentIntent(pIntent).build();
          // The builder does not take the flags set on the template notification, so they are
          // merged in here: show lights, ongoing event and auto-cancel.
          shown.flags |= notification.flags;
          // 通知
          notificationManager.notify(id, shown);
        }

      }
    }
  }
}
