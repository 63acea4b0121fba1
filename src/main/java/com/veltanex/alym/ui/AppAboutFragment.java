/*
 * Shows the app name and the version name from SystemInfo.currentVersion, formatted into the
 * about_version string.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.SystemInfo;

/**
 * 关于：显示应用名称和当前版本号
 */
public class AppAboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_about, null);
		TextView appName = (TextView) view.findViewById(R.id.about_app_name);
		TextView version = (TextView) view.findViewById(R.id.about_version);
		appName.setText(getString(R.string.app_name));
		// If the package lookup fails, the empty version string is inserted as is.
		version.setText(getString(R.string.about_version, SystemInfo.currentVersion(getActivity())));
		return view;
	}
}
