/*
 * Keeps the application context in a static field at process start and initializes the shared
 * image loader with default settings, so code that runs later can use both.
 */
package com.veltanex.alym;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局上下文并初始化图片加载器
 */
public class SpuuPriApplication extends Application {

	/**
	 * Set once in onCreate and never cleared, so code without a context of its own can reach one.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 全局上下文，onCreate之前为null
	 */
	public static Context getContext() {
		return mContext;
	}
}
