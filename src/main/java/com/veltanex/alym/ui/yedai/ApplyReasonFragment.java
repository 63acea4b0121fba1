/*
 * Lets the user pick one reason for an equipment request and submit it with an optional remark. On
 * view creation it reads the reason type and event type from its arguments. It then either reuses
 * reasons already held in result or posts YD_APPLY_REASON to load them, and the response fills
 * result and builds an ApplyReasonAdapter over it. Submit takes the adapter's checked reason code
 * and posts YD_APPLYREPAIRORRECALL with the equipment id, event type, code and remark. Both
 * replies come back through onHttpSuccess, where the protocol type tells them apart, and the
 * submit button stays disabled while a submission is pending.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.ApplyReasonEntity;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请原因fragment
 *
 */
public class ApplyReasonFragment extends BaseHttpFragment {
	TextView submit;
	EditText beizhu;
	ListView listView;
	TextView noData;
	private int type;
	private ApplyReasonAdapter<ApplyReasonEntity.Reason> adapter;
	/**
	 * This list is held by the fragment, not the view, so it survives view recreation together
	 * with each Reason's isChecked state, which lets onViewCreated skip the reload.
	 */
	private List<ApplyReasonEntity.Reason> result = new ArrayList<ApplyReasonEntity.Reason>();
	public static final String KEY_APPLY_REASON_Id = "apply_reason_id";
	public static final String KEY_APPLY_REASON_TYPE = "apply_reason_type";
	public static final String KEY_SUB_REASON_TYPE = "apply_reason_eventtype";
	private int eventType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apply_reason, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		noData = (TextView) view.findViewById(R.id.no_data_hint);
		submit = (TextView) view.findViewById(R.id.btn_submit);
		View bottomView = LinearLayout.inflate(getActivity(), R.layout.view_editext, null);
		beizhu = (EditText) bottomView.findViewById(R.id.et_apply_reason_beizhu);
		// The remark input is added as a list footer, so it appears after the last reason and
		// scrolls with the list.
		listView.addFooterView(bottomView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bundle.getInt returns 0 when a key is absent, so a missing type or event type is sent as
		// "0".
		type = getArguments().getInt(KEY_APPLY_REASON_TYPE);
		eventType = getArguments().getInt(KEY_SUB_REASON_TYPE);
		if(result != null && result.size() > 0){
			refreshListView(result);
		}else{
			requestNetwork(true);
		}
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSubNetwork();
			}
		});
	}
	
	private void requestNetwork(boolean progress){

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", String.valueOf(type));
		requestHttpPost(Protocol.ProtocolType.YD_APPLY_REASON, requestParams,
				ApplyReasonEntity.class);
		setProgressShown(progress);
	}

	private void requestSubNetwork(){
		String remark = beizhu.getText().toString();
		// A reason must be chosen before anything is sent. If there is no adapter yet, because the
		// reasons never loaded, or no entry is checked, an alert is shown instead.
		if(adapter == null || TextUtils.isEmpty(adapter.checkedReason())){
			UiUtils.showCrouton(getActivity(), getString(R.string.yedai_device_reason), Style.ALERT);
		}else{
			// Bundle.getLong yields 0 if the id argument is missing.
			Long id = getArguments().getLong(KEY_APPLY_REASON_Id);
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("equId", String.valueOf(id));
			requestParams.put("eventType", String.valueOf(eventType));
			requestParams.put("reasonCode", adapter.checkedReason());
			requestParams.put("remark", remark);
			requestHttpPost(Protocol.ProtocolType.YD_APPLYREPAIRORRECALL, requestParams,
					BaseEntity.class);
			setProgressShown(true);
			// The button stays disabled until the reply arrives, which stops repeated taps from
			// sending duplicate submissions; the failure paths enable it again.
			submit.setEnabled(false);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
			String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		// Replies are routed by enum constant name, so renaming YD_APPLY_REASON or
		// YD_APPLYREPAIRORRECALL in Protocol would make these branches silently skip them.
		if(urlType.name().equals("YD_APPLY_REASON")){
			ApplyReasonEntity entity = (ApplyReasonEntity) responseObj;
			if (entity.success == 1) {
				if(entity.result != null){
					// Adds the results to the end of result rather than replacing it, then
					// rebuilds the adapter over the whole list.
					result.addAll(entity.result);
					refreshListView(result);
				}
			} else {
				String msg = entity.message;
				// Falls back to the generic network error text when the server sends no message.
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else if(urlType.name().equals("YD_APPLYREPAIRORRECALL")){
			BaseEntity entity = (BaseEntity) responseObj;
			if (entity.success == 1) {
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
		
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		submit.setEnabled(true);
		// The empty hint appears only when result is empty, so a failure after reasons were loaded
		// leaves the list visible.
		showNoDataHint();
	}

	private void refreshListView(List<ApplyReasonEntity.Reason> result) {
		showNoDataHint();
		// A new adapter is built on each refresh, so the adapter field always reads selections
		// from the list currently shown.
		adapter = new ApplyReasonAdapter<ApplyReasonEntity.Reason>(getActivity(), result);
		listView.setAdapter(adapter);
	}

	private void showNoDataHint(){
		if(result != null && result.size() <= 0){
			noData.setText(getString(R.string.list_no_data));
			noData.setVisibility(View.VISIBLE);
		}else{
			noData.setVisibility(View.GONE);
		}
	}
}
