/*
 * Shows the details of a scanned code and lets the user send a qualified or not-qualified result
 * for it. bindClickEvent starts the flow by posting the "barcode" argument to COMMON_SCAN, and
 * onHttpSuccess routes each response by its protocol type. A successful scan fills the views
 * through initView, which also wires both buttons to requestSubNetwork with the record id. Both
 * buttons stay disabled while a JL_SAVEBYCHECK request is pending. A saved result broadcasts the
 * record-list refresh event and closes the screen after the crouton.
 */
package com.veltanex.alym.ui.jingli;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.CheckDetailsEntity;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/*
 * 扫码详情
 */
public class CheckDetailsFragment extends BaseHttpFragment {

	public static final String KEY_TYPE = "cc__rk_type";

	TextView timer;
	TextView model;
	TextView code;
	TextView name;
	TextView phone;
	TextView address;

	TextView qualified;
	TextView noQualified;
	TextView yedai;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check_details, null);

		timer = (TextView) view.findViewById(R.id.check_details_timer);
		model = (TextView) view.findViewById(R.id.check_details_model);
		code = (TextView) view.findViewById(R.id.check_details_code);
		name = (TextView) view.findViewById(R.id.check_store_name);
		yedai = (TextView) view.findViewById(R.id.check_details_yedai);

		phone = (TextView) view.findViewById(R.id.check_details_tel);
		address = (TextView) view.findViewById(R.id.check_details_address);

		qualified = (TextView) view.findViewById(R.id.btn_qualified);
		noQualified = (TextView) view.findViewById(R.id.btn_no_qualified);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		// The detail request is sent from here rather than from onCreateView, so it goes out once
		// the base class has set up its click handling.
		super.bindClickEvent();
		requestNetwork();
	}

	/*
	 * 请求网络数据
	 */
	private void requestNetwork() {
		// getArguments() must be non-null; a missing "barcode" key puts null into the "ucode"
		// parameter.
		String barCode = getArguments().getString("barcode");

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("ucode", barCode);
		requestHttpPost(Protocol.ProtocolType.COMMON_SCAN, requestParams, CheckDetailsEntity.class);

		setProgressShown(true);
	}

	/*
	 * 请求网络数据
	 */
	private void requestSubNetwork(String typeStr, long id) {

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("equId", String.valueOf(id));
		requestParams.put("type", typeStr);
		requestHttpPost(Protocol.ProtocolType.JL_SAVEBYCHECK, requestParams, BaseEntity.class);

		setProgressShown(true);
		// Disabling both buttons stops a second save from being sent while one is pending; the
		// save-failure branch of onHttpSuccess and onHttpFailure turn them back on.
		qualified.setEnabled(false);
		noQualified.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Comparing enum names gives the same result as comparing the constants themselves.
		if (urlType.name().equals("COMMON_SCAN")) {
			CheckDetailsEntity entity = (CheckDetailsEntity) responseObj;
			if (entity.success == 1) {
				// If result is null the views keep their layout text and the buttons get no
				// listeners, so nothing can be saved from this screen.
				if (entity.result != null) {
					initView(entity.result);
				}
			} else {// 请求失败
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else if (urlType.name().equals("JL_SAVEBYCHECK")) {
			BaseEntity entity = (BaseEntity) responseObj;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
				// CheckRecordFragment.onEvent matches this string and reloads its list.
				EventBus.getDefault().post(CheckRecordFragment.EVENT_CHECK_RECORD);
				finishAfterCrouton();
			} else {// 请求失败
				// Re-enabled so the user can retry after the server rejects the save.
				qualified.setEnabled(true);
				noQualified.setEnabled(true);
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}

	private void initView(final CheckDetailsEntity.CheckDetails result) {
		code.setText(result.equCode);
		name.setText(result.storeName);
		phone.setText(result.tel);
		address.setText(result.address);
		timer.setText(DateUtils.getDateTime(Long.valueOf(result.lastTime)));
		model.setText(result.equModel);
		yedai.setText(result.yedai);

		// The listeners capture this response's result, so a tap always sends the id of the record
		// currently shown; the qualified button sends type "3" and the other sends "2".
		qualified.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSubNetwork("3", result.id);
			}
		});
		noQualified.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSubNetwork("2", result.id);
			}
		});
	}

	@Override
	protected void onHttpFailure() {
		super.onHttpFailure();
		// Also runs after a failed scan request, which is harmless because the buttons were never
		// disabled on that path.
		qualified.setEnabled(true);
		noQualified.setEnabled(true);
	}

}
