// Stand-in for hongyang's FlowLayout library's flowlayout.TagAdapter (not served here): the data
// behind a TagFlowLayout: the items, the view made for each, and the positions shown selected
// when the layout is (re)built.
package flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    private TagFlowLayout attached;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    /** 为第 position 个数据生成标签视图 */
    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Replaces the selected positions and rebuilds the layout with them. Positions outside the
     * data (e.g. -1) select nothing, so setSelectedList(-1) clears the selection.
     */
    public void setSelectedList(int... positions) {
        checkedPositions.clear();
        for (int position : positions) {
            checkedPositions.add(position);
        }
        notifyDataChanged();
    }

    /** 数据变了：重建标签，选中状态回到 setSelectedList 给的位置 */
    public void notifyDataChanged() {
        if (attached != null) {
            attached.rebuild();
        }
    }

    Set<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    void attach(TagFlowLayout layout) {
        this.attached = layout;
    }
}
