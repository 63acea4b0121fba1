/*
 * Lets the user pick a reason for an equipment request and send it with an optional remark. The
 * arguments supply the reason category, the event type, the equipment id and the text shown above
 * the list. onViewCreated loads the reasons for the category, refreshListView puts them in a new
 * ApplyReasonAdapter, and the submit button posts the reason checked in that adapter. Both replies
 * land in onHttpSuccess, which tells them apart by the protocol type's name, and submit stays
 * disabled after sending until a rejection or failure.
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

public class ApplyRepairReasonFragment extends BaseHttpFragment {

	/**
	 * These are the argument keys this fragment reads: the two type keys as ints, the id key as a
	 * long, and the reason text for the header view.
	 */
	public static final String KEY_APPLY_REASON_Id = "apply_reason_id";
	public static final String KEY_APPLY_REPAIR_REASON = "apply_reason";
	public static final String KEY_APPLY_REASON_TYPE = "apply_reason_type";
	public static final String KEY_SUB_REASON_TYPE = "apply_reason_eventtype";

	ListView listView;
	TextView noData;
	TextView submit;
	EditText beizhu;

	private ApplyReasonAdapter<ApplyReasonEntity.Reason> adapter;
	/**
	 * Belongs to the fragment, so a rebuilt view reuses reasons already loaded; onHttpSuccess
	 * appends to it, and the load is requested only while it is empty.
	 */
	private List<ApplyReasonEntity.Reason> result = new ArrayList<ApplyReasonEntity.Reason>();
	private int type;
	private int eventType;
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apply_reason, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		noData = (TextView) view.findViewById(R.id.no_data_hint);
		submit = (TextView) view.findViewById(R.id.btn_submit);
		View bottomView = LinearLayout.inflate(getActivity(),
				R.layout.view_editext, null);
		beizhu = (EditText) bottomView
				.findViewById(R.id.et_apply_reason_beizhu);
		// The remark box is a list footer so it scrolls below the reasons; it is added here,
		// before refreshListView sets any adapter.
		listView.addFooterView(bottomView);
		// 显示原因的view
		textView = (TextView) view.findViewById(R.id.textViewReason);
		textView.setText(getArguments().getString(
				ApplyRepairReasonFragment.KEY_APPLY_REPAIR_REASON));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both values must be read before requestNetwork, which sends type; a missing argument
		// reads as 0.
		type = getArguments().getInt(KEY_APPLY_REASON_TYPE);
		eventType = getArguments().getInt(KEY_SUB_REASON_TYPE);
		// 如果已经有数据了，不需要再次获取
		if (result != null && result.size() > 0) {
			refreshListView(result);

		} else {
			requestNetwork(true);
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSubNetwork();
			}
		});
	}

	private void requestNetwork(boolean progress) {
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("type", String.valueOf(type));
		requestHttpPost(Protocol.ProtocolType.YD_APPLY_REASON, requestParams,
				ApplyReasonEntity.class);
		setProgressShown(progress);
	}

	private void requestSubNetwork() {
		String remark = beizhu.getText().toString();
		// Nothing is sent until a reason is checked in the adapter, which exists only once the
		// reasons have loaded. The remark may be empty.
		if (adapter == null || TextUtils.isEmpty(adapter.checkedReason())) {
			UiUtils.showCrouton(getActivity(),
					getString(R.string.yedai_device_reason), Style.ALERT);
		} else {
			// getLong gives 0 when the id argument is absent, and the boxed value is sent as its
			// decimal string.
			Long id = getArguments().getLong(KEY_APPLY_REASON_Id);
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("equId", String.valueOf(id));
			requestParams.put("eventType", String.valueOf(eventType));
			requestParams.put("reasonCode", adapter.checkedReason());
			requestParams.put("remark", remark);
			requestHttpPost(Protocol.ProtocolType.YD_APPLYREPAIRORRECALL,
					requestParams, BaseEntity.class);
			// Disabling submit stops a second post while this one is pending; the rejection branch
			// and onHttpFailure turn it back on.
			setProgressShown(true);
			submit.setEnabled(false);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
			String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);

		// Replies are matched by the enum constant's name, so renaming YD_APPLY_REASON or
		// YD_APPLYREPAIRORRECALL would route a reply to neither branch.
		if (urlType.name().equals("YD_APPLY_REASON")) {
			ApplyReasonEntity entity = (ApplyReasonEntity) responseObj;
			if (entity.success == 1) {
				if (entity.result != null) {
					result.addAll(entity.result);
					refreshListView(result);
				}
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else if (urlType.name().equals("YD_APPLYREPAIRORRECALL")) {
			BaseEntity entity = (BaseEntity) responseObj;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), entity.message,
						Style.CONFIRM);
				// The button is left disabled here because finishAfterCrouton follows the
				// confirmation.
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
		// A failure of either request ends here, so this updates the empty hint and also
		// re-enables submit.
		showNoDataHint();
		submit.setEnabled(true);
	}

	private void refreshListView(List<ApplyReasonEntity.Reason> result) {
		showNoDataHint();
		// Each refresh replaces the adapter, and requestSubNetwork reads the checked reason from
		// this newest instance.
		adapter = new ApplyReasonAdapter<ApplyReasonEntity.Reason>(getActivity(), result);
		listView.setAdapter(adapter);

	}

	private void showNoDataHint() {
		if (result != null && result.size() <= 0) {
			noData.setText(getString(R.string.list_no_data));
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
	}

}
