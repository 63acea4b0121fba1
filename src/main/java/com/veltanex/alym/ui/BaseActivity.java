/*
 * Base activity on ActionBarSherlock that keeps itself as mContext for subclasses and exposes the
 * support action bar for titles and display options.
 */
package com.veltanex.alym.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Activity基类（ActionBarSherlock），不设置布局
 */
public class BaseActivity extends SherlockActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null until this has run, so subclasses must call super.onCreate before using mContext.
		mContext = this;
	}

	/**
	 * Returns this, matching the getActivity() name that fragments use.
	 */
	public Activity getActivity() {
		return this;
	}

	public ActionBar getActionBarMessage() {
		return getSupportActionBar();
	}

	protected void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
}
