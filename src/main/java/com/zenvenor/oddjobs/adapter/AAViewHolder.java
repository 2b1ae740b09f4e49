/*
 * Caches one list row's inflated view and its child views for the adapters. get returns the holder
 * stored in a recycled row's tag, or inflates a new row. The setters find views through getView,
 * which calls findViewById once per id and then answers from mViews. Setters return the holder, so
 * calls can be chained.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one list row: inflates the row once, keeps it in the row's tag and caches the
 * views looked up by id.
 */
public class AAViewHolder {
    /**
     * Keyed by view id. An id not found is stored as null, and since null entries read as misses,
     * it is looked up again on the next call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // Inflated with attachToRoot false, so the ListView adds the row itself while the parent's
        // layout params still apply.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder kept in convertView, or inflates layoutId into a new row when there is
     * none to reuse.
     */
    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        return get(context, convertView, parent, layoutId, position, false);
    }

    /**
     * As above; with showFresh every call inflates a fresh row instead of reusing convertView.
     */
    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position,
                                   boolean showFresh) {
        // A recycled row is reused whatever layout it came from; adapters with several layouts
        // depend on getItemViewType so that the list hands back only rows of the same type.
        if (showFresh || convertView == null || !(convertView.getTag() instanceof AAViewHolder)) {
            return new AAViewHolder(context, parent, layoutId, position);
        }
        AAViewHolder holder = (AAViewHolder) convertView.getTag();
        // The holder now shows another item, so its position is updated.
        holder.mPosition = position;
        return holder;
    }

    /**
     * The view of the row with this id, typed as the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; a wrong target type fails with a ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImage(int viewId) {
        return (ImageView) getView(viewId);
    }

    public AAViewHolder setText(int viewId, String text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public AAViewHolder setTextColor(int viewId, int color) {
        getTextView(viewId).setTextColor(color);
        return this;
    }

    public AAViewHolder setImgResourceId(int viewId, int resId) {
        getImage(viewId).setImageResource(resId);
        return this;
    }

    /**
     * Sets the visibility (View.VISIBLE, View.INVISIBLE or View.GONE) of a view of the row.
     */
    public AAViewHolder setVisiable(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Position in the list of the item this row shows now.
     */
    public int getPosition() {
        return mPosition;
    }
}
