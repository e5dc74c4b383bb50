/*
 * Stand-in for the Baidu location SDK (com.baidu.location, BaiduLBS_Android.jar), which no Maven
 * registry serves. Here it hands on to Android's LocationManager: start() reports the newest last
 * known fix of the GPS (if the option allows it) and network providers at once, on the caller's
 * thread, then asks the first enabled of those providers for fresh fixes (one, or one every
 * scanSpan ms when scanSpan >= 1000) until stop(); those reach the registered listeners on the main
 * thread. Each fix is handed on as a BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener providerListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (started) {
				deliver(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		List<String> providers = new ArrayList<String>();
		if (option.isOpenGps()) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		try {
			Location last = null;
			String requestProvider = null;
			for (String provider : providers) {
				if (!locationManager.isProviderEnabled(provider)) {
					continue;
				}
				if (requestProvider == null) {
					requestProvider = provider;
				}
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (requestProvider == null) {
				Log.w(TAG, "no location provider enabled");
				return;
			}
			if (option.getScanSpan() >= 1000) {
				locationManager.requestLocationUpdates(requestProvider, option.getScanSpan(), 0, providerListener, Looper.getMainLooper());
			} else {
				locationManager.requestSingleUpdate(requestProvider, providerListener, Looper.getMainLooper());
			}
			if (last != null) {
				deliver(last);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	public void stop() {
		started = false;
		if (locationManager != null) {
			locationManager.removeUpdates(providerListener);
		}
	}

	private void deliver(Location location) {
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
