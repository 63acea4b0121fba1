/*
 * Gives fragment activities a way to send GET and POST requests through AsyncHttpWraper, parse
 * each JSON reply leniently with Gson into the class that request names, and pass the object to
 * overridable onHttpSuccess hooks. The shared classT field holds the parse target, and each
 * success callback writes it back before calling onHttpSuccess(ProtocolType, String). Failures
 * only hide the progress view unless onHttpFailure is overridden. UploadTask runs a multipart POST
 * in the background and sends a non-empty reply through onHttpSuccess(String) as BaseEntity.
 * finishAfterCrouton finishes the activity after a delay through a Handler made in onCreate.
 */
package com.veltanex.alym.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.veltanex.alym.R;
import com.veltanex.alym.network.AsyncHttpWraper;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.Protocol.ProtocolType;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.tools.D;
import com.veltanex.alym.tools.UiUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpFragmentActivity extends BaseFragmentActivity {
	TextHttpResponseHandler responseHandler = null;
	protected boolean animate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finishAfterCrouton posts to this handler, so that method needs onCreate to have run
		// first.
		bindHandler();
	}
	
	@Override
	public void onDestroy() {
		// Drops the cached progress view as the activity is destroyed.
		mProgressContainer = null;
		super.onDestroy();
	}

	protected View mProgressContainer;
	Class<?> classT;
	private void ensureContent() {
        // The container is looked up only while none is cached.
        if(mProgressContainer != null) return;
		mProgressContainer = findViewById(R.id.progress_container);
		if(mProgressContainer == null){
		}
	}

    private static final int MSG_FINISH_FRAGMENT = 1;
    Handler mHandler;
    public void finishAfterCrouton(){
        // After 3000 ms the handler finishes the activity without setting a result code.
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 3000);
    }

    private void bindHandler(){
         mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FINISH_FRAGMENT){
                    finish();
                }
                super.handleMessage(msg);
            }
        };
    }

	protected Object parseObjFromJson(String jsonData, Class<?> classT) {
		Object obj = null;
		Gson gson = new Gson();
		// A lenient reader lets Gson accept JSON that strict parsing rejects, such as unquoted
		// names or single-quoted strings. Anything still unparseable is printed, and null is
		// returned.
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);

		try {
			obj = gson.fromJson(reader, classT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	protected void requestHttpPost(final ProtocolType urlType, final Map<String, String> params,
			final Class<?> classofT) {
		this.classT = classofT;
		responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			    super.onProgress(bytesWritten, totalSize);
			}			
			@Override
			public void onStart() {
			    super.onStart();
			    // The POST handler's onStart calls onHttpStart, which by default only logs; GET
			    // requests do not call it.
			    onHttpStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Failures report the URL built from urlType and the params as text.
				onHttpFailure(Protocol.generateUrl(urlType), params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}
		};
		AsyncHttpWraper.requestHttpPost(urlType, params, responseHandler);
	}	
	
	protected void requestHttpGet(final ProtocolType urlType, final Class<?> classofT) {
		// A GET sends no params, so failures report an empty string.
		this.classT = classofT;
		responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				onHttpFailure(Protocol.generateUrl(urlType), "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}
		};
		AsyncHttpWraper.requestHttpGet(urlType,	responseHandler);
	}

	/**
	 * The style argument is not read, so this behaves the same as the one-argument form.
	 */
	protected void setProgressShown(boolean shown, int style){
		ensureContent();
		D.loge("setProgressShown:"+shown);
		if (shown) {
			// With animate set, the container fades. Otherwise any running animation is cleared,
			// so the change shows at once.
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( this , android.R.anim.fade_in));
			else
				mProgressContainer.clearAnimation();
			mProgressContainer.setVisibility(View.VISIBLE);

		} else {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( this , android.R.anim.fade_out));
			else
				mProgressContainer.clearAnimation();

			mProgressContainer.setVisibility(View.GONE);
		}
	}

	protected void setProgressShown(boolean shown) {
		ensureContent();
		D.loge("setProgressShown:"+shown);

		if (shown) {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( this , android.R.anim.fade_in));
			else
				mProgressContainer.clearAnimation();
			mProgressContainer.setVisibility(View.VISIBLE);

		} else {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( this , android.R.anim.fade_out));
			else
				mProgressContainer.clearAnimation();

			mProgressContainer.setVisibility(View.GONE);
		}

	}

	protected void onHttpStart(){
	    D.logv("onHttpStart");
	}

	protected void onHttpSuccess(String responseBody){
		setProgressShown(false);

		// An empty body shows the no-network alert and returns before any parse.
		if(responseBody.isEmpty()){
			UiUtils.showCrouton(this, R.string.common_no_network, Style.ALERT);
			return ;
		}
		if(classT!=null){
			D.logv(responseBody);
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null)
				onHttpSuccess(object);
		}
	}

	protected void onHttpSuccess(Object responseObj){
	}
	protected void onHttpSuccess(ProtocolType urlType, String responseBody){
		D.logv("onHttpSuccess:"+responseBody);
		setProgressShown(false);
		// Only the two-argument hook is called here, and a null parse result calls nothing.
		if(classT!=null){
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null)
				onHttpSuccess(urlType, object);
		}
	}
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj){
	}

	/**
	 * By default a failure only hides the progress view.
	 */
	protected void onHttpFailure(String url, String params){
		setProgressShown(false);
	}
	

	/**
	 * onPreExecute shows progress, doInBackground runs the blocking upload off the main thread,
	 * and onPostExecute either hides progress and reports failure or parses the reply.
	 */
	protected class UploadTask extends AsyncTask<Void, Integer, String>
	{
		String uploadUrl;
		Map<String, String> reqParams;
		Map<String, File> fileMap;
		String fileType;
		String fileName;
		public UploadTask(String url, Map<String, String> reqParams, Map<String, File> fileMap, String fileType, String fileName){
			this.reqParams=reqParams;
			this.fileMap=fileMap;
			uploadUrl = url;
			this.fileType = fileType;
			this.fileName =  fileName;
			D.loge("url:"+uploadUrl+",type:"+fileType);
		}
		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
			    // On an IOException, response stays empty and onPostExecute takes the failure
			    // path.
			    response = AsyncHttpWraper.requestHttpPostMultipart(uploadUrl, reqParams, fileMap, fileType, fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				setProgressShown(false);
	            D.loge("onPostExecute error.....");
				onHttpFailure(uploadUrl, reqParams.toString());
			}else{
				// Upload replies are parsed as BaseEntity. The class is set here on the main thread, just
				// before parsing, so a reply to another request still parses with its own class.
				classT = BaseEntity.class;
				onHttpSuccess(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressShown(true);
		}
	}
}
