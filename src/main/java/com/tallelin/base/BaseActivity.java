/*
 * Base for activities that start on a full-screen loading layout and later swap in either the real
 * content or an empty layout that lets the user retry. Both onCreate and onNewIntent reset to the
 * loading layout and show a toast when there is no network. Whoever loads data sends what 1
 * (content ready) or -1 (nothing to show) to mHandler. Subclasses supply the BaseListener steps.
 * Tapping the empty layout returns to loading and calls loadData again.
 */
package com.tallelin.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.tallelin.base.utils.NetworkUtils;
import com.tallelin.ding.R;

public abstract class BaseActivity extends SuperActivity implements BaseListener {

	/**
	 * Message 1 builds the content views, then fills them; -1 shows the empty layout. Other codes
	 * are ignored, and so is every message while isShow() returns false.
	 */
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent() calls see it before initBase restarts the
		// loading state.
		setIntent(intent);
		initBase();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBase();
	}

	private void initBase() {
		initLoadingView();
		if (!NetworkUtils.isNetworkConnected(this)) {
			showShortToast(R.string.isnetwork);
		}
	}

	protected void initLoadingView() {
		// setContentView replaces the whole screen, so any content built earlier by initView is
		// dropped here.
		setContentView(R.layout.loading);
		LinearLayout header = (LinearLayout) findViewById(R.id.loading_header);
		if (isShowHeaderView()) {
			initHeaderView();
		} else
			header.setVisibility(View.INVISIBLE);
	}

	protected void initEmptyView() {
		setContentView(R.layout.load_empty);
		LinearLayout header = (LinearLayout) findViewById(R.id.load_empty_header);
		if (isShowHeaderView()) {
			initHeaderView();
		} else
			header.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.load_empty_content);
		// Retry: go back to the loading layout first, then fetch again.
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
