/*
 * Static calls to the user endpoints, each sending its parameters through HttpClientUtils to the
 * given handler.
 */
package com.tallelin.ding.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelin.base.utils.HttpClientUtils;

public class UserApi {
    /**
     * 获取uid
     */
    public static void connectUserUid(String platform,String device_token,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        // Both values are strings and are sent as given, with no conversion.
        params.put("platform", platform);
        params.put("device_token", device_token);
        HttpClientUtils.post("http://cms.example:8080/dingCMS/api/user/uid", params, asyncHttpResponseHandler);
    }


    /**
     * Sends a GET with an empty parameter set.
     */
    public static void connectUserUid1(
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        HttpClientUtils.get("http://cms.example:8080/dingCMS/api/i/i", params, asyncHttpResponseHandler);
    }

}
