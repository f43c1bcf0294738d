/*
 * Pager adapter over a caller-supplied fragment array: each position indexes the array directly
 * and the count is its length, so the array must be non-null and positions must stay below its
 * length.
 */
package com.selleno.outplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager的Fragment适配器
 */
public class AdapterFragment extends FragmentPagerAdapter {
	private Fragment[] mFragments;

	public AdapterFragment(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
