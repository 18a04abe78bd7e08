package com.tormevel.handicap.widget.pulltofresh;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Contract for a pull-to-refresh container wrapping a child view of type T, with modes from
 * StateModeInfo.Mode and states from StateModeInfo.State.
 */
public interface IPullToRefresh<T extends View> {

    /**
     * 刷新中是否禁止子控件滑动。
     */
    public boolean isDisableScrollingWhileRefreshing();

    /**
     * 获取当前刷新模式
     * 
     * @see StateModeInfo.Mode#PULL_DOWN_TO_REFRESH
     * @see StateModeInfo.Mode#PULL_UP_TO_REFRESH
     * @see StateModeInfo.Mode#BOTH
     */
    public StateModeInfo.Mode getCurrentMode();;

    /**
     * Reports the value last given to setFilterTouchEvents.
     */
    public boolean getFilterTouchEvents();

    /**
     * Get the Wrapped Refreshable View.
     * 
     * @return The View which is currently wrapped
     */
    public T getRefreshableView();

    /**
     * 获取当前状态
     * 
     * @return State
     * @see StateModeInfo.State
     */
    public StateModeInfo.State getState();

    /**
     * 刷新模式
     * 
     * @see StateModeInfo.Mode#PULL_DOWN_TO_REFRESH
     * @see StateModeInfo.Mode#PULL_UP_TO_REFRESH
     * @see StateModeInfo.Mode#BOTH
     */
    public StateModeInfo.Mode getMode();;

    /**
     * Reports the value last given to setShowViewWhileRefreshing.
     */
    public boolean getShowViewWhileRefreshing();

    /**
     * Whether pulling is currently allowed to trigger a refresh.
     */
    public boolean isPullToRefreshEnabled();

    /**
     * True while a refresh is in progress; onRefreshComplete ends it.
     */
    public boolean isRefreshing();

    /**
     * Call this when your Refresh or Pull has completed.
     */
    public void onRefreshComplete();

    /**
     * 设置刷新中禁止子控件滑动。
     * 
     * @param disableScrollingWhileRefreshing
     */
    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

    /**
     * Sets whether touch events should be filtered.
     * 
     * @param filterEvents
     *            - true to filter touch events
     */
    public void setFilterTouchEvents(boolean filterEvents);

    /**
     * Set the Last Updated Text.
     * 
     * @param label
     *            - Label to set
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 改变刷新模式。
     * 
     * @param mode
     * @see StateModeInfo.Mode#PULL_DOWN_TO_REFRESH
     * @see StateModeInfo.Mode#PULL_UP_TO_REFRESH
     * @see StateModeInfo.Mode#BOTH
     */
    public void setMode(StateModeInfo.Mode mode);

    /**
     * Set OnPullListener.
     * 
     * @param listener
     *            - Listener to set
     */
    public void setOnPullEventListener(OnPullEventListener<T> listener);

    /**
     * Set OnRefreshListener for the Widget
     * 
     * @param listener
     *            - Listener to set
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener);

    /**
     * Sets whether the Refreshing View should be shown while refreshing.
     * 
     * @param showView
     *            - Whether the Refreshing View should be shown
     */
    public void setShowViewWhileRefreshing(boolean showView);

    /**
     * 下拉时显示的标签。
     * 
     * @param pullLabel
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 下拉时显示的标签。
     * 
     * @param pullLabel
     *            - 显示的标签。
     * @param mode
     *            - 模式显示。
     */
    public void setPullLabel(CharSequence pullLabel, StateModeInfo.Mode mode);

    /**
     * 刷新显示的标签。
     * 
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 刷新显示的标签。
     * 
     * @param refreshingLabel
     *            - 显示的标签。
     * @param mode
     *            - 模式显示。
     */
    public void setRefreshingLabel(CharSequence refreshingLabel, StateModeInfo.Mode mode);

    /**
     * 释放刷新时显示的标签。
     * 
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 释放刷新时显示的标签。
     * 
     * @param releaseLabel
     *            - 显示的标签。
     * @param mode
     *            - 模式显示。
     */
    public void setReleaseLabel(CharSequence releaseLabel, StateModeInfo.Mode mode);

    /**
     * 在刷新时显示。
     */
    public void setRefreshing();

    /**
     * 设置为刷新状态。
     * 
     * @param doScroll
     */
    public void setRefreshing(boolean doScroll);

    /**
     * 设置刷新动画的插值器。
     * 
     * @param interpolator
     *            - 用于刷新动画的补间。
     */
    public void setScrollAnimationInterpolator(Interpolator interpolator);

}
