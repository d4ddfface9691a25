/*
 * Shows one home page that asks the server to pick an idea for a module and a location, plays a
 * sound on each pick, and colours a circle by how many picks this page has made. loadData sends
 * module_id, the coordinates, the user id and the count num. On success it keeps the returned
 * IdeaEntity in mData, stores its id under position in the application's shared map, and signals
 * mHandler. Tapping the frame loads the idea's detail into a popup and starts a ten-second thread
 * that records the view if the popup is still open. collect toggles the favourite on the server
 * and then updates both heart icons, and onResume rebuilds mData from the application's maps.
 */
package com.tallelin.ding.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelin.base.BaseFragment;
import com.tallelin.base.MyApplication;
import com.tallelin.base.ResultEntity;
import com.tallelin.base.utils.UpdateUtils;
import com.tallelin.ding.R;
import com.tallelin.ding.api.CollectApi;
import com.tallelin.ding.api.IdeaApi;
import com.tallelin.ding.entity.IdeaEntity;
import com.tallelin.ding.entity.IdeaInfoListEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * The last picked idea. It is null until a pick succeeds or onResume rebuilds it, so the frame
     * click and collect check it first.
     */
    private IdeaEntity mData;

    /**
     * Views of the main page, bound in initView from mViewRoot.
     */
    private FrameLayout mLinearLayout;
    private ImageView mIvCircle;
    private TextView mTvTitle;
    private ImageView mIvImage;
    private TextView mTvDing;
    private TextView mTvPrompt2;
    private ImageView mIvCollect;

    private LayoutInflater inflater;
    private View view;
    /**
     * Popup with the idea's detail. initView builds it with its own inflated layout, and its close
     * and heart icons route back to onClick.
     */
    private PopupWindow mPwIdea;
    private ImageView mIvPpwThumb;
    private TextView mTvPpwTitle;
    private TextView mTvPpwContent;
    private ImageView mIvPpwCollect;
    private ImageView mIvPpwClose;
    /**
     * The popupwindow_height dimension in pixels. It is taken off the popup's height and also used
     * as the popup's offset from the top.
     */
    private float height;
    /**
     * Display height in pixels, read in onActivityCreated before initView sizes the popup.
     */
    private float screen_height;

    private int sourceid = 0;

    /**
     * Module sent with each pick. It is kept across recreation through the saved state.
     */
    private int module_id;

    /**
     * Display width minus 50 pixels. Code that needs the full width adds the 50 back.
     */
    private int width;

    /**
     * The application's map from a page position to ids held as strings. It is read only in
     * onResume.
     */
    private Map<Integer, List<String>> mList;
    /**
     * Key of this page in the application's maps.
     */
    private int position;
    /**
     * Number of successful picks on this instance. It is sent with each request and picks the
     * circle colour. It is not saved, so a new instance starts again at 0.
     */
    private int num = 0;

    /**
     * Thread that runs runTime. A new one is made each time the popup is opened from the frame.
     */
    private Thread timerThread;

    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Starts as a fresh map and is replaced by the application's map on the first successful pick,
     * so later puts land in the shared map.
     */
    private Map<Integer, Integer> mListId = new HashMap<Integer, Integer>();

    /**
     * 播放音乐
     */
    private MediaPlayer mp;

    public HomeFragment() {

    }

    /**
     * When the system recreates the fragment, it uses the empty constructor. module_id, the
     * coordinates and position then come back from the state that onSaveInstanceState kept.
     */
    @SuppressLint("ValidFragment")
    public HomeFragment(int module_id, double latitude, double lontitude, int position) {
        this.module_id = module_id;
        this.latitude = latitude;
        this.longitude = lontitude;
        this.position = position;
    }

    /** A location fix that comes after the page was built. */
    public void setLocation(double latitude, double longitude) {
        // A pick sent after this call uses the new coordinates, and onSaveInstanceState keeps
        // them.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so values given to the constructor stay as they
        // are.
        if (savedInstanceState != null) {
            module_id = savedInstanceState.getInt("module_id");
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putInt("module_id", module_id);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        outState.putInt("position", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initView finds its children through mViewRoot.
        mViewRoot = inflater.inflate(R.layout.activity_main_fragment, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取手机宽、高
        WindowManager wm = getActivity().getWindowManager();
        // For example, a 1080-pixel-wide display leaves width at 1030 after the next line.
        width = wm.getDefaultDisplay().getWidth();
        width -= 50;
        screen_height = wm.getDefaultDisplay().getHeight();

        // Must run after the sizes above are read, because initView sizes the button, the frame
        // and the popup from them.
        initHeaderView();
        initView();
    }

    @Override
    public void initHeaderView() {
        // A single player serves the whole fragment, though its view may be made again. MyThread
        // plays it and onDestroy releases it.
        if (mp == null) {
            mp = MediaPlayer.create(getActivity(), R.raw.video);
        }
    }

    @Override
    public void initView() {
        mLinearLayout = (FrameLayout) mViewRoot.findViewById(R.id.ll_main_fragment_ll);
        mLinearLayout.setOnClickListener(this);
        mIvCircle = (ImageView) mViewRoot.findViewById(R.id.iv_main_fragment_circle);
        mTvTitle = (TextView) mViewRoot.findViewById(R.id.tv_main_fragment_title);
        mIvImage = (ImageView) mViewRoot.findViewById(R.id.iv_main_fragment_image);
        mTvPrompt2 = (TextView) mViewRoot.findViewById(R.id.tv_main_fragment_prompt2);
        mTvDing = (TextView) mViewRoot.findViewById(R.id.tv_main_fragment_ding);

        ViewGroup.LayoutParams mLpBtn = mTvDing.getLayoutParams();
        // The layout params are changed in place before layout. With width 1030 the button is 1080
        // / 3 = 360 wide and 1080 / 9 = 120 tall, a 3:1 shape.
        mLpBtn.width = (width + 50) / 3;
        mLpBtn.height = (width + 50) / 9;
        mTvDing.setOnClickListener(this);

        ViewGroup.LayoutParams mLpLl = mLinearLayout.getLayoutParams();
        // The frame and the circle image get the same square size, for example 1030 * 0.8 = 824
        // pixels.
        mLpLl.width = (int) (width * 0.8);
        mLpLl.height = (int) (width * 0.8);
        ViewGroup.LayoutParams mLpIv = mIvCircle.getLayoutParams();
        mLpIv.width = (int) (width * 0.8);
        mLpIv.height = (int) (width * 0.8);
        mIvCollect = (ImageView) mViewRoot.findViewById(R.id.iv_main_fragment_collect);
        mIvCollect.setOnClickListener(this);

        // The popup layout is inflated again on each initView call, so the popup fields always
        // point at the current popup.
        inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.activity_idea_popupwindow, null);
        height = getResources().getDimension(R.dimen.popupwindow_height);
        // Created non-focusable, then made focusable below. With width 1030 it is 1040 wide, and
        // on a 1920-pixel screen with a 200-pixel dimension it is 1920 - 200 - 10 = 1710 tall.
        mPwIdea = new PopupWindow(view, width + 10, (int) (screen_height - height - 10), false);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        mPwIdea.setBackgroundDrawable(new BitmapDrawable());
        mPwIdea.setOutsideTouchable(true);
        mPwIdea.setFocusable(true);
        // Each dismissal calls onDismiss, which stops and waits for timerThread.
        mPwIdea.setOnDismissListener(this);
        mIvPpwThumb = (ImageView) view.findViewById(R.id.iv_popupwindow_thumb);
        mTvPpwTitle = (TextView) view.findViewById(R.id.tv_popupwindow_title);
        mTvPpwContent = (TextView) view.findViewById(R.id.tv_popupwindow_content);
        mIvPpwCollect = (ImageView) view.findViewById(R.id.iv_popupwindow_collect);
        mIvPpwClose = (ImageView) view.findViewById(R.id.iv_popupwindow_close);
        mIvPpwClose.setOnClickListener(this);
        mIvPpwCollect.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Each pick plays the sound through MyThread, off the UI thread.
        new MyThread().start();
        // The button stays disabled until either callback runs, so picks do not overlap. A
        // callback that returns early because the activity is gone leaves it disabled.
        mTvDing.setEnabled(false);
        IdeaApi.connectIdeaPick(module_id, latitude, longitude, ((MyApplication) getActivity().getApplicationContext())
                                        .getUid(), num, new AsyncHttpResponseHandler() {
                            @SuppressLint({"NewApi", "ResourceAsColor"})
                            @Override
                            public void onSuccess(String json) {
                                // The answer may come after the page has left its activity: it
                                // is dropped then.
                                if (getActivity() == null) {
                                    return;
                                }
                                mTvDing.setEnabled(true);
                                ResultEntity result = parseResult(json);
                                // A missing or unsuccessful result ends with a toast and message
                                // -1 to mHandler, and mData keeps its earlier value.
                                if (result == null || !result.isSuccess()) {
                                    showShortToast("该类型下无数据");
                                    mHandler.sendEmptyMessage(-1);
                                    return;
                                }

                                // The anonymous TypeToken subclass carries the full IdeaEntity
                                // type for parseData.
                                Type type = new TypeToken<IdeaEntity>() {
                                }.getType();
                                IdeaEntity entity = (IdeaEntity) parseData(json, type);
                                if (entity == null) {
                                    showShortToast(R.string.load_result_fail);
                                    mHandler.sendEmptyMessage(-1);
                                    return;
                                } else {
                                    mData = entity;
									// The picked id is stored under this fragment's position in the
									// application's map, which every home page shares and onResume
									// reads back by position.
									mListId = ((MyApplication)getActivity().getApplicationContext()).getmId();
									mListId.put(position, mData.getId());
                                    // An id of 0 counts as no idea: a failure is shown, though the
                                    // id has already been stored in the map above.
                                    if (mData.getId() != 0) {
                                        mHandler.sendEmptyMessage(1);
                                        // Both thresholds come from the shared config held by
                                        // UpdateUtils.
                                        int mNumYellow = UpdateUtils.getInstance().getmConfig().getWarning_count();
                                        int mNumRed = UpdateUtils.getInstance().getmConfig().getHate_count();
                                        // num is tested before it is raised. With a warning count
                                        // of 3 and a hate count of 6, picks with num 0 to 2 show
                                        // green, 3 to 5 show yellow, and 6 or more show red. The
                                        // next request then sends the raised count.
                                        if (num >= 0 && num < mNumYellow) {
                                            num++;
                                            mIvCircle.setImageResource(R.drawable.circle_green);
                                            mTvPrompt2.setText(mData.getTip().getText());
                                        } else if (num >= mNumYellow && num < mNumRed) {
                                            num++;
                                            mIvCircle.setImageResource(R.drawable.circle_yellow);
                                            mTvPrompt2.setText(mData.getTip().getText());
                                        } else {
                                            num++;
                                            mIvCircle.setImageResource(R.drawable.circle_red);
                                            mTvPrompt2.setText(mData.getTip().getText());
                                        }
                                        // xin1 marks a collected idea and xin an uncollected one,
                                        // on both the page and the popup.
                                        if (mData.getIs_collected() == 1) {
                                            mIvCollect.setBackgroundResource(R.drawable.xin1);
                                        } else {
                                            mIvCollect.setBackgroundResource(R.drawable.xin);
                                        }
                                    } else {
                                        showShortToast(R.string.load_result_fail);
                                        mHandler.sendEmptyMessage(-1);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                if (getActivity() == null) {
                                    return;
                                }
                                // The button is enabled again on failure too, so the user can
                                // retry.
                                mTvDing.setEnabled(true);
                                showShortToast(R.string.load_result_fail);
                                mHandler.sendEmptyMessage(-1);
                            }
                        });
    }

    @Override
    public void setData() {
        // Needs mData to be non-null; it shows the picked idea's title and thumbnail.
        mTvTitle.setText(mData.getTitle());
        ImageLoader.getInstance().displayImage(mData.getThumb(), mIvImage);
    }

    /**
     * 按钮点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_main_fragment_ding:// 订一下
        {
            new MyThread().start();
            // loadData disables the button until its answer arrives.
            loadData();
        }
            break;

        case R.id.ll_main_fragment_ll: // 主题框
        {
            // Before a pick there is no idea to show.
            if (mData == null) {
                break;
            }
            // The detail request is sent on every frame tap, whether the popup is then opened or
            // closed.
            initIdeaInfo();
            if (mPwIdea.isShowing()) {
                mPwIdea.dismiss();
            } else {
                // The view is recorded only after the popup has stayed open for ten seconds.
                timerThread = new Thread(runTime);
                timerThread.start();
                // Shown below the top of the window, offset by the popupwindow_height dimension.
                mPwIdea.showAtLocation(view, Gravity.TOP, 0, (int) height);
                mPwIdea.showAsDropDown(v);
            }
        }
            break;
        // Both heart icons share one handler, so toggling from either keeps the two in step.
        case R.id.iv_main_fragment_collect:
        case R.id.iv_popupwindow_collect:
            collect();
            break;
        case R.id.iv_popupwindow_close:
            if (mPwIdea.isShowing()) {
                mPwIdea.dismiss();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Sleeps ten seconds off the UI thread, then records the view only if the popup is still
     * showing. An interrupt from onDismiss ends the sleep early; by then the popup is already
     * closed, so nothing is recorded.
     */
    private Runnable runTime = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // The interrupted path falls through to the isShowing check below.
                e.printStackTrace();
            }
            if (mPwIdea.isShowing()) {
                initIdeaRerord();
            }
        }
    };

    /**
     * Sends a view record for the current idea. The empty handler ignores the answer.
     */
    private void initIdeaRerord() {
        IdeaApi.connectIdeaRecord(mData.getId(), ((MyApplication) getActivity().getApplicationContext()).getUid(),
                                  new AsyncHttpResponseHandler() {
                                  });
    }

    /**
     * Loads the current idea's detail and fills the popup. The answer may arrive after the popup
     * has already opened empty or with the previous idea.
     */
    private void initIdeaInfo() {
        IdeaApi.connectIdeaInfo(mData.getId(), ((MyApplication) getActivity().getApplicationContext()).getUid(),
                                new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(String json) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ResultEntity result = parseResult(json);
                                        if (result == null || !result.isSuccess()) {
                                            showShortToast(R.string.load_result_fail);
                                            mHandler.sendEmptyMessage(-1);
                                            return;
                                        }

                                        Type type = new TypeToken<IdeaInfoListEntity>() {
                                        }.getType();
                                        IdeaInfoListEntity entity = (IdeaInfoListEntity) parseData(json, type);
                                        if (entity == null || entity.getIdea() == null) {
                                            showShortToast(R.string.load_result_fail);
                                            mHandler.sendEmptyMessage(-1);
                                            return;
                                        } else {
                                            ImageLoader.getInstance()
                                                       .displayImage(entity.getIdea().getThumb(), mIvPpwThumb);
                                            mTvPpwTitle.setText(entity.getIdea().getTitle());
                                            // The content is rendered as HTML with a line break
                                            // added after it.
                                            mTvPpwContent.setText(Html.fromHtml(entity.getIdea().getContent() +
                                                                                "<br/>"));
                                            // The heart state comes from mData, not from the
                                            // detail answer, so it matches the icon on the main
                                            // page.
                                            if (mData.getIs_collected() == 1) {
                                                mIvPpwCollect.setBackgroundResource(R.drawable.xin1);
                                            } else {
                                                mIvPpwCollect.setBackgroundResource(R.drawable.xin);
                                            }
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

    /**
     * 收藏操作
     */
    private void collect() {
        // Before a pick there is no idea to collect.
        if (mData == null) {
            return;
        }
        // Only the main heart is disabled while the request runs; the popup heart stays clickable.
        mIvCollect.setEnabled(false);
        // A collected idea is removed and any other state is added, so each tap asks the server
        // for the opposite of the local state.
        if (mData.getIs_collected() == 1) {
            CollectApi.connectCollectDelete(mData.getId(), ((MyApplication) getActivity()
                                                .getApplicationContext()).getUid(), new AsyncHttpResponseHandler() {

                                                @Override
                                                public void onSuccess(String json) {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    mIvCollect.setEnabled(true);
                                                    ResultEntity result = parseResult(json);
                                                    if (result == null || !result.isSuccess()) {
                                                        showShortToast("取消收藏失败！");
                                                        return;
                                                    }
                                                    showShortToast("取消收藏成功！");
                                                    // Local state changes only after the server
                                                    // confirms, so a failed request leaves both icons as
                                                    // they were.
                                                    mData.setIs_collected(0);
                                                    mIvCollect.setBackgroundResource(R.drawable.xin);
                                                    // The popup icon is updated only while it is
                                                    // visible. initIdeaInfo sets it again from mData on
                                                    // the next open.
                                                    if (mPwIdea.isShowing()) {
                                                        mIvPpwCollect.setBackgroundResource(R.drawable.xin);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable error) {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    mIvCollect.setEnabled(true);
                                                    showShortToast("取消收藏失败！");
                                                }
                                            });
        } else {
            CollectApi.connectCollectAdd(mData.getId(), ((MyApplication) getActivity()
                                             .getApplicationContext()).getUid(), new AsyncHttpResponseHandler() {

                                             @Override
                                             public void onSuccess(String json) {
                                                 if (getActivity() == null) {
                                                     return;
                                                 }
                                                 mIvCollect.setEnabled(true);
                                                 ResultEntity result = parseResult(json);
                                                 if (result == null || !result.isSuccess()) {
                                                     showShortToast("收藏失败！");
                                                     return;
                                                 }
                                                 showShortToast("收藏成功！");
                                                 // Marking the idea collected here makes the next tap
                                                 // send a delete.
                                                 mData.setIs_collected(1);
                                                 mIvCollect.setBackgroundResource(R.drawable.xin1);
                                                 if (mPwIdea.isShowing()) {
                                                     mIvPpwCollect.setBackgroundResource(R.drawable.xin1);
                                                 }
                                             }

                                             @Override
                                             public void onFailure(Throwable error) {
                                                 if (getActivity() == null) {
                                                     return;
                                                 }
                                                 mIvCollect.setEnabled(true);
                                                 showShortToast("收藏失败！");
                                             }
                                         });
        }
    }

    /**
     * Restarts the sound from the beginning if it is already playing, so quick repeated picks each
     * start it again. Otherwise it starts playback. It uses the player made once in
     * initHeaderView.
     */
    public class MyThread extends Thread {
        @Override
        public void run() {
            if (mp.isPlaying()) {
                mp.seekTo(0);
            } else {
                mp.start();
            }
        }
    }

    @Override
    public void onDismiss() { // PopupWindow关闭时停止计时线程
        // The thread is only assigned when the popup is opened from the frame. join runs on the UI
        // thread, and the interrupt lets it return without waiting out the sleep.
        timerThread.interrupt();
        try {
            timerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The application's maps outlive this page, so a pick or a change made while the page was
		// away is applied here.
		mList = ((MyApplication) getActivity().getApplicationContext()).getmListId();
		// mList maps a position to ids held as strings. If the id stored for this position is
		// among them, the item is shown as not collected. Each string goes through
		// Integer.parseInt, so a non-numeric entry throws. A position without a pick is skipped.
		if (mList.get(position) != null && ((MyApplication) getActivity().getApplicationContext()).getmId().get(position) != null) {
			// The rebuilt entity holds only the id. Title and thumbnail stay unset, and the
			// collected flag is cleared only when a match is found below.
			mData = new IdeaEntity();
			mData.setId(((MyApplication) getActivity().getApplicationContext()).getmId().get(position));
			for (String i : mList.get(position)) {
				// The Integer from the map is unboxed, so this compares values rather than object
				// identity.
				if (((MyApplication) getActivity().getApplicationContext()).getmId().get(position) == Integer
						.parseInt(i)) {
					mData.setIs_collected(0);
					// A match is shown with the uncollected heart.
					mIvCollect.setBackgroundResource(R.drawable.xin);
				}
			}
		}
	}

    @Override
    public void onDestroy() { // 释放音频资源
        // The player is released once, when the fragment is destroyed; it cannot be played after
        // this.
        mp.release();
        super.onDestroy();
    }
}
