/*
 * Inflates a five-tab segmented bar, keeps the selected tab index in status, restyles all five
 * tabs whenever it changes, and reports the index to a CommonTabOnClickListener. A tap goes
 * through onClick, which ignores a tap on the tab already selected, then sets status and calls
 * update. setTab sets status from code and calls update without that check. update is the only
 * place the listener is called, so inflation and setTab also notify it whenever a listener is
 * already set.
 */
package com.tormevel.handicap.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.listener.CommonTabOnClickListener;

@SuppressLint("NewApi")
public class FiveTabLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Selected tab index, 0 to 4 for tab1 to tab5; it starts at 0 so tab1 is shown selected after
     * inflation, and -1 (only reachable through setTab) shows no tab selected and skips the
     * callback.
     */
    private int status = 0;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView tab4;
    private TextView tab5;
    /**
     * Holds the last array given; its text reaches the tabs only through setTitles.
     */
    private String[] titles;
    private Context mContext;
    /**
     * Receives the selected index from update; may be null, in which case selection changes are
     * not reported.
     */
    private CommonTabOnClickListener listener;

    public FiveTabLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FiveTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * The listener is assigned before initView, so the update run at the end of inflation already
     * calls onItemClick(0) before this constructor returns; the other constructors leave the
     * listener null and report nothing at that point.
     */
    public FiveTabLayout(Context context, String[] titles, CommonTabOnClickListener listener) {
        super(context);
        this.titles = titles;
        this.listener = listener;
        mContext = context;
        initView();
    }

    /**
     * A non-null array needs at least five elements: with three, tab1 to tab3 get their text and
     * titles[3] then throws ArrayIndexOutOfBoundsException. Null is stored but leaves the current
     * tab text unchanged.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        if (titles != null) {
            tab1.setText(titles[0]);
            tab2.setText(titles[1]);
            tab3.setText(titles[2]);
            tab4.setText(titles[3]);
            tab5.setText(titles[4]);
        }
    }

    /**
     * Unlike onClick there is no same-tab check, so setTab(2) while tab3 is already selected still
     * restyles and notifies the listener again; setTab(-1) clears the selection silently.
     */
    public void setTab(int status) {
        this.status = status;
        update();
    }

    /**
     * Assigning a listener triggers no callback; the first notification comes with the next
     * update.
     */
    public void setCommonTabOnClickListener(
            CommonTabOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The layout is attached to this view, so the findViewById calls below search it for the five
     * tab ids; every id must be present, or the setOnClickListener call on its missing view throws
     * NullPointerException.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.five_tab_layout, this,
                true);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab4 = (TextView) findViewById(R.id.tab4);
        tab5 = (TextView) findViewById(R.id.tab5);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        // Applies the styling for the initial status of 0.
        update();
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when its tab is already selected, so a repeated tap neither
        // restyles the tabs nor calls the listener.
        switch (v.getId()) {
            case R.id.tab1:
                if (status == 0) {
                    return;
                }
                status = 0;
                update();
                break;
            case R.id.tab2:
                if (status == 1) {
                    return;
                }
                status = 1;
                update();
                break;
            case R.id.tab3:
                if (status == 2) {
                    return;
                }
                status = 2;
                update();
                break;
            case R.id.tab4:
                if (status == 3) {
                    return;
                }
                status = 3;
                update();
                break;
            case R.id.tab5:
                if (status == 4) {
                    return;
                }
                status = 4;
                update();
                break;

            default:
                break;
        }
    }


    /**
     * Every branch sets all five backgrounds and all five text colours, so no tab keeps styling
     * from an earlier selection. tab1 always uses a left drawable, tab5 a right one and the middle
     * three a mid one; the selected tab gets the on variant and white text, the rest the off
     * variant and #3393ff text.
     */
    private void update() {
        switch (status) {
            case 0:
                tab1.setBackgroundResource(R.drawable.three_tab_left_on);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab5.setBackgroundResource(R.drawable.three_tab_right_off);
                tab1.setTextColor(Color.WHITE);
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                tab5.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 1:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_on);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab5.setBackgroundResource(R.drawable.three_tab_right_off);
                tab2.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                tab5.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 2:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_on);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab5.setBackgroundResource(R.drawable.three_tab_right_off);
                tab3.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                tab5.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 3:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_on);
                tab5.setBackgroundResource(R.drawable.three_tab_right_off);
                tab4.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab5.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 4:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab5.setBackgroundResource(R.drawable.three_tab_right_on);
                tab5.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                break;
            // Reached by any status outside 0 to 4, such as -1 or 7 from setTab: every tab is
            // drawn off with #3393ff text.
            default:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab5.setBackgroundResource(R.drawable.three_tab_right_off);
                tab5.setTextColor(Color.parseColor("#3393ff"));
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                break;
        }
        // Only -1 is excluded, so deselecting stays silent, while another out-of-range value such
        // as 7 still draws all tabs off and is passed to the listener.
        if (listener != null && status != -1) {
            listener.onItemClick(status);
        }
    }

}
