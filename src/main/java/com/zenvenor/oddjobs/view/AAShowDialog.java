/*
 * Builds and shows a platform AlertDialog with a title, a message and one button that only closes
 * it. The shorter overloads fill in the default button text and title, then pass everything to the
 * five-argument form.
 */
package com.zenvenor.oddjobs.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * 通用提示框：一条消息和一个确认按钮。
 */
public class AAShowDialog {

    /**
     * @param isunCancle true 时不能用返回键或点外部关闭，只能点按钮
     */
    public static void showAlert(boolean isunCancle, Context context, String msg) {
        showAlert(isunCancle, context, "确定", "提示", msg);
    }

    public static void showAlert(Activity activity, String msg) {
        showAlert(false, activity, "确定", "提示", msg);
    }

    public static void showAlert(Activity activity, String title, String msg) {
        showAlert(false, activity, "确定", title, msg);
    }

    /**
     * @param ok 按钮文字
     */
    public static void showAlert(boolean isunCancle, Context context, String ok, String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, null)
                .create();
        // Both flags take the inverse of isunCancle, so false keeps the normal back-key and
        // outside-touch dismissal.
        dialog.setCancelable(!isunCancle);
        dialog.setCanceledOnTouchOutside(!isunCancle);
        dialog.show();
    }
}
