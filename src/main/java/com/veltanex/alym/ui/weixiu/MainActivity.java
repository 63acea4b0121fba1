/*
 * Acts as the home screen after login, with text entries that open the maintenance screen, open
 * the password and about pages in GeneralSubActivity, run an update check, or log out. The update
 * check posts the current version through requestHttpPost, and the reply arrives in onHttpSuccess.
 * That method stores any download url in a field, and the confirm-dialog listener later passes it
 * to downloadApk. Back presses use a two-step exit: a flag marks the first press, and a delayed
 * Handler message clears it again.
 */
package com.veltanex.alym.ui.weixiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.alym.R;
import com.veltanex.alym.network.AsyncHttpWraper;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.CheckUpdateEntity;
import com.veltanex.alym.tools.FileUtils;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.SystemInfo;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.AppAboutFragment;
import com.veltanex.alym.ui.BaseHttpActivity;
import com.veltanex.alym.ui.ChangePwdFragment;
import com.veltanex.alym.ui.GeneralSubActivity;
import com.veltanex.alym.ui.UserLoginActivity;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseHttpActivity {

	/**
	 * True only during the 1500 ms window after a first back press; onBackPressed reads it and
	 * mCancelExitHandler resets it.
	 */
	private boolean mToExitYcard = false;
	private Toast mExitToast;
	private static final int MSG_EXIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_jx);

		setActionBarTitle(getString(R.string.device_index));
		getActionBarMessage().setDisplayShowHomeEnabled(false);

		TextView mTxtDeviceWx = (TextView) findViewById(R.id.device_jx);
		TextView mTxtChangePwd = (TextView) findViewById(R.id.change_pwd);
		TextView mTxtCheckUpdate = (TextView) findViewById(R.id.check_update);
		TextView mAbout = (TextView) findViewById(R.id.about);
		TextView mTxtLogOut = (TextView) findViewById(R.id.log_out);

		mTxtDeviceWx.setText(getString(
				R.string.device_wx_notification));

		mTxtDeviceWx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DMaintenanceActivity.class);
				UiUtils.startActivity(getActivity(), intent);
			}

		});

		mTxtChangePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				// Both extras are strings: key_title carries the page title and key_class the
				// fragment's fully qualified class name, so one host activity serves both the
				// password and about pages.
				intent.putExtra("key_title",
						getActivity().getString(R.string.change_pwd));
				intent.putExtra("key_class",
						ChangePwdFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}

		});

		mTxtCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onHttpSuccess casts every reply to CheckUpdateEntity, which holds because this
				// is the only request the activity sends.
				setProgressShown(true, 1);
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", SystemInfo.currentVersion(getActivity()));
				params.put("client", "2");
				requestHttpPost(Protocol.ProtocolType.CHECK_UPDATE, params,
						CheckUpdateEntity.class);
			}
		});

		mAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GeneralSubActivity.class);
				intent.putExtra("key_title",
						getActivity().getString(R.string.about));
				intent.putExtra("key_class",
						AppAboutFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}

		});

		mTxtLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved credentials are overwritten with empty strings rather than removed. The
				// login screen then opens and this activity finishes, so back cannot return here.
				PreferenceSettings.setSettingString(getActivity(),
						PreferenceSettings.SettingsField.USER_NAME, "");
				PreferenceSettings.setSettingString(getActivity(),
						PreferenceSettings.SettingsField.USER_PWD, "");
				Intent intent = new Intent(getActivity(),
						UserLoginActivity.class);
				UiUtils.startActivity(getActivity(), intent);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and session tracking here are paired with the calls in onPause, so each visit is
		// opened and closed once.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType,
			Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);

		CheckUpdateEntity entity = (CheckUpdateEntity) responseObj;
		// With success 1, a non-empty result.url leads to the download dialog, and no url shows
		// the server message as a confirmation. Any other success value shows the message, or the
		// generic network error text when the message is empty.
		if (entity.success == 1) {
			if (entity.result != null && entity.result.url != null) {
				// Kept in a field so LeftclickListener can read it when the dialog button is
				// pressed; reset to empty so an earlier check's url is never reused.
				url = entity.result.url;
			} else {
				url = "";
			}
			if (TextUtils.isEmpty(url)) {

				UiUtils.showCrouton(getActivity(), entity.message,
						Style.CONFIRM);
			} else {
				UiUtils.showTwoDialog(getActivity(), entity.result.message,
						LeftclickListener);
			}
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	ProgressDialog pdDialog = null;
	private String url;

	/**
	 * Passed to showTwoDialog for the dialog's left button; it downloads whatever url holds at
	 * click time.
	 */
	View.OnClickListener LeftclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downloadApk(url);
		}
	};

	private void downloadApk(String url) {
		// Progress is shown as a percentage, so the maximum is 100 and onProgress scales byte
		// counts to that range.
		pdDialog = new ProgressDialog(getActivity());
		pdDialog.setCanceledOnTouchOutside(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdDialog.setMessage(getString(R.string.downloading));
		pdDialog.setMax(100);
		pdDialog.show();
		pdDialog.setProgress(0);

		// Every download targets the same path: the cache directory plus the app name plus .apk.
		String fileName = FileUtils.getFileCachePath(getActivity())
				+ getString(R.string.app_name) + ".apk";
		AsyncHttpWraper.downloadFile(url, new FileAsyncHttpResponseHandler(
				new File(fileName)) {
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);

				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}

				// The dialog is dismissed first, then the installer is launched with the
				// downloaded file.
				SystemInfo.installApk(getActivity(), file);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response) {
				super.onFailure(statusCode, e, response);
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}
				UiUtils.showCrouton(getActivity(), R.string.update_fail,
						Style.ALERT);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Multiplying by a long keeps the product from overflowing int on large files:
				// 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
				pdDialog.setProgress((int) (bytesWritten * 100L / totalSize));
			}
		});
	}

	@Override
	public void onBackPressed() {

		// A pending reset is cancelled first. A second press inside the window still sees the flag
		// set, and a first press starts a fresh 1500 ms window.
		mCancelExitHandler.removeMessages(MSG_EXIT);

		if (mToExitYcard) {
			super.onBackPressed();
		} else {
			mToExitYcard = true;
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);

			// The toast is created once and reused on later presses.
			if (mExitToast == null) {
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit,
						Toast.LENGTH_SHORT);
			}

			mExitToast.show();
		}
	}

	/**
	 * Bound to the looper of the thread constructing the activity. MSG_EXIT arriving 1500 ms after
	 * a first press clears the flag, so the next back press starts over.
	 */
	private Handler mCancelExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == MSG_EXIT) {
				mToExitYcard = false;
			}
		}
	};

}
