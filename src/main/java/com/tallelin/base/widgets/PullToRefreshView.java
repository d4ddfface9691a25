/*
 * Wraps one AdapterView between a pull header and a load footer, and moves both with a single
 * value: the header's top margin. A margin of -headerHeight is the rest state, 0 opens the header,
 * and -(headerHeight + footerHeight) lifts the content far enough to show the footer.
 * onInterceptTouchEvent decides when a drag belongs to the widget, and onTouchEvent then moves the
 * margin. On release the widget either snaps back or enters a refresh and tells its listener.
 * mRefreshing blocks new pulls until onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.tallelin.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallelin.ding.R;

/**
 * 下拉刷新，上拉加载更多。A vertical layout around one AdapterView: the header sits above it,
 * hidden by a negative top margin, and the footer below it. Dragging the list down at its top, or
 * up at its end, moves the header's margin by half the drag; released past the header's (or
 * footer's) height it refreshes until the matching *RefreshComplete call.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * mPullState holds one of these for the drag in progress, and 0 between drags.
	 */
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private ImageView mHeaderImageView, mFooterImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mHeaderUpdateTextView, mFooterTextView;
	private AdapterView<?> mAdapterView;
	private int mTouchSlop;
	/**
	 * Raw screen Y that the next move is measured from; each handled MOVE takes its delta against
	 * it and then stores its own Y.
	 */
	private float mLastMotionY;
	private int mPullState;
	/**
	 * Set from a refresh's start to its complete call; while set, isRefreshViewScroll starts no
	 * pull.
	 */
	private boolean mRefreshing;
	private boolean mFooterRefreshEnable = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Drags shorter than the system touch slop stay with the list as ordinary scrolls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative margin equal to the height pushes the header exactly out of view above the
		// content. Because it is added in the constructor, it comes before the layout file's
		// children.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after the inflated children, so child order is header, content,
		// footer, and the footer sits below the list.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.widget_refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// The last AdapterView child wins. With none, mAdapterView stays null and no pull ever
		// starts.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	private int measureHeight(View view) {
		// UNSPECIFIED specs let the view report its natural height before any layout pass.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		// DOWN sets the origin. Small MOVEs leave it unchanged, so the distance builds from the
		// touch-down point until it passes the slop.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && isRefreshViewScroll(y - mLastMotionY)) {
			mLastMotionY = y;
			// Returning true hands the rest of the drag to onTouchEvent and sends the list a
			// CANCEL. Storing y first means the slop distance already covered is not applied to
			// the margin.
			return true;
		}
		return false;
	}

	/** Whether a drag of deltaY starts a pull: down at the list's top, or up at its end. */
	private boolean isRefreshViewScroll(float deltaY) {
		// A running refresh, a missing list or a move under the slop never starts a pull.
		if (mRefreshing || mAdapterView == null || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0) {
			View child = mAdapterView.getChildAt(0);
			// Pull-down needs an empty list (no first child) or the first item fully at the top,
			// its top no higher than the list's top padding.
			if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (mFooterRefreshEnable) {
			// Pull-up needs the footer enabled, rows on screen, the adapter's last item visible
			// and its bottom inside the list; an empty list never pulls up.
			View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (child != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& child.getBottom() <= mAdapterView.getHeight()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The margin follows half the finger's travel: a 100 px move changes it by 50 px.
			int topMargin = getHeaderTopMargin() + (int) ((y - mLastMotionY) / 2);
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				// The margin never goes below -headerHeight, so pushing back up during a pull-down
				// just closes the header.
				setHeaderTopMargin(Math.max(topMargin, -mHeaderViewHeight));
				// The release label shows once the margin reaches 0, that is once the whole header
				// is in view, the same threshold used on release.
				mHeaderTextView.setText(getHeaderTopMargin() >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeaderImageView.setRotation(getHeaderTopMargin() >= 0 ? 180 : 0);
			} else if (mPullState == PULL_UP) {
				// Pull-up only moves the margin further negative, lifting header and content to
				// reveal the footer. Example: a 60 px header and a 50 px footer need a margin of
				// -110, which is 50 px of change, or a 100 px drag.
				setHeaderTopMargin(Math.min(topMargin, -mHeaderViewHeight));
				mFooterTextView.setText(isFooterShown() ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
				mFooterImageView.setRotation(isFooterShown() ? 0 : 180);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel enters the matching refresh if its threshold was reached;
			// otherwise the margin snaps back to rest.
			if (mPullState == PULL_DOWN && getHeaderTopMargin() >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && isFooterShown()) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			// Clearing the state ends this drag; the next one needs a new DOWN and a new slop
			// check.
			mPullState = 0;
			return true;
		}
		// DOWN and any other action fall through to LinearLayout's handling.
		return super.onTouchEvent(e);
	}

	private boolean isFooterShown() {
		// True once the margin's depth below 0 covers header plus footer. With a 60 px header and
		// a 50 px footer, a margin of -110 qualifies and -109 does not.
		return -getHeaderTopMargin() >= mHeaderViewHeight + mFooterViewHeight;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		// All movement goes through the header's top margin; setLayoutParams asks for a new layout
		// with it.
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		// mRefreshing is set before the listener runs, so drags during the refresh are refused.
		// Margin 0 holds the header open with its spinner until onHeaderRefreshComplete.
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// This margin holds the footer fully in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		// The listener runs during the release touch event. Without a listener the footer keeps
		// spinning until onFooterRefreshComplete.
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Either complete call clears mRefreshing and returns to the rest margin, so it ends
		// whichever refresh is running; each resets only its own views.
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setRotation(0);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		// 180 is the footer arrow's pull position, the rotation onTouchEvent uses while the footer
		// is not yet shown.
		mFooterImageView.setRotation(180);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/** Shows the time of the last refresh under the header's text. */
	public void setLastUpdated(String lastUpdated) {
		// A null value hides the time line.
		mHeaderUpdateTextView.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		mHeaderUpdateTextView.setText(lastUpdated);
		// The time line changes the header's height: measure it again, and keep a hidden header hidden.
		int oldHeight = mHeaderViewHeight;
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.height = mHeaderViewHeight;
		// Only a hidden or pulled-up header shifts by the growth. A header growing from 60 to 80
		// px turns a rest margin of -60 into -80, so it stays hidden; an open header at 0 grows in
		// place.
		if (params.topMargin < 0) {
			params.topMargin -= mHeaderViewHeight - oldHeight;
		}
		mHeaderView.setLayoutParams(params);
	}

	/** The footer shows only while it is enabled, so an empty list's page does not show it. */
	public void setFooterRefreshEnable(boolean enable) {
		mFooterRefreshEnable = enable;
		// mFooterView exists only after onFinishInflate, so this must not be called before then.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		// With no listener, a started refresh stays showing until its complete call.
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
