/*
 * Stand-in for AMap's location API v1 listener (com.amap.api.location.AMapLocationListener), which no
 * registry serves. Fixes come from android.location.LocationManager through LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
