/*
 * Wraps xUtils3 for HTTP calls and image loading. Post and Get copy a parameter map into
 * RequestParams, skipping null values and turning the rest into strings, then start the request
 * asynchronously and return its Cancelable; results arrive in the given CommonCallback. The
 * displayImage variants bind a URL to an ImageView with options built per call.
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 网络请求与图片加载（xUtils3）
 */
public class Xutils {

    /**
     * POST 请求：普通值作为表单字段（application/x-www-form-urlencoded）；
     * 只要有一个值是 File，就以 multipart/form-data 发送，文件放在它的 key 下。值为 null 的参数不发送
     */
    public static Callback.Cancelable Post(String url, Map<String, Object> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value instanceof File) {
                    params.setMultipart(true);
                    params.addBodyParameter(entry.getKey(), (File) value);
                } else {
                    // Non-File values are sent as String.valueOf text, e.g. Integer 3 as "3".
                    params.addBodyParameter(entry.getKey(), String.valueOf(value));
                }
            }
        }
        // The returned Cancelable lets the caller abort the request while it is still running.
        return x.http().post(params, callback);
    }

    /**
     * GET 请求：参数拼成查询串
     */
    public static Callback.Cancelable Get(String url, Map<String, ?> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    // Null values are dropped rather than sent as the text "null", matching Post.
                    params.addQueryStringParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return x.http().get(params, callback);
    }

    /**
     * 加载网络图片，加载中与失败时显示 defaultRes
     */
    public static void displayImage(String url, ImageView imageView, int defaultRes, Context context) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(defaultRes)
                .setFailureDrawableId(defaultRes)
                .setImageScaleType(imageView.getScaleType())
                .setFadeIn(true)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 加载网络图片（无占位图）
     */
    public static void displayImage(String url, ImageView imageView, Context context) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(imageView.getScaleType())
                .setFadeIn(true)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 列表中加载图片：复用的 ImageView 先显示占位图，避免显示上一行的图片
     */
    public static void displayImageInAdapter(String url, ImageView imageView, int defaultRes, Context context) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(defaultRes)
                .setFailureDrawableId(defaultRes)
                .setForceLoadingDrawable(true)
                .setImageScaleType(imageView.getScaleType())
                .setUseMemCache(true)
                .build();
        x.image().bind(imageView, url, options);
    }
}
