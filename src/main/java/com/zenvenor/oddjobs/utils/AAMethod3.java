/*
 * Copies one file to another through FileChannel.transferTo, creating the target's parent folders
 * first. Failures are only printed, so the method gives the caller no success or failure signal.
 */
package com.zenvenor.oddjobs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AAMethod3 {

    /**
     * 用文件通道复制文件 s 到 t
     */
    public static void fileChannelCopy(File s, File t) {
        if (t.getParentFile() != null) {
            t.getParentFile().mkdirs();
        }
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(s);
            // FileOutputStream truncates an existing target, so the copy replaces its content
            // rather than appending.
            fo = new FileOutputStream(t);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            // The whole source, from position 0 to its current size, is handed over in one call.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing each stream also closes the channel obtained from it, so the channels
                // need no separate close.
                if (fi != null) fi.close();
                if (fo != null) fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
