/*
 * Inflates the title-bar layout into itself and hands out its back, title and action text views,
 * so screens can set text and click handlers on them directly. A fixed background color is applied
 * only when none came from the attributes. Any height that is not exact is replaced by 48dp.
 */
package com.zenvenor.oddjobs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

/**
 * 标题栏：左返回、中标题、右操作。
 */
public class AppTitleBar extends RelativeLayout {

    private TextView back;
    private TextView title;
    private TextView action;

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.aa_app_title_bar, this, true);
        // The fallback applies only when no background came from XML or a style, so a layout's own
        // background wins.
        if (getBackground() == null) {
            setBackgroundColor(0xFFFF6600);
        }
        back = (TextView) findViewById(R.id.aa_title_back);
        title = (TextView) findViewById(R.id.aa_title_text);
        action = (TextView) findViewById(R.id.aa_title_action);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 布局里高度为 wrap_content 时给标题栏 48dp
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Converts dp to pixels with the screen density, truncating fractions: at density 2.0
            // this gives 96 px. Both AT_MOST and UNSPECIFIED are replaced, so only an exact height
            // from the parent survives.
            int height = (int) (48 * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * These getters return the live views, so callers can hide them or attach listeners directly.
     */
    public TextView getTitle() {
        return title;
    }

    public TextView getBack() {
        return back;
    }

    public TextView getAction() {
        return action;
    }
}
