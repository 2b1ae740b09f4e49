/*
 * Lets the user pick a pay-unit string from a fixed list and passes that exact string to the
 * host's JZYXChangeListener.
 */
package com.zenvenor.oddjobs.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼职薪资单位选择；单位直接接在薪资数字后面发布，如 "100元/天"。
 * 宿主 Activity 实现 JZYXChangeListener。
 */
public class JZYX_DialogFragment extends ChoiceDialogFragment<String> {

    @Override
    protected String getTitle() {
        return "请选择薪资单位";
    }

    @Override
    protected List<String> getItems() {
        // A new list is built on each call, and the strings go out unchanged, so the host
        // receives, for example, "元/天", ready to append to a number.
        List<String> list = new ArrayList<>();
        list.add("元/小时");
        list.add("元/天");
        list.add("元/周");
        list.add("元/月");
        list.add("元/次");
        return list;
    }

    @Override
    protected void onChosen(String item) {
        ((JZYXChangeListener) getActivity()).onJZYXChangeComplete(item);
    }

    public interface JZYXChangeListener {
        void onJZYXChangeComplete(String unit);
    }
}
