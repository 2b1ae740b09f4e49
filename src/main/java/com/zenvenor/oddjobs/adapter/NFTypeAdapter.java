/*
 * Feeds an AdapterView, such as a ListView, with a mixed list of FJOrder entries. Each entry is
 * drawn with one of four caller-supplied layouts, chosen by its TYPE. resetData replaces the
 * backing list and addData appends to it, and both call notifyDataSetChanged so the list asks
 * getView for its rows again. For a new row, getView inflates the layout and builds a matching
 * holder; for a recycled row it reads the holder back. It then binds the entry's fields by type.
 * An empty reset leaves a single null entry, which getView shows as a no-data view.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.BaseActivity;
import com.zenvenor.oddjobs.bean.FJOrder;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.Xutils;

import java.util.ArrayList;
import java.util.List;

public class NFTypeAdapter extends BaseAdapter {
    private BaseActivity baseActivity;
    public Context mContext;
    public LayoutInflater mLayoutInflater;
    private int mlayoutId1;
    private int mlayoutId2;
    private int mlayoutId3;
    private int mlayoutId4;
    private AAViewHolder holder1;
    private AAViewHolder holder2;
    private AAViewHolder holder3;
    private AAViewHolder holder4;
    /**
     * The backing list, which may hold one null entry as the no-data marker. getCount, getItem and
     * getItemViewType all index into it directly.
     */
    private ArrayList<FJOrder> listDatas = new ArrayList<>();
    private boolean showFresh = false;
    /**
     * When true, resetData turns an empty result into a single null entry, which getView draws as
     * the no-data layout.
     */
    private boolean showNoData = true;

    /**
     * Starts with an empty list of its own. The four layout ids are used both to inflate rows and
     * as tag keys for their holders, so each must be a real resource id.
     */
    public NFTypeAdapter(Context context, BaseActivity baseActivity,
                         int mlayoutId1, int mlayoutId2, int mlayoutId3, int mlayoutId4) {
        this.listDatas.clear();
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mlayoutId1 = mlayoutId1;
        this.mlayoutId2 = mlayoutId2;
        this.mlayoutId3 = mlayoutId3;
        this.mlayoutId4 = mlayoutId4;
        this.baseActivity = baseActivity;

    }

    /**
     * Keeps the caller's list object itself, not a copy, so resetData and addData change the
     * caller's list too. baseActivity stays null with this constructor.
     */
    public NFTypeAdapter(ArrayList<FJOrder> listDatas, Context context,
                         int mlayoutId1, int mlayoutId2, int mlayoutId3, int mlayoutId4) {
        this.listDatas = listDatas;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mlayoutId1 = mlayoutId1;
        this.mlayoutId2 = mlayoutId2;
        this.mlayoutId3 = mlayoutId3;
        this.mlayoutId4 = mlayoutId4;
    }

    /**
     * Empties and refills the backing list in place. With showNoData set, an empty mDatas leaves
     * [null], which getCount reports as one row and getView draws as the no-data layout.
     */
    public void resetData(List<FJOrder> mDatas) {
        listDatas.clear();
        listDatas.addAll(mDatas);
        if (showNoData && listDatas.size() == 0) {
            listDatas.add(null);
        }
        notifyDataSetChanged();

    }

    /**
     * Appends the entries, first dropping a null placeholder left by resetData.
     */
    public void addData(List<FJOrder> mDatas) {
        // remove(Object) drops only the first null. If mDatas is empty, the list ends up empty
        // with no placeholder.
        listDatas.remove(null);
        listDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    /**
     * The null placeholder is ignored by the list's recycling, so its no-data view is never handed
     * back for a real row. Every other entry has a TYPE from 1 to 4, which maps to 0 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        return listDatas.get(position) == null ? IGNORE_ITEM_VIEW_TYPE
                : listDatas.get(position).getTYPE() - 1;
    }

    /**
     * Must agree with getItemViewType: four types cover TYPE 1 to 4. The list reads this once, when
     * the adapter is set, so it must not depend on the entries.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        // Counts the null placeholder as a row, so an empty reset still reports 1.
        return listDatas.size();

    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids carry no meaning across resetData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The no-data layout is used only when the null entry is the sole entry. It is inflated
        // fresh on every call, because its type is ignored by recycling and convertView is not
        // reused here.
        if (listDatas.get(position) == null && listDatas.size() == 1) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.sl_list_nodata, parent, false);
        } else {
            FJOrder fjOrder = listDatas.get(position);
            // The type is TYPE minus one, 0 to 3, and it picks both the layout and the holder
            // class. For example, TYPE 3 gives 2, which selects mlayoutId3 and ViewHolderThree.
            int type = getItemViewType(position);
            ViewHolderFirst vf = null;
            ViewHolderSecond vs = null;
            ViewHolderThree vt = null;
            ViewHolderFouth vfo = null;
            // A null convertView means no recycled row of this type is available, so the layout is
            // inflated and its child views are looked up once.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = mLayoutInflater.inflate(mlayoutId1, null);
                        vf = new ViewHolderFirst();
                        vf.img = (ImageView) convertView.findViewById(R.id.img);
                        vf.lines_gray = (ImageView) convertView.findViewById(R.id.lines_gray);
                        vf.tv_cntent = (TextView) convertView.findViewById(R.id.tv_cntent);
                        vf.line_white = convertView.findViewById(R.id.line_white);
                        vf.tv_xiangjie = (TextView) convertView.findViewById(R.id.tv_xiangjie);
                        vf.item_top = (LinearLayout) convertView.findViewById(R.id.item_top);
                        vf.item = (LinearLayout) convertView.findViewById(R.id.item);
                        vf.distance = (TextView) convertView.findViewById(R.id.distance);
                        vf.start_time = (TextView) convertView.findViewById(R.id.start_time);
                        vf.hitCount = (TextView) convertView.findViewById(R.id.hitCount);
                        // The holder is stored under the layout id as key. View.setTag(int,
                        // Object) requires a resource id as key, and a layout id is one. The
                        // recycled-view branch reads it back with the same key.
                        convertView.setTag(mlayoutId1, vf);
                        break;
                    case 1:
                        convertView = mLayoutInflater.inflate(mlayoutId2, null);
                        vs = new ViewHolderSecond();
                        vs.xinzhi = (TextView) convertView.findViewById(R.id.xinzhi);
                        vs.company_name = (TextView) convertView.findViewById(R.id.company_name);
                        vs.rz_state = (TextView) convertView.findViewById(R.id.rz_state);
                        vs.address = (TextView) convertView.findViewById(R.id.address);
                        vs.yeas = (TextView) convertView.findViewById(R.id.yeas);
                        vs.xueli = (TextView) convertView.findViewById(R.id.xueli);
                        vs.img = (ImageView) convertView.findViewById(R.id.img);
                        vs.name = (TextView) convertView.findViewById(R.id.name);
                        vs.job = (TextView) convertView.findViewById(R.id.job);
                        vs.item = (LinearLayout) convertView.findViewById(R.id.item);
                        vs.zp_zw = (TextView) convertView.findViewById(R.id.zp_zw);
                        vs.hitCount = (TextView) convertView.findViewById(R.id.hitCount);
                        convertView.setTag(mlayoutId2, vs);

                        break;
                    case 2:
                        convertView = mLayoutInflater.inflate(mlayoutId3, null);
                        vt = new ViewHolderThree();
                        vt.img = (ImageView) convertView.findViewById(R.id.img);
                        vt.address_name = (TextView) convertView.findViewById(R.id.address_name);
                        vt.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        vt.address = (TextView) convertView.findViewById(R.id.address);
                        vt.time = (TextView) convertView.findViewById(R.id.time);
                        vt.item = (LinearLayout) convertView.findViewById(R.id.item);
                        convertView.setTag(mlayoutId3, vt);
                        break;
                    case 3:
                        convertView = mLayoutInflater.inflate(mlayoutId4, null);
                        vfo = new ViewHolderFouth();
                        vfo.img = (ImageView) convertView.findViewById(R.id.img);
                        vfo.lines_gray = (ImageView) convertView.findViewById(R.id.lines_gray);
                        vfo.tv_cntent = (TextView) convertView.findViewById(R.id.tv_cntent);
                        vfo.line_white = convertView.findViewById(R.id.line_white);
                        vfo.tv_xiangjie = (TextView) convertView.findViewById(R.id.tv_xiangjie);
                        vfo.item_top = (LinearLayout) convertView.findViewById(R.id.item_top);
                        vfo.ralt_layout = (RelativeLayout) convertView.findViewById(R.id.ralt_layout);
                        vfo.item = (LinearLayout) convertView.findViewById(R.id.item);
                        vfo.distance = (TextView) convertView.findViewById(R.id.distance);
                        vfo.hitCount = (TextView) convertView.findViewById(R.id.hitCount);
                        vfo.time = (TextView) convertView.findViewById(R.id.start_time);
                        convertView.setTag(mlayoutId4, vfo);
                        break;
                }

            } else {
                // A recycled view comes from a row of the same view type, so the holder under that
                // type's layout id has the class cast here.
                switch (type) {
                    case 0:
                        vf = (ViewHolderFirst) convertView
                                .getTag(mlayoutId1);
                        break;
                    case 1:
                        vs = (ViewHolderSecond) convertView
                                .getTag(mlayoutId2);
                        break;
                    case 2:
                        vt = (ViewHolderThree) convertView
                                .getTag(mlayoutId3);
                        break;
                    case 3:
                        vfo = (ViewHolderFouth) convertView
                                .getTag(mlayoutId4);
                        break;
                }
            }
            // Binding runs for both new and recycled rows, so each bound field is set on every
            // call and overwrites what the previous entry left.
            switch (type) {
                case 0:
                    // A non-empty image path is appended to the base image URL, with the default
                    // drawable passed along. An empty path sets the default directly, which also
                    // replaces any image left on a recycled view.
                    if (!TextUtils.isEmpty(fjOrder.getImg())) {
                        Xutils.displayImageInAdapter(Constant.Url.BaseImg_URL + fjOrder.getImg(), vf.img, R.mipmap.head_deflaut, mContext);
                    } else {
                        vf.img.setImageResource(R.mipmap.head_deflaut);
                    }
                    vf.tv_cntent.setText(fjOrder.getTitle());
                    vf.tv_xiangjie.setText(fjOrder.getContent());
                    // INVISIBLE hides the gray line but keeps its space in the layout.
                    vf.lines_gray.setVisibility(View.INVISIBLE);
                    // Values under 1000 are shown raw with an m suffix, so 850 becomes 850m.
                    // Larger values use float division, so 2500 becomes 2500 / 1000 = 2.5 and
                    // shows as 2.5Km.
                    if (Float.valueOf(fjOrder.getDistance()) < 1000) {
                        vf.distance.setText(fjOrder.getDistance() + "m");
                    } else {
                        vf.distance.setText(Float.valueOf(fjOrder.getDistance()) / 1000 + "Km");
                    }
                    // The hit count is followed by a fixed suffix character.
                    vf.hitCount.setText(fjOrder.getHitCount() + "次");
                    vf.start_time.setText(AADate.getStrFroDateYmd(fjOrder.getStart_time()));
                    break;
                case 1:
                    vs.zp_zw.setText(fjOrder.getTitle());
                    vs.company_name.setText(fjOrder.getName());
                    vs.xinzhi.setText(fjOrder.getReward());
                    vs.yeas.setText(fjOrder.getWork_year());
                    vs.xueli.setText(fjOrder.getEducation());
                    vs.hitCount.setText(fjOrder.getHitCount() + "次");
                    if (!TextUtils.isEmpty(fjOrder.getImg())) {
                        Xutils.displayImageInAdapter(Constant.Url.BaseImg_URL + fjOrder.getImg(), vs.img, R.mipmap.head_deflaut, mContext);
                    } else {
                        vs.img.setImageResource(R.mipmap.head_deflaut);
                    }
                    vs.name.setText(fjOrder.getName());
                    // Province and city names are joined by a single space.
                    vs.address.setText(fjOrder.getProvincename() + " " + fjOrder.getCityname());
                    break;
                case 2:
                    if (!TextUtils.isEmpty(fjOrder.getImg())) {
                        // Type 2 falls back to card_default rather than the head_deflaut drawable
                        // that the other three types use.
                        Xutils.displayImageInAdapter(Constant.Url.BaseImg_URL + fjOrder.getImg(), vt.img, R.mipmap.card_default, mContext);
                    } else {
                        vt.img.setImageResource(R.mipmap.card_default);
                    }
                    vt.address_name.setText(fjOrder.getTitle());
                    vt.tv_content.setText(fjOrder.getContent());
                    vt.address.setText(fjOrder.getName());
                    // Shows a start to end range, with each date formatted by
                    // AADate.getStrdotFroDateYmd and joined by a spaced dash.
                    vt.time.setText(AADate.getStrdotFroDateYmd(fjOrder.getStart_time()) + " — " + AADate.getStrdotFroDateYmd(fjOrder.getEnd_time()));
                    break;
                case 3:
                    if (!TextUtils.isEmpty(fjOrder.getImg())) {
                        Xutils.displayImageInAdapter(Constant.Url.BaseImg_URL + fjOrder.getImg(), vfo.img, R.mipmap.head_deflaut, mContext);
                    } else {
                        vfo.img.setImageResource(R.mipmap.head_deflaut);
                    }
                    vfo.tv_cntent.setText(fjOrder.getTitle());
                    vfo.tv_xiangjie.setText(fjOrder.getContent());
                    vfo.lines_gray.setVisibility(View.INVISIBLE);
                    // Uses the same metres and kilometres rule as type 0.
                    if (Float.valueOf(fjOrder.getDistance()) < 1000) {
                        vfo.distance.setText(fjOrder.getDistance() + "m");
                    } else {
                        vfo.distance.setText(Float.valueOf(fjOrder.getDistance()) / 1000 + "Km");
                    }
                    vfo.hitCount.setText(fjOrder.getHitCount() + "次");
                    // Unlike type 0, this holder keeps its date view in the field time, though
                    // that field is looked up from R.id.start_time.
                    vfo.time.setText(AADate.getStrFroDateYmd(fjOrder.getStart_time()));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Child views of mlayoutId1, used for type 0. They are found once per inflated row and reused
     * when the row is recycled.
     */
    public class ViewHolderFirst {
        public LinearLayout item;
        public LinearLayout item_top;
        public ImageView img;
        public TextView distance;
        public ImageView lines_gray;
        public TextView tv_cntent;
        public View line_white;
        public TextView tv_xiangjie;
        public TextView tv_name;
        public TextView hitCount;
        public TextView start_time;
    }

    /**
     * Child views of mlayoutId3, used for type 2: an image, title, content, name and date range.
     */
    public static class ViewHolderThree {
        public  LinearLayout item;
        public  ImageView img;
        public  TextView address;
        public TextView address_name;
        public TextView tv_content;
        public TextView time;
    }
    /**
     * Child views of mlayoutId4, used for type 3. They mirror ViewHolderFirst, add ralt_layout,
     * and keep the date view in time.
     */
    public static class ViewHolderFouth {
        public LinearLayout item;
        public LinearLayout item_top;
        public ImageView img;
        public TextView distance;
        public ImageView lines_gray;
        public TextView tv_cntent;
        public View line_white;
        public TextView tv_xiangjie;
        public TextView tv_name;
        public TextView hitCount;
        public TextView time;
        public RelativeLayout ralt_layout;
    }
    /**
     * Child views of mlayoutId2, used for type 1. They are filled from the title, name, reward,
     * work year, education, hit count, image and location fields.
     */
    public static class ViewHolderSecond {
        public ImageView img;
        public LinearLayout  item;
        public TextView job;
        public TextView zp_zw;
        public TextView company_name;
        public TextView xinzhi;
        public TextView rz_state;
        public TextView address;
        public TextView yeas;
        public TextView hitCount;
        public TextView xueli;
        public TextView name;
    }

}
