/*
 * Holds one score cell: the score shows in a child text view found by id, and the field score
 * tracks whether a value is set. Each public method looks the child up lazily, since it may not
 * exist yet when a constructor runs. A static flag records whether a cell has received focus since
 * the last score was entered.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;

public class ScoreInputItemLayout extends RelativeLayout {
    private TextView tvScore;
    private int score = -1;

    public ScoreInputItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ScoreInputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScoreInputItemLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * A layout inflated from XML receives its children after its constructor, so the lookup can
     * yield null there; each public method repeats it until it succeeds.
     */
    private void initView() {
        if (tvScore == null) {
            tvScore = (TextView) findViewById(R.id.tv_score);
        }
    }

    /**
     * Reads the field, not the text, so text set through setStr leaves the cell empty by this
     * test.
     */
    public boolean isEmpty() {
        return score < 0;
    }

    public void setStr(String str) {
        initView();
        tvScore.setText(str);
    }

    public void setStr(Spanned str) {
        initView();
        tvScore.setText(str);
    }

    public void setLightStyle() {
        initView();
        tvScore.setTextColor(getResources().getColor(R.color.title_bar_bg));
        tvScore.getPaint().setFakeBoldText(true);
    }

    public void setScore(int score) {
        initView();
        // Zero or a negative score is ignored and the previous value kept; deleteScore is the way
        // to clear a cell.
        if (score <= 0) {
            return;
        }
        this.score = score;
        tvScore.setText(String.valueOf(score));
        isNewFocus = false;
        invalidate();
    }

    public void deleteScore() {
        initView();
        this.score = -1;
        tvScore.setText("");
    }

    /**
     * Parses the shown text, so an empty cell gives -1, while text set by setStr must be numeric
     * or Integer.valueOf throws NumberFormatException.
     */
    public int getScore() {
        initView();
        String scoreStr = tvScore.getText().toString();
        if(TextUtils.isEmpty(scoreStr))
            return -1;
        else
            return Integer.valueOf(scoreStr);
    }

    /**
     * Static, so every instance shares it: setFouce on any cell sets it and setScore on any cell
     * clears it.
     */
    public static boolean isNewFocus;
    public void setFouce() {
        initView();
        isNewFocus = true;
        // Focus is shown by a light grey background, and removeFouce restores white.
        setBackgroundColor(Color.parseColor("#eeeeee"));
        invalidate();
    }

    public void removeFouce() {
        initView();
        setBackgroundColor(Color.parseColor("#ffffff"));
        invalidate();
    }
}
