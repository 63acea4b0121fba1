/*
 * Stock-in menu with two entries: purchase stock-in opens ProcurementDeviceFragment inside
 * GeneralSubActivity, and scan stock-in opens CaptureActivity tagged CC_RK with the stock-in type.
 * CaptureActivity forwards all its extras, so after a code is decoded TYPE_RUKU reaches
 * DeviceDetailsFragment under KEY_TYPE.
 */
package com.veltanex.alym.ui.cangchu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseFragment;
import com.veltanex.alym.ui.GeneralSubActivity;
import com.veltanex.android.decoder.CaptureActivity;

/**
 * 入库：采购入库或扫码入库
 */
public class RuKuFragment extends BaseFragment {

	/**
	 * 入库类型，作为 "type" 发给 cc/scan 和 cc/inStock2
	 */
	private static final String TYPE_RUKU = "1";

	/**
	 * Set in onCreateView; bindClickEvent runs later from onViewCreated, so both are non-null when
	 * listeners are attached.
	 */
	private TextView mProcurement;
	private TextView mScan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ruku, null);
		mProcurement = (TextView) view.findViewById(R.id.ruku_procurement);
		mScan = (TextView) view.findViewById(R.id.ruku_scan);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// 采购入库
		mProcurement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				// GeneralSubActivity instantiates the fragment from this class name.
				intent.putExtra("key_class", ProcurementDeviceFragment.class.getName()); //要加载的fragment
				intent.putExtra("key_title", getString(R.string.cc_ruku_procurement));
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		// 扫码入库
		mScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				//CC_RK 表示入库扫码
				intent.putExtra("value", "CC_RK");
				// Carried through CaptureActivity into the details page's fragment arguments.
				intent.putExtra(DeviceDetailsFragment.KEY_TYPE, TYPE_RUKU);
				UiUtils.startActivity(getActivity(), intent);
			}
		});
	}
}
