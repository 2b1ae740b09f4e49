/*
 * Shows a fixed notice with a single button. The button's listener is null, so pressing it only
 * closes the dialog.
 */
package com.zenvenor.oddjobs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 首页尚未开放的分类（帮忙、公益、玩物、学习）点开后的提示。
 */
public class NoDoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("该功能暂未开放，敬请期待")
                .setPositiveButton("知道了", null)
                .create();
    }
}
