/*
 * Shows a short Toast using the application instance as Context, so it works from code that holds
 * no Activity.
 */
package com.zenvenor.oddjobs.utils;

import android.widget.Toast;

import com.zenvenor.oddjobs.OddJobsApplication;

/**
 * 不需要传 Context 的 Toast
 */
public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(OddJobsApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
