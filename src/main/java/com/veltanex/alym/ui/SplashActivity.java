/*
 * Runs a version check as soon as the screen opens and acts on the reply. With no download link it
 * goes straight to login. With a link it offers a choice between downloading the new package and
 * continuing to login. The download goes through AsyncHttpWraper with a file handler that drives a
 * horizontal progress dialog and hands the finished file to SystemInfo.installApk. Replies arrive
 * through the onHttpSuccess and onHttpFailure callbacks of BaseHttpActivity, and the url field
 * carries the link from the reply to the download button.
 */
package com.veltanex.alym.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.veltanex.alym.R;
import com.veltanex.alym.network.AsyncHttpWraper;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.CheckUpdateEntity;
import com.veltanex.alym.tools.FileUtils;
import com.veltanex.alym.tools.SystemInfo;
import com.veltanex.alym.tools.UiUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseHttpActivity {

	/**
	 * Download link from the latest check reply; set to "" when the reply has none, and read later
	 * by LeftclickListener.
	 */
	private String url;
	/**
	 * Created again by each downloadApk call; the handler callbacks read this field, so they act
	 * on the most recent dialog.
	 */
	ProgressDialog pdDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		// Nothing else moves the splash screen onward, so both the login route and the update
		// prompt depend on this reply.
		requestNetwork();
	}

	/**
	 * Used by both error dialogs; it acts like the back key, so a failed check is not retried from
	 * this screen.
	 */
	OnClickListener leftListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * 请求网络
	 */
	private void requestNetwork() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("version", SystemInfo.currentVersion(getActivity()));
		requestHttpPost(Protocol.ProtocolType.CHECK_UPDATE, params, CheckUpdateEntity.class);
		setProgressShown(false);
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// A transport failure and a reply whose success is not 1 both end in this same dialog.
		UiUtils.showDialog(mContext, getString(R.string.splash_network_error), leftListener);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		CheckUpdateEntity entity = (CheckUpdateEntity) responseObj;
		if (entity.success == 1) {
			//success=1时而且url为空，正常进入（也就是是最新的状态）
			if(null!=entity.result&&null!=entity.result.url&&!TextUtils.isEmpty(entity.result.url)){
				url = entity.result.url;
			}else{
				url = "";
			}
			
			// Example: a reply with success 1 and a null result, or result.url "", lands here and
			// opens login without a prompt.
			if(TextUtils.isEmpty(url)){//直接进入应用
				Intent intent = new Intent(this, UserLoginActivity.class);
				UiUtils.startActivity(this, intent);
				finish();
			}else{//升级
				// result.message is only reached here, where result is known to be non-null
				// because url was non-empty.
				UiUtils.showTwoDialog1(getActivity(),entity.result.message, LeftclickListener,rightclickListener);
			}
		} else {
			UiUtils.showDialog(mContext, getString(R.string.splash_network_error), leftListener);
		}
	}

	/**
	 * 升级
	 */
	OnClickListener LeftclickListener = new OnClickListener() {
		public void onClick(View v) {
			// Reads the field at click time, so it uses the link from the most recent successful
			// check.
			downloadApk(url);
		}
	};

	OnClickListener rightclickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(SplashActivity.this, UserLoginActivity.class);
			UiUtils.startActivity(SplashActivity.this, intent);
			finish();
		}
	};
	
	private void downloadApk(String url) {

		pdDialog = new ProgressDialog(getActivity());
		pdDialog.setCanceledOnTouchOutside(false);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdDialog.setMessage(getString(R.string.downloading));
		// Progress is kept as a percentage, so the maximum is 100 rather than the byte count.
		pdDialog.setMax(100);
		pdDialog.show();
		pdDialog.setProgress(0);
		String fileName = FileUtils.getFileCachePath(getActivity()) + getString(R.string.app_name) + ".apk";
		AsyncHttpWraper.downloadFile(url, new FileAsyncHttpResponseHandler(new File(fileName)) {

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}
				// The dialog is dismissed first so it does not stay over the install step.
				SystemInfo.installApk(getActivity(), file);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response) {
				super.onFailure(statusCode, e, response);
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
				}
				UiUtils.showCrouton(getActivity(), R.string.update_fail, Style.ALERT);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Multiplying as long before dividing avoids int overflow and truncation to zero;
				// e.g. 512000 of 2048000 bytes gives 51200000/2048000 = 25.
				pdDialog.setProgress((int) (bytesWritten * 100L / totalSize));
			}
		});
	}

	/**
	 * 添加大数据监听(友盟)
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause so the analytics page time covers only the period this
		// screen is visible.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
