/*
 * Shows a short-duration Toast through the caller's Context.
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;
import android.widget.Toast;

public class AAToast {

    public static void toastShow(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
