/*
 * Static contact page that only inflates its layout, with no state or event handling.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanex.alym.R;

/**
 * 联系我们：静态页面，文字写在布局里
 */
public class ContactUsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_us, null);
	}
}
