package com.vellatra.mj.majia3.widget.tkrefreshlayout;

/**
 * Callbacks of a TwinklingRefreshLayout; override the ones needed.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
