/*
 * Sends GET and POST requests through one static AsyncHttpClient and logs each URL, with params
 * appended after a question mark when given. Each caller's handler is wrapped by hold, which
 * forwards success and failure to it. The wrapper stays in the running set until its onFinish
 * removes it. The client's pool has a single thread, so queued requests start in submission order.
 */
package com.tallelin.base.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * HttpClient工具类
 */
public class HttpClientUtils {

	/** 全局标签 */
	private static final String TAG = "HttpRequest";
	private static final String GET = "getUrl:";
	private static final String POST = "postUrl:";
	private static final String AND = "?";

	/** 异步回调工具类实例化对象 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// All requests share the client's one HttpContext, so they run one at a time.
		client.setThreadPool((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
	}
	/** The client holds a handler only weakly: each request's handler stays here until it finishes. */
	private static Set<AsyncHttpResponseHandler> running = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/**
	 * Only success, failure and finish are overridden, so other callbacks such as onStart or
	 * progress reach the wrapper's defaults, not the caller's handler.
	 */
	private static AsyncHttpResponseHandler hold(final AsyncHttpResponseHandler handler) {
		AsyncHttpResponseHandler holder = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				// Removing this wrapper drops the last strong reference this class keeps to it and
				// to the caller's handler.
				running.remove(this);
			}
		};
		running.add(holder);
		return holder;
	}

	public static void get(String url,
			AsyncHttpResponseHandler responseHandler){
		client.get(url, hold(responseHandler));
		LogUtils.d(TAG, GET + url);
	}
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		client.get(url, params, hold(responseHandler));
		// params must be non-null here, because toString is called on it for the log.
		LogUtils.d(TAG, GET + url + AND + params.toString());
	}
	public static void post(String url,
			AsyncHttpResponseHandler responseHandler){
		client.post(url, hold(responseHandler));
		LogUtils.d(TAG, POST + url);
	}
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		client.post(url, params, hold(responseHandler));
		LogUtils.d(TAG, POST + url + AND + params.toString());
	}
	public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler){
		client.post(context, url, params, hold(responseHandler));
		LogUtils.d(TAG, POST + url + AND + params.toString());
	}

}
