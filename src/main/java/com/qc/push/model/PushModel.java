package com.qc.push.model;

/**
 * One &lt;component&gt; of assets/push.xml: a push message title and the broadcast action sent for it.
 * BaseApplication fills it through getDeclaredMethod("set" + attribute name, String.class), so every
 * attribute needs a public setter declared here.
 */
public class PushModel {

  // 推送消息标题
  private String title;
  // 该标题对应的广播action
  private String action;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }
}
