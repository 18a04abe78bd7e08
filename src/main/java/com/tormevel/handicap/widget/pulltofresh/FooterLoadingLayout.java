/*
 * Footer indicator for pull-to-refresh that adds an arrow image and a sub text to the base loading
 * layout. The arrow flips when the state moves to release-to-refresh, flips back on a return to
 * pull-to-refresh, and is hidden while refreshing. Both flip animations are built once in the
 * constructor and reused. reset() shows the arrow again and sets the sub text's visibility from
 * whether it has text; setSubHeaderText is not overridden, so that text is whatever the inflated
 * layout holds.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;

public class FooterLoadingLayout extends LoadingLayout {

    static final int FLIP_ANIMATION_DURATION = 150;

    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    protected final ImageView mHeaderImage;
    protected final TextView mSubHeaderText;
    protected CharSequence mPullLabel;
    protected CharSequence mRefreshingLabel;
    protected CharSequence mReleaseLabel;
    private final Animation mRotateAnimation, mResetRotateAnimation;

    public FooterLoadingLayout(Context context, StateModeInfo.Mode mode, TypedArray attrs) {
        super(context, mode, attrs, R.layout.ptr_footer_loadingview);

        // PULL_DOWN_TO_REFRESH turns the arrow by 180 degrees; every other mode, such as
        // PULL_UP_TO_REFRESH, turns it by -180.
        int rotateAngle = mode == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH ? 180 : -180;

        mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

        // The pivot is the image centre (0.5 of its own width and height), and fillAfter holds the
        // arrow at the end angle once the 150 ms run ends.
        mRotateAnimation = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        // The reverse of mRotateAnimation, turning from rotateAngle back to 0.
        mResetRotateAnimation = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);

        // This call must follow the animation setup, because the base reset() ends in
        // pullToRefresh(), which this class overrides to read mRotateAnimation.
        reset();
    }

    @Override
    public void pullToRefresh() {
        super.pullToRefresh();

        // Rotate the arrow back if it was flipped for release
        if (mRotateAnimation == mHeaderImage.getAnimation()) {
            // The comparison is against the animation last started on the image; once refreshing()
            // or reset() has cleared it, no reverse flip plays.
            mHeaderImage.startAnimation(mResetRotateAnimation);
        }
    }

    @Override
    public void refreshing() {
        super.refreshing();

        // Clearing the animation drops the held flipped angle before the arrow is hidden, while
        // the base call shows the progress bar.
        mHeaderImage.clearAnimation();
        mHeaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releaseToRefresh() {
        super.releaseToRefresh();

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

}
