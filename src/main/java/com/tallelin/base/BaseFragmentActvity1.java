/*
 * Base FragmentActivity that forces portrait, hides the title bar and soft keyboard, and shows the
 * loading1 layout until data arrives. mHandler message 1 builds and fills the content, and -1
 * switches to the load_empty1 layout, where a tap retries loading. parseResult turns a full
 * response into a ResultEntity. parseData extracts the "data" text, or one of its keys, and
 * optionally converts it with Gson.
 */
package com.tallelin.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallelin.base.utils.GsonUtils;
import com.tallelin.base.utils.NetworkUtils;
import com.tallelin.base.utils.StringUtils;
import com.tallelin.ding.R;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragmentActvity1 extends FragmentActivity implements
		BaseListener {

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow()) {
				switch (msg.what) {
				case 1: {
					initView();
					setData();
				}
					break;
				case -1: {
					initEmptyView();
				}
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and orientation are set here, before initBase calls setContentView,
		// because requestWindowFeature is rejected once content exists.
		super.onCreate(savedInstanceState);
		/** 去除标题 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 禁止横屏 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initBase();
	}

	protected void showShortToast(int infoId) {
		Toast.makeText(this, infoId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * On any exception this shows the data_fail toast and returns null.
	 */
	protected ResultEntity parseResult(String json) {
		ResultEntity entity = null;
		try {
			entity = GsonUtils.getInstance().fromJson(json, ResultEntity.class);
		} catch (Exception e) {
			System.out.println("result json parse error");
			showShortToast(R.string.data_fail);
		}
		return entity;
	}

	/**
	 * Passing a null key reads the top-level "data" field.
	 */
	protected Object parseData(String json, Type type) {
		return parseData(json, null, type);
	}

	/**
	 * trim() needs a non-null json. With a key, "data" must be an object: otherwise getJSONObject
	 * throws a JSONException, which is caught, and null is returned.
	 */
	protected Object parseData(String json, final String key, Type type) {
		// Surrounding whitespace is removed before JSONObject parses the text.
		json = json.trim();
		Object object = null;
		try {
			String data = null;
			if (StringUtils.isEmpty(key)) {
				// optString yields "" when "data" is absent. An object value comes back as its
				// JSON text, for example {"a":1}.
				data = new JSONObject(json).optString("data");
			} else {
				data = new JSONObject(json).getJSONObject("data").optString(
						key);
			}
			object = data;
			// When type is null the raw string is returned unchanged.
			if (type != null) {
				object = GsonUtils.getInstance().fromJson(data, type);
			}
		} catch (JSONException e) {
			System.out.println("result json parse error");
			e.printStackTrace();
		}
		return object;
	}

	private void initBase() {
		initLoadingView();
		if (!NetworkUtils.isNetworkConnected(this)) {
			showShortToast(R.string.isnetwork);
		}
	}

	protected void initLoadingView() {
		// Both loading1 and load_empty1 must contain views with the header and content ids looked
		// up below, or findViewById returns null.
		setContentView(R.layout.loading1);
		LinearLayout header = (LinearLayout) findViewById(R.id.loading_header);
		if (isShowHeaderView()) {
			initHeaderView();
		} else
			header.setVisibility(View.INVISIBLE);
	}

	protected void initEmptyView() {
		// Replaces the whole screen, dropping any content views.
		setContentView(R.layout.load_empty1);
		LinearLayout header = (LinearLayout) findViewById(R.id.load_empty_header);
		if (isShowHeaderView()) {
			initHeaderView();
		} else
			header.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.load_empty_content);
		// Retry: reset to loading, then call loadData.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLoadingView();
				loadData();
			}
		});
	}

	protected boolean isShow() {
		return true;
	}

	protected boolean isShowHeaderView() {
		return true;
	}
}
