// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served here): hands each call on to
// xUtils 3's image loader, x.image().
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BitmapUtils {

    private int loadingImageId;
    private int loadFailedImageId;

    /**
     * The Context is ignored and no cache of xUtils 2's own is set up; all loading and caching is
     * left to xUtils 3's x.image().
     */
    public BitmapUtils(Context context) {
    }

    /** 加载中显示的图片 */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImageId = resId;
        return this;
    }

    /** 加载失败显示的图片 */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImageId = resId;
        return this;
    }

    public void display(ImageView imageView, String uri) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(loadingImageId)
                .setFailureDrawableId(loadFailedImageId)
                .build();
        x.image().bind(imageView, uri, options);
    }
}
