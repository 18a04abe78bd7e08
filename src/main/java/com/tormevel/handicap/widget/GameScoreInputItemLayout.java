/*
 * One score cell: tvScore shows an entered score and tvGameScore a second number. Focus is marked
 * by a grey background on tvScore, and host status by a pink background on tvGameScore. The score
 * field tracks scores that are set and deleted, while getScore reads the displayed text, so the
 * two can differ after setStr.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;

public class GameScoreInputItemLayout extends LinearLayout {
    private TextView tvScore; // 得分字段
    /**
     * A value of -1 means no score. setScore never stores 0 or negatives, so isEmpty is true only
     * before a positive score is set or after deleteScore.
     */
    private int score = -1;
    private int gameScore = -1;
    private View scoreLine; // 得分右边的线
    private boolean isHost;

    private TextView tvGameScore;

    public GameScoreInputItemLayout(Context context) {
        super(context);
        initView();
    }

    public GameScoreInputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameScoreInputItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Looks up children only until tvScore is found. When the constructor runs before XML children
     * are added, the lookup gives null, and later calls retry it.
     */
    private void initView() {
        if (tvScore == null) {
            tvScore = (TextView) findViewById(R.id.tv_score);
            tvGameScore = (TextView) findViewById(R.id.tv_game_score);
            scoreLine = findViewById(R.id.score_line);
        }
    }

    public boolean isEmpty(){
        return score<0?true:false;
    }

    public void setStr(String str){
        initView();
        tvScore.setText(str);
    }

    public void setStr(Spanned str){
        initView();
        tvGameScore.setVisibility(GONE);
        scoreLine.setVisibility(GONE);
        tvScore.setText(str);

    }
    public void setLightStyle(){
        initView();
        tvScore.setTextColor(getResources().getColor(R.color.title_bar_bg));
        tvScore.getPaint().setFakeBoldText(true);
    }

    public void setScore(int score) {
        initView();

        // Zero and negative values are ignored, leaving the previous score and text in place.
        if(score<=0){
            return;
        }
        this.score =score;
        tvScore.setText(String.valueOf(score));
        isNewFocus = false;
        this.invalidate();
    }

    public void setGameScore(int score) {
        initView();

        // Unlike setScore, 0 is accepted here; only negatives are ignored.
        if(score<0){
            return;
        }
        this.gameScore = score;
        tvGameScore.setText(String.valueOf(score));
        this.invalidate();
    }

    public void deleteScore(){
        initView();
        score = -1;
        tvScore.setText("");
    }

    /**
     * Empty text gives -1; otherwise the text is parsed, so non-numeric text from setStr makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getScore() {
        initView();
        String value = tvScore.getText().toString();
        return TextUtils.isEmpty(value)? -1: Integer.valueOf(value);
    }

    /**
     * Static, so it is shared by every instance: setFouce on any cell sets it and setScore on any
     * cell clears it.
     */
    public static boolean isNewFocus = false;

    public void setFouce() {
        initView();
        isNewFocus = true;
        tvScore.setBackgroundColor(Color.parseColor("#eeeeee"));
        this.invalidate();
    }

    public void removeFouce() {
        initView();
        tvScore.setBackgroundColor(Color.parseColor("#ffffff"));
        this.invalidate();
    }

    public boolean isHost() {
        return isHost;
    }

    /**
     * Uses tvGameScore directly, so an earlier initView call must already have found it.
     */
    public void setHost(boolean host) {
        isHost = host;
        if(isHost){
            tvGameScore.setBackgroundColor(Color.parseColor("#FFC0CB"));
        } else {
            tvGameScore.setBackgroundDrawable(null);
        }
    }
}
