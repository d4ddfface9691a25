/*
 * Fragment base that shows a loading panel and an empty panel inside mViewRoot and hides them once
 * content is ready. onActivityCreated shows the loading panel. mHandler message 1 hides the
 * panels, then calls initView and setData. Message 2 hides them and only calls setData, which
 * refreshes views built by an earlier message 1. Message -1 shows the empty panel, and a tap on it
 * returns to loading and calls loadData. When mViewRoot is null, both panel methods do nothing.
 */
package com.tallelin.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tallelin.ding.R;

public abstract class BaseFragment1 extends SuperFragment implements
		BaseListener {
	/**
	 * These stay null until the matching init method runs.
	 */
	private LinearLayout mLlLoading,mLlLoadEmpty;
	public View mViewRoot;
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow()) {
				switch (msg.what) {
				case 1: {
					if(mLlLoading!=null&&mLlLoading.isShown()){
						mLlLoading.setVisibility(View.GONE);
					}
					if(mLlLoadEmpty!=null&&mLlLoadEmpty.isShown()){
						mLlLoadEmpty.setVisibility(View.GONE);
					}
					initView();
					setData();
				}
					break;
				case -1: {
					initEmptyView();
				}
					break;
				// initView is skipped, so the views it creates must already exist from an earlier
				// message 1.
				case 2:{
					if(mLlLoading!=null&&mLlLoading.isShown()){
						mLlLoading.setVisibility(View.GONE);
					}
					if(mLlLoadEmpty!=null&&mLlLoadEmpty.isShown()){
						mLlLoadEmpty.setVisibility(View.GONE);
					}
					setData();
				}
				break;
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mViewRoot must be set by now, or no loading panel appears.
		initLoadingView();
	}

	protected void initLoadingView() {
		if (mViewRoot != null) {
			if(mLlLoadEmpty!=null&&mLlLoadEmpty.isShown()){
				mLlLoadEmpty.setVisibility(View.GONE);
			}
			mLlLoading=(LinearLayout) mViewRoot.findViewById(R.id.include_loading);
			LinearLayout header = (LinearLayout) mViewRoot.findViewById(R.id.loading_header);
			if (isShowHeaderView()) {
				initHeaderView();
			} else
				header.setVisibility(View.INVISIBLE);
			mLlLoading.setVisibility(View.VISIBLE);
		}
	}

	protected void initEmptyView() {

		if (mViewRoot != null) {
			if(mLlLoading!=null&&mLlLoading.isShown()){
				mLlLoading.setVisibility(View.GONE);
			}
			mLlLoadEmpty=(LinearLayout) mViewRoot.findViewById(R.id.include_load_empty);
			LinearLayout header = (LinearLayout) mViewRoot.findViewById(R.id.load_empty_header);
			if (isShowHeaderView()) {
				initHeaderView();
			} else {
				header.setVisibility(View.GONE);
			}
			LinearLayout layout = (LinearLayout) mViewRoot.findViewById(R.id.load_empty_content);
			mLlLoadEmpty.setVisibility(View.VISIBLE);
			// Retry: show the loading panel again, then fetch.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initLoadingView();
					loadData();
				}
			});
		}
	}

	protected boolean isShow() {
		return true;
	}

	protected boolean isShowHeaderView() {
		// The header stays hidden unless a subclass returns true.
		return false;
	}

}
