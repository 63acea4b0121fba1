/*
 * Home screen that routes to device scanning, password change, an about page, logout and an in-app
 * update check. The update check posts the current version. A reply with a non-empty url stores it
 * in the url field and shows a two-button dialog whose LeftclickListener downloads that url into
 * the cache path with percent progress. The downloaded APK goes to the installer only when its
 * package name matches this app and its signatures equal the installed ones; otherwise it is
 * deleted. Analytics page tracking brackets onResume and onPause, and Back must be pressed twice
 * within 1.5 seconds to leave.
 */
package com.veltanex.alym.ui.jianxiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.veltanex.android.decoder.CaptureActivity;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作首页
 * 
 */
public class MainActivity extends BaseHttpActivity{
	
	/**
	 * 连续按两次back退出应用
	 */
	private boolean mToExitYcard = false;
	/**
	 * Created on the first Back press and reused afterwards, so repeated presses show the same
	 * toast.
	 */
	private Toast mExitToast;
	private static final int MSG_EXIT = 1;
	ProgressDialog pdDialog = null;
	/**
	 * Download url from the last successful update reply; it must be set before the dialog
	 * appears, because the dialog's listener reads this field rather than the reply.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_jx);
		
		setActionBarTitle(getString(R.string.device_index));
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		/**设备扫描**/
		TextView mTxtDeviceJx = (TextView)findViewById(R.id.device_jx);
		/**修改密码**/
		TextView mTxtChangePwd = (TextView)findViewById(R.id.change_pwd);
		/** 检测更新 **/
		TextView mTxtCheckUpdate = (TextView) findViewById(R.id.check_update);
		/**关于**/
		TextView mAbout=(TextView) findViewById(R.id.about);
		/**注销**/
		TextView mTxtLogOut=(TextView) findViewById(R.id.log_out);

		mTxtDeviceJx.setText(getString(R.string.device_jx));
		mTxtDeviceJx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CaptureActivity.class);
				intent.putExtra("value","JX");
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		
		mTxtChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password and about screens both reuse GeneralSubActivity, which is told what
				// to show through the key_title and key_class extras.
				Intent intent=new Intent(getActivity(),GeneralSubActivity.class);
				intent.putExtra("key_title",getActivity().getString(R.string.change_pwd));
				intent.putExtra("key_class", ChangePwdFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		
		/** 检测更新 **/
		mTxtCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setProgressShown(true, 1);
				Map<String, String> postArray = new HashMap<String, String>();
				postArray.put("version", SystemInfo.currentVersion(getActivity()));
				postArray.put("client","2");
				requestHttpPost(Protocol.ProtocolType.CHECK_UPDATE, postArray, CheckUpdateEntity.class);
			}
		});
		
		/** 关于 **/
		mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_title", getActivity().getString(R.string.about));
				intent.putExtra("key_class", AppAboutFragment.class.getName());
				UiUtils.startActivity(getActivity(), intent);				
			}
		});
		
		mTxtLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout blanks the stored user name and password, opens the login screen and
				// finishes this one so Back cannot return here.
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_NAME,"");
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PWD, "");
				Intent intent=new Intent(getActivity(),UserLoginActivity.class);
				UiUtils.startActivity(getActivity(), intent);
				getActivity().finish();
			}
		});
		
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		CheckUpdateEntity entity = (CheckUpdateEntity) responseObj;
		if (entity.success == 1) {
			// A null result or null url becomes an empty string, so a single isEmpty check decides
			// between "nothing to download" and "update offered".
			if (entity.result != null && entity.result.url != null) {
				url = entity.result.url;
			} else {
				url = "";
			}
			if (TextUtils.isEmpty(url)) {
				// With no download url there is nothing to install, so the server message is shown
				// as a confirmation.
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
			} else {
				// The dialog text comes from result.message rather than the top-level message;
				// result is non-null here because url was non-empty.
				UiUtils.showTwoDialog(getActivity(), entity.result.message, LeftclickListener);
			}
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg))
				msg = getString(R.string.common_network_error);
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
	
	View.OnClickListener LeftclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downloadApk(url);
		}
	};
	/**
	 * The parameter carries the same value as the url field. The progress dialog ignores taps
	 * outside it, runs from 0 to 100 and is advanced from onProgress.
	 */
	private void downloadApk(String url) {
		pdDialog = new ProgressDialog(getActivity());
		pdDialog.setCanceledOnTouchOutside(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdDialog.setMessage(getString(R.string.downloading));
		pdDialog.setMax(100);// 设置进度条的总长度
		pdDialog.show();
		pdDialog.setProgress(0);// 设置进度条的初始进度为0

		// The target is the app name plus .apk inside the cache directory that FileUtils returns.
		String fileName = FileUtils.getFileCachePath(getActivity()) + getString(R.string.app_name) + ".apk";
		AsyncHttpWraper.downloadFile(url, new FileAsyncHttpResponseHandler(new File(fileName)) {

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}
				// When the signature check fails, the file is deleted and the install skipped, so
				// only an APK for this package that is signed the same way reaches the installer.
				if (!hasMatchingSignature(file)) {
					file.delete();
					UiUtils.showCrouton(getActivity(), R.string.update_fail,Style.ALERT);
					return;
				}
				SystemInfo.installApk(getActivity(), file);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response) {
				super.onFailure(statusCode, e, response);
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}
				UiUtils.showCrouton(getActivity(), R.string.update_fail,Style.ALERT);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (totalSize > 0) {
					// Multiplying by 100L keeps the product a long: 30,000,000 bytes times 100
					// would exceed the int range, and 512 of 2,048 bytes gives 25. A total of zero
					// or less leaves the bar where it is.
					pdDialog.setProgress((int) (bytesWritten * 100L / totalSize));
				}
			}
		});
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name and has a signature array equal to the installed one, element by element
	 * and in order. A parse failure or a missing installed package gives false.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Clears the exit flag when the delayed MSG_EXIT arrives, which ends the double-press window.
	 */
	private Handler mCancelExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == MSG_EXIT) {
				MainActivity.this.mToExitYcard = false;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Any pending reset is removed first, so each first press starts a fresh 1,500 ms window;
		// a second press inside that window reaches super.onBackPressed and leaves.
		mCancelExitHandler.removeMessages(MSG_EXIT);
		if (mToExitYcard) {
			super.onBackPressed();
		} else {
			mToExitYcard = true;
			mCancelExitHandler.sendEmptyMessageDelayed(MSG_EXIT, 1500);
			if (mExitToast == null) {
				mExitToast = Toast.makeText(this, R.string.press_back_to_exit,Toast.LENGTH_SHORT);
			}
			mExitToast.show();
		}
	}
}
