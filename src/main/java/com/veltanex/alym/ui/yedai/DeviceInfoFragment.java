/*
 * Shows the equipment found for a scanned code and offers two follow-up screens. Every onResume
 * posts the KEY_BARCODE extra from the host activity's intent, and onHttpSuccess passes the result
 * to initView, which fills the text views and ties both buttons to that record. If either
 * follow-up screen returns RESULT_OK, the host activity closes. After a rejected scan, the
 * activity closes once the error dialog is tapped.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.DeviceInfoEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import java.util.HashMap;

public class DeviceInfoFragment extends BaseHttpFragment {

	public static final String KEY_BARCODE = "barcode";
	/**
	 * Never assigned, so it stays 0 and both follow-up launches use this same request code.
	 */
	private int REQ_BACK;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_info, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the request is sent here and not once in onViewCreated, the data is fetched
		// again each time a launched screen returns.
		requestNetwork();
	}
	private void initView(final DeviceInfoEntity.DeviceInfo result) {

		View view = getView();
		// The reply can arrive after the view is gone; getView is then null and nothing is bound.
		if (view != null) {
			TextView deviceCode = (TextView) view
					.findViewById(R.id.device_code);
			TextView deviceModel = (TextView) view
					.findViewById(R.id.device_model);
			TextView deviceName = (TextView) view
					.findViewById(R.id.device_store_name);
			TextView deviceTel = (TextView) view
					.findViewById(R.id.device_store_tel);
			TextView deviceAddr = (TextView) view
					.findViewById(R.id.device_store_addr);
			TextView deviceTime = (TextView) view
					.findViewById(R.id.device_store_time);
			TextView deviceInfo = (TextView) view
					.findViewById(R.id.device_btn_info);
			TextView devicePhoto = (TextView) view
					.findViewById(R.id.device_btn_photo);

			deviceCode.setText(result.equCode);
			deviceModel.setText(result.equModel);
			deviceName.setText(result.storeName);
			deviceTel.setText(result.tel);
			deviceAddr.setText(result.address);
			deviceTime.setText(DateUtils.getDate(result.lastTime));

			deviceInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							GeneralSubActivity.class);
					intent.putExtra("key_title",
							getString(R.string.device_btn_info));
					intent.putExtra("key_class",
							InfoMaintainFragment.class.getName());
					// These extras use InfoMaintainFragment's own keys, which it reads from the
					// activity intent, so the edit form opens filled in with this record.
					intent.putExtra(InfoMaintainFragment.KEY_ID, result.id);
					intent.putExtra(InfoMaintainFragment.KEY_NAME,
							result.storeName);
					intent.putExtra(InfoMaintainFragment.KEY_TEL, result.tel);
					intent.putExtra(InfoMaintainFragment.KEY_ADDR,
							result.address);
					startActivityForResult(intent, REQ_BACK);
				}
			});

			devicePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PutDisplayActivity.class);
					// Only the equipment id is passed, under the literal key equId, which matches
					// InfoMaintainFragment.KEY_ID.
					intent.putExtra("equId", result.id);
					startActivityForResult(intent, REQ_BACK);
				}
			});
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Both screens were launched with this one code, so RESULT_OK from either finishes the
			// host activity.
			if (requestCode == this.REQ_BACK) {
				getActivity().finish();
			}
		}
	}
	
	
	private void requestNetwork() {
		String ucode = getActivity().getIntent().getStringExtra(
				DeviceInfoFragment.KEY_BARCODE);
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("ucode", ucode);
		requestHttpPost(Protocol.ProtocolType.YD_SCAN, requestParams,
				DeviceInfoEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		DeviceInfoEntity entity = (DeviceInfoEntity) responseObj;
		if (entity.success == 1) {
			initView(entity.result);
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			// The dialog's click handler finishes the activity, so a rejected scan does not leave
			// an empty detail screen open.
			UiUtils.showDialog(getActivity(), msg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().finish();
						}
					});
		}
	}
}
