/*
 * Badge text view for a membership level. For the copper, silver and gold member type constants in
 * NetConsts it shows a bordered label with a medal icon, and for any other type it hides itself.
 * The type and a full-text flag come from styled attributes or the setters, and each change
 * re-runs initView, which rebuilds padding, colours, icon and text from both.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.tormevel.handicap.R;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.utils.Tool;

public class MemberTypeTextView extends AppCompatTextView {
    private int mMemberType;
    private boolean mFullText;
    private Context mContext;

    public MemberTypeTextView(Context context) {
        this(context, null);
    }

    public MemberTypeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberTypeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are read by styleable index: 1 holds the member type (default 0) and 0 the
        // full-text flag (default false). The TypedArray is recycled only after initView has run.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MemberTypeTextView, defStyleAttr, 0);
        mMemberType = a.getInteger(1, 0);
        mFullText = a.getBoolean(0, false);
        initView();
        a.recycle();
    }

    public int getMemberType() {
        return mMemberType;
    }

    public void setMemberType(int memberType) {
        // Equal values are skipped so the badge is not rebuilt needlessly.
        if (mMemberType != memberType) {
            mMemberType = memberType;
            initView();
        }
    }

    public boolean getFullText() {
        return mFullText;
    }

    public void setFullText(boolean fullText) {
        if (mFullText != fullText) {
            mFullText = fullText;
            initView();
        }
    }

    // 会员类型: 1 铜卡, 3 银卡, 4 金卡, 其他不显示
    private void initView() {
        // Any type other than the three constants results in GONE, so the view takes no space.
        if (mMemberType != NetConsts.MEMBER_TYPE_COPPER
                && mMemberType != NetConsts.MEMBER_TYPE_SILVER && mMemberType != NetConsts.MEMBER_TYPE_GOLD) {
            setVisibility(GONE);
        } else {

            Context context = mContext;
            int hvPadding = Tool.dip2px(context, 3);
            int vvPadding = Tool.dip2px(context, 2);
            setPadding(hvPadding, vvPadding, hvPadding, vvPadding);
            setGravity(Gravity.CENTER_VERTICAL);
            // The icon side follows the text size plus 6 pixels, so a 42 px text size gives a 48
            // by 48 icon.
            int iconWidth = (int) getTextSize() + 6;
            Drawable icon;
            String text;

            // Made visible again explicitly, because an earlier unsupported type may have left the
            // view GONE.
            setVisibility(VISIBLE);
            if (mMemberType == NetConsts.MEMBER_TYPE_SILVER) {
                setBackgroundResource(R.drawable.grey_round_border);
                icon = getResources().getDrawable(R.drawable.medal_silver);
                text = "银卡";
                // With the full-text flag the card name gains a description in parentheses, so 银卡
                // becomes 银卡(中国差点卡).
                if (mFullText) {
                    text += "(中国差点卡)";
                }
                setTextColor(Color.parseColor("#666666"));
            } else if (mMemberType == NetConsts.MEMBER_TYPE_GOLD) {
                setBackgroundResource(R.drawable.golden_round_border);
                icon = getResources().getDrawable(R.drawable.medal_gold);
                text = "金卡";
                if (mFullText) {
                    text += "(世界差点卡)";
                }
                setTextColor(Color.parseColor("#e5371d"));
            } else {
                setBackgroundResource(R.drawable.copper_round_border);
                icon = getResources().getDrawable(R.drawable.medal_copper);
                text = "铜卡";
                if (mFullText) {
                    text += "(普通差点卡)";
                }
                setTextColor(Color.parseColor("#666666"));
            }

            // setCompoundDrawables uses these explicit bounds rather than the drawable's intrinsic
            // size, so they must be set before the call.
            icon.setBounds(0, 0, iconWidth, iconWidth);
            setCompoundDrawables(icon, null, null, null);
            setText(text);
        }
    }
}
