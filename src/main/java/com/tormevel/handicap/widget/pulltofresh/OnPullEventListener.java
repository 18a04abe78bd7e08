/*
 * Callback given the refresh view together with a StateModeInfo.State and the Mode passed as the
 * direction.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.view.View;

public interface OnPullEventListener<V extends View> {

    public void onPullEvent(PullToRefreshBase<V> refreshView, StateModeInfo.State state,
            StateModeInfo.Mode direction);
}
