/*
 * Stand-in for the Baidu location SDK (com.baidu.location, BaiduLBS_Android.jar), which no Maven
 * registry serves. Here: the callback LocationClient calls with each location fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
