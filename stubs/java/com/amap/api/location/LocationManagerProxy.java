/*
 * Stand-in for AMap's location API v1 (com.amap.api.location.LocationManagerProxy), which no registry
 * serves. It hands on to android.location.LocationManager: the "lbs" provider is the network
 * provider, GPS is added when setGpsEnable(true) was called before the request, and providers the
 * device lacks are skipped. Each fix reaches the caller as onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean mGpsEnable = false;

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener inner = mListeners.get(listener);
		if (inner == null) {
			inner = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			};
			mListeners.put(listener, inner);
		}
		request("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, inner);
		if (mGpsEnable) {
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, inner);
		}
	}

	private void request(String provider, long minTime, float minDistance, LocationListener inner) {
		if (mLocationManager.getAllProviders().contains(provider)) {
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, inner);
		}
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener inner = mListeners.remove(listener);
		if (inner != null) {
			mLocationManager.removeUpdates(inner);
		}
	}

	public void destory() {
		for (LocationListener inner : mListeners.values()) {
			mLocationManager.removeUpdates(inner);
		}
		mListeners.clear();
	}
}
