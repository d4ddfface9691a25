package com.tallelin.base.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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
	public static void get(String url,
			AsyncHttpResponseHandler responseHandler){
		// The request is queued first and the URL is logged after it.
		client.get(url, responseHandler);
		LogUtils.d(TAG, GET + url);
	}
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		client.get(url, params, responseHandler);
		// The "?" joins the parameters for the log line only. The client builds the actual query.
		LogUtils.d(TAG, GET + url + AND + params.toString());
	}
	public static void post(String url,
			AsyncHttpResponseHandler responseHandler){
		client.post(url, responseHandler);
		LogUtils.d(TAG, POST + url);
	}
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler){
		client.post(url, params, responseHandler);
		// POST parameters go in the body, but the log shows them as if they were a query.
		LogUtils.d(TAG, POST + url + AND + params.toString());
	}
	public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler){
		// Passing a context lets AsyncHttpClient cancel this request by that context.
		client.post(context, url, params, responseHandler);
		LogUtils.d(TAG, POST + url + AND + params.toString());
	}

}
