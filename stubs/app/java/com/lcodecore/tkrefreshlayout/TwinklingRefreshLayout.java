// Stand-in for the TwinklingRefreshLayout library's com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
// (not served here): a small working pull-to-refresh frame around one list. Pulling down past a
// threshold while the list is at its top calls onRefresh; pulling up past it while the list is at
// its end calls onLoadMore (when load-more is enabled). The content follows the finger while
// pulled and stays offset until finishRefreshing()/finishLoadmore() end the state.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    /** 触发刷新/加载所需的拖动距离 */
    private final float threshold;
    /** 刷新/加载中内容停留的偏移 */
    private final float holdOffset;
    private float downY;
    private int pullDirection = NONE;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        threshold = 60 * density;
        holdOffset = 40 * density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /** 主动刷新：如同下拉后松手 */
    public void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        setContentOffset(holdOffset);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** 主动加载更多：如同上拉后松手 */
    public void startLoadMore() {
        if (refreshing || loadingMore || !enableLoadmore) {
            return;
        }
        loadingMore = true;
        setContentOffset(-holdOffset);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        setContentOffset(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        setContentOffset(0);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Offsets are set at once with no animation, and no header or footer view fills the gap,
     * unlike the library, which animates the content and shows its refresh header and footer.
     */
    private void setContentOffset(float offset) {
        View child = content();
        if (child != null) {
            child.setTranslationY(offset);
        }
    }

    private boolean contentAtTop() {
        View child = content();
        return child == null || !child.canScrollVertically(-1);
    }

    private boolean contentAtEnd() {
        View child = content();
        return child == null || !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && contentAtTop()) {
                    pullDirection = PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && enableLoadmore && contentAtEnd()) {
                    pullDirection = PULL_UP;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == NONE) {
            // 子视图不处理的按下也从这里开始判断拖动
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing && !loadingMore) {
                downY = ev.getY();
                return true;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore) {
                float dy = ev.getY() - downY;
                if (dy > touchSlop && contentAtTop()) {
                    pullDirection = PULL_DOWN;
                } else if (dy < -touchSlop && enableLoadmore && contentAtEnd()) {
                    pullDirection = PULL_UP;
                }
            }
            if (pullDirection == NONE) {
                return super.onTouchEvent(ev);
            }
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == PULL_DOWN) {
                    setContentOffset(Math.max(0, dy) / 2);
                } else {
                    setContentOffset(Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int direction = pullDirection;
                pullDirection = NONE;
                // On release the content snaps straight back, even when a refresh or load follows,
                // and then startRefresh or startLoadMore jumps it to the hold offset; the library
                // animates both moves instead.
                setContentOffset(0);
                if (direction == PULL_DOWN && dy >= threshold) {
                    startRefresh();
                } else if (direction == PULL_UP && -dy >= threshold) {
                    startLoadMore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = NONE;
                setContentOffset(0);
                return true;
        }
        return true;
    }
}
