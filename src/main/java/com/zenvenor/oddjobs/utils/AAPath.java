/*
 * Resolves where photos are stored: the app-specific external Pictures folder, or an internal
 * "photo" folder when that is unavailable, creating the folder on demand before any path is
 * returned.
 */
package com.zenvenor.oddjobs.utils;

import android.os.Environment;

import com.zenvenor.oddjobs.OddJobsApplication;

import java.io.File;

/**
 * 图片保存路径
 */
public class AAPath {

    private static File getPhotoDir() {
        OddJobsApplication app = OddJobsApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(app.getFilesDir(), "photo");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 拍照/选图后保存的图片路径
     */
    public static String getPathPhoto(String fileName) {
        return new File(getPhotoDir(), fileName).getAbsolutePath();
    }

    /**
     * 用户头像（拍照、裁剪后上传）的固定路径
     */
    public static String getPathTxPhotoBuyer() {
        // A fixed file name means each new avatar overwrites the previous one at the same path.
        return new File(getPhotoDir(), "head_img.jpg").getAbsolutePath();
    }
}
