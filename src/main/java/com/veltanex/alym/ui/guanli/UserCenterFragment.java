/*
 * Shows the stored user name and two entries that open GeneralSubActivity. Each entry passes a
 * title and a fragment class name as extras: MyContactFragment for contacts and
 * SysSettingsFragment for settings. Settings is started for a result, and a RESULT_OK reply
 * finishes the host activity. A YD_REPAIR_RECALL request path is also here: a success with success
 * == 1 calls initView, which sends the request again, and any other reply shows an alert.
 */
package com.veltanex.alym.ui.guanli;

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

	/**
	 * The request code lets onActivityResult pick out the reply from the settings screen.
	 */
	public static final int REQ_CODE = 100;

	private ImageView mMyIcon;

	private TextView mMyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center_gl, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mMyIcon = (ImageView) view.findViewById(R.id.my_icon);
		mMyName = (TextView) view.findViewById(R.id.my_name);
		
		// The default is "", so an empty name is shown when no name is saved.
		String userName = PreferenceSettings.getSettingString(getActivity(),
				PreferenceSettings.SettingsField.USER_NAME, "");
		
		mMyName.setText(userName);

		TextView mMyContact = (TextView) view.findViewById(R.id.my_contact);
		TextView mMySysSettings = (TextView) view.findViewById(R.id.my_sys_settings);

		mMyContact.setText(getString(R.string.my_contact));
		mMyContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				// The title and the fully qualified fragment class name are passed to
				// GeneralSubActivity as string extras.
				intent.putExtra("key_title", getActivity()
						.getString(R.string.my_contact));
				intent.putExtra("key_class",
						MyContactFragment.class.getName());
				// The contact screen is opened without asking for a result, unlike settings below.
				UiUtils.startActivity(getActivity(), intent);
			}
		});

		mMySysSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity()
						.getString(R.string.my_sys_settings));
				intent.putExtra("key_class",
						SysSettingsFragment.class.getName());
				// Calling the fragment's own startActivityForResult sends the result back to this
				// fragment's onActivityResult.
				startActivityForResult(intent, REQ_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both checks are needed. Leaving settings with back gives RESULT_CANCELED, which keeps
		// this page open.
		if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
			// 结束当前页面
			getActivity().finish();
		}
	}

	private void initView() {
		requestNetwork();
	}

	/**
	 * 请求网络数据
	 */
	private void requestNetwork() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.YD_REPAIR_RECALL,
				requestParams, MyRepairEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Only success and message are read, so the reply is cast to BaseEntity even though it is
		// parsed as MyRepairEntity.
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			initView();
		} else {
			String msg = entity.message;
			// If the server gives no message, the generic network error text is shown.
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
}
