/*
 * Shows one hole's row with its number, par and score, filled from a ScoreCup through initData and
 * turned into JSON by getData. initData performs the only lookup of the child text views, so it
 * must run before any other method that touches them. Scores are kept both in the field score and
 * as text, and a static flag is shared with every other row.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.ScoreCup;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreItemLayout extends LinearLayout {
    private TextView tvCup;
    private TextView tvPar;
    private TextView tvScore;
    private int par;
    private int cup;
    private int score = -1;

    public ScoreItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScoreItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreItemLayout(Context context) {
        super(context);
    }

    /**
     * Runs only from initData, not from the constructors, because the child views are found by id
     * and may not exist yet.
     */
    private void initView() {
        tvCup = (TextView) findViewById(R.id.tv_cup);
        tvPar = (TextView) findViewById(R.id.tv_par);
        tvScore = (TextView) findViewById(R.id.tv_score);

    }

    /**
     * load hole score data
     */
    public void initData(ScoreCup scoreCup) {
        initView();
        // A hole 3 with par 4 is shown as "H 3" and "P 4".
        this.tvCup.setText("H " + scoreCup.cup);
        this.tvPar.setText("P " + scoreCup.par);
        cup = scoreCup.cup;
        par = scoreCup.par;
        // A non-positive score in the data leaves the field and text as they were, so the row
        // counts as empty unless an earlier value was set.
        if (scoreCup.score > 0) {
            score = scoreCup.score;
            this.tvScore.setText(String.valueOf(scoreCup.score));
        }
    }

    public boolean isEmpty() {
        return score < 0;
    }

    /**
     * Unlike ScoreInputItemLayout, any value is accepted; a negative one is displayed yet makes
     * isEmpty true.
     */
    public void setScore(int score) {
        this.score = score;
        this.tvScore.setText(String.valueOf(score));
        isNewFocus = false;
    }

    public void deleteScore() {
        this.score = -1;
        this.tvScore.setText("");
    }

    /**
     * Reads the text rather than the field: empty text gives -1, and anything else is parsed with
     * Integer.valueOf.
     */
    public int getScore() {
        String scoreStr = tvScore.getText().toString();
        if(TextUtils.isEmpty(scoreStr))
            return -1;
        else
            return Integer.valueOf(scoreStr);
    }

    /**
     * Static, so it is shared by all rows: setFouce sets it and setScore on any row clears it.
     */
    public static boolean isNewFocus;
    public void setFouce() {
        isNewFocus = true;
        // Only the score text changes colour, grey for focus and white once removed.
        tvScore.setBackgroundColor(Color.parseColor("#eeeeee"));
    }

    public void removeFouce() {
        tvScore.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * The click listener sits on the score text alone, so taps elsewhere in the row do nothing.
     */
    public void setOnItemSelectListener(View.OnClickListener l) {
        tvScore.setOnClickListener(l);
    }

    /**
     * An empty score is written as 0, so cup 3, par 4, score -1 and yards 380 give
     * {"cup":3,"par":4,"score":0,"yards":380}.
     */
    public JSONObject getData(int yards) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cup", this.cup);
            jsonObject.put("par", this.par);
            jsonObject.put("score", this.score < 0 ? 0 : this.score);
            jsonObject.put("yards", yards);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
