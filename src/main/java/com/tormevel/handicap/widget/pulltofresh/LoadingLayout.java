/*
 * Base pull-to-refresh indicator that inflates a given layout into itself, finds a main text and a
 * progress bar, and picks pull, release and refreshing labels by mode. The state methods swap the
 * text among those labels and toggle the progress bar, and subclasses extend them with arrow
 * animations. It also keeps a current page number from which neighbouring page numbers are worked
 * out each time pullToRefresh runs.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormevel.handicap.R;

@SuppressLint("ViewConstructor")
public class LoadingLayout extends LinearLayout {

    /**
     * The page number stored by setCurpage, starting at 1.
     */
    private int curpage = 1;

    private int curpageFooter = 0;

    private int curpageHeader = 0;

    protected final ProgressBar mHeaderProgress;
    protected final TextView mHeaderText;
    protected CharSequence mPullLabel;
    protected CharSequence mRefreshingLabel;
    protected CharSequence mReleaseLabel;

    public LoadingLayout(Context context, final StateModeInfo.Mode mode, TypedArray attrs, int layoutid) {
        super(context);

        // With a root given and attachToRoot true, the inflater adds the layout's views to this
        // LinearLayout and returns this, so header is this view itself.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(layoutid, this);

        this.setGravity(Gravity.CENTER_VERTICAL);

        mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

        // PULL_UP_TO_REFRESH loads the bottom labels; PULL_DOWN_TO_REFRESH, BOTH, DISABLED and any
        // other mode fall through to the top labels. Both branches use the loading string as the
        // refreshing label.
        switch (mode) {
        case PULL_UP_TO_REFRESH:
            // Load in labels
            mPullLabel = context.getString(R.string.ptr_from_bottom_pull_label);
            mRefreshingLabel = context.getString(R.string.loading);
            mReleaseLabel = context.getString(R.string.ptr_from_bottom_release_label);
            break;
        case PULL_DOWN_TO_REFRESH:
        default:
            mPullLabel = context.getString(R.string.ptr_pull_label);
            mRefreshingLabel = context.getString(R.string.loading);
            mReleaseLabel = context.getString(R.string.ptr_release_label);
            break;
        }
    }

    // Does nothing by default
    public void onPullY(float scale) {
    }

    public void reset() {

        // INVISIBLE hides the progress bar but keeps its space, so the text does not shift.
        mHeaderProgress.setVisibility(View.INVISIBLE);

        // This dispatches to a subclass override where there is one, which also resets the arrow,
        // and it puts the text back to the pull label.
        pullToRefresh();
    }

    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    // Does nothing by default
    public void setSubHeaderText(CharSequence label) {
    }

    public void pullToRefresh() {
        // An instance that is neither a footer nor a header has no text change here.
        if (this instanceof FooterLoadingLayout) {

            // The footer is one page ahead: curpage 3 gives 4.
            curpageFooter = curpage + 1;
            mHeaderText.setText(mPullLabel);
        } else if (this instanceof HeaderLoadingLayout) {
            // The header is one page behind: curpage 3 gives 2, and curpage 1 gives 0, which is
            // then raised to 1.
            curpageHeader = (curpage - 1);
            if (curpageHeader == 0) {
                curpageHeader = 1;
            }
            mHeaderText.setText(mPullLabel);
        }

    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        // The progress bar stays visible until reset() hides it again.
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    public void releaseToRefresh() {

        if (this instanceof FooterLoadingLayout) {
            
            // Footer and header both show mReleaseLabel; a plain LoadingLayout has no text change.
            mHeaderText.setText(mReleaseLabel);
        } else if (this instanceof HeaderLoadingLayout) {
            mHeaderText.setText(mReleaseLabel);
        }

    }

    public void setCurpage(int pageIndex) {
        // The page is stored first so that pullToRefresh works out the neighbour pages from it;
        // the call also resets the text to the pull label.
        this.curpage = pageIndex;
        pullToRefresh();
    }

}
