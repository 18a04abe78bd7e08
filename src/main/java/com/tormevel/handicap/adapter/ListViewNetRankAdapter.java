/*
 * Binds a list of Rank records to ranking rows inflated from rank_listitem_self. Each row is shown
 * either as the user's own entry or as an ordinary ranked entry, decided by whether selfRank is
 * empty. Callers set the click listener and rank type, then call setData, which triggers the
 * redraw. getView rebuilds every row from its Rank each time and reuses inflated views through a
 * tagged ListItemView holder. Taps on the avatar, the score and the like area go to the user
 * profile, to the list of who liked the entry, and to the external listener.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.RankLikeActivity;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.bean.Rank;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.MemberTypeTextView;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewNetRankAdapter extends BaseAdapter {

    private Context context;

    /**
     * Stays null until setData is called; getCount then reports 0, so getView is never asked for a
     * row.
     */
    private List<Rank> listItems;

    /**
     * May be null; the like-area click checks it before forwarding the row position.
     */
    private OnListBtnClickListener btnClickListener;

    private int rankType = 0;//0-net score, otherwise handicap diff

    public void setBtnClickListener(OnListBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    /**
     * Only stored, with no notifyDataSetChanged, so rows already on screen keep the old score
     * column until they are rebound or setData is called.
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public ListViewNetRankAdapter(Context context) {
        super();
        this.context = context;
    }

    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Rows are recycled, so every visibility, text, image and listener below is set on each call.
     * A recycled row would otherwise keep state from the Rank it showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Rank rank = listItems.get(position);
        ListItemView listItemView;
        // The first use of a row inflates the layout and caches its child views in a ListItemView
        // stored as the tag. Later uses read the tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_listitem_self, null);
            listItemView = new ListItemView();
            listItemView.ivFace = (RemoteImageView) convertView.findViewById(R.id.iv_userface);
            listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            listItemView.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            listItemView.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            listItemView.tvHandicap = (TextView) convertView.findViewById(R.id.tv_handicap);
            listItemView.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            listItemView.btnLike = (ImageView) convertView.findViewById(R.id.like_btn);
            listItemView.llLike = (RelativeLayout) convertView.findViewById(R.id.ll_like);
            listItemView.btnChallenge = (TextView) convertView.findViewById(R.id.btn_challenge);
            listItemView.tvGender = (TextView) convertView.findViewById(R.id.tv_gender);
            listItemView.memberTypeTextView = (MemberTypeTextView) convertView.findViewById(R.id.tv_member_type);
            listItemView.tvYong = (TextView) convertView.findViewById(R.id.tv_yong);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // setPadding takes pixels, so the own-entry row gets 16 px above and below. Other rows are
        // reset to zero so a recycled own-entry row does not keep its padding.
        if (TextUtils.isEmpty(rank.selfRank)) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, 16, 0, 16);
        }
        //name
        listItemView.tvUsername.setText(rank.realname);
        //headUrl
        String headUrl = rank.headUrl;
        // With no head URL the row shows the local placeholder. Otherwise it configures the remote
        // image view and loads the URL.
        if (StringUtils.isEmpty(headUrl)) {
            listItemView.ivFace.setImageResource(R.drawable.person_img);
        } else {
            listItemView.ivFace.setCompress(true);
            listItemView.ivFace.setFullScreen(true);
            listItemView.ivFace.setIsToCorner(true);
            listItemView.ivFace.setImageUrl(headUrl);
        }
        // Passes user_id as a String (for example userId 42 becomes "42"). The like-list launch
        // below puts the same id as an int.
        listItemView.ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", rank.userId + "");
                UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
            }
        });

        if (rankType == 0) {
            listItemView.tvHandicap.setText(rank.netScore + "");
        } else {
            listItemView.tvHandicap.setText(rank.handicapDiff + "");
        }

        // The score cell doubles as the entry point to the like list. is_net_rank is always sent
        // as true from this adapter, whatever rankType is.
        listItemView.tvHandicap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With zero likes no activity is started and a short toast is shown instead.
                if (rank.likeCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", rank.userId);
                    bundle.putString("user_name", rank.realname);
                    bundle.putBoolean("is_net_rank", true);
                    UIHelper.startActivity(RankLikeActivity.class, bundle, 0);
                } else {
                    Toast.makeText(context, "还没有朋友赞TA哦", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //likeCount
        listItemView.tvLikeCount.setText(rank.likeCount + "");
        if (rank.liked == 1) {
            listItemView.btnLike.setImageResource(R.drawable.icon_liked);
        } else {
            listItemView.btnLike.setImageResource(R.drawable.icon_no_like);
        }
        // The holder only forwards the captured position. The listener is expected to look up the
        // Rank in its own copy of the list.
        listItemView.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(position);
                }
            }
        });
        // Both are reset before the branch because an own-entry row can leave llLike INVISIBLE,
        // and a recycled view would carry that over to an ordinary row.
        listItemView.btnChallenge.setVisibility(View.GONE);
        listItemView.llLike.setVisibility(View.VISIBLE);
        // For the own entry, the rank number is hidden but keeps its space (INVISIBLE), and the
        // city line shows the selfRank text.
        if (!TextUtils.isEmpty(rank.selfRank)) {
            listItemView.tvRank.setVisibility(View.INVISIBLE);
            listItemView.tvCity.setText(rank.selfRank);
            listItemView.btnChallenge.setVisibility(View.GONE);
            // An own entry with scoreId 0 hides the like area while keeping its layout space.
            if (rank.scoreId == 0) {
                listItemView.llLike.setVisibility(View.INVISIBLE);
            }
        } else {
            listItemView.tvRank.setVisibility(View.VISIBLE);
            // Ordinary rows show province followed by three handicap values, for example province
            // "A" with handicaps 10, 12 and 8 gives "A  10/12/8".
            listItemView.tvCity.setText(rank.province + "  " + rank.handicap + "/" + rank.handicapT + "/" + rank.handicapD);
            listItemView.tvRank.setText(rank.rank + "");
            listItemView.btnChallenge.setVisibility(View.GONE);
        }

        // The gender badge is only shown on ordinary rows: sex 1 uses the male drawable, and any
        // other value falls back to the female one.
        if (!TextUtils.isEmpty(rank.selfRank)) {
            listItemView.tvGender.setVisibility(View.GONE);
        } else {
            listItemView.tvGender.setVisibility(View.VISIBLE);
            if (rank.sex == 1) {
                listItemView.tvGender.setBackgroundResource(R.drawable.set_gender_man);
            } else {
                listItemView.tvGender.setBackgroundResource(R.drawable.set_gender_women);
            }
        }
        // Only the silver and gold member types get a badge. Every other memberTypeInt hides it.
        if (rank.memberTypeInt == NetConsts.MEMBER_TYPE_SILVER || rank.memberTypeInt == NetConsts.MEMBER_TYPE_GOLD) {
            listItemView.memberTypeTextView.setMemberType(rank.memberTypeInt);
            listItemView.memberTypeTextView.setVisibility(View.VISIBLE);
        } else {
            listItemView.memberTypeTextView.setVisibility(View.GONE);
        }
        // The isEmpty check guards the equals call against a null memberType. Only that exact
        // value shows the tag, in a fixed green.
        if (!TextUtils.isEmpty(rank.memberType) && rank.memberType.equals("青")) {
            listItemView.tvYong.setText(rank.memberType);
            listItemView.tvYong.setTextColor(Color.parseColor("#01b00d"));
            listItemView.tvYong.setVisibility(View.VISIBLE);
        } else {
            listItemView.tvYong.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the list reference without copying it and asks the view to redraw.
     */
    public void setData(List<Rank> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    /**
     * Holder cached as the row view's tag so recycled rows skip repeated findViewById lookups.
     */
    static class ListItemView {
        public RemoteImageView ivFace;
        public TextView tvUsername;
        public TextView tvCity;
        public TextView tvRank;
        public TextView tvHandicap;
        public TextView tvLikeCount;
        public ImageView btnLike;
        public RelativeLayout llLike;
        public TextView btnChallenge;
        public TextView tvGender;
        public MemberTypeTextView memberTypeTextView;
        public TextView tvYong;
    }

}
