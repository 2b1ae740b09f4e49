/*
 * Hosts a ViewPager built in code. Its pages are ImageViews created on demand from the infos list,
 * with loading and clicks handed to the listener. Auto-advance is driven by one Runnable on a
 * main-looper Handler. Every change to the list, the autoCycle flag or the attached state goes
 * through scheduleCycle, which cancels the pending tick before it may post a new one, so changes
 * don't stack extra ticks.
 */
package com.zenvenor.oddjobs.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 首页轮播图：ViewPager 一页一张图，图片由监听的 displayImage 加载，点击交给 onImageClick；
 * 打开自动轮播后每 CYCLE_DELAY 毫秒翻到下一张（最后一张之后回到第一张），只在显示在窗口上时轮播。
 */
public class AA_CycleImageView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    public interface ImageCycleViewListener {
        /** 加载一张图片 */
        void displayImage(String imageURL, ImageView imageView);

        /** 点击了一张图片 */
        void onImageClick(AA_ImageCycle_Info info, int postion, View imageView);
    }

    private final ViewPager viewPager;
    private final ArrayList<AA_ImageCycle_Info> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private final CyclePagerAdapter adapter = new CyclePagerAdapter();
    private boolean autoCycle;
    private boolean attached;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // The size check skips turning when there are zero or one images, which also avoids a
            // modulo by zero. The modulo wraps the last page back to the first: with 3 images,
            // item 2 becomes (2+1)%3 = 0.
            if (infos.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % infos.size());
            }
            // The task reposts itself through scheduleCycle, which re-checks autoCycle, attachment
            // and size, so the loop stops on its own once any of them fails.
            scheduleCycle();
        }
    };

    public AA_CycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A view without an id has no state saved, so the generated id lets the pager's position
        // be kept across restores.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(adapter);
    }

    /** 设置轮播的图片和监听 */
    public void setImageResources(ArrayList<AA_ImageCycle_Info> list, ImageCycleViewListener listener) {
        this.listener = listener;
        infos.clear();
        // The entries are copied into infos, so later changes to the caller's list don't reach the
        // pager. A null list throws in addAll.
        infos.addAll(list);
        // The notify comes before the jump to page 0 so the pager already sees the new count.
        // Because getItemPosition returns POSITION_NONE, every old page is rebuilt.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        // Restarts the timer, so the first turn comes a full CYCLE_DELAY after new data.
        scheduleCycle();
    }

    /** 是否自动轮播 */
    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        scheduleCycle();
    }

    private void scheduleCycle() {
        handler.removeCallbacks(cycleTask);
        // All three must hold: auto-cycle on, view on a window, and more than one image. Otherwise
        // the removal above leaves nothing pending.
        if (autoCycle && attached && infos.size() > 1) {
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached is set before scheduling so the check in scheduleCycle passes on attach.
        attached = true;
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // The tick is cancelled here so a detached view isn't kept turning by the handler.
        handler.removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position indexes infos directly. getCount is infos.size(), so pages exist only for
            // current entries.
            final AA_ImageCycle_Info info = infos.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, not when the page is built.
                    if (listener != null) {
                        listener.onImageClick(info, position, v);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                // With no listener the page is added but no image is loaded into it.
                listener.displayImage(info.url, imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据整体替换，旧页面都重建
            return POSITION_NONE;
        }
    }
}
