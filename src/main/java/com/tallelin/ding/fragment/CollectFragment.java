/*
 * Shows the collected entries of one module as a list with pull-down reload and pull-up paging,
 * and opens a popup with the full idea when a row is tapped. loadData and onHeaderRefresh fetch
 * the first page, store it in mData and has_more, and only then send message 1 to mHandler.
 * setData builds the adapter from those two fields. onFooterRefresh fetches page num and appends
 * it to the same mData list the adapter shows. Every answer is dropped once the fragment has left
 * its activity.
 */
package com.tallelin.ding.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelin.base.BaseFragment1;
import com.tallelin.base.MyApplication;
import com.tallelin.base.ResultEntity;
import com.tallelin.base.utils.DateTimeUtils;
import com.tallelin.base.widgets.PullToRefreshView;
import com.tallelin.common.Constants;
import com.tallelin.ding.R;
import com.tallelin.ding.adapter.CollectAdapter;
import com.tallelin.ding.api.CollectApi;
import com.tallelin.ding.api.IdeaApi;
import com.tallelin.ding.entity.CollectEntity;
import com.tallelin.ding.entity.CollectListEntity;
import com.tallelin.ding.entity.IdeaInfoListEntity;

import java.lang.reflect.Type;
import java.util.List;

@SuppressLint("ValidFragment")
public class CollectFragment extends BaseFragment1 implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshView mPRV;
	private ListView mLvCollect;
	/**
	 * True until the first setData, which is the only fill that skips the last-updated stamp.
	 */
	private Boolean isFrist = true;
	/**
	 * Last page asked for; it is bumped before a footer request and stepped back on any failure,
	 * so the next pull asks for the same page again.
	 */
	private int num = Constants.COLLECT_PAGE;
	private CollectAdapter mAdapter;
	/**
	 * Copied from the last first-page answer; 1 turns footer paging on and any other value turns
	 * it off.
	 */
	private int has_more;
	/**
	 * Handed to the adapter as its list, so deletions there shrink this same list and keep the row
	 * positions used in initIdeaInfo in step.
	 */
	private List<CollectEntity> mData;
	private LayoutInflater inflater;
	private PopupWindow mPwIdea;
	private ImageView mIvPpwThumb, mIvPpwClose;
	private TextView mTvPpwTitle, mTvPpwContent;
	private float height;
	private View view;
	private float screen_height;
	/**
	 * width is the display width in pixels, mId is sent as module_id, and position is handed to
	 * the adapter as its key.
	 */
	private int width, mId;
	private int position;

	public CollectFragment() {

	}

	public CollectFragment(int id, int position) {
		this.mId = id;
		this.position = position;
	}

	// A fragment the system recreates through the empty constructor gets both back from its state.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mId = savedInstanceState.getInt("mId");
			position = savedInstanceState.getInt("position");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mId", mId);
		outState.putInt("position", position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.activity_collect_fragment, null);
		return mViewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager wm = getActivity().getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		screen_height = wm.getDefaultDisplay().getHeight();
		loadData();
	}

	@Override
	public void initHeaderView() {

	}

	@Override
	public void initView() {
		mPRV = (PullToRefreshView) mViewRoot
				.findViewById(R.id.prv_collect_pullandrefresh);
		mPRV.setOnHeaderRefreshListener(this);
		mPRV.setOnFooterRefreshListener(this);
		// Paging stays off until an answer reports has_more equal to 1.
		mPRV.setFooterRefreshEnable(false);
		mLvCollect = (ListView) mViewRoot
				.findViewById(R.id.lv_collect_listview);
		// Shown in place of the list whenever the adapter holds no rows.
		mLvCollect.setEmptyView(mViewRoot.findViewById(R.id.tv_collect_empty));
		mLvCollect.setOnItemClickListener(this);

		inflater = LayoutInflater.from(getActivity());
		view = inflater.inflate(R.layout.activity_idea_popupwindow, null);

		height = getResources().getDimension(R.dimen.popupwindow_height);
		// The popup fills the screen less a margin: on a 1080 by 1920 display with a 200 px
		// popupwindow_height it is 1070 by 1710.
		mPwIdea = new PopupWindow(view, width - 10, (int) (screen_height
				- height - 10), false);
		// 这样，除了焦点外，在弹出的Popupwindow范围以外的点击都会自动dismiss掉Popupwindow界面。
		mPwIdea.setBackgroundDrawable(new BitmapDrawable());
		mPwIdea.setOutsideTouchable(true);
		// 这样在获得焦点的情况下，键盘返回事件也可以dismiss掉Popupwindow界面
		mPwIdea.setFocusable(true);
		mIvPpwThumb = (ImageView) view
				.findViewById(R.id.iv_popupwindow_thumb);
		mTvPpwTitle = (TextView) view
				.findViewById(R.id.tv_popupwindow_title);
		mTvPpwContent = (TextView) view
				.findViewById(R.id.tv_popupwindow_content);
		mIvPpwClose = (ImageView) view
				.findViewById(R.id.iv_popupwindow_close);
		mIvPpwClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPwIdea.isShowing()) {
					mPwIdea.dismiss();
				}
			}
		});
	}

	@Override
	public void loadData() {
		// The first request always asks for page COLLECT_PAGE, whatever num holds.
		CollectApi.connectCollectList(
				mId,
				Constants.COLLECT_PAGE,
				((MyApplication) getActivity().getApplicationContext())
						.getUid(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						// The answer may come after the page has left its activity: it is dropped then.
						if (getActivity() == null) {
							return;
						}
						ResultEntity result = parseResult(json);
						if (result != null && result.isSuccess()) {
							Type type = new TypeToken<CollectListEntity>() {
							}.getType();
							// The same body is parsed a second time, now into the typed list.
							CollectListEntity entity = (CollectListEntity) parseData(json, type);
							if (entity != null && entity.getList() != null) {
								has_more = entity.getHas_more();
								mData = entity.getList();
								mHandler.sendEmptyMessage(1);
							} else {
								showShortToast(R.string.load_result_fail);
								// Every failure path here sends message -1 instead of 1.
								mHandler.sendEmptyMessage(-1);
							}
						} else {
							showShortToast(R.string.load_result_fail);
							mHandler.sendEmptyMessage(-1);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null) {
							return;
						}
						showShortToast(R.string.load_result_fail);
						mHandler.sendEmptyMessage(-1);
					}
				});
	}

	@Override
	public void setData() {
        // The first fill skips the last-updated stamp; later fills set it to now.
        if (isFrist) {
        	isFrist = false;
        } else {
        	mPRV.setLastUpdated(DateTimeUtils.getNowDateTimeString());
        }
        if (has_more == 1) {
        	mPRV.setFooterRefreshEnable(true);
        } else {
        	mPRV.setFooterRefreshEnable(false);
        }
        // A new adapter over mData replaces the old one on every fill, so after a reload only the
        // fresh first page is shown.
        mAdapter = new CollectAdapter(getActivity(), mData, width - 10, position);
        mLvCollect.setAdapter(mAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// num moves on before the request is sent, for example from 1 to 2.
		num++;
		CollectApi.connectCollectList(
				mId,
				num,
				((MyApplication) getActivity().getApplicationContext())
						.getUid(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						if (getActivity() == null) {
							return;
						}
						// The footer spinner stops before parsing, so it ends whatever this answer
						// holds.
						mPRV.onFooterRefreshComplete();
						ResultEntity result = parseResult(json);
						if (result != null && result.isSuccess()) {
							Type type = new TypeToken<CollectListEntity>() {
							}.getType();
							final CollectListEntity entity = (CollectListEntity) parseData(json,
									type);
							if (entity != null && entity.getList() != null) {
								// The paging switch, the append and the refresh run together as
								// one task posted to mHandler.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (entity.getHas_more() == 1) {
											mPRV.setFooterRefreshEnable(true);
										} else {
											mPRV.setFooterRefreshEnable(false);
										}
										// Appending into the list the adapter already holds means
										// a notify is enough, and no new adapter is built.
										mData.addAll(entity.getList());
										mAdapter.notifyDataSetChanged();
									}
								});
							} else {
								showShortToast(R.string.load_result_fail);
								// Rolls back the page bump so that the failed page is asked for
								// again.
								num = num - 1;
							}
						} else {
							showShortToast(R.string.load_result_fail);
							num = num - 1;
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null) {
							return;
						}
						showShortToast(R.string.load_result_fail);
						mPRV.onFooterRefreshComplete();
						num = num - 1;
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A reload starts paging over, so the next footer pull asks for the page after
		// COLLECT_PAGE.
		num = Constants.COLLECT_PAGE;
		CollectApi.connectCollectList(
				mId,
				num,
				((MyApplication) getActivity().getApplicationContext())
						.getUid(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						if (getActivity() == null) {
							return;
						}
						mPRV.onHeaderRefreshComplete();
						ResultEntity result = parseResult(json);
						if (result != null && result.isSuccess()) {
							Type type = new TypeToken<CollectListEntity>() {
							}.getType();
							CollectListEntity entity = (CollectListEntity) parseData(json, type);
							if (entity != null && entity.getList() != null) {
								has_more = entity.getHas_more();
								// The fresh first page replaces the old list instead of being
								// merged into it.
								mData = entity.getList();
								mHandler.sendEmptyMessage(1);
							} else {
								// Unlike loadData, a failed reload sends no -1 message and keeps
								// the rows already shown.
								showShortToast(R.string.load_result_fail);
							}
						} else {
							showShortToast(R.string.load_result_fail);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null) {
							return;
						}
						showShortToast(R.string.load_result_fail);
						mPRV.onHeaderRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The info request starts before the popup opens, so the popup can show the previous idea
		// until this answer arrives and fills it.
		initIdeaInfo(position);
		if(mPwIdea.isShowing()){
			mPwIdea.dismiss();
		} else {
			mPwIdea.showAtLocation(view, Gravity.TOP, 0, (int) height);
			mPwIdea.showAsDropDown(view);
		}
	}
	/**
	 * position is used directly as an index into mData, which matches the list rows because no
	 * header rows are added to the list.
	 */
	private void initIdeaInfo(int position) {
		IdeaApi.connectIdeaInfo(
				mData.get(position).getId(),
				((MyApplication) getActivity().getApplicationContext())
				.getUid(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						if (getActivity() == null) {
							return;
						}
						ResultEntity result = parseResult(json);
						if (result != null && result.isSuccess()) {
							Type type = new TypeToken<IdeaInfoListEntity>() {
							}.getType();
							IdeaInfoListEntity entity = (IdeaInfoListEntity) parseData(json, type);
							if (entity != null && entity.getIdea() != null) {
								ImageLoader.getInstance().displayImage(entity.getIdea().getThumb(), mIvPpwThumb);
								mTvPpwTitle.setText(entity.getIdea().getTitle());
								// Content is read as HTML, and the appended break adds a line
								// break after it.
								mTvPpwContent.setText(Html.fromHtml(entity.getIdea().getContent() + "<br/>"));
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
						if (getActivity() == null) {
							return;
						}
						showShortToast(R.string.load_result_fail);
						mHandler.sendEmptyMessage(-1);
					}
				});
	}

}
