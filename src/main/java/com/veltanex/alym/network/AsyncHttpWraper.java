/*
 * Network layer over one shared AsyncHttpClient: form POSTs and GETs by protocol type or URL, file
 * downloads, and a blocking multipart upload over HttpURLConnection. All calls share cookieStore,
 * so a session cookie saved from one response goes with every later request; the upload copies the
 * cookies into its own Cookie header. The static fields read SpuuPriApplication.getContext(), so
 * this class must first be used after the application's onCreate.
 */
package com.veltanex.alym.network;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.veltanex.alym.SpuuPriApplication;
import com.veltanex.alym.network.Protocol.ProtocolType;

import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求封装：所有请求共用一个AsyncHttpClient，登录应答的Cookie保存在其CookieStore中，之后的请求都带上它
 */
public class AsyncHttpWraper {

	private static final String LINE_END = "\r\n";
	/**
	 * Built from the application context when the class loads; that context is null if loading
	 * happens before the Application's onCreate.
	 */
	private static PersistentCookieStore cookieStore = new PersistentCookieStore(SpuuPriApplication.getContext());
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setCookieStore(cookieStore);
		// Replaces the client's executor with the pool below, so finished requests stay reachable
		// until the main thread has run their queued callbacks.
		client.setThreadPool(new KeepHandlerPool());
	}

	/**
	 * async-http 1.4.4 只弱引用回调对象，请求线程结束后、主线程处理回调消息之前它可能被回收，回调就丢了。
	 * 请求结束时给主线程发一条带着该请求（它引用回调对象）的空消息，排在回调消息之后，回调之前不会被回收。
	 */
	private static class KeepHandlerPool extends ThreadPoolExecutor {
		KeepHandlerPool() {
			// Ten core and ten maximum threads with an unbounded queue: at most ten requests run
			// at once and later ones wait in order.
			super(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
			return new FutureTask<T>(request, value) {
				@Override
				protected void done() {
					// The Handler has no handleMessage, so the message does nothing when
					// dispatched; it only keeps request referenced in the main queue until then.
					// done runs on normal completion and on cancellation.
					new Handler(Looper.getMainLooper()).obtainMessage(0, request).sendToTarget();
				}
			};
		}
	}

	/**
	 * POST表单，值为null的参数不发送；回调在UI线程
	 */
	public static void requestHttpPost(ProtocolType type, Map<String, String> params, TextHttpResponseHandler handler) {
		// The URL comes from Protocol.generateUrl; results arrive through handler.
		client.post(Protocol.generateUrl(type), new RequestParams(params), handler);
	}

	public static void requestHttpPost(String url, Map<String, String> params, TextHttpResponseHandler handler) {
		client.post(url, new RequestParams(params), handler);
	}

	public static void requestHttpGet(ProtocolType type, TextHttpResponseHandler handler) {
		client.get(Protocol.generateUrl(type), handler);
	}

	/**
	 * 同步上传（在后台线程调用）：每个参数为一个文本段，每个文件为一个名为fileName的文件段（调用方都传"IMAGE"，按image/jpeg发送）。
	 * 带上客户端的Cookie，返回应答内容。
	 */
	public static String requestHttpPostMultipart(String url, Map<String, String> params, Map<String, File> files,
			String fileType, String fileName) throws IOException {
		// Built from the current time so it is unlikely to appear inside the sent data.
		String boundary = "----alym" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder cookies = new StringBuilder();
			// Joins the cookies as name=value pairs separated by "; ", e.g. a=1; b=2; with no
			// cookies the header is sent empty.
			for (Cookie cookie : cookieStore.getCookies()) {
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				cookies.append(cookie.getName()).append('=').append(cookie.getValue());
			}
			conn.setRequestProperty("Cookie", cookies.toString());

			OutputStream out = conn.getOutputStream();
			// Each text part is --boundary, a Content-Disposition line with the key, a
			// Content-Type line, a blank line, then the value followed by CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				write(out, "--" + boundary + LINE_END);
				write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				write(out, entry.getValue() + LINE_END);
			}
			// Only the map's values are used; every file part gets the same field name fileName
			// and the file's own name as filename.
			for (File file : files.values()) {
				write(out, "--" + boundary + LINE_END);
				write(out, "Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				write(out, "Content-Type: image/jpeg" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					// The file is streamed in 8 KB chunks rather than loaded whole.
					copy(in, out);
				} finally {
					in.close();
				}
				write(out, LINE_END);
			}
			// The closing boundary ends with "--"; closing the stream completes the request body
			// before the response is read.
			write(out, "--" + boundary + "--" + LINE_END);
			out.close();

			// HttpURLConnection throws IOException here for error status codes, so callers get an
			// exception rather than an error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The whole response body is decoded as UTF-8.
			return body.toString("UTF-8");
		} finally {
			// Runs on both success and failure, releasing the connection.
			conn.disconnect();
		}
	}

	/**
	 * 下载文件（如新版本APK）
	 */
	public static void downloadFile(String url, FileAsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// Loops until read returns -1 at end of stream, writing exactly the bytes read each time.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
