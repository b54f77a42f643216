/*
 * Highlights one of four tab TextViews to match the ViewPager's current page. The constructor
 * selects page 0 at once, without any swipe. Each later onPageSelected call clears the selected
 * state of the previously highlighted view and then sets it on the view for the new position, so
 * one tab at a time shows as selected.
 */
package com.jalmetro.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

/**
 * Viewpager切换监听类
 * 
 */
public class MainChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private TextView textViewMain;
	private TextView textViewSearch;
	private TextView textViewRecord;
	private TextView textViewMine;
	
	/**
	 * Remembers the highlighted tab so the next change can clear it; it is null only before the
	 * first changeTabStatus call.
	 */
	private View lastSelectView;
	
	public MainChangeListener(TextView textViewMain, TextView textViewSearch, TextView textViewRecord
			,TextView textViewMine) {
		this.textViewMain = textViewMain;
		this.textViewSearch = textViewSearch;
		this.textViewRecord = textViewRecord;
		this.textViewMine = textViewMine;
		// 一开始就选中第一个页面，而不是通过滑动
		changeTabStatus(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		changeTabStatus(position);
	}

	private void changeTabStatus(int selectPosition) {
		if (lastSelectView != null) {
			lastSelectView.setSelected(false);
		}
		// A position outside 0..3 leaves lastSelectView unchanged, so the old tab is deselected
		// and then selected again.
		switch(selectPosition){
		case 0:
			lastSelectView = textViewMain;
			break;
		case 1:
			lastSelectView = textViewSearch;
			break;
		case 2:
			lastSelectView = textViewRecord;
			break;
		case 3:
			lastSelectView = textViewMine;
			break;
		}
		if (lastSelectView != null) {
			lastSelectView.setSelected(true);
		}
	}

}
