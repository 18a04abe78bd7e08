/*
 * Header indicator for pull-to-refresh that adds an arrow image and a sub text line to the base
 * loading layout. The state calls pullToRefresh, releaseToRefresh, refreshing and reset drive the
 * arrow: forward flip on release, reverse flip on return to pull, hidden while refreshing, shown
 * and unrotated on reset. setLoadingDrawable swaps the arrow picture and squares its view so that
 * it can rotate without clipping. The two flip animations are created once in the constructor and
 * reused on every state change.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;

/**
 * pull头布局
 * 
 */
public class HeaderLoadingLayout extends LoadingLayout {

    static final int FLIP_ANIMATION_DURATION = 150;

    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    protected final ImageView mHeaderImage;

    protected final TextView mSubHeaderText;
    protected CharSequence mPullLabel;
    protected CharSequence mRefreshingLabel;
    protected CharSequence mReleaseLabel;
    private final Animation mRotateAnimation, mResetRotateAnimation;

    public HeaderLoadingLayout(Context context, StateModeInfo.Mode mode, TypedArray attrs) {
        super(context, mode, attrs, R.layout.ptr_header_loadingview);

        // For example, PULL_DOWN_TO_REFRESH gives 180, and PULL_UP_TO_REFRESH or BOTH give -180.
        int rotateAngle = mode == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH ? 180 : -180;

        mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

        // The arrow turns about its own centre over 150 ms at a linear rate, and fillAfter leaves
        // it at the end angle, so the flipped arrow stays flipped until it is cleared or reversed.
        mRotateAnimation = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        mResetRotateAnimation = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);

        // This call must come after both animations are built, because the base reset() calls
        // pullToRefresh(), which is overridden here to compare against mRotateAnimation.
        reset();
    }

    /**
     * A null drawable leaves the view size unchanged. For example, a drawable 24 wide and 40 high
     * makes both sides of the view 40.
     */
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
            int dHeight = imageDrawable.getIntrinsicHeight();
            int dWidth = imageDrawable.getIntrinsicWidth();

            /**
             * We need to set the width/height of the ImageView so that it is
             * square with each side the size of the largest drawable dimension.
             * This is so that it doesn't clip when rotated.
             */
            lp.width = lp.height = Math.max(dHeight, dWidth);
            // The layout params are changed in place, so a new layout pass is requested to apply
            // them.
            mHeaderImage.requestLayout();
        }
    }

    @Override
    public void pullToRefresh() {
        super.pullToRefresh();

        // Rotate the arrow back if it was flipped for release
        if (mRotateAnimation == mHeaderImage.getAnimation()) {
            // The reverse flip plays only when the forward flip was the last animation started,
            // that is after releaseToRefresh(); after clearAnimation() nothing runs.
            mHeaderImage.startAnimation(mResetRotateAnimation);
        }
    }

    @Override
    public void refreshing() {
        super.refreshing();

        // Clearing first removes the held end angle, so the arrow is back at 0 when reset() shows
        // it again.
        mHeaderImage.clearAnimation();
        mHeaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releaseToRefresh() {
        super.releaseToRefresh();

        // The forward flip restarts from 0 on each call, whatever angle the arrow had.
        mHeaderImage.startAnimation(mRotateAnimation);
    }

    @Override
    public void reset() {
        super.reset();

        mHeaderImage.setVisibility(View.VISIBLE);

        mHeaderImage.clearAnimation();
        mHeaderImage.setVisibility(View.VISIBLE);

        // If the text is empty, don't show the sub header text.
        if (TextUtils.isEmpty(mSubHeaderText.getText())) {
            mSubHeaderText.setVisibility(View.GONE);
        } else {
            mSubHeaderText.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingDrawable(Drawable imageDrawable) {
        // Set Drawable, then resize the image view to fit it
        mHeaderImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);
    }

    @Override
    public void setSubHeaderText(CharSequence label) {
        // A null or empty label hides the line and keeps its current text; any other label
        // replaces the text and shows the line.
        if (TextUtils.isEmpty(label)) {
            mSubHeaderText.setVisibility(View.GONE);
        } else {
            mSubHeaderText.setText(label);
            mSubHeaderText.setVisibility(View.VISIBLE);
        }
    }
}
