/*
 * Static calls to the collection endpoints: the list is fetched with a GET, while add and delete
 * are sent as POSTs. Each call goes through HttpClientUtils, and the caller's handler receives the
 * answer asynchronously.
 */
package com.tallelin.ding.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelin.base.utils.HttpClientUtils;

public class CollectApi {

	/**
	 * 加载收藏列表
	 */
	public static void connectCollectList(int module_id, int page, long uid,
	        AsyncHttpResponseHandler asyncHttpResponseHandler) {
	    RequestParams params = new RequestParams();
	    // Numbers are sent as their decimal strings, so page 3 goes out as "3".
	    params.put("module_id", module_id+"");
	    params.put("page", page+"");
	    params.put("uid", uid+"");
	    HttpClientUtils.get("http://cms.example:8080/dingCMS/api/collect/lists", params, asyncHttpResponseHandler);
	}
	
	/**
     * 收藏添加
     */
    public static void connectCollectAdd(int idea_id, long uid,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("idea_id", idea_id+"");
        params.put("uid", uid+"");
        HttpClientUtils.post("http://cms.example:8080/dingCMS/api/collect/add", params, asyncHttpResponseHandler);
    }
    
    /**
     * 收藏删除
     */
    public static void connectCollectDelete(int idea_id, long uid,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Delete takes the same two fields as add; CollectAdapter calls it after the user confirms
        // a removal.
        RequestParams params = new RequestParams();
        params.put("idea_id", idea_id+"");
        params.put("uid", uid+"");
        HttpClientUtils.post("http://cms.example:8080/dingCMS/api/collect/delete", params, asyncHttpResponseHandler);
    }
}
