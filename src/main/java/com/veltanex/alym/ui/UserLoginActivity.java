/*
 * Login screen that prefills saved credentials, checks both fields and posts them to the login
 * endpoint. On a reply with success 1 it stores the name, password, userId and role in
 * PreferenceSettings. It then opens the main screen chosen by the role string. Otherwise it shows
 * the server message or a default password error. The fields are read again when the reply
 * arrives, so what is saved is their content at that moment.
 */
package com.veltanex.alym.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.UserLoginEntity;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.weixiu.MainActivity;
import com.veltanex.alym.ui.yedai.MainTabActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends BaseHttpActivity {

	private EditText userNameEditor;
	private EditText passwordEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_login);

		// Must follow setContentView, since initLayout looks up views in that layout.
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		userNameEditor = (EditText) findViewById(R.id.user_name);
		passwordEditor = (EditText) findViewById(R.id.password);
		((TextView) findViewById(R.id.progress_text)).setText("正在登陆");

		/** 如果登录过，文件中就应该有值，从而设置默认值 */
		String historyName = PreferenceSettings.getSettingString(mContext, PreferenceSettings.SettingsField.USER_NAME,
				null);
		// Both reads default to null when nothing is saved; TextUtils.isEmpty treats null and ""
		// the same.
		String historyPswd = PreferenceSettings.getSettingString(mContext, PreferenceSettings.SettingsField.USER_PWD,
				null);
		if (!TextUtils.isEmpty(historyName)) {
			userNameEditor.setText(historyName);
			// Places the cursor after the prefilled text.
			userNameEditor.setSelection(historyName.length());
		}
		if (!TextUtils.isEmpty(historyPswd)) {
			passwordEditor.setText(historyPswd);
			passwordEditor.setSelection(historyPswd.length());
		}

		/** 登录 */
		((TextView) findViewById(R.id.btn_login)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doLoginRequest();
			}
		});
	}

	/**
	 * 请求登录
	 */
	private void doLoginRequest() {
		// Trimmed, so input made only of spaces counts as empty and is rejected below.
		String userName = userNameEditor.getText().toString().trim();
		String password = passwordEditor.getText().toString().trim();
		// The name is checked before the password, so only one alert shows at a time.
		if (TextUtils.isEmpty(userName)) {
			UiUtils.showCrouton(this, R.string.user_name_empty_hint, Style.ALERT);
		} else if (TextUtils.isEmpty(password)) {
			UiUtils.showCrouton(this, R.string.pass_word_empty_hint, Style.ALERT);
		} else {
			Map<String, String> loginParams = new HashMap<String, String>();
			loginParams.put("userName", userName);
			loginParams.put("pwd", password);
			requestHttpPost(Protocol.ProtocolType.USER_LOGIN, loginParams, UserLoginEntity.class);
			// The indicator stays up while waiting; the reply arrives in onHttpSuccess.
			setProgressShown(true);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);

		/** 本接口比较特殊，如果登录失败，返回的json里面也带有success字段和message字段 */
		UserLoginEntity entity = (UserLoginEntity) responseObj;
		if (entity.success == 1) {

			// Reads the fields again instead of reusing the sent values; if they were edited
			// during the request, the edited text is stored.
			String userName = userNameEditor.getText().toString().trim();
			String password = passwordEditor.getText().toString().trim();

			// 记录下最新的用户名信息
			PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.USER_NAME, userName);
			// 记录下最新的密码信息
			PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.USER_PWD, password);

			/** 记录userId */
			PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.USERID, entity.result.userId);
			/** 记录role */
			PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.ROLE, entity.result.role);

			// Chosen by exact, case-sensitive comparison of result.role with the codes below; the
			// first match wins.
			Intent intent = null;
			// 转场
			if (entity.result.role.equals("YEDAI")) {
				intent = new Intent(mContext, MainTabActivity.class);
			} else if (entity.result.role.equals("MARAGER")) {
				intent = new Intent(mContext, com.veltanex.alym.ui.jingli.MainTabActivity.class);
			} else if (entity.result.role.equals("LEADER")) {
				intent = new Intent(mContext, com.veltanex.alym.ui.guanli.MainTabActivity.class);
			} else if (entity.result.role.equals("PS")) {
				intent = new Intent(mContext, com.veltanex.alym.ui.peisong.MainTabActivity.class);
			} else if (entity.result.role.equals("WX")) {
				intent = new Intent(mContext, MainActivity.class);
			} else if (entity.result.role.equals("CC")) {
				intent = new Intent(mContext, com.veltanex.alym.ui.cangchu.MainTabActivity.class);
			} else if (entity.result.role.equals("JX")) {
				intent = new Intent(mContext, com.veltanex.alym.ui.jianxiu.MainActivity.class);
			}

			// 跳转
			UiUtils.startActivity(this, intent);
			// Finishing removes login from the back stack, so back from the main screen does not
			// return here.
			finish();
		} else {
			// Failed logins also carry a message, which is shown when present.
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.password_error);
			}
			UiUtils.showCrouton(this, msg, Style.ALERT);
		}
	}
}
