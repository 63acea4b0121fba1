/*
 * Builds a user centre screen that shows the stored user name and opens two sub-screens, contacts
 * and system settings. Both go through GeneralSubActivity, which receives a title under key_title
 * and a fragment class name under key_class. The settings screen is started for a result, and a
 * RESULT_OK reply finishes the activity hosting this fragment. A repair-recall request is also
 * defined, and its success handler reports server errors in an alert crouton.
 */
package com.veltanex.alym.ui.jingli;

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
	 * Request code that ties the settings screen's result back to onActivityResult.
	 */
	public static final int REQ_CODE = 100;
	private TextView mMyContact, mMySysSettings;
	private ImageView mMyIcon;
	private TextView mMyName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center_gl, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMyIcon=(ImageView) view.findViewById(R.id.my_icon);
		mMyName=(TextView) view.findViewById(R.id.my_name);
		// Falls back to "" when no user name is stored, which leaves the label blank.
		String userName =PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.USER_NAME,"");
		mMyName.setText(userName);
		mMyContact = (TextView) view.findViewById(R.id.my_contact);
		mMySysSettings = (TextView) view.findViewById(R.id.my_sys_settings);
		mMyContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title",
						getActivity().getString(R.string.my_contact_yd));
				intent.putExtra("key_class", MyContactFragment.class.getName());
				// Contacts are opened through UiUtils without expecting a result, unlike settings
				// below.
				UiUtils.startActivity(getActivity(), intent);
			}
		});

		mMySysSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.my_sys_settings));
				intent.putExtra("key_class", SysSettingsFragment.class.getName());
				// Started with REQ_CODE so that a RESULT_OK returned from settings reaches
				// onActivityResult below.
				startActivityForResult(intent, REQ_CODE);
			}
		});


	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the code and the result must match; cancelling or any other result keeps this
		// screen open.
		if(requestCode == REQ_CODE && resultCode == Activity.RESULT_OK){
			getActivity().finish();
		}
	}

	private void initView(){
		requestNetwork();
	}

	private void requestNetwork() {
		HashMap<String, String> requestParams = new HashMap<>();
		// The request carries no parameters; the response is parsed as MyRepairEntity, but only
		// its BaseEntity fields are read.
		requestHttpPost(Protocol.ProtocolType.YD_REPAIR_RECALL, requestParams, MyRepairEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType  urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity=(BaseEntity) responseObj;
		// Only success == 1 counts as success; otherwise the server message is shown, or the
		// common network error text when that message is empty.
		if (entity.success == 1) {
			initView();
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
}
