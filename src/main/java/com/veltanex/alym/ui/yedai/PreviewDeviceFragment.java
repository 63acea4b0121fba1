/*
 * Shows the device details held in the shared DeviceInfoCaChe singleton for a final check, and
 * submits them to the server when the submit view is tapped. onCreateView only finds the views.
 * bindClickEvent fills them from the cache and wires submit, so it relies on the views having been
 * found already. The click picks one of two requestNetwork overloads from the hosting activity's
 * KEY_VALUE extra, and each overload posts through the base class and locks submit. onHttpSuccess
 * and onHttpFailure then either close the page or unlock submit for another try.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.model.DeviceInfoCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class PreviewDeviceFragment extends BaseHttpFragment {

	/**
	 * Only submit gets a handler; the others just display cached values. Submit's enabled state
	 * keeps a second request from starting while one is pending.
	 */
	TextView previewCode, previewName, previewTel, previewAddr, previewCount, previewBrand, previewModel, submit;
	/**
	 * Intent extra read from the hosting activity's intent. The value "add_new" selects the full
	 * store request; any other value selects the request keyed by the stored id.
	 */
	public static final String KEY_VALUE = "value";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preview_device, null);
		previewCode = (TextView) view.findViewById(R.id.preview_id);
		previewName = (TextView) view.findViewById(R.id.preview_name);
		previewTel = (TextView) view.findViewById(R.id.preview_tel);
		previewAddr = (TextView) view.findViewById(R.id.preview_addr);
		previewCount = (TextView) view.findViewById(R.id.preview_count);
		previewBrand = (TextView) view.findViewById(R.id.preview_brand);
		previewModel = (TextView) view.findViewById(R.id.preview_model);
		submit = (TextView) view.findViewById(R.id.add_btn_submit);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		final DeviceInfoCaChe deviceInfoCaChe = DeviceInfoCaChe.getInstance();
		previewCode.setText(deviceInfoCaChe.getCode());
		previewName.setText(deviceInfoCaChe.getName());
		previewTel.setText(deviceInfoCaChe.getTel());
		previewAddr.setText(deviceInfoCaChe.getAddress());
		previewBrand.setText(deviceInfoCaChe.getBrand());
		previewModel.setText(deviceInfoCaChe.getModel());
		previewCount.setText(deviceInfoCaChe.getCount());
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hosting activity's intent has to carry KEY_VALUE here. The getters run at
				// tap time, so the request uses whatever the cache holds then, not the text shown
				// in the views.
				if (getActivity().getIntent().getStringExtra(KEY_VALUE).equals("add_new")) {
					requestNetwork(deviceInfoCaChe.getCode(), deviceInfoCaChe.getName(), deviceInfoCaChe.getTel(),
							deviceInfoCaChe.getAddress(), deviceInfoCaChe.getModelId(), deviceInfoCaChe.getBrandId(),
							deviceInfoCaChe.getCount());
				} else {
					requestNetwork(deviceInfoCaChe.getId(), deviceInfoCaChe.getModelId(), deviceInfoCaChe.getBrandId(),
							deviceInfoCaChe.getCount());
				}
			}
		});

	}

	/**
	 * Sends store code, name, phone and address together with the cached model id, brand id and
	 * count as YD_APPLY_STORE_EQU, with the reply parsed as BaseEntity.
	 */
	private void requestNetwork(String storeCode, String storeName, String tel, String address, String equModel, String equBrand, String amount) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("storeCode", storeCode);
		requestParams.put("storeName", storeName);
		requestParams.put("tel", tel);
		requestParams.put("address", address);
		requestParams.put("equModel", equModel);
		requestParams.put("equBrand", equBrand);
		requestParams.put("amount", amount);
		requestHttpPost(Protocol.ProtocolType.YD_APPLY_STORE_EQU, requestParams, BaseEntity.class);
		// Progress is shown and submit is disabled right after posting. Only the response
		// callbacks below re-enable submit, so a request ends with either the page closing or the
		// button usable again.
		setProgressShown(true);
		submit.setEnabled(false);
	}

	private void requestNetwork(Long storeId, String equModel, String equBrand, String amount) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// String.valueOf turns the Long id into text, so 42 is sent as "42", and a null id is sent
		// as "null".
		requestParams.put("storeId", String.valueOf(storeId));
		requestParams.put("equModel", equModel);
		requestParams.put("equBrand", equBrand);
		requestParams.put("amount", amount);
		requestHttpPost(Protocol.ProtocolType.YD_APPLY_EQU_NO, requestParams, BaseEntity.class);
		setProgressShown(true);
		submit.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		// success == 1 is the accept flag. On accept, submit stays disabled because the page
		// closes after the crouton. On any other value, submit is re-enabled and the server
		// message is shown, or the generic network error text when the message is empty.
		if (entity.success == 1) {
			// 提交成功后,关闭当前页面
			UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
			finishAfterCrouton();
		} else {
			submit.setEnabled(true);
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// On a transport failure, this override only re-enables submit so the user can retry.
		submit.setEnabled(true);
	}
}
