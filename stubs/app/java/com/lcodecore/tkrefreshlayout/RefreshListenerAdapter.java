// Stand-in for the TwinklingRefreshLayout library's com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
// (not served here): the refresh / load-more callbacks of TwinklingRefreshLayout.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /**
     * Pulled down at the top (or startRefresh()). Subclasses load and then call
     * refreshLayout.finishRefreshing(); the adapter itself has nothing to load.
     */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /**
     * Pulled up at the end of the list. Subclasses load the next page and then call
     * refreshLayout.finishLoadmore(); the adapter itself has nothing to load.
     */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
