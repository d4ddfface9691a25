/*
 * Fetches the module list, builds one HomeFragment page per module behind a row of tappable tabs
 * separated by thin lines, and feeds the pages the device location. onCreate sets the refresh
 * flags on MyApplication, requests a uid for the device id and starts loadData. loadData posts
 * message 1 to mHandler once mData holds at least one module; otherwise it shows a toast and posts
 * -1. init iterates mData, so it needs that success first. setData starts location updates, and
 * the first non-null fix is pushed into every page before updates stop. The collect button opens
 * CollectFragmentActivity on the last tapped tab, and back asks for confirmation before finishing.
 */
package com.tallelin.ding.fragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallelin.base.BaseFragmentActvity;
import com.tallelin.base.MyApplication;
import com.tallelin.base.ResultEntity;
import com.tallelin.base.utils.BuilderUtil;
import com.tallelin.base.utils.NetworkUtils;
import com.tallelin.base.utils.UpdateUtils;
import com.tallelin.base.widgets.IndexViewPager;
import com.tallelin.common.Constants;
import com.tallelin.ding.R;
import com.tallelin.ding.api.IdeaApi;
import com.tallelin.ding.api.UserApi;
import com.tallelin.ding.entity.ModuleEntity;
import com.tallelin.ding.entity.ModuleListEntity;
import com.tallelin.ding.entity.UserUidEntity;
import com.tallelin.ding.fragment.HomeFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class MainFragmentActivity extends BaseFragmentActvity implements
		View.OnClickListener {

	private Button mBtnCollect; // 收藏
	private ImageButton mIbBack; // 返回
	private IndexViewPager mIvpFragment;
	private ArrayList<Fragment> fragmentList;
	private int width;// 宽度
	private LinearLayout mLlTab;
	// 定位
	public LocationClient mLocationClient = null;
	// Receives fixes from mLocationClient; it is created with the activity so setData can register
	// it.
	public BDLocationListener myListener = new MyLocationListener();
	// These are copied into each HomeFragment when init builds the tabs. Before the first fix both
	// are 0; a later fix is handed to the fragments already built.
	private double latitude;
	private double lontitude;
	// 页卡切换互斥标志
	private int oldSelected = 0;// 原来选中的位置,初始化为用户选中的位置
	private HorizontalScrollView mHsvTab;
	// 动态标签
	private Map<Integer, TextView> tvBtnMap = new HashMap<Integer, TextView>();
	private Boolean isFirst = true;
	private float sumWidth = 0;// 已添加条目的累计宽度
	private Map<Integer, Float> mWid = new HashMap<Integer, Float>();
	// Last tapped tab index, sent to CollectFragmentActivity as its starting tab; only tab taps
	// change it from 0.
	private int currentTab = 0;
	private List<ModuleEntity> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置刷新状态
		((MyApplication) getApplicationContext()).setRefresh();
		((MyApplication) getApplicationContext()).setRefresh1();
		getUid();
		loadData();
	}

	// 获取uid
	private void getUid() {
		// The device id from TelephonyManager is sent together with Constants.PLATFORM to request
		// a uid.
		String device_token = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		UserApi.connectUserUid(Constants.PLATFORM, device_token,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String json) {
						ResultEntity result = parseResult(json);
						if (null != result && result.isSuccess()) {
							Type type = new TypeToken<UserUidEntity>() {
							}.getType();
							// The uid is stored on MyApplication only when the result is a
							// success; otherwise nothing happens.
							UserUidEntity entity = (UserUidEntity) parseData(
									json, type);
							((MyApplication) getApplicationContext())
									.setUid(entity.getUid());
						}
					}
				});
	}

	@Override
	public void initHeaderView() {
		mIbBack = (ImageButton) findViewById(R.id.ib_left2);
		mIbBack.setOnClickListener(this);
		mBtnCollect = (Button) findViewById(R.id.btn_right2);
		mBtnCollect.setOnClickListener(this);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		UpdateUtils.getInstance().checkAppUpdate(this, false);
		initHeaderView();
		// init reads mData, so initView must follow a successful loadData.
		init();
	}

	public void init() {
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		mLlTab = (LinearLayout) findViewById(R.id.ll_main_tab);
		mLlTab.setPadding(5, 5, 5, 5);
		// 初始化 一个fragment集合
		fragmentList = new ArrayList<Fragment>();
		int i = 0;
		// 根据模块返回数据添加fragment并适配到HorizontalScrollView
		for (ModuleEntity entity : mData) {
			LinearLayout mLlBtn = new LinearLayout(MainFragmentActivity.this);
			Resources r = getResources();
			float height = r.getDimension(R.dimen.tab_height);
			// Each tab is a fixed-width cell (a quarter of the width less 10 px, e.g. 267 px at
			// 1080) wrapping a centred TextView, and the click listener sits on the whole cell.
			mLlBtn.setLayoutParams(new LinearLayout.LayoutParams(
					(width - 10) / 4, (int) height));
			mLlBtn.setGravity(Gravity.CENTER);

			TextView mTvBtn = new TextView(MainFragmentActivity.this);
			mTvBtn.setText(entity.getTitle());
			mTvBtn.setTextSize(16);
			mTvBtn.setGravity(Gravity.CENTER);
			mTvBtn.setPadding(15, 0, 15, 0);
			mLlBtn.addView(mTvBtn);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measures the text with both specs unspecified so the divider can match the text's
			// own height rather than the cell's.
			mTvBtn.measure(0, w);
			float mHeight = mTvBtn.getMeasuredHeight();
			// 设置分割线
			View mView = new View(MainFragmentActivity.this);
			mView.setLayoutParams(new LinearLayout.LayoutParams(1, (int) mHeight));
			mView.setBackgroundResource(R.color.line);
			// Tab 0 starts highlighted, matching the initial oldSelected of 0.
			if (i == 0) {
				// 设置默认样式
				mTvBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab));
				mTvBtn.setTextColor(Color.parseColor("#ffffff"));
			}

			mLlBtn.setOnClickListener(new MyOnClickListener());
			mLlBtn.setTag(i);
			// Both the cell and the text carry the index; the listener reads it from the cell.
			mTvBtn.setTag(i);
			// 得到每一个btn，方便下面设置字体颜色
			tvBtnMap.put(i, mTvBtn);
			// 宽
			sumWidth += (width - 10) / 4;
			mWid.put(i, sumWidth);
			// 开始+1
			i++;

			// 将btn和分割线添加到ll中
			mLlTab.addView(mLlBtn);
			// i is already the count of tabs added, so a divider follows every tab but the last:
			// with 3 modules, dividers go after tabs 0 and 1 only.
			if (mData.size() > i) {
				mLlTab.addView(mView);
			}
			// 将每一个fragment都添加到fragmentList中
			Fragment fragment = new HomeFragment(entity.getId(), latitude,
					lontitude, i - 1);
			// The page index is i - 1 because i was incremented above; fragmentList order matches
			// the tvBtnMap and mWid keys.
			fragmentList.add(fragment);
		}

		mHsvTab = (HorizontalScrollView) findViewById(R.id.hsv_main_tab);
		// No page change listener is attached here, so only tab taps update the highlight and
		// currentTab.
		mIvpFragment = (IndexViewPager) findViewById(R.id.ivp_main_fragment);
		// 注册一个内部类作为适配器
		mIvpFragment.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));
	}

	// 获取数据
	@Override
	public void loadData() {
		IdeaApi.connectModuleList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				ResultEntity result = parseResult(json);
				if (null != result && result.isSuccess()) {
					Type type = new TypeToken<ModuleListEntity>() {
					}.getType();
					ModuleListEntity entity = (ModuleListEntity) parseData(json,
							type);
					// An empty or missing list is handled as a failure, so mData is only set to a
					// list with at least one module.
					if (null != entity && entity.getList() != null
							&& entity.getList().size() > 0) {
						mData = entity.getList();
						mHandler.sendEmptyMessage(1);
					} else {
						showShortToast(R.string.load_result_fail);
						mHandler.sendEmptyMessage(-1);
					}
				} else {
					showShortToast(R.string.load_result_fail);
					mHandler.sendEmptyMessage(-1);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showShortToast(R.string.load_result_fail);
				mHandler.sendEmptyMessage(-1);
			}
		});
	}

	@Override
	public void setData() {
		// Configures the location client with GPS on, full address, bd09ll coordinates and a 3000
		// ms scan span, then starts it and asks for a fix at once.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.disableCache(false);
		option.setPriority(1);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * 监听位置信息
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The fix is stored and pushed into every page; the cast relies on init putting
				// only HomeFragments into fragmentList.
				latitude = location.getLatitude();
				lontitude = location.getLongitude();
				for (Fragment fragment : fragmentList) {
					((HomeFragment) fragment).setLocation(latitude, lontitude);
				}
				// 停止定位
				stopListener();
				if (NetworkUtils.isNetworkConnected(MainFragmentActivity.this)
						&& isFirst) {
					isFirst = false;
				}
			} else {
				// A null location only shows a toast; the client keeps running, so later scans can
				// still deliver a fix.
				Toast.makeText(MainFragmentActivity.this, "无法定位",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		stopListener();
		super.onDestroy();
	}

	/**
	 * 停止监听
	 */
	public void stopListener() {
		// 停止定位
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
			// Nulling the client turns later calls into no-ops, so onDestroy after the first fix
			// does nothing more here.
			mLocationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right2:
			Intent intent = new Intent(MainFragmentActivity.this,
					CollectFragmentActivity.class);
			// Passes the last tapped tab so the collect screen opens on the same index.
			intent.putExtra(Constants.FRAGMENT_TAG, currentTab);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			currentTab = (Integer) v.getTag();
			// 若点击的不是原来的页，先还原原来页的样式，再设置新页的样式
			if (currentTab != oldSelected) {
				mIvpFragment.setCurrentItem(currentTab);
				tvBtnMap.get(oldSelected).setTextColor(
						Color.parseColor("#000000"));
				// Unselected tabs get a white background here, while the collect screen clears it
				// to none.
				tvBtnMap.get(oldSelected).setBackgroundColor(
						Color.parseColor("#ffffff"));
				tvBtnMap.get(currentTab).setTextColor(Color.parseColor("#ffffff"));
				tvBtnMap.get(currentTab).setBackgroundDrawable(
						MainFragmentActivity.this.getResources().getDrawable(
								R.drawable.btn_tab));
				// Padding is reapplied because the background drawable can replace it.
				tvBtnMap.get(currentTab).setPadding(15, 0, 15, 0);
				oldSelected = currentTab;
				// Same centring as the collect screen: the tab's right-edge offset minus half of
				// width - 10.
				mHsvTab.smoothScrollTo(
						(int) (mWid.get(currentTab) - (width - 10) / 2), 0);
			}
		}
	}

	// ViewPager适配器
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment; positions equal tab indices.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onBackPressed() {
		// 弹出确认对话框后退出应用
		AlertDialog.Builder dialog = BuilderUtil.getBuilder(
				MainFragmentActivity.this, "", "确定退出吗？");
		// Only confirming finishes the activity; BuilderUtil sets up the negative button.
		dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainFragmentActivity.this.finish();
			}
		});
		BuilderUtil.setNegativeButton(dialog);
	}
}
