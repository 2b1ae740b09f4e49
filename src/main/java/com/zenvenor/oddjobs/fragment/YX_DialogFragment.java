/*
 * Lets the user pick a monthly salary from Tools.getXS() and passes the chosen string to the
 * host's YXChangeListener.
 */
package com.zenvenor.oddjobs.fragment;

import com.zenvenor.oddjobs.utils.Tools;

import java.util.List;

/**
 * 月薪选择（与招人才筛选同一份 Tools.getXS()）。宿主 Activity 实现 YXChangeListener。
 */
public class YX_DialogFragment extends ChoiceDialogFragment<String> {

    @Override
    protected String getTitle() {
        return "请选择月薪";
    }

    @Override
    protected List<String> getItems() {
        // The list is taken from Tools each time the view is created.
        return Tools.getXS();
    }

    @Override
    protected void onChosen(String item) {
        ((YXChangeListener) getActivity()).onYXChangeComplete(item);
    }

    public interface YXChangeListener {
        void onYXChangeComplete(String salary);
    }
}
