/*
 * Keeps the app's config in a lazily created singleton. checkAppUpdate fetches the config
 * asynchronously and, when the envelope reports success, replaces mConfig with the parsed data
 * field. getmConfig returns whatever is held at that moment, so a read before the answer lands
 * sees the previous object.
 */
package com.tallelin.base.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallelin.base.ResultEntity;
import com.tallelin.common.Urls;

import org.json.JSONObject;

/**
 * Fetches the app's config (the warning and hate counts of the home page).
 */
public class UpdateUtils {

	private static UpdateUtils instance;

	/** Zero counts until the config arrives */
	private ConfigEntity mConfig = new ConfigEntity();

	private UpdateUtils() {
	}

	public static synchronized UpdateUtils getInstance() {
		if (instance == null) {
			instance = new UpdateUtils();
		}
		return instance;
	}

	public ConfigEntity getmConfig() {
		return mConfig;
	}

	/**
	 * isManual: whether the user asked for the check; the fetch is the same either way.
	 */
	public void checkAppUpdate(Context context, boolean isManual) {
		HttpClientUtils.get(Urls.UPDATE_VERSION, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				try {
					ResultEntity result = GsonUtils.getInstance().fromJson(json, ResultEntity.class);
					// A refused or unparsable answer keeps the previous config. Any parse
					// exception is printed and dropped, so callers are told nothing.
					if (result != null && result.isSuccess()) {
						mConfig = GsonUtils.getInstance().fromJson(
								new JSONObject(json).optString("data"), ConfigEntity.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
