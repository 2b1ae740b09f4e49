/*
 * Shows a full-screen single-choice list. Subclasses supply the title, the items, each row's text
 * and what a pick does. This class inflates fragment_my_dialog, fills an AAComAdapter with
 * item_city rows, and dismisses itself after a pick or a tap on close or screen. getItems() is
 * read once in onCreateView and kept in items; onViewCreated and the click handler both use that
 * list, so a subclass's arguments must be set before the view is created.
 */
package com.zenvenor.oddjobs.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;

import java.util.List;

/**
 * 单选列表弹窗（学历、月薪、工作年限、薪资单位、全职/兼职、银行、省市区）的共同部分:
 * 全屏 fragment_my_dialog，标题，列表一行一项；点中一项交给 onChosen，然后关闭。
 * 点 close 或空白处 screen 只关闭。
 */
public abstract class ChoiceDialogFragment<T> extends DialogFragment {

    /**
     * Shared by the adapter and the click handler, so a click's position indexes the same list
     * that was drawn.
     */
    protected List<T> items;

    /** 弹窗标题 */
    protected abstract String getTitle();

    /** 列表的选项 */
    protected abstract List<T> getItems();

    /** 一行显示的文字（默认是选项本身） */
    protected String getName(T item) {
        return String.valueOf(item);
    }

    /** 选中一项 */
    protected abstract void onChosen(T item);

    /** 行尾是否显示箭头（还有下一级时） */
    protected boolean hasNext() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        items = getItems();
        return inflater.inflate(R.layout.fragment_my_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView close = (TextView) view.findViewById(R.id.close);
        TextView title = (TextView) view.findViewById(R.id.title);
        ListView list = (ListView) view.findViewById(R.id.year_list);
        View screen = view.findViewById(R.id.screen);
        title.setText(getTitle());
        AAComAdapter<T> adapter = new AAComAdapter<T>(getActivity(), R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, T mt) {
                holder.setText(R.id.city_name, getName(mt));
                // The arrow follows hasNext() for every row alike; only a subclass that opens
                // another level, such as CityFragment, returns true.
                holder.setVisiable(R.id.img_arrow, hasNext() ? View.VISIBLE : View.GONE);
            }
        };
        list.setAdapter(adapter);
        adapter.addData(items);
        View.OnClickListener closer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        close.setOnClickListener(closer);
        screen.setOnClickListener(closer);
        // onChosen runs before dismiss(), while getActivity() and getFragmentManager() are still
        // usable; this is what lets CityFragment open the next level from its pick.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 选择交给宿主（或打开下一级）后关闭本弹窗，屏幕上只留一个选择框
                onChosen(items.get(position));
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 与 ProvinceFragment 一样铺满屏幕，背后是 dialog_bg
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_bg)));
        // On every start, after super.onStart(), the window is given the display's full pixel
        // width and height and is centred.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
}
