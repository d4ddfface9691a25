/*
 * Static calls to the module and idea endpoints. Module list, idea pick and idea info are GETs and
 * idea record is a POST, each passing its answer to the given handler.
 */
package com.tallelin.ding.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelin.base.utils.HttpClientUtils;

public class IdeaApi {
	
    /**
     * 加载模块列表
     */
    public static void connectModuleList(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The module list takes no parameters, so an empty set is sent.
        RequestParams params = new RequestParams();
        HttpClientUtils.get("http://cms.example:8080/dingCMS/api/module/lists", params, asyncHttpResponseHandler);
    }
    
    /**
     * 灵感挑选
     */
    public static void connectIdeaPick(int module_id, double latitude, double longitude, long uid,
            int clicks, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("module_id", module_id+"");
        // Doubles become Java's decimal text, so a latitude of 31.5 goes out as "31.5".
        params.put("latitude", latitude+"");
        params.put("longitude", longitude+"");
        // clicks is sent as the caller gives it, next to the location and uid.
        params.put("clicks", clicks+"");
        params.put("uid", uid+"");
        HttpClientUtils.get("http://cms.example:8080/dingCMS/api/idea/pick", params, asyncHttpResponseHandler);
    }

    /**
     * 灵感详情
     */
    public static void connectIdeaInfo(int idea_id, long uid,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        // CollectFragment calls this with the id of a tapped row to fill its popup.
        params.put("idea_id", idea_id+"");
        params.put("uid", uid+"");
        HttpClientUtils.get("http://cms.example:8080/dingCMS/api/idea/info", params, asyncHttpResponseHandler);
    }

    /**
     * 灵感记录
     */
    public static void connectIdeaRecord(int idea_id, long uid,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("idea_id", idea_id+"");
        params.put("uid", uid+"");
        // Unlike the other idea calls, the record is sent as a POST body.
        HttpClientUtils.post("http://cms.example:8080/dingCMS/api/idea/record", params, asyncHttpResponseHandler);
    }
    
}
