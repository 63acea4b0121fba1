/*
 * Settings screen whose rows open a sub-screen, run a version check, or log out. Three rows launch
 * GeneralSubActivity with a title string under "key_title" and a fragment class name under
 * "key_class". The update row posts the current version. onHttpSuccess then shows either a
 * confirmation crouton or a dialog whose confirm button downloads the package, shows its progress
 * and passes the file to SystemInfo.installApk. Logging out clears the stored name and password
 * before returning to login.
 */
package com.veltanex.alym.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.AsyncHttpWraper;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.CheckUpdateEntity;
import com.veltanex.alym.tools.FileUtils;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.SystemInfo;
import com.veltanex.alym.tools.UiUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 *
 */
public class SysSettingsFragment extends BaseHttpFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root view.
		return inflater.inflate(R.layout.fragment_sys_settings, null);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView mTxtChangePwd = (TextView) view.findViewById(R.id.change_pwd);
		TextView mTxtCheckUpdate = (TextView) view.findViewById(R.id.check_update);
		TextView mAbout = (TextView) view.findViewById(R.id.about);
		TextView contact_us = (TextView) view.findViewById(R.id.contact_us);
		TextView mTxtLogOut = (TextView) view.findViewById(R.id.log_out);

		mTxtChangePwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GeneralSubActivity.class);
				// GeneralSubActivity receives the title text and the fully qualified fragment
				// class name; the about and contact rows use the same two keys.
				intent.putExtra("key_title", getActivity().getString(R.string.change_pwd));
				intent.putExtra("key_class", ChangePwdFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		
		mTxtCheckUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the base class progress indicator before posting; the second argument is
				// passed straight to BaseHttpFragment.
				setProgressShown(true, 1);
				Map<String, String> params = new HashMap<String, String>();
				// Sends the installed version so the reply can say whether a newer package exists.
				params.put("version", SystemInfo.currentVersion(getActivity()));
				requestHttpPost(Protocol.ProtocolType.CHECK_UPDATE, params, CheckUpdateEntity.class);
			}
		});
		
		mAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.about));
				intent.putExtra("key_class", AppAboutFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		
		contact_us.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.contact_us));
				intent.putExtra("key_class", ContactUsFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		
		mTxtLogOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both stored values means the login screen leaves its fields blank,
				// because it only prefills non-empty values.
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_NAME, "");
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PWD, "");
				Intent intent = new Intent(getActivity(),UserLoginActivity.class);
				UiUtils.startActivity(getActivity(), intent);
				// Reports RESULT_OK to the activity that started the host, then closes the host so
				// back does not return to settings.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}

	/**
	 * Link from the last check reply, read by LeftclickListener when the update dialog is
	 * confirmed.
	 */
	private String url;

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		CheckUpdateEntity entity = (CheckUpdateEntity) responseObj;
		if (entity.success == 1){
			// A missing result or url both become "", which the next step treats as already up to
			// date.
			if(null==entity.result||null==entity.result.url)
				url = "";
			else 
				url = entity.result.url;
			// Example: success 1 with url "" shows entity.message as a confirmation; a non-empty
			// url opens the update dialog with result.message.
			if (TextUtils.isEmpty(url))
				// 相同版本
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
			else
				UiUtils.showTwoDialog(getActivity(), entity.result.message, LeftclickListener);
		}else {
			// Falls back to the local network error text when the reply carries no message.
			String msg = entity.message;
			if (TextUtils.isEmpty(msg))
				msg = getString(R.string.common_network_error);
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	/**
	 * Replaced on every download; the handler callbacks dismiss and update whatever dialog this
	 * field holds at that moment.
	 */
	ProgressDialog pdDialog = null;
	/**
	 * Only this one listener is passed to showTwoDialog; what the other button does is decided
	 * inside UiUtils.
	 */
	OnClickListener LeftclickListener = new OnClickListener() {
		
		public void onClick(View v) {
			downloadApk(url);
		}
	};
	private void downloadApk(String url) {
		
		pdDialog = new ProgressDialog(getActivity());
		// Touching outside does not close it, so the dialog stays up until the download succeeds
		// or fails.
		pdDialog.setCanceledOnTouchOutside(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdDialog.setMessage(getString(R.string.downloading));
		pdDialog.setMax(100);
		pdDialog.show();
		pdDialog.setProgress(0);
		// Same target path as the splash screen download, so both write to one file name.
		String fileName = FileUtils.getFileCachePath(getActivity()) + getString(R.string.app_name) + ".apk";
		AsyncHttpWraper.downloadFile(url, new FileAsyncHttpResponseHandler(new File(fileName)) {

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				if(pdDialog != null && pdDialog.isShowing())
					pdDialog.dismiss();
				// Install starts only after the dialog is closed, using the file the handler
				// wrote.
				SystemInfo.installApk(getActivity(), file);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response) {
				super.onFailure(statusCode, e, response);
				if(pdDialog != null && pdDialog.isShowing())
					pdDialog.dismiss();
				// On failure the dialog closes and a crouton shows the update failure text;
				// nothing retries the download.
				UiUtils.showCrouton(getActivity(), R.string.update_fail,
						Style.ALERT);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Long arithmetic keeps bytesWritten*100 from overflowing int on large files; e.g.
				// 3 MB written of 12 MB total gives 25.
				pdDialog.setProgress((int) ((bytesWritten*100L)/totalSize));
			}
		});
	}

}
