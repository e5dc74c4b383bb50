/*
 * Stand-in for ShareSDK (cn.sharesdk.framework, ShareSDK.jar from mob.com), which no Maven
 * registry serves. Here sharing goes through Android's own share chooser (see OnekeyShare), which
 * needs no set-up, so initSDK has nothing to do.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
