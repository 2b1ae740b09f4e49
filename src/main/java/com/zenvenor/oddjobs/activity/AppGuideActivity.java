/*
 * Shows a swipeable intro of coloured text pages that are built in code from PAGE_TEXTS and
 * PAGE_COLORS, not from layouts. The pager adapter adds a full-size TextView for each page and
 * removes it when the page leaves. A page listener shows the start button only on the last page.
 * Either button opens MainActivity and finishes this screen, so pressing back never returns to the
 * guide.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 新版本第一次启动时的引导页（由 WelcomActivity 打开）：左右滑动几页，
 * 最后一页的"立即体验"或任一页的"跳过"进入首页。
 */
@ContentView(R.layout.activity_app_guide)
public class AppGuideActivity extends BaseActivity {

    /** 每页的文字和底色 */
    private static final String[] PAGE_TEXTS = {"打零工\n身边的零活随手接", "招人才\n全职兼职轻松招", "本地生活 · 约伴\n发现身边的精彩"};
    /**
     * Read by the same position as PAGE_TEXTS, so both arrays must keep the same length; getCount
     * counts PAGE_TEXTS only.
     */
    private static final int[] PAGE_COLORS = {0xFF3A8EE6, 0xFF2BB673, 0xFFF5A623};

    private TextView guide_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils injection also binds getEvent as the click handler for the ids listed in its
        // annotation.
        x.view().inject(this);
        ViewPager guide_pager = (ViewPager) findViewById(R.id.guide_pager);
        guide_start = (TextView) findViewById(R.id.guide_start);
        guide_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, because instantiateItem returns the view
                // it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(AppGuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(0xFFFFFFFF);
                // position always lies below getCount, so it indexes both arrays within range.
                page.setBackgroundColor(PAGE_COLORS[position]);
                page.setText(PAGE_TEXTS[position]);
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's kept range are removed and are built again by
                // instantiateItem when the user swipes back.
                container.removeView((View) object);
            }
        });
        guide_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示"立即体验"
                guide_start.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.guide_start, R.id.guide_skip})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.guide_start:
            case R.id.guide_skip:
                startActivity(new Intent(this, MainActivity.class));
                // Finishing takes the guide off the back stack, so back from MainActivity does not
                // show it again.
                finish();
                break;
        }
    }
}
