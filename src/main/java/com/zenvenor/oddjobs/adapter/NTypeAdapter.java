/*
 * Adapter for history rows that changes layout per item. getItemViewType turns the text type into
 * an index from 0 to 3, getLayoutId picks the layout passed for that index, and convert fills the
 * views of that layout. The first layout also goes to the superclass as its default. Images are
 * upload file names, loaded through Xutils under the image base url.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.History;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.Xutils;

/**
 * Browsing-history rows. Each History is shown in the row layout of its type: "1" odd job,
 * "2" job, "3" local life, "4" companion (the same four layouts NFTypeAdapter uses for nearby
 * posts). History rows carry no distance, so the distance view stays empty.
 */
public class NTypeAdapter extends AAComAdapter<History> {
    /**
     * In constructor order: index i holds the layout for type i+1.
     */
    private final int[] mLayoutIds;

    public NTypeAdapter(Context context, int mlayoutId1, int mlayoutId2, int mlayoutId3, int mlayoutId4) {
        super(context, mlayoutId1);
        this.mLayoutIds = new int[]{mlayoutId1, mlayoutId2, mlayoutId3, mlayoutId4};
    }

    /**
     * Type "1" to "4" maps to 0 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, type "3" gives view type 2. The type must be "1" to "4" for the index to
        // stay within getViewTypeCount and mLayoutIds.
        return Integer.parseInt(mDatas.get(position).getType()) - 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the length of mLayoutIds and the range of getItemViewType, so the list only
        // recycles rows of the same layout.
        return 4;
    }

    @Override
    protected int getLayoutId(int position) {
        return mLayoutIds[getItemViewType(position)];
    }

    @Override
    public void convert(AAViewHolder holder, History history) {
        // Same mapping as getItemViewType, so the case chosen always matches the layout the row
        // was inflated from.
        switch (Integer.parseInt(history.getType()) - 1) {
            case 0:
            case 3:
                // odd job and companion rows: poster's head, title, text, views and date
                showImage(holder.getImage(R.id.img), history.getImg(), R.mipmap.head_deflaut);
                holder.setText(R.id.tv_cntent, history.getTitle());
                holder.setText(R.id.tv_xiangjie, history.getContent());
                // INVISIBLE hides the divider but keeps its space in the row.
                holder.setVisiable(R.id.lines_gray, View.INVISIBLE);
                // Set to an empty string rather than left alone, so a recycled row drops the text
                // of an earlier bind.
                holder.setText(R.id.distance, "");
                // For example, a hit count of 12 shows "12次".
                holder.setText(R.id.hitCount, history.getHitCount() + "次");
                holder.setText(R.id.start_time, AADate.getStrFroDateYmd(history.getStart_time()));
                break;
            case 1:
                // job row
                holder.setText(R.id.zp_zw, history.getTitle());
                holder.setText(R.id.company_name, history.getName());
                holder.setText(R.id.xinzhi, history.getReward());
                holder.setText(R.id.yeas, history.getWork_year());
                holder.setText(R.id.xueli, history.getEducation());
                holder.setText(R.id.hitCount, history.getHitCount() + "次");
                showImage(holder.getImage(R.id.img), history.getImg(), R.mipmap.head_deflaut);
                holder.setText(R.id.name, history.getName());
                // Province and city are joined by a space; for example 河南省 and 郑州市 give "河南省 郑州市".
                holder.setText(R.id.address, history.getProvincename() + " " + history.getCityname());
                break;
            case 2:
                // local-life row
                showImage(holder.getImage(R.id.img), history.getImg(), R.mipmap.card_default);
                holder.setText(R.id.address_name, history.getTitle());
                holder.setText(R.id.tv_content, history.getContent());
                holder.setText(R.id.address, history.getName());
                // Start and end dates are formatted by AADate and joined with " — ".
                holder.setText(R.id.time, AADate.getStrdotFroDateYmd(history.getStart_time()) + " — " + AADate.getStrdotFroDateYmd(history.getEnd_time()));
                break;
        }
    }

    /**
     * Loads an uploaded image by file name; an empty name shows the placeholder.
     */
    private void showImage(ImageView img, String name, int placeholder) {
        if (!TextUtils.isEmpty(name)) {
            // The full image url is the image base url followed by the stored name.
            Xutils.displayImageInAdapter(Constant.Url.BaseImg_URL + name, img, placeholder, mContext);
        } else {
            // The placeholder is set here too, so a recycled row does not keep the previous item's
            // image.
            img.setImageResource(placeholder);
        }
    }
}
