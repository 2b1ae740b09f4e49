/*
 * Lets the user pick an education level from Tools.getXL() and passes the chosen string to the
 * host's XLChangeListener.
 */
package com.zenvenor.oddjobs.fragment;

import com.zenvenor.oddjobs.utils.Tools;

import java.util.List;

/**
 * 学历选择（与招人才筛选同一份 Tools.getXL()）。宿主 Activity 实现 XLChangeListener。
 */
public class XL_DialogFragment extends ChoiceDialogFragment<String> {

    @Override
    protected String getTitle() {
        return "请选择学历";
    }

    @Override
    protected List<String> getItems() {
        // The list is taken from Tools each time the view is created.
        return Tools.getXL();
    }

    @Override
    protected void onChosen(String item) {
        ((XLChangeListener) getActivity()).onXLChangeComplete(item);
    }

    public interface XLChangeListener {
        void onXLChangeComplete(String education);
    }
}
