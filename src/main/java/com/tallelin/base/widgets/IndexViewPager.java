/*
 * Turns off touch paging by refusing both to intercept and to handle touches. Children still get
 * their touches, and pages change only through code.
 */
package com.tallelin.base.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that pages only through setCurrentItem: swipes are ignored.
 */
public class IndexViewPager extends ViewPager {

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
