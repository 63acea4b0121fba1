/*
 * Reads the app's own version name from the package manager and hands an APK file to the system
 * installer.
 */
package com.veltanex.alym.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 系统信息工具类
 */
public class SystemInfo {

	/**
	 * 当前版本名称（versionName）
	 */
	public static String currentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure the caller gets an empty string instead of an exception.
			return "";
		}
	}

	/**
	 * 调用系统安装程序安装APK
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
