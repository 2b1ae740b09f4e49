/*
 * Reads trimmed text from views looked up by resource id in an activity, and holds one Gson
 * instance reused across the app, for example by Tools when it parses province data.
 */
package com.zenvenor.oddjobs.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

/**
 * 常用方法：取控件文字、共用 Gson
 */
public class AACom {

    /**
     * One Gson is reused because a Gson instance keeps no per-call state and can be shared across
     * threads.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 取输入框内容（去首尾空格）
     */
    public static String getStrFrEdit(Activity activity, int resid) {
        // The cast fails with ClassCastException if the id belongs to a view that is not an
        // EditText, and an id missing from the current layout gives null, which then fails on
        // getText().
        EditText editText = (EditText) activity.findViewById(resid);
        return editText.getText().toString().trim();
    }

    /**
     * 取文本框内容（去首尾空格）
     */
    public static String getStrFrTv(Activity activity, int resid) {
        TextView textView = (TextView) activity.findViewById(resid);
        return textView.getText().toString().trim();
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed before the check, e.g. "
     * " gives true.
     */
    public static boolean isEditEmpty(Activity activity, int resid) {
        return TextUtils.isEmpty(getStrFrEdit(activity, resid));
    }

    public static boolean isTvEmpty(Activity activity, int resid) {
        return TextUtils.isEmpty(getStrFrTv(activity, resid));
    }
}
