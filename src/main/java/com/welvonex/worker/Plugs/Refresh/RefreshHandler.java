package com.welvonex.worker.Plugs.Refresh;

/**
 * 刷新回调
 */
public interface RefreshHandler {
    /**
     * 下拉刷新
     */
    void onRefresh(QRefreshLayout refresh);

    /**
     * 上拉加载更多
     */
    void onLoadMore(QRefreshLayout refresh);
}
