/*
 * Binds a list of User records to rows built from a layout the caller supplies. Each row shows the
 * avatar, the name with card number, the city, the handicap index, a masked phone number and badge
 * icons. Child views are found once and cached in a ListItemView stored as the row's tag, so a
 * recycled row only rebinds data. The invite button reports its row position to the
 * OnListBtnClickListener given to setBtnClickListener. setFriendManagment switches between a plain
 * name display and follow/unfollow styling. setData swaps the list but does not call
 * notifyDataSetChanged itself.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewUserAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount and getView, so it must be non-null before the list
     * view asks for rows.
     */
    private List<User> listItems;
    private LayoutInflater listContainer;
    private int itemViewResource;
    private OnListBtnClickListener btnClickListener;
    private Context context;
    /**
     * When true, rows hide the invite button and use the highlighted name style. It is read on
     * every getView, so a change shows on the next rebind.
     */
    private boolean isFriendManagment=false;

    public ListViewUserAdapter(Context context, List<User> data, int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        this.listItems = data;
    }

    public void setBtnClickListener(OnListBtnClickListener listener) {
        this.btnClickListener = listener;
    }

    public void setFriendManagment(boolean friendManagment) {
        isFriendManagment = friendManagment;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns no item and a zero id, so a caller that needs the User must index the list it passed
     * in.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // A null convertView means a new row: inflate it and cache its child views in a holder tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = listContainer.inflate(
                    itemViewResource, null);

            listItemView = new ListItemView();
            listItemView.ivFace = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
            listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);//用户名
            listItemView.tvCity = (TextView) convertView.findViewById(R.id.tv_city);//城市
            listItemView.btnInvite = (TextView) convertView.findViewById(R.id.btn_invite);
            listItemView.tvHandicap = (TextView) convertView.findViewById(R.id.tv_handicap);
            listItemView.tvYong = (TextView) convertView.findViewById(R.id.tv_yong);
            listItemView.tvMemberType = (LinearLayout) convertView.findViewById(R.id.tv_member_type);
            listItemView.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        User user = listItems.get(position);
        String url = user.face;
        // An empty avatar URL falls back to the bundled placeholder. Otherwise the remote view
        // loads the URL with compression, full-screen and rounded-corner options.
        if (StringUtils.isEmpty(url)) {
            listItemView.ivFace.setImageResource(R.drawable.person_img);
        } else {
            listItemView.ivFace.setCompress(true);
            listItemView.ivFace.setFullScreen(true);
            listItemView.ivFace.setIsToCorner(true);
            listItemView.ivFace.setImageUrl(url);
        }
        listItemView.ivFace.setCompress(true);
        listItemView.ivFace.setFullScreen(true);
        listItemView.tvCity.setText(user.city);//城市
        listItemView.tvHandicap.setText("差点指数："+user.handicap);

        if(isFriendManagment){//如果是好友管理
            listItemView.btnInvite.setVisibility(View.GONE);
            listItemView.tvUsername.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
            // Shows the name followed by the card number in small parenthesised green text;
            // realName "A" with cardNo 7 renders as A (7).
            listItemView.tvUsername.setText(Html.fromHtml(user.realName+"<font color='#01b00d'> <small>("+user.cardNo+")</small><font>"));
        }else {
            // An isFriend of 1 means already followed: the button shows the unfollow text on a
            // green background and the name uses the highlight color. Any other value shows the
            // follow text in blue with no background, and the name in black with a grey card
            // number.
            if (user.isFriend==1){
                listItemView.btnInvite.setText("取消关注");
                listItemView.btnInvite.setBackgroundResource(R.drawable.btn_green_selector);
                listItemView.btnInvite.setTextColor(Color.parseColor("#ffffff"));
                listItemView.tvUsername.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
                listItemView.tvUsername.setText(Html.fromHtml(user.realName+"<font color='#01b00d'> <small>("+user.cardNo+")</small><font>"));
            }else {
                listItemView.btnInvite.setText("设为关注");
                listItemView.btnInvite.setTextColor(Color.parseColor("#3385ff"));
                listItemView.tvUsername.setTextColor(Color.parseColor("#000000"));
                listItemView.btnInvite.setBackgroundDrawable(null);
                listItemView.tvUsername.setText(Html.fromHtml(user.realName+"<font color='#999999'> <small>("+user.cardNo+")</small><font>"));
            }
        }

        // Only an 11-character phone is shown, with the middle four masked. For "12345678901",
        // substring(0,3) gives "123" and substring(7) gives "8901", so the row shows 123****8901.
        // Any other length, or an empty value, hides the view so a recycled row does not keep an
        // old number.
        if (!TextUtils.isEmpty(user.phone)&&user.phone.length()==11){
            listItemView.tvPhone.setText("手机号: "+user.phone.substring(0, 3)+ "****"+user.phone.substring(7, user.phone.length()));
            listItemView.tvPhone.setVisibility(View.VISIBLE);
        }else {
            listItemView.tvPhone.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so the captured position matches the row's
        // current data, not the position the recycled view was first created for.
        listItemView.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(position);
                }
            }
        });


        // Set when a "青" badge appears anywhere in badgesNew; it drives tvYong instead of adding
        // an icon.
        boolean yong = false;
        if (user.badgesNew != null && user.badgesNew.length > 0) {
            listItemView.tvMemberType.setVisibility(View.VISIBLE);
            // Clears icons left by the previous user bound to this recycled row before adding this
            // user's.
            listItemView.tvMemberType.removeAllViews();
            for (int i = 0; i < user.badgesNew.length; i++) {
                TextView textView=new TextView(context);
                // Each icon is a 17dp square with a 3dp left gap, converted to pixels for the
                // current screen density.
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(Tool.dip2px(context,17),Tool.dip2px(context,17));
                layoutParams.leftMargin=Tool.dip2px(context,3);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                // Only "银" adds an icon; other badge strings add nothing, so the container can be
                // visible but empty.
                if ("银".equals(user.badgesNew[i])){
                    textView.setBackgroundResource(R.drawable.silver_medal);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
                    listItemView.tvMemberType.addView(textView);
                }else if ("青".equals(user.badgesNew[i])){
                    yong = true;
                }
            }
        } else {
            listItemView.tvMemberType.setVisibility(View.GONE);
        }

        if (yong) {
            listItemView.tvYong.setVisibility(View.VISIBLE);
        } else {
            listItemView.tvYong.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    static class ListItemView{
        public RemoteImageView ivFace;
        public TextView tvUsername;
        public TextView tvCity;
        public TextView btnInvite;
        public TextView tvHandicap;
        public TextView tvYong;
        public LinearLayout tvMemberType;
        public TextView tvPhone;
    }

    public void setData(List<User>data){
        this.listItems = data;
    }
}
