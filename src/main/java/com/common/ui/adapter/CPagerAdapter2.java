package com.common.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over a list of page views; subclasses add and remove the pages.
 */
public abstract class CPagerAdapter2 extends PagerAdapter {
    protected List<View> mViewList;

    public CPagerAdapter2(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
