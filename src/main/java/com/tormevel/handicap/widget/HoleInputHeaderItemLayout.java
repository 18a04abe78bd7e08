/*
 * Header cell showing a hole number and its par in a RelativeLayout, with no score column. The
 * constructors do not touch the children; setData and setDetailData find them on each call and
 * then write the texts.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.ScoreCup;

public class HoleInputHeaderItemLayout extends RelativeLayout {
    private TextView tvCup;
    private TextView tvPar;
    private int cup;
    private int par;

    public HoleInputHeaderItemLayout(Context context) {
        super(context);
    }

    public HoleInputHeaderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoleInputHeaderItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        tvCup = (TextView) findViewById(R.id.tv_cup);
        tvPar = (TextView) findViewById(R.id.tv_par);
    }

    /**
     * Prefixes the hole number with H, so cup 12 displays H12.
     */
    public void setData(ScoreCup scoreCup) {
        initView();

        tvCup.setText("H" + scoreCup.cup);
        tvPar.setText(String.valueOf(scoreCup.par));


        cup = scoreCup.cup;
        par = scoreCup.par;

    }

    /**
     * Shows the plain number, so cup 12 displays 12.
     */
    public void setDetailData(ScoreCup scoreCup) {
        initView();

        tvCup.setText(String.valueOf(scoreCup.cup));
        tvPar.setText(String.valueOf(scoreCup.par));
        cup = scoreCup.cup;
        par = scoreCup.par;
    }
}
