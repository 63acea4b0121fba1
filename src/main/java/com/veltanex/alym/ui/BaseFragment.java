/*
 * Base fragment that calls bindClickEvent once its view exists, so subclasses can attach listeners
 * to views found in onCreateView, and offers an empty onFragmentSelected hook for tab hosts.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Fragment基类（support-v4）
 */
public class BaseFragment extends SherlockFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 视图创建后绑定点击事件
		bindClickEvent();
	}

	/**
	 * 子类在此绑定视图事件，onViewCreated时调用
	 */
	protected void bindClickEvent() {
	}

	/**
	 * 所在标签页被选中时调用
	 */
	public void onFragmentSelected() {
	}
}
