/*
 * A four-tab segmented control built from four TextViews inflated from four_tab_layout, with
 * exactly one tab selected at a time. The selected index lives in status (0 to 3). Taps and setTab
 * change it, and update repaints all four tabs from it and then reports the index to the
 * CommonTabOnClickListener if one is set. Titles passed to the constructor are stored, but only
 * setTitles writes text onto the tabs.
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

/**
 * 四按钮的布局
 */
@SuppressLint("NewApi")
public class FourTabLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Last array given to setTitles or the constructor; indexes 0 to 3 map to tab1 to tab4.
	 */
	private String[] titles;

	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	private TextView tab4;
	private CommonTabOnClickListener listener;
	/**
	 * Index of the selected tab, 0 for tab1 through 3 for tab4. It starts at 0, so the first tab
	 * is highlighted after inflation. Values outside 0 to 3 match no case in update, so the
	 * colours stay as they were while the listener is still notified.
	 */
	private int status = 0;
    private Context mContext;

    public FourTabLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FourTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FourTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * The listener is assigned before initView, so the initial update already reports index 0 to
     * it; the other constructors have no listener at that point.
     */
    public FourTabLayout(Context context, String[] titles, CommonTabOnClickListener listener) {
        super(context);
        this.titles = titles;
        this.listener = listener;
        mContext = context;
        initView();
    }

    /**
     * When non-null the array must hold at least four entries, because indexes 0 to 3 are read
     * directly; null keeps the current texts.
     */
    public void setTitles(String[] titles){
        this.titles = titles;
        if(titles!=null){
            tab1.setText(titles[0]);
            tab2.setText(titles[1]);
            tab3.setText(titles[2]);
            tab4.setText(titles[3]);
        }
    }

    /**
     * Unlike a tap, this notifies the listener even when the index is unchanged.
     */
    public void setTab(int status){
        this.status = status;
        update();
    }

    public void setCommonTabOnClickListener(CommonTabOnClickListener listener){
        this.listener = listener;
    }

    /**
     * Inflation attaches the layout to this view, so the four tabs can be found on this. The
     * update call then paints the default selection.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.four_tab_layout, this, true);
        tab1 = (TextView) this.findViewById(R.id.tab1);
        tab2 = (TextView) this.findViewById(R.id.tab2);
        tab3 = (TextView) this.findViewById(R.id.tab3);
        tab4 = (TextView) this.findViewById(R.id.tab4);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        update();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.tab1:
				// Tapping the already selected tab returns early, so the listener is not notified
				// again.
				if(status == 0) return;
				status = 0;
				update();
				break;
			case R.id.tab2:
				if(status == 1) return;
				status = 1;
				update();
				break;
			case R.id.tab3:
				if(status == 2) return;
				status = 2;
				update();
				break;
			case R.id.tab4:
				if(status == 3) return;
				status = 3;
				update();
				break;
		}

	}

    /**
     * Every branch sets all four backgrounds and text colours, so nothing from the previous
     * selection survives. The selected tab gets its on drawable and white text, the others their
     * off drawable and #3393ff. For example, status 2 gives tab3 the mid on drawable while tab1
     * and tab4 keep their left and right off drawables.
     */
    private void update(){
        switch (status){
            case 0:
                tab1.setBackgroundResource(R.drawable.three_tab_left_on);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_right_off);
                tab1.setTextColor(Color.WHITE);
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 1:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_on);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_right_off);
                tab2.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 2:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_on);
                tab4.setBackgroundResource(R.drawable.three_tab_right_off);
                tab3.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab4.setTextColor(Color.parseColor("#3393ff"));
                break;
            case 3:
                tab1.setBackgroundResource(R.drawable.three_tab_left_off);
                tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
                tab4.setBackgroundResource(R.drawable.three_tab_right_on);
                tab4.setTextColor(Color.WHITE);
                tab1.setTextColor(Color.parseColor("#3393ff"));
                tab2.setTextColor(Color.parseColor("#3393ff"));
                tab3.setTextColor(Color.parseColor("#3393ff"));
                break;
        }
        // This runs on every repaint, including the one from initView, so the listener sees the
        // construction-time selection as well as taps.
        if(listener!=null){
            listener.onItemClick(status);
        }
    }
}
