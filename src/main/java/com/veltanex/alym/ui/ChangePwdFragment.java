/*
 * Lets the user change the password. A button click reads the old, new and confirm fields, checks
 * them locally, and only then posts the old and new password to the server. The button is disabled
 * on click and turned back on in every path that does not close the screen, so a second submit
 * cannot start while one is pending. The new password is kept in a field, so the success callback
 * can store it as the saved password.
 */
package com.veltanex.alym.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdFragment extends BaseHttpFragment {
	
	private TextView btnChange;
	
	/**
	 * Filled from the trimmed inputs on each click. newPwd is read again in onHttpSuccess.
	 */
	private String oldPwd;
	private String newPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_change_pwd,null);
		
		bindClickEvent(rootView);
		
		return rootView;
	}
	
	 private void bindClickEvent(final View rootView) {  
		 
	        // 确定按钮，点击后校验并提交修改密码  
		 btnChange = (TextView) rootView.findViewById(R.id.btn_change_pwd);  
		 btnChange.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	            public void onClick(View v) {  
	        	EditText oldPwdET1 = (EditText)rootView.findViewById(R.id.old_pwd_et);
	        	oldPwd = oldPwdET1.getText().toString().trim();
	        	EditText newPwdET2 = (EditText)rootView.findViewById(R.id.new_pwd_et);
				newPwd = newPwdET2.getText().toString().trim();
	        	EditText confirmPwdET3 = (EditText)rootView.findViewById(R.id.confirm_pwd_et);
				String confirmPwd = confirmPwdET3.getText().toString().trim();
	        	// Disabled before validation. Every failing branch in requestNetwork, the error
	        	// branch of onHttpSuccess and onHttpFailure turn it back on.
	        	btnChange.setEnabled(false);
	        	requestNetwork(oldPwd, newPwd,confirmPwd);
	        }  
	    });  
	 }  
	private void requestNetwork(String oldPwd,String newPwd,String confirmPwd) {  
		// The checks run in this order: empty new password, then new against confirm, then old
		// against the saved password, which defaults to an empty string. For example, new "abc"
		// with confirm "abd" stops at the second check, shows the unequal hint and sends no
		// request.
		if(TextUtils.isEmpty(newPwd)){
			UiUtils.showCrouton(getActivity(), R.string.new_pwd_empty_hint, Style.ALERT);
			btnChange.setEnabled(true);
		}else if(!newPwd.equals(confirmPwd)){
			UiUtils.showCrouton(getActivity(), R.string.new_pwd_unequal_hint, Style.ALERT);
			btnChange.setEnabled(true);
		}else{
			String currentPwd = PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PWD, "");
			if(!oldPwd.equals(currentPwd)){
				UiUtils.showCrouton(getActivity(), R.string.old_pwd_not_true, Style.ALERT);
				btnChange.setEnabled(true);
			}else{
				// Sent as pwd and newPwd with the CHANGEPWD request. Leading and trailing spaces
				// were already removed by trim.
				Map<String,String> params = new HashMap<String, String>();
				params.put("pwd", oldPwd);
				params.put("newPwd", newPwd);
				requestHttpPost(Protocol.ProtocolType.CHANGEPWD, params, BaseEntity.class);
				setProgressShown(true, 1);
			}
		}
	}  
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		// On success the saved password is replaced, so the next old-password check compares
		// against the new one. The button stays disabled while the screen finishes.
		if(entity.success == 1){
			PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PWD, newPwd);
			UiUtils.showCrouton(getActivity(), getActivity().getString(R.string.common_success), Style.CONFIRM);
			finishAfterCrouton();
		}else{
			String message = entity.message;
			// Falls back to the generic network error text when the server sends no message.
			if(TextUtils.isEmpty(message)){
				message = getString(R.string.common_network_error);
			}
			btnChange.setEnabled(true);
			UiUtils.showCrouton(getActivity(), message, Style.ALERT);
		}
	}
	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		// Turned back on so the user can try again after a failed request.
		btnChange.setEnabled(true);
	}
}
