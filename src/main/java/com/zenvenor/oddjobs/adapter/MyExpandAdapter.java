/*
 * Backs an ExpandableListView in which each group heading is a key of the map. Each group's single
 * child row shows all of that key's QZ_Trade entries as tags in a TagFlowLayout, and a group with
 * an empty list has no child row. The entry whose id equals the value passed to setMyId is drawn
 * as selected. Selections made in the flow layout are passed as name and id to the CheckInterface
 * listener. setMyId changes only child views bound after the call, because the match is made in
 * getChildView.
 */
package com.zenvenor.oddjobs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.QZ_Trade;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyExpandAdapter extends BaseExpandableListAdapter {

    private List<String> types;
    /**
     * Replaced by the constructor's map; each group name in types must have a list here.
     */
    private Map<String, List<QZ_Trade>> mCitisDatasMap = new HashMap<>();
    private Context context;
    public int flag = 0;
    boolean iszhankai = false;
    /**
     * Compared with each entry's id when a child row is bound; while it is null, no equals check
     * matches, so no tag is preselected.
     */
    private String myId;


    public MyExpandAdapter(List<String> provinceDatas,
                           Map<String, List<QZ_Trade>> citisDatasMap, Context context) {
        this.types = provinceDatas;
        this.mCitisDatasMap = citisDatasMap;
        this.context = context;
    }

    public void setMyId(String myid){
        this.myId = myid;
    }

    @Override
    public int getGroupCount() {
        return types.size();
    }

    /**
     * For example, a group with 5 entries yields 1 child, and a group with 0 entries yields none,
     * so expanding it shows nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // all entries of a group are shown in one flow layout
        return  mCitisDatasMap.get(types.get(groupPosition)).size()>0?1:0;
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

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder gholder;
        if (convertView == null) {
            gholder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_zw_fs, null);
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
        // Inflates item_zw_zfs only when no recycled view is offered and keeps its flow layout in
        // the tag for reuse.
        if (convertView == null) {
            cholder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_zw_zfs, null);
            cholder.tagFlowLayout = (TagFlowLayout) convertView.findViewById(R.id.tagFlowLayout);

            convertView.setTag(cholder);
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }
        // Copied into a final local so that the anonymous TagAdapter can use this row's flow
        // layout as the inflation parent.
        final ChildViewHolder holder =cholder;
        final LayoutInflater mInflater = LayoutInflater.from(context);

        // A new TagAdapter is built on every bind from the group's current list, so a recycled row
        // always shows the tags of the group being drawn.
        final TagAdapter<QZ_Trade> tagAdapter = new TagAdapter<QZ_Trade>(mCitisDatasMap.get(types.get(groupPosition)))
        {
            @Override
            public View getView(FlowLayout parent, int position, QZ_Trade item)
            {
                // With attachToRoot false, the flow layout supplies only the layout params, and
                // the TextView is returned to the adapter instead of being added here.
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        holder.tagFlowLayout, false);
                tv.setText(item.getNAME());
                return tv;
            }
        };
        cholder.tagFlowLayout.setAdapter(tagAdapter);
        // Passes the index of each entry whose id equals myId to setSelectedList; for example, if
        // myId matches entry 2, the third tag is selected.
        for(int i=0;i<mCitisDatasMap.get(types.get(groupPosition)).size();i++)
        {
            if (mCitisDatasMap.get(types.get(groupPosition)).get(i).getId().equals(myId))
                tagAdapter.setSelectedList(i);
        }

        /**
         * 设置FlowLayout的点击事件
         */
        cholder.tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener()
        {
            @Override
            public void onSelected(Set<Integer> selectPosSet)
            {
                // Reports every position in the selected set, not only the one just tapped, so one
                // selection can trigger several listener calls; the positions index the same group
                // list the TagAdapter was built from.
                for (Integer pos : selectPosSet) {
                    QZ_Trade qz_trade = mCitisDatasMap.get(types.get(groupPosition)).get(pos);
                    if(checkInterface !=null) checkInterface.checkedChild(qz_trade.getNAME(),qz_trade.getId());
                }
            }
        });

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
        TagFlowLayout tagFlowLayout;
    }

    /**
     * Receives the name and id of each selected tag; it is null until setCheckInterface is called.
     */
    public CheckInterface checkInterface;

    public interface CheckInterface {
        public void checkedChild(String child,String id);
    }


    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }
}
