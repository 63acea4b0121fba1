/*
 * Returns the app's external cache directory as a path ending in the separator, creating the
 * directory first so callers can append a file name and write at once.
 */
package com.veltanex.alym.tools;

import android.content.Context;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 外部存储上的缓存目录（已创建），以分隔符结尾；相机和安装程序读写其中的文件
	 */
	public static String getFileCachePath(Context context) {
		File dir = context.getExternalCacheDir();
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
