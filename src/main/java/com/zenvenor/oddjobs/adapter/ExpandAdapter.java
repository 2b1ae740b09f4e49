/*
 * Supplies an ExpandableListView with one header row for each name in the types list. Under each
 * header it shows the QZ_Trade entries stored in the map under that name, three to a child row.
 * getChildrenCount and getChildView use the same row arithmetic: child row r shows entries 3r,
 * 3r+1 and 3r+2 of the group's list. Tapping a shown entry passes its name and id to the
 * CheckInterface listener set through setCheckInterface, and taps do nothing while no listener is
 * set. Every group name needs a list in the map, because both methods look it up and call size on
 * it.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.QZ_Trade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Group names in display order; each one is also the key for that group's list in
     * mCitisDatasMap.
     */
    private List<String> types;
    /**
     * The constructor replaces this empty map with the map it is given, so the caller's map is
     * shared and not copied.
     */
    private Map<String, List<QZ_Trade>> mCitisDatasMap = new HashMap<>();
    private Context context;
    public int flag = 0;
    boolean iszhankai = false;

    public ExpandAdapter(List<String> provinceDatas,
                         Map<String, List<QZ_Trade>> citisDatasMap, Context context) {
        this.types = provinceDatas;
        this.mCitisDatasMap = citisDatasMap;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return types.size();
    }

    /**
     * Rounds up so that a partial last row still gets a child: 7 entries give ceil(7/3.0) = 3
     * rows, and the last row holds one entry.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // three entries per row
        return  (int) Math.ceil(mCitisDatasMap.get(types.get(groupPosition)).size()/3.0);
    }

    @Override
    public String getGroup(int groupPosition) {
        return types.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mCitisDatasMap.get(types.get(groupPosition)).get(childPosition).getNAME();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which shift when the data changes, so they are reported as not
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder gholder;
        // item_zw is inflated only when no recycled view is offered; a recycled view carries its
        // holder in its tag, so the findViewById lookups are not repeated.
        if (convertView == null) {
            gholder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_zw, null);
            gholder.provinceName = (TextView) convertView.findViewById(R.id.grou_name);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }
        gholder.provinceName.setText(getGroup(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder cholder;
        // Recycled child rows keep their three TextViews in the holder array, indexed to match the
        // cell loop below.
        if (convertView == null) {
            cholder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_zw_z, null);
            cholder.tv[0] = (TextView) convertView.findViewById(R.id.text1);
            cholder.tv[1] = (TextView) convertView.findViewById(R.id.text2);
            cholder.tv[2] = (TextView) convertView.findViewById(R.id.text3);
            cholder.img1 = (ImageView) convertView.findViewById(R.id.line1);
            cholder.img2 = (ImageView) convertView.findViewById(R.id.line2);
            cholder.zbottom = convertView
                    .findViewById(R.id.view_z);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }
        // Fills the three cells of row childPosition. With 4 entries, row 1 shows entry 3 in its
        // first cell and hides the other two; INVISIBLE, unlike GONE, keeps the hidden cells'
        // space in the layout.
        for (int i = 0; i < 3; i++) {
            if (childPosition*3+i < mCitisDatasMap.get(types.get(groupPosition)).size()) {
                final String name = mCitisDatasMap.get(types.get(groupPosition)).get(childPosition*3+i).getNAME();
                final String id = mCitisDatasMap.get(types.get(groupPosition)).get(childPosition*3+i).getId();
                cholder.tv[i].setText(name);
                cholder.tv[i].setVisibility(View.VISIBLE);
                // A new listener is attached on every bind and replaces the one left by the row
                // this recycled view showed before, so a tap reports the name and id captured for
                // the entry shown now.
                cholder.tv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkInterface !=null) checkInterface.checkedChild(name,id);
                    }
                });
            }else{
                cholder.tv[i].setVisibility(View.INVISIBLE);
            }
        }
        // Reset first because the view may be recycled from a last child; only the last child row
        // of a group shows the view_z bottom view.
        cholder.zbottom.setVisibility(View.GONE);
        if (isLastChild) {
            cholder.zbottom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView provinceName;
        LinearLayout xuanzeshen;
        ImageView groupCheck;
        CheckBox checkbox;
    }

    private class ChildViewHolder {
        TextView[] tv = new TextView[3];
         TextView cityName;
        ImageView img1,img2;
        View zbottom;
    }

    /**
     * Receives the name and id of a tapped entry; it is null until setCheckInterface is called.
     */
    public CheckInterface checkInterface;

    public interface CheckInterface {
        public void checkedChild(String child,String id);
    }


    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }
}
