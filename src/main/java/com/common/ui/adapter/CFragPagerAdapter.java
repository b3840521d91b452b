/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list of fragments, one page per list entry
 * in list order.
 */
package com.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CFragPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> mFragList = new ArrayList<Fragment>();

	public CFragPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list reference, so a null argument gives a pager with zero pages.
		mFragList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position past the end of the list returns null instead of throwing.
		if (mFragList != null && position < mFragList.size()) {
			return mFragList.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mFragList == null ? 0 : mFragList.size();
	}
}
