/*
 * Reads the installed versionCode of the app's own package and returns it as a string.
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AAMethod1 {

    /**
     * 当前安装的版本号（versionCode），取不到时返回空串
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the trace is printed and an empty string is returned, so
            // callers must treat "" as unknown.
            e.printStackTrace();
            return "";
        }
    }
}
