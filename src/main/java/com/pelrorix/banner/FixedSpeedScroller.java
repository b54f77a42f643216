/*
 * A Scroller that ignores the duration callers pass and always uses mDuration. setDuration also
 * puts this instance into a ViewPager through reflection.
 */
package com.pelrorix.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 固定滑动时长的Scroller，替换ViewPager内部的mScroller，使每次翻页都用同样的时间
 */
public class FixedSpeedScroller extends Scroller {
	/**
	 * Stays 0 until setDuration is called.
	 */
	private int mDuration = 0;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is dropped in favour of mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setDuration(ViewPager viewPager, int time) {
		mDuration = time;
		try {
			// Reflection on the private field mScroller. If it fails, the trace is printed and the
			// pager keeps its own scroller, though mDuration is still set.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
