/*
 * Shows the stored user name and four menu entries that open sub-screens. The name comes from
 * PreferenceSettings. Each entry starts GeneralSubActivity with a title and a fragment class name
 * in the "key_title" and "key_class" extras. Only the settings entry is started for a result, and
 * a RESULT_OK from it finishes the hosting activity. The response handler calls initView, which
 * posts YD_REPAIR_RECALL, when success == 1, and otherwise shows an alert.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.MyRepairEntity;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;
import com.veltanex.alym.ui.SysSettingsFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class UserCenterFragment extends BaseHttpFragment {

	private ImageView mMyIcon;
	private TextView mMyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The views are looked up in onViewCreated, once the view
		// exists.
		return inflater.inflate(R.layout.fragment_user_center, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMyIcon = (ImageView) view.findViewById(R.id.my_icon);
		mMyName = (TextView) view.findViewById(R.id.my_name);
		TextView mMyMsg = (TextView) view.findViewById(R.id.my_msg_notice);
		TextView mMyDevice = (TextView) view.findViewById(R.id.my_device);
		TextView mMyRepair = (TextView) view.findViewById(R.id.my_repair);
		TextView mMySysSettings = (TextView) view.findViewById(R.id.my_sys_settings);
		// 填充数据
		String userName = PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.USER_NAME, "");
		mMyName.setText(userName);
		mMyMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消息提醒
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.my_msg_notice));
				intent.putExtra("key_class", MyMsgNoticeFragment.class.getName());
				// Started through UiUtils without asking for a result, so closing the message
				// screen has no effect here.
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		mMyDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 我的设备
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.my_device));
				intent.putExtra("key_class", MyDeviceFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		mMyRepair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 我的维护
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.my_repair));
				intent.putExtra("key_class", MyRepairFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		mMySysSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 系统设置
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.my_sys_settings));
				intent.putExtra("key_class", SysSettingsFragment.class.getName());
				// Started for a result under REQ_CODE so that onActivityResult can act on what the
				// settings screen returns. The other entries request no result.
				startActivityForResult(intent, REQ_CODE);
			}
		});
	}

	/**
	 * Request code for the settings screen; onActivityResult handles only results tagged with it.
	 */
	public static final int REQ_CODE = 101;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE) {
			// RESULT_OK from settings closes the hosting activity. Any other result code,
			// including cancel, leaves it open.
			if (resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			}
		}
	}

	private void initView() {

		// 请求网络,展示数据
		requestNetwork();

	}

	/**
	 * Posts with no parameters. The reply is parsed as MyRepairEntity, and onHttpSuccess reads
	 * only its BaseEntity success flag and message.
	 */
	private void requestNetwork() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.YD_REPAIR_RECALL, requestParams, MyRepairEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			initView();
		} else {
			// An empty server message falls back to the generic network error text.
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

}
