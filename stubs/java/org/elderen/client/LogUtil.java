/*
 * Stand-in for the org.elderen push client library (an androidpn-style XMPP client), which no
 * Maven registry serves. Here: the log tag helper the app's push receivers use.
 */
package org.elderen.client;

public class LogUtil {

  public static String makeLogTag(Class<?> cls) {
    return "Elderen_" + cls.getSimpleName();
  }
}
