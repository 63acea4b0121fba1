/*
 * Logging helpers that write to Android's log under one fixed tag, each gated by the compile-time
 * DEBUG flag, plus wrappers that start and stop method tracing.
 */
package com.veltanex.alym.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;

public final class D {

	public static final boolean DEBUG = true;
	
	//D调试
	private static final String TAG = "com.leyou";

	public static <T> void loge(T text) {
		if (DEBUG) {
			Log.e(TAG, String.valueOf(text));
		}
	}

	public static <T> void logv(T text) {
		if (DEBUG) {
			Log.v(TAG, String.valueOf(text));
		}
	}

	public static <T> void logi(T text) {
		if (DEBUG) {
			Log.i(TAG, String.valueOf(text));
		}
	}

	public static <T> void logBg(T text) {
		if (DEBUG) {
			Log.v(TAG, ">>>" + text);
		}
	}

	public static void log(String tag, Intent intent) {
		if (DEBUG) {
			// Logs the intent, then its action, data string, extra count and each extra key with
			// its value, one Log.v line apiece; a null intent stops after the first line.
			logv(tag + " intent: " + intent);
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				logv("        action: " + intent.getAction());
				logv("        data: " + intent.getDataString());
				logv("        extra size: " + (bundle == null ? 0 : bundle.size()));
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						logv("        extra data(" + key + "): " + String.valueOf(bundle.get(key)));
					}
				}
			}
		}
	}

	public static void log(KeyEvent event) {
		if (DEBUG) {
			logv(event.toString());
		}
	}

	public static void startTrace(String trace) {
		// Not gated by DEBUG, so tracing runs whenever this is called; each start needs a matching
		// stopTrace.
		Debug.startMethodTracing(trace);
	}

	public static void stopTrace() {
		Debug.stopMethodTracing();
	}

}
