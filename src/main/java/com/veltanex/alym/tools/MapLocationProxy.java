/*
 * Keeps the device's last known latitude and longitude in preferences and refreshes them with one
 * network-based AMap fix. startLocation registers this object for updates. The first non-null
 * AMapLocation is written to the GEOLAT and GEOLNG strings, and stopLocation then unregisters and
 * destroys the manager, so each start stores at most one fix. The getters re-read preferences on
 * each call, so they return the last stored fix or 0.0.
 */
package com.veltanex.alym.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.veltanex.alym.SpuuPriApplication;
import com.veltanex.alym.tools.PreferenceSettings.SettingsField;

/**
 * 地图定位代理类
 */
public class MapLocationProxy implements AMapLocationListener {

	private static final int MSG_LOCATION_TIMEOUT = 2;// 定位超时

	private static MapLocationProxy instance = null;
	private Double geoLat = 0.0;// 纬度
	private Double geoLng = 0.0;// 经度
	private Handler handler;
	private LocationManagerProxy aMapLocManager = null;

	private MapLocationProxy() {
		// Stored as strings; a value that is not a number would make Double.valueOf throw
		// NumberFormatException.
		geoLat = Double.valueOf(PreferenceSettings.getSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLAT, "0.0"));
		geoLng = Double.valueOf(PreferenceSettings.getSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLNG, "0.0"));
		initTimeoutHandler();
	}

	public static synchronized MapLocationProxy getInstance() {
		if (instance == null) {
			instance = new MapLocationProxy();
		}
		return instance;
	}

	public Double getGeoLat() {
		geoLat = Double.valueOf(PreferenceSettings.getSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLAT, "0.0"));
		return geoLat;
	}

	public Double getGeoLng() {
		geoLng = Double.valueOf(PreferenceSettings.getSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLNG, "0.0"));
		return geoLng;
	}

	/**
	 * 定位超时处理
	 */
	private void initTimeoutHandler() {
		// Handler() binds to the looper of the thread that first calls getInstance; a
		// MSG_LOCATION_TIMEOUT message stops location when no fix arrived before it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_LOCATION_TIMEOUT) {
					stopLocation();
				}
			}
		};
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulled so the next startLocation fetches a fresh manager instead of reusing a destroyed
		// one.
		aMapLocManager = null;
	}

	/**
	 * 开始定位
	 */
	public void startLocation(Context context) {

		// 初始化定位
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(context);
		}

		// Network provider only, with at least 2000 ms and a distance of 30 between updates; GPS
		// is turned off right after.
		aMapLocManager.requestLocationUpdates("lbs", 2000l, 30, this);
		// 不使用GPS定位
		aMapLocManager.setGpsEnable(false);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Drops any pending timeout, since this fix ends the session.
			handler.removeMessages(MSG_LOCATION_TIMEOUT);
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			PreferenceSettings.setSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLAT, String.valueOf(geoLat));
			PreferenceSettings.setSettingString(SpuuPriApplication.getContext(), SettingsField.GEOLNG, String.valueOf(geoLng));
			D.loge("lat:" + geoLat + ",lng:" + geoLng);

			stopLocation();
		}
	}

}
