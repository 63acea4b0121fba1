/*
 * Gives activities one way to send GET and POST requests through AsyncHttpWraper, turn the JSON
 * reply into an object of a class the caller chooses, and pass it to onHttpSuccess hooks that
 * subclasses override. Each request stores its target class in classT, and each success callback
 * writes that class back before it calls onHttpSuccess(ProtocolType, String). That method hides
 * the progress view, parses the reply and calls both typed hooks. Failures call onHttpFailure,
 * which by default only hides the progress view. UploadTask sends a multipart POST off the main
 * thread and feeds its text reply into the string path, parsed as BaseEntity.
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
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpActivity extends BaseActivity {
	TextHttpResponseHandler responseHandler = null;
	protected boolean animate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is made here, so finishAfterCrouton works only after onCreate has run.
		bindHandler();
	}

	protected View mProgressContainer;
	/**
	 * Holds the class the next reply is parsed into, and all requests share it. Example: a GET for
	 * A and then a POST for B leave classT at B, but when the GET reply arrives its callback sets
	 * A back before parsing.
	 */
	Class<?> classT;
	/**
	 * Looks up the view with id progress_container and caches it, so later calls reuse the cached
	 * view.
	 */
	private void ensureContent() {
		if (mProgressContainer == null) {	
			mProgressContainer = findViewById(R.id.progress_container);
			if(mProgressContainer == null){
			}
		}
	}

	/**
	 * Uses a new Gson on each call. If Gson throws, for example on malformed JSON, the exception
	 * is printed and null is returned, and callers then skip their hooks.
	 */
	protected Object parseObjFromJson(String jsonData, Class<?> classT) {
		Object obj = null;
		Gson gson = new Gson();
		try {
			obj = gson.fromJson(jsonData, classT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	protected void requestHttpPost(final ProtocolType urlType, final Map<String, String> params,
			final Class<?> classofT) {
		// Only one target class is held; each reply sets its own request's class again before it
		// is parsed, so a newer request does not change how an earlier reply is read.
		this.classT = classofT;
		// On failure the handler reports the URL built from urlType and the params as text. On
		// success it hands the raw body to onHttpSuccess(ProtocolType, String).
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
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
	
	/**
	 * Works like the POST but sends no params, so failures report an empty string. The handler is
	 * kept in the responseHandler field.
	 */
	protected void requestHttpGet(final ProtocolType urlType, final Class<?> classofT) {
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
	 * The style argument is not read, so this behaves the same as setProgressShown(boolean).
	 */
	protected void setProgressShown(boolean shown, int style){
		ensureContent();
		D.loge("setProgressShown:"+shown);
		if (shown) {
			// With animate set, the container fades in or out. Otherwise any running animation is
			// cleared, so the visibility change shows at once.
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

	/**
	 * Returns false while the container has not been looked up yet, even if that view is on
	 * screen.
	 */
	protected boolean iSProgressShown(){
		return (mProgressContainer!=null && mProgressContainer.getVisibility()== View.VISIBLE);
	}
	
	protected void onHttpSuccess(String responseBody){
		setProgressShown(false);
		
		// An empty body shows the no-network alert and returns before any parsing.
		if(responseBody.isEmpty()){
	        UiUtils.showCrouton(this, R.string.common_no_network, Style.ALERT);
			return ;
		}
		// If no target class is set, the body is dropped.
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
		// Both typed hooks get the same parsed object, and the three-argument hook also gets the
		// raw text. A null parse result calls neither hook.
		if(classT!=null){
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null){
				onHttpSuccess(urlType, object);
				onHttpSuccess(urlType, object, responseBody);
			}
		}
	}
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj){
	}
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj, String rawString){}

	/**
	 * By default a failure only hides the progress view; subclasses override this to react.
	 */
	protected void onHttpFailure(String url, String params){
		setProgressShown(false);
	}

    private static final int MSG_FINISH_FRAGMENT = 101;
    Handler mHandler;
    /**
     * Posts the finish message with a 3000 ms delay. When it arrives, the handler sets RESULT_OK
     * and finishes the activity.
     */
    public void finishAfterCrouton(){
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 3000);
    }

    private void bindHandler(){
         mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The handler acts only on the finish message; every message still goes on to the
                // default Handler handling.
                if(msg.what == MSG_FINISH_FRAGMENT){
                    setResult(RESULT_OK);
                    finish();
                }
                super.handleMessage(msg);
            }
        };
    }

	/**
	 * onPreExecute shows progress on the main thread, doInBackground runs the blocking multipart
	 * POST, and onPostExecute routes the reply to the failure or success path.
	 */
	public class UploadTask extends AsyncTask<Void, Integer, String>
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
			    // An IOException leaves response as the empty string, which onPostExecute treats
			    // as a failure.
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
