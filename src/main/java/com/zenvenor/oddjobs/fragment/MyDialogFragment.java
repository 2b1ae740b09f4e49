/*
 * Lets the user pick a length of work experience from Tools.getJL() and passes the chosen string
 * to the host's CountChangeListener.
 */
package com.zenvenor.oddjobs.fragment;

import com.zenvenor.oddjobs.utils.Tools;

import java.util.List;

/**
 * 工作年限选择（与招人才筛选同一份 Tools.getJL()）。宿主 Activity 实现 CountChangeListener。
 */
public class MyDialogFragment extends ChoiceDialogFragment<String> {

    @Override
    protected String getTitle() {
        return "请选择工作年限";
    }

    @Override
    protected List<String> getItems() {
        // The list is taken from Tools each time the view is created.
        return Tools.getJL();
    }

    @Override
    protected void onChosen(String item) {
        ((CountChangeListener) getActivity()).onCountChangeComplete(item);
    }

    public interface CountChangeListener {
        void onCountChangeComplete(String count);
    }
}
