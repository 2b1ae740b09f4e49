/*
 * Reads a whole file from the app's assets into a string; Tools.initProvinceDatas uses it for
 * address.json.
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 下的文件内容
 */
public class SL_AppJsonFileReader {

    /**
     * 以 UTF-8 读出 assets/fileName 的全部内容，读取失败返回 null
     */
    public static String getJson(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads is still decoded correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // null, not an empty string, marks a missing or unreadable asset, so callers must
            // check for it.
            return null;
        } finally {
            // The asset stream is closed on success and failure alike; the ByteArrayOutputStream
            // holds no resources and needs no close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
