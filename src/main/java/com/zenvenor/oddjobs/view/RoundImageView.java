/*
 * Clips drawing to the largest circle that fits the padded content area, then lets the normal
 * ImageView drawing run inside that clip.
 */
package com.zenvenor.oddjobs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按视图内切圆裁剪后再画图片。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter side, centered in the padded box. Content 100 by 60 px
        // gives radius 30, so a non-square view still shows a circle, not an oval.
        float radius = Math.min(width, height) / 2f;
        // One Path is reused and rebuilt from the current size on every draw, so size changes are
        // picked up without allocating each frame.
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, Path.Direction.CW);
        // save and restore bracket the clip so it doesn't carry over to later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
