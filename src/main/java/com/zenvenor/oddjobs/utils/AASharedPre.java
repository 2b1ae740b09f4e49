/*
 * Stores and reads string values in a private SharedPreferences file named "temp".
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 临时数据保存（搜索历史、首页标签等）
 */
public class AASharedPre {

    private static final String TEMP = "temp";

    private static SharedPreferences getTemp(Context context) {
        return context.getSharedPreferences(TEMP, Context.MODE_PRIVATE);
    }

    public static void setStrToTemp(Context context, String key, String value) {
        // commit() writes synchronously before returning, so the value is on disk once this call
        // ends; its boolean result is ignored.
        getTemp(context).edit().putString(key, value).commit();
    }

    /**
     * 未保存时返回空串
     */
    public static String getStrFrTemp(Context context, String key) {
        // A stored empty string cannot be told apart from a missing key.
        return getTemp(context).getString(key, "");
    }
}
