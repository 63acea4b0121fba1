/*
 * ViewPager that never intercepts or handles touches, so swipes do nothing while child views still
 * get their own touches and code can still change pages with setCurrentItem.
 */
package com.veltanex.alym.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止左右滑动的ViewPager，只由底部标签切换页面
 */
public class TabViewPager extends ViewPager {

	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming events also prevents drag paging when a child leaves a touch unhandled.
		return false;
	}
}
