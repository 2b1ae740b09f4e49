/*
 * Forwards error-level messages to Android's Log under the given tag.
 */
package com.zenvenor.oddjobs.utils;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
