/*
 * Feeds a ListView from a list of Trade entries, three to a row, using the item_zw_z row layout.
 * getCount and getView share the arithmetic: row p shows entries 3p to 3p+2 and hides cells past
 * the end of the list. Tapping a shown entry passes its name and id to the CheckJZInterface set
 * through setCheckInterface. getItem returns null and getItemId returns 0 for every row, so rows
 * expose no item object or id.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.Trade;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount and getView call, so later changes to this list
     * show on the next redraw.
     */
    public List<Trade> data ;
    public Context context;

    public MyAdapter( List<Trade> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * 获得总的条目,这要进行运算
     */
    @Override
    public int getCount() {
        //总条目除以每行的个数(这时候是三个)
        return (int) Math.ceil(data.size()/3.0);
    }

    /**
     * No row object is exposed; callers that need an entry must get it from the tap callback.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取每一个条目
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        //因为每个item都有分割线所以这里带入的布局都是一样的
        if (convertView==null){
            convertView = View.inflate(context, R.layout.item_zw_z,null);
            vh = new ViewHolder();
            vh.tv[0] = (TextView) convertView.findViewById(R.id.text1);
            vh.tv[1] = (TextView) convertView.findViewById(R.id.text2);
            vh.tv[2] = (TextView) convertView.findViewById(R.id.text3);
            vh.img1 = (ImageView) convertView.findViewById(R.id.line1);
            vh.img2 = (ImageView) convertView.findViewById(R.id.line2);
            convertView.setTag(vh);
        } else{
            vh = (ViewHolder) convertView.getTag();
        }
        // With 5 entries there are 2 rows: row 1 shows entries 3 and 4, and its third cell (index
        // 5) is hidden.
        for (int i = 0; i < 3; i++) {
            //判断data.size和实际的长度
            if (position*3+i <data.size()) {
                //如果在范围内就显示字
                final Trade trade = data.get(position * 3 + i);
                vh.tv[i].setText(trade.getNAME());
                vh.tv[i].setVisibility(View.VISIBLE);
                // Rebound on every call so that a recycled row reports the Trade captured for this
                // position, not the one it showed before.
                vh.tv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkjzInterface !=null) checkjzInterface.checkedJZZW(trade.getNAME(),trade.getId());
                    }
                });
            }else{
                //不在范围内就隐藏
                vh.tv[i].setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder{
        TextView[] tv = new TextView[3];
        ImageView img1,img2;

    }

    /**
     * Null until setCheckInterface is called; taps are ignored while it is null.
     */
    public CheckJZInterface checkjzInterface;

    public interface  CheckJZInterface{
        //传入被点击条目的名称和id
        public void checkedJZZW(String child,String id);
    }
    /**
     * 设置接口
     */
    public void setCheckInterface(CheckJZInterface checkInterface) {
        this.checkjzInterface = checkInterface;
    }
}
