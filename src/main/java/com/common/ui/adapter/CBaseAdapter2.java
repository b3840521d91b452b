package com.common.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a data list; subclasses make the item views. getItem gives null for a
 * position outside the list.
 */
public abstract class CBaseAdapter2<T> extends BaseAdapter {
    protected Context mCtx;
    List<T> mDataList = new ArrayList<T>();

    public CBaseAdapter2(Context context) {
        mCtx = context;
    }

    public void setDataList(List<T> list) {
        mDataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
