/*
 * Shows who liked an item as a row of clickable blue names inside a LineBreakLayout; each name
 * opens UserInfoActivity with that user's id under the user_id key. At most four names show at
 * first. When the total count exceeds four, a grey summary label is appended, and tapping it
 * replaces the label with the rest of the names held in the list.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.bean.Like;
import com.tormevel.handicap.utils.UIHelper;

import java.util.List;

public class LikesLinearLayout extends LineBreakLayout{

    public LikesLinearLayout(Context context) {
        super(context);
    }

    public LikesLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikesLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * likeCount is the reported total and may exceed list.size(). For example, six loaded likes
     * with likeCount 10 show four names and 等10人, and a tap on the label adds the last two names.
     * Existing children are always removed first, so a null or empty list leaves the layout blank
     * even if likeCount is positive.
     */
    public void setLikes(final List<Like> list, int likeCount){
        TextView textView;
        removeAllViews();
        if(list==null||list.isEmpty()){
            return;
        }
        int realCount = list.size();
        for (int i=0;i<realCount&&i<4;i++){
            textView = new TextView(getContext());
            if(i==0){
                textView.setText(list.get(i).userName);
            } else {
                // Names after the first carry a leading comma so the wrapped row reads as a list.
                textView.setText(","+list.get(i).userName);
            }

            textView.setTextColor(Color.parseColor("#3393ff"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setSingleLine();
            // Copied to a final local so each listener keeps its own user id.
            final String userid = list.get(i).userId;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userid);
                    UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                }
            });
            addView(textView);
        }
        // This depends only on likeCount, so the label appears even when the list holds four or
        // fewer names; tapping it then adds nothing.
        if(likeCount>4){
            final TextView more = new TextView(getContext());
            more.setText("等" + String.valueOf(likeCount) + "人");
            more.setTextColor(Color.parseColor("#333333"));
            more.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            more.setSingleLine();
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is removed before names are added, so the extra names take its
                    // place at the end of the row.
                    removeView(more);
                    for (int i=4;i<list.size();i++){
                        TextView textView2 = new TextView(getContext());
                        textView2.setText(","+list.get(i).userName);
                        textView2.setTextColor(Color.parseColor("#3393ff"));
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        textView2.setSingleLine();
                        final String userId = list.get(i).userId;
                        textView2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", userId);
                                UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                            }
                        });
                        addView(textView2);
                        requestLayout();
                    }
                }
            });
            addView(more);
        }
    }
}
