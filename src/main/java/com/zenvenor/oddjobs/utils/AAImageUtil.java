/*
 * Turns a Uri returned by the gallery or document picker into a filesystem path by inspecting its
 * scheme and authority. file Uris give their path directly; document Uris are mapped per provider
 * to a MediaStore or downloads query; any other content Uri is queried as it is. Every query goes
 * through getDataColumn, which reads the DATA column of the first matching row, and any case not
 * handled ends in null.
 */
package com.zenvenor.oddjobs.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class AAImageUtil {

    /**
     * 由相册返回的 Uri 取得图片的文件路径，取不到时返回 null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Checked first because a file Uri already carries the path and needs no lookup.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are content Uris too, so this branch must come before the generic content
        // branch below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here look like "primary:DCIM/a.jpg"; the part after the colon is relative to
                // primary external storage, giving <external storage>/DCIM/a.jpg, while other
                // volumes fall through to the null below.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri, e.g. id "15" queries row 15; a non-numeric id throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids look like "image:42": the prefix picks the MediaStore table and 42 is
                // matched against _ID; an unknown prefix leaves contentUri null, so getDataColumn
                // returns null.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
                        new String[]{split[1]});
            }
            // Document Uris from any other provider, and non-primary storage volumes, end here.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns null when the Uri is null, the query gives no cursor or no row; only the first row
     * is read.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
                // offer the DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // Closed in finally so the cursor is released even after the early return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
