/*
 * Launches the system camera so the photo is written straight to a file path chosen by the caller;
 * the result later arrives in the activity's onActivityResult under the given requestCode.
 */
package com.zenvenor.oddjobs.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

public class AACamera {

    /**
     * 打开相机拍照，照片写到 path，结果以 requestCode 返回
     */
    public static void cameraMethod(Activity activity, int requestCode, String path) {
        File file = new File(path);
        // Parent folders are created first so the target folder exists before the camera app
        // writes into it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // 照片以 file:// 地址交给相机
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full-size image at this path instead of returning
        // a thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }
}
