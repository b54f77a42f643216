/*
 * Pages a list of fragments, where page i is fragments.get(i) and the list size sets the page
 * count; the context parameter is not kept.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 主框架四个页面的适配器
 */
public class MainAdapter extends FragmentPagerAdapter {
	/**
	 * The constructor stores the caller's list itself, so getItem and getCount read whatever that
	 * list holds at call time.
	 */
	public ArrayList<Fragment> fragments;

	public MainAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 页面不detach：四页建好后常驻，其广播和数据只在onCreateView注册、加载一次
	}
}
