/*
 * Base for ListView adapters that bind each item through an AAViewHolder and a subclass's convert
 * method, with a placeholder row for empty data. A list holding a single null stands for "no
 * data", and getView inflates sl_list_nodata for it instead of calling convert. resetData creates
 * that placeholder for an empty list while showNoData is true, and addData removes it before
 * appending. Items equal to the string "aa" use the first layout and all others use the second.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvenor.oddjobs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于一个listview以上的重复类型
 */
public abstract class MoreTypeAdapter<T> extends BaseAdapter{

    protected Context mContext;
    /**
     * getCount, getItem and getView all read this list by position, so a size of 1 with a null at
     * position 0 means the placeholder, not an item.
     */
    public List<T> mDatas = new ArrayList<T>();
    protected LayoutInflater mInflater;
    private int mlayoutId1;
    private int mlayoutId2;
    private AAViewHolder holder;
    /**
     * Passed to AAViewHolder.get on every bind; only the four-argument constructor can set it to
     * true.
     */
    private  boolean showFresh = false;
    /**
     * When this is false, resetData leaves an empty list empty, so the ListView shows no rows
     * instead of the placeholder.
     */
    private  boolean showNoData = true;
    /**
     * addTextColor creates this on first use; it maps an int key to a color string.
     */
    private SparseArray<String> arraycolor;
    public int nextpage = 1;



    /**
     * Starts with an empty list and no placeholder; getItemViewType picks one of the two layout
     * ids for each item.
     */
    public MoreTypeAdapter(Context context, int layoutId1,int layoutId2) {
        mContext = context;
        this.mlayoutId1 = layoutId1;
        this.mlayoutId2 = layoutId2;
        mInflater = LayoutInflater.from(context);
        mDatas.clear();
    }

    /**
     * An empty list becomes a single null entry, so that getView shows the no-data layout. The one
     * layout serves both item types.
     */
    public MoreTypeAdapter(Context context,  int layoutId,List<T> mDatas) {
        this.mContext = context;
        this.mlayoutId1 = layoutId;
        this.mlayoutId2 = layoutId;
        mInflater = LayoutInflater.from(context);
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        if (this.mDatas.size()==0){
            this.mDatas.add(null);
        }
    }

    /**
     * Unlike the other list constructor, this one adds no placeholder for an empty list. The one
     * layout serves both item types.
     */
    public MoreTypeAdapter(Context context,  int layoutId,List<T> mDatas,boolean showFresh) {
        this.mContext = context;
        this.mlayoutId1 = layoutId;
        this.mlayoutId2 = layoutId;
        mInflater = LayoutInflater.from(context);
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        this.showFresh = showFresh;
    }

    public void setNotShowNoData(){
        showNoData = false;
    }

    /**
     * Two types let the ListView offer a recycled layoutId1 view only to type-0 items and a
     * layoutId2 view only to type-1 items.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * equals is called on the literal, so a null item yields type 1 instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if ("aa".equals(mDatas.get(position))) {
            return 0;
        } else {
            return 1;
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a single null entry stands for the empty-list placeholder
        if (mDatas.get(position)== null&&mDatas.size()==1){
            // The placeholder is inflated fresh each time and the offered convertView is not used.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sl_list_nodata, parent, false);
        }else {
            if (getItemViewType(position) == 0) {
                // The holder is also kept in a field, so getHolder returns the holder from the
                // most recent bind.
                holder = AAViewHolder.get(mContext, convertView, parent, mlayoutId1, position,showFresh);
            } else {
                holder = AAViewHolder.get(mContext, convertView, parent, mlayoutId2, position,showFresh);
            }
            convert(holder, getItem(position));
            convertView = holder.getConvertView();
        }

        return convertView;
    }

    public abstract void convert(AAViewHolder holder, T t);

    public void addTextColor(int i,String color){
        if (arraycolor==null) {
            arraycolor = new SparseArray<>();
        }
        arraycolor.put(i,color);
    }

    public String getTextColor(int i){
        return arraycolor.get(i);
    }

    public AAViewHolder getHolder(){
        return holder;
    }


    /**
     * Copies the elements into mDatas instead of keeping the caller's list. For example, resetData
     * on an empty list with showNoData gives [null]: a count of 1 and one no-data row.
     */
    public void resetData(List<T> mDatas){
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        if (this.mDatas.size()==0&&showNoData){
            this.mDatas.add(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the entries, first dropping the placeholder null that resetData leaves for an empty
     * page.
     */
    public void addData(List<T> mDatas){
        if (this.mDatas.size()==1&&this.mDatas.get(0)==null){
            this.mDatas.clear();
        }
        // An empty argument after the placeholder leaves the list empty, so no placeholder row
        // appears.
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }
}
