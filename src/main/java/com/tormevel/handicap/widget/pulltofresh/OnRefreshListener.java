/*
 * Refresh callback with one method per pull direction; implementations provide both, and each
 * receives the PullToRefreshBase that triggered it.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.view.View;

public interface OnRefreshListener<V extends View> {

    /**
     * 下拉刷新时调用。
     * 
     * @param refreshView
     *            触发刷新的视图
     */
    public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

    /**
     * 上拉刷新时调用。
     * 
     * @param refreshView
     *            触发刷新的视图
     */
    public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);

}
