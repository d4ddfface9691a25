/*
 * Fragment base that toggles two panels found inside mViewRoot, a loading panel and an empty
 * panel, instead of replacing the layout. onActivityCreated shows the loading panel, with its
 * image animation started. mHandler messages 1 and 2 hide whichever panel is showing, then build
 * and fill the content. Message -1 shows the empty panel, and a tap on it returns to loading and
 * calls loadData. Both panel methods do nothing while mViewRoot is null, so a subclass must assign
 * it before onActivityCreated runs.
 */
package com.tallelin.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallelin.ding.R;

public abstract class BaseFragment extends SuperFragment implements
		BaseListener {
	/**
	 * Both panels stay null until initLoadingView or initEmptyView first finds them, which is why
	 * every use is null-checked.
	 */
	private LinearLayout mLlLoading,mLlLoadEmpty;
	public View mViewRoot;
	private  ImageView animationIV;
	private AnimationDrawable animationDrawable;

	/**
	 * Codes 1 and 2 take the same path here. -1 switches to the empty panel, and any other code is
	 * ignored.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow()) {
				switch (msg.what) {
					case 1: {
						// isShown() is false unless the panel and all its ancestors are visible,
						// so hiding happens only when the panel is actually on screen.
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
					case 2:{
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
		initLoadingView();
	}

	protected void initLoadingView() {
		if (mViewRoot != null) {
			if(mLlLoadEmpty!=null&&mLlLoadEmpty.isShown()){
				mLlLoadEmpty.setVisibility(View.GONE);
			}
			mLlLoading=(LinearLayout) mViewRoot.findViewById(R.id.include_loading);
			// A tap on the loading panel calls loadData again. Each tap triggers a new call.
			mLlLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
			animationIV=(ImageView) mViewRoot.findViewById(R.id.iv_loading_progress);
			// Posting defers the start to a later pass of the message loop. The cast requires the
			// image's drawable to be an AnimationDrawable, or it throws ClassCastException.
			animationIV.post(new Runnable()
			{

				@Override
				public void run()
				{
					animationDrawable=(AnimationDrawable) animationIV.getDrawable();
					animationDrawable.start();
				}
			});
			LinearLayout header = (LinearLayout) mViewRoot.findViewById(R.id.loading_header);
			if (isShowHeaderView()) {
				initHeaderView();
			} else
				header.setVisibility(View.GONE);
			// The panel is made visible only after the header is set up.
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
			// Each call sets a fresh listener, replacing the previous one on the same view.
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
		// By default the header is hidden; subclasses override this to show it and fill it in
		// initHeaderView.
		return false;
	}

}
