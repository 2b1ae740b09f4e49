/*
 * Offers two posting types and hands the chosen label string to the host's QZ_JZChangeListener.
 */
package com.zenvenor.oddjobs.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 招人才：选择发布全职职位或兼职职位。宿主 Activity 实现 QZ_JZChangeListener。
 */
public class QZ_JZDialogFragment extends ChoiceDialogFragment<String> {

    @Override
    protected String getTitle() {
        return "请选择职位类型";
    }

    @Override
    protected List<String> getItems() {
        // The host receives the label text itself, so it tells the choices apart by these exact
        // strings: index 0 is the full-time label and index 1 the part-time one.
        List<String> list = new ArrayList<>();
        list.add("发布全职职位");
        list.add("发布兼职职位");
        return list;
    }

    @Override
    protected void onChosen(String item) {
        ((QZ_JZChangeListener) getActivity()).onQZ_JZChangeComplete(item);
    }

    public interface QZ_JZChangeListener {
        void onQZ_JZChangeComplete(String type);
    }
}
