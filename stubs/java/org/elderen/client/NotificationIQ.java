/*
 * Stand-in for the org.elderen push client library (an androidpn-style XMPP client), which no
 * Maven registry serves. Here: the notification packet the client attaches to its
 * SHOW_NOTIFICATION broadcast as the "PACKET" extra; the app only passes it on, so it carries no
 * members, and it is Serializable so it can travel in an Intent.
 */
package org.elderen.client;

import java.io.Serializable;

public class NotificationIQ implements Serializable {

  private static final long serialVersionUID = 1L;
}
