/*
 * A BaseAdapter that keeps its own item list and leaves row creation to AAViewHolder and binding
 * to convert. getView asks getLayoutId for the row's layout, gets a reused or new holder, binds
 * the item and returns the holder's row. resetData and addData copy items into mDatas and refresh
 * the list.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for one row layout: callers give the layout and bind each item in convert.
 * A subclass with rows of several layouts names the row's layout in getLayoutId.
 */
public abstract class AAComAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Owned by the adapter: callers' lists are copied in, so later changes to them do not show
     * until resetData or addData is called again.
     */
    protected List<T> mDatas = new ArrayList<>();
    private final int mLayoutId;

    public AAComAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    /**
     * Binds item to the views of the row held by holder.
     */
    public abstract void convert(AAViewHolder holder, T item);

    /**
     * Replaces the items with datas (a first page or a reload).
     */
    public void resetData(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends datas after the items shown (a further page).
     */
    public void addData(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    /**
     * The layout of the row at position.
     */
    protected int getLayoutId(int position) {
        return mLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is passed so that the holder reports the item it shows now.
        AAViewHolder holder = AAViewHolder.get(mContext, convertView, parent, getLayoutId(position), position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
