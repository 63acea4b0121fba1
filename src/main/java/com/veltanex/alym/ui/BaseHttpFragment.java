/*
 * Gives fragments a way to send GET and POST requests through AsyncHttpWraper, parse each JSON
 * reply with Gson into the class that request names, and hand the object to overridable
 * onHttpSuccess hooks keyed by protocol type, by URL or by neither. The parse target lives in the
 * shared classT field, and each success callback sets it back to its own request's class before
 * parsing. The progress-view code checks for a missing view because a callback can arrive after
 * the fragment's view is gone. Request failures go through two onHttpFailure overloads in turn.
 * UploadTask sends a multipart POST in the background and parses the reply as BaseEntity.
 */
package com.veltanex.alym.ui;

import android.app.Activity;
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

public class BaseHttpFragment extends BaseFragment {
	TextHttpResponseHandler responseHandler = null;
	protected boolean animate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is made at create time so that finishAfterCrouton has a handler to post to.
		bindHandler();
	}

    private static final int MSG_FINISH_FRAGMENT = 1;
    private static final int REQ_CODE = 100;
    Handler mHandler;
    public void finishAfterCrouton(){
        // After 3000 ms the handler sets RESULT_OK on the host activity and finishes it.
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 3000);
    }

    private void bindHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FINISH_FRAGMENT){
                    // If the fragment is detached when the message arrives, getActivity returns
                    // null and nothing is finished.
                    Activity activity = getActivity();
                    if(activity != null){
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }


	@Override
	public void onDestroyView() {
		// Drops the cached container together with the view, so ensureContent looks up the next
		// view's container instead of reusing one from a destroyed layout.
		mProgressContainer = null;
		super.onDestroyView();
	}

	protected View mProgressContainer;
	Class<?> classT;
	private void ensureContent() {
		if (mProgressContainer == null) {
			// Before onCreateView or after onDestroyView, getView returns null and the container
			// stays unset. setProgressShown then returns without doing anything.
			View root = getView();
			if (root != null) {
				mProgressContainer = root.findViewById(R.id.progress_container);
				if(mProgressContainer == null){
				}
			}
		}
	}

	/**
	 * Any exception thrown while parsing is printed and null is returned, and callers read null as
	 * a failed parse.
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
        this.classT = classofT;
        // The handler's onStart calls the onHttpStart hook when the request begins.
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);    
            }           
            @Override
            public void onStart() {
                super.onStart();
                onHttpStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Reports the URL built from the protocol type and the params as text; the
                // status code and the error go to the next call.
                onHttpFailure(Protocol.generateUrl(urlType), params.toString());
                onHttpFailure(statusCode, error);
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
     * Works like the protocol-type POST but takes a ready URL. Success goes to
     * onHttpSuccess(String, String), and failures report that URL.
     */
    protected void requestHttpPost(final String url, final Map<String, String> params,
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
			    onHttpStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				onHttpFailure(url, params.toString());
				onHttpFailure(statusCode, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				classT = classofT;
				onHttpSuccess(url, responseBody);
			}
		};
		AsyncHttpWraper.requestHttpPost(url, params, responseHandler);
	}	
	
	/**
	 * A GET sends no params, so failures report an empty string, and this handler does not wire
	 * onStart to onHttpStart.
	 */
	protected void requestHttpGet(final ProtocolType urlType, final Class<?> classofT) {
		this.classT = classofT;
		responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				onHttpFailure(Protocol.generateUrl(urlType), "");
				onHttpFailure(statusCode, error);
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
		// Returns quietly when no progress view can be found, for example after the view has been
		// destroyed.
		if(mProgressContainer==null) return;
		if (shown) {
			// With animate set, the container fades. Otherwise any running animation is cleared,
			// so the change shows at once.
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( getActivity() , android.R.anim.fade_in));
			else
				mProgressContainer.clearAnimation();
			mProgressContainer.setVisibility(View.VISIBLE);

		} else {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( getActivity() , android.R.anim.fade_out));
			else
				mProgressContainer.clearAnimation();

			mProgressContainer.setVisibility(View.GONE);
		}
	}

	protected void setProgressShown(boolean shown) {
		ensureContent();
		if(mProgressContainer==null) return;
		if (shown) {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( getActivity() , android.R.anim.fade_in));
			else
				mProgressContainer.clearAnimation();
			mProgressContainer.setVisibility(View.VISIBLE);

		} else {
			if (animate)
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation( getActivity() , android.R.anim.fade_out));
			else
				mProgressContainer.clearAnimation();

			mProgressContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * An empty hook called from the POST handlers' onStart; override it to react when a request
	 * begins.
	 */
	protected void onHttpStart(){
	    
	}
	protected void onHttpSuccess(String responseBody){
		D.logv("onHttpSuccess:"+responseBody);
		setProgressShown(false);

		// Parsing is skipped when no class is set or the fragment is not attached, because the
		// alert below needs an activity.
		if(classT!=null&&getActivity()!=null){
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null)
				onHttpSuccess(object);
			else {
				// When parsing returns null, an alert is shown and the object hook is not called.
				UiUtils.showCrouton(getActivity(), "Data Parse Exception", Style.ALERT);
			}
		}
	}

	protected void onHttpSuccess(Object responseObj){
	}
	protected void onHttpSuccess(ProtocolType urlType, String responseBody){
		D.logv("onHttpSuccess:"+responseBody);
		setProgressShown(false);
		// Both protocol-type hooks get the same object, and the three-argument hook also gets the
		// raw text. A failed parse calls neither hook and shows no alert.
		if(classT!=null){
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null){
				onHttpSuccess(urlType, object);
				onHttpSuccess(urlType, object, responseBody);
			}
		}
	}

	protected void onHttpSuccess(String url, String responseBody){
		D.logv("onHttpSuccess:"+responseBody);
		setProgressShown(false);
		if(classT!=null){
			Object object = parseObjFromJson(responseBody, classT);
			if(object!=null)
				onHttpSuccess(url, object);
			else {
				// On this URL path a failed parse shows the protocol error alert.
				UiUtils.showCrouton(getActivity(), R.string.common_protocol_error, Style.ALERT);
			}
		}
	}

	protected void onHttpSuccess(ProtocolType urlType, Object responseObj){}
	protected void onHttpSuccess(String url, Object responseObj){}
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj, String rawString){}

	/**
	 * Logs the error message, hides progress and then calls the no-argument hook, so overriding
	 * onHttpFailure() covers both request failures and an empty upload reply.
	 */
	protected void onHttpFailure(int statusCode, Throwable error){
		D.loge("onHttpFailure:"+error.getMessage());
		setProgressShown(false);
		onHttpFailure();
	}
	/**
	 * Each request failure calls this first and then onHttpFailure(int, Throwable).
	 */
	protected void onHttpFailure(String url, String params){
		D.loge("onHttpFailure2:"+params);
		setProgressShown(false);
	}
	
	protected void onHttpFailure(){
		D.logv("onHttpFailure");
		setProgressShown(false);
	}

	/**
	 * onPreExecute shows progress, doInBackground runs the blocking multipart POST off the main
	 * thread, and onPostExecute either alerts on an empty reply or parses a non-empty one.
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
			    // An IOException leaves the empty string, which onPostExecute treats as no
			    // network.
			    response = AsyncHttpWraper.requestHttpPostMultipart(uploadUrl, reqParams, fileMap, fileType, fileName);
			} catch (IOException e) {
				D.loge("onPostExecute exception.....");
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				setProgressShown(false);
	            D.loge("onPostExecute error.....");
				// An empty result comes either from an IOException or from an empty server reply.
				UiUtils.showCrouton(getActivity(), R.string.common_no_network, Style.ALERT);
				onHttpFailure();
			}else{
				// Upload replies are parsed as BaseEntity. The class is set here on the main thread, just
				// before parsing, so a reply to another request still parses with its own class.
				classT = BaseEntity.class;
				onHttpSuccess(result);

				// The same text is parsed a second time as BaseEntity for the URL hook, so a
				// subclass gets both onHttpSuccess(Object) and onHttpSuccess(String, Object). When
				// the fragment is detached, only this second path parses.
				onHttpSuccess(uploadUrl, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressShown(true);
		}
	}
}
