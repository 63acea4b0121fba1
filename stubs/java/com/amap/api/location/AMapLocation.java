/*
 * Stand-in for AMap's location API v1 fix (com.amap.api.location.AMapLocation), which no registry
 * serves: an android.location.Location copied from the fix android.location.LocationManager delivered.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Holds only the android.location.Location fields, unlike AMap's AMapLocation, which also reports
 * address data such as getCity() and getAddress().
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
