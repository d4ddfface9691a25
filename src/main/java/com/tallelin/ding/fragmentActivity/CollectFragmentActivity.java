/*
 * Shows a swipeable set of collection pages, one per module returned by IdeaApi.connectModuleList,
 * under a row of equal-width text tabs in a horizontal scroll strip. onCreate reads the starting
 * tab index from the intent and calls loadData. On a non-empty module list, loadData stores it in
 * mData and posts message 1 to mHandler; otherwise it shows a toast and posts -1. initView
 * iterates mData, so it needs that success path to have filled it first. Tab taps and page swipes
 * share oldSelected, tvBtnMap and mWid to move the highlight and scroll the strip so the chosen
 * tab stays in view.
 */
package com.tallelin.ding.fragmentActivity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallelin.base.BaseFragmentActvity1;
import com.tallelin.base.ResultEntity;
import com.tallelin.base.widgets.IndexViewPager;
import com.tallelin.common.Constants;
import com.tallelin.ding.R;
import com.tallelin.ding.api.IdeaApi;
import com.tallelin.ding.entity.ModuleEntity;
import com.tallelin.ding.entity.ModuleListEntity;
import com.tallelin.ding.fragment.CollectFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏
 */
@SuppressLint({ "ResourceAsColor" })
public class CollectFragmentActivity extends BaseFragmentActvity1{

	private Button mBtnCollect; // 收藏
	private ImageButton mIbBack; // 返回
	private IndexViewPager mIvpFragment;
	private ViewPager mVpFragment;
	private ArrayList<Fragment> fragmentList;
	private int width;// 宽度
	private LinearLayout mLlTab;
	private HorizontalScrollView mHsvTab;
	// 动态标签
	private Map<Integer, TextView> tvBtnMap = new HashMap<Integer, TextView>();
	// Both the tab click listener and the page listener read and update this, so each restyles
	// only the previous tab and the new one.
	private int oldSelected = 0;// 原来选中的位置,初始化为用户选中的位置
	private float sumWidth = 0;// 已添加条目的累计宽度
	// Right-edge offset of each tab in the strip, keyed by tab index: with width 1080 each tab is
	// (1080 - 10) / 4 = 267 px, so tab 0 maps to 267 and tab 2 to 801.
	private Map<Integer, Float> mWid = new HashMap<Integer, Float>();
	private List<ModuleEntity> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取跳转过来的状态
		oldSelected = this.getIntent().getIntExtra(Constants.FRAGMENT_TAG, 0);
		// This only starts the request; the tabs and pages are built later from mData, not here.
		loadData();
	}

	@Override
	public void initHeaderView() {
		mBtnCollect = (Button) findViewById(R.id.btn_right2);
		mBtnCollect.setVisibility(View.GONE);
		mIbBack = (ImageButton) findViewById(R.id.ib_left2);
		mIbBack.setVisibility(View.VISIBLE);
		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectFragmentActivity.this.finish();
			}
		});
	}

	@Override
	public void initView() {
		// Reuses the main layout, but hides its IndexViewPager and shows the plain ViewPager,
		// whose page changes are listened to below.
		setContentView(R.layout.activity_main);
		initHeaderView();
		mIvpFragment = (IndexViewPager) findViewById(R.id.ivp_main_fragment);
		mIvpFragment.setVisibility(View.GONE);
		mVpFragment = (ViewPager) findViewById(R.id.vp_main_fragment);
		mVpFragment.setVisibility(View.VISIBLE);
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// 标签切换
		mLlTab = (LinearLayout) findViewById(R.id.ll_main_tab);
		mLlTab.setPadding(5, 5, 5, 0);
		Resources r = getResources();
		float height = r.getDimension(R.dimen.tab_height);
		// 初始化 一个fragment集合
		fragmentList = new ArrayList<Fragment>();
		int i = 0;
		// 根据模块返回数据添加fragment并适配到HorizontalScrollView
		for (ModuleEntity entity : mData) {
			TextView mTvBtn = new TextView(CollectFragmentActivity.this);
			mTvBtn.setText(entity.getTitle());
			mTvBtn.setTextSize(16);
			// Four tabs fit the screen width after 10 px of strip padding; integer division drops
			// the remainder, e.g. 1080 gives 267 per tab.
			mTvBtn.setWidth((width - 10) / 4);
			mTvBtn.setGravity(Gravity.CENTER);
			mTvBtn.setPadding(15, 15, 15, 15);
			mTvBtn.setLayoutParams(new LinearLayout.LayoutParams(
					(width - 10) / 4, (int) height));
			mTvBtn.setOnClickListener(new MyOnClickListener());
			// The tag holds the index that MyOnClickListener reads back to choose the page.
			mTvBtn.setTag(i);
			// 得到每一个tab，方便下面设置字体颜色
			tvBtnMap.put(i, mTvBtn);
			// 宽
			sumWidth += (width - 10) / 4;
			mWid.put(i, sumWidth);
			// 开始+1
			i++;
			// 将tab添加到ll中
			mLlTab.addView(mTvBtn);
			// 将每一个fragment都添加到fragmentList中
			Fragment fragment = new CollectFragment(entity.getId(), i - 1);
			// Each page gets the module id and its own index (i - 1, since i was already
			// incremented), which keeps fragmentList, tvBtnMap and mWid aligned by index.
			fragmentList.add(fragment);
		}

		mHsvTab = (HorizontalScrollView) findViewById(R.id.hsv_main_tab);
		// 注册一个内部类作为适配器
		mVpFragment.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));
		// 显示用户点击的页卡,默认选中该页卡
		mVpFragment.setCurrentItem(oldSelected);
		// 设置被选中页卡的背景色
		tvBtnMap.get(oldSelected).setBackgroundResource(R.drawable.tab);
		tvBtnMap.get(oldSelected).setTextColor(Color.parseColor("#22c5a6"));
		// Padding is set again after the background, because a background drawable can replace the
		// view's padding.
		tvBtnMap.get(oldSelected).setPadding(15, 15, 15, 15);
		// 选中标签，并滚动到该标签位置
		mHsvTab.smoothScrollTo((int) (mWid.get(oldSelected) - (width - 10) / 2), 0);
		// 为viewpager关联事件监听器
		mVpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 滚动状态改变时调用
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			// fragment滚动时调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// fragment选中时调用
			@Override
			public void onPageSelected(int position) {
				// 若选中的不是原来的页，先还原原来页的样式，再设置新页的样式
				if (position != oldSelected) {

					// The pager is already on this position, so this call selects the same page
					// and does not fire the callback again.
					mVpFragment.setCurrentItem(position);
					tvBtnMap.get(oldSelected).setBackgroundDrawable(null);
					tvBtnMap.get(oldSelected).setTextColor(
							Color.parseColor("#000000"));
					tvBtnMap.get(position).setBackgroundResource(R.drawable.tab);
					tvBtnMap.get(position).setTextColor(
							Color.parseColor("#22c5a6"));
					tvBtnMap.get(position).setPadding(15, 15, 15, 15);
					oldSelected = position;
					// Scrolls so the tab's right edge sits at the strip centre: with width 1080,
					// tab 3 gives 1068 - 535 = 533; for tab 0 the target is 267 - 535 = -268,
					// which the scroll view bounds at 0.
					mHsvTab.smoothScrollTo((int) (mWid.get(position) - (width - 10) / 2), 0);
				}
			}
		});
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
					// An empty or missing list is handled like a failed request, so mData is only
					// ever set to a list with at least one module.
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
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads the index set with setTag in initView.
			int i = (Integer) v.getTag();
			// 若点击的不是原来的页，先还原原来页的样式，再设置新页的样式
			if (i != oldSelected) {
				// setCurrentItem fires onPageSelected before the lines below run, so the page
				// listener has already moved the highlight and set oldSelected to i. The steps
				// that follow then clear and reapply the style on tab i itself.
				mVpFragment.setCurrentItem(i);
				tvBtnMap.get(oldSelected).setBackgroundDrawable(null);
				tvBtnMap.get(oldSelected).setTextColor(
						Color.parseColor("#000000"));
				tvBtnMap.get(i).setBackgroundResource(R.drawable.tab);
				tvBtnMap.get(i).setTextColor(Color.parseColor("#22c5a6"));
				tvBtnMap.get(i).setPadding(15, 15, 15, 15);
				oldSelected = i;
				mHsvTab.smoothScrollTo((int) (mWid.get(i) - (width - 10) / 2), 0);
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
			// Returns the prebuilt fragment, so the adapter never creates pages itself; positions
			// equal tab indices.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
