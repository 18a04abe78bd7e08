package com.tormevel.handicap.widget.pulltofresh;

import android.view.View;

/**
 * The interface which provides access to the View methods 'setEmptyView()'
 * and 'setEmptyViewInternal()'.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view shown when there is no content.
	 * 
	 * @param emptyView
	 *            - View to set as an empty view
	 */
	public void setEmptyView(View emptyView);

	/**
	 * An internal variant of {@link #setEmptyView(View)}.
	 * 
	 * @param emptyView
	 *            - View to set as an empty view
	 */
	public void setEmptyViewInternal(View emptyView);
}
