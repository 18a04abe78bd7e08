/*
 * Header cell of a score-input grid showing a hole number and its par; setData also shows a fixed
 * score label and its divider. Child views come from layout XML, not from these constructors, so
 * each setter looks them up again through initView before writing.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.ScoreCup;

public class GameInputHeaderItemLayout extends LinearLayout {
    private TextView tvCup;
    private TextView tvPar;
    private TextView tvScore; // 得分字段
    private View scoreLine; // 得分右边的线
    private int cup;
    private int par;

    public GameInputHeaderItemLayout(Context context) {
        super(context);

    }

    public GameInputHeaderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameInputHeaderItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks the children up on every call; they must already be attached, or the setters fail on
     * null views.
     */
    private void initView() {
        tvCup = (TextView) findViewById(R.id.tv_cup);
        tvPar = (TextView) findViewById(R.id.tv_par);
        tvScore = (TextView) findViewById(R.id.tv_score);
        scoreLine = findViewById(R.id.score_line);
    }

    /**
     * Labels the hole as H plus the number, so cup 7 shows H7, and forces the score label and its
     * line visible.
     */
    public void setData(ScoreCup scoreCup) {
        initView();
        tvCup.setText("H" + scoreCup.cup);
        tvPar.setText(String.valueOf(scoreCup.par));
        tvScore.setText("得分");

        cup = scoreCup.cup;
        par = scoreCup.par;

        tvScore.setVisibility(View.VISIBLE);
        scoreLine.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the bare hole number without the H prefix and leaves the score label and line as they
     * are.
     */
    public void setDetailData(ScoreCup scoreCup) {
        initView();
        tvCup.setText(String.valueOf(scoreCup.cup));
        tvPar.setText(String.valueOf(scoreCup.par));
        cup = scoreCup.cup;
        par = scoreCup.par;
    }
}
