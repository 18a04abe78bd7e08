/*
 * Shows candidate partner Users in rows with an avatar, a name with card number, city, a handicap
 * triple, a masked phone and badge icons, and lets the user toggle each one into or out of a
 * selection. The selection itself lives in the hosting Context, which must implement
 * IAddPartenerActivity; getView casts the context on each bind and calls contain, addUser,
 * removewUser, getLimitCount and getUserSize on it. Checkbox state and name colour are derived
 * from that selection on every bind and changed in place on click. setData swaps the list without
 * notifying, so callers call notifyDataSetChanged themselves.
 */
package com.tormevel.handicap.adapter.competion;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.IAddPartenerActivity;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListAddPartenerAdapter extends BaseAdapter {
	private List<User> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;
	private OnListBtnClickListener btnClickListener;

	public void setBtnClickListener(OnListBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	static class ListItemView {
		public RemoteImageView ivFace;
		public TextView tvUsername;
		public TextView tvCity;
		public TextView tvYong;
		public CheckBox btnInvite;
		public TextView tvHandicap;
		public LinearLayout tvMemberType;
		public TextView tvPhone;
	}

	/**
	 * The list must be non-null because getCount calls size on it directly; resource is the row
	 * layout and must contain every id looked up in getView.
	 */
	public ListAddPartenerAdapter(Context context, List<User> list, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = list;
	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast throws ClassCastException when the adapter was built with a Context that does
		// not implement IAddPartenerActivity.
		final IAddPartenerActivity addPartenerActivity = (IAddPartenerActivity) context;
		ListItemView holder;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			holder = new ListItemView();

			holder.ivFace = (RemoteImageView) convertView
					.findViewById(R.id.tv_userface);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
			holder.btnInvite = (CheckBox) convertView
					.findViewById(R.id.btn_invite);
			holder.tvHandicap = (TextView) convertView
					.findViewById(R.id.tv_handicap);
			holder.tvYong = (TextView) convertView
					.findViewById(R.id.tv_yong);
			holder.tvMemberType = (LinearLayout) convertView.findViewById(R.id.tv_member_type);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);

			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		final User recommendUser = listItems.get(position);

		String face = recommendUser.face;
		
		// An empty face shows the placeholder drawable; otherwise the image is loaded from the URL
		// with compression, full-screen and corner flags.
		if (StringUtils.isEmpty(face)) {
			holder.ivFace.setImageResource(R.drawable.person_img);
		} else {
			holder.ivFace.setCompress(true);
			holder.ivFace.setFullScreen(true);
			holder.ivFace.setIsToCorner(true);
			holder.ivFace.setImageUrl(face);
		}
		holder.ivFace.setCompress(true);
		holder.ivFace.setFullScreen(true);
		holder.tvCity.setText(recommendUser.city);
		// For handicap 12, handicapT 10 and handicapD 14 this reads "差点指数：12/10/14".
		holder.tvHandicap.setText("差点指数：" + recommendUser.handicap + "/"
				+ recommendUser.handicapT + "/" + recommendUser.handicapD);

		// The listener below captures this holder, so a click updates the row bound here.
		final ListItemView finalHolder = holder;
		// Unselected rows get the title_bar_bg name colour and a green card number, selected rows
		// a black name and a grey card number; the click handler below sets the same two looks, so
		// both places must change together.
		if (addPartenerActivity.contain(recommendUser.userId) == false) {
			holder.btnInvite.setChecked(false);
			holder.tvUsername.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			holder.tvUsername.setText(Html.fromHtml(recommendUser.realName+"<font color='#01b00d'> <small>("+recommendUser.cardNo+")</small><font>"));
		} else {
			holder.btnInvite.setChecked(true);
			holder.tvUsername.setTextColor(Color.parseColor("#000000"));
			holder.tvUsername.setText(Html.fromHtml(recommendUser.realName+"<font color='#999999'> <small>("+recommendUser.cardNo+")</small><font>"));
		}
		
		// Only an 11-character phone is shown, with characters 3 to 6 hidden: "12345678901"
		// becomes "手机号: 123****8901"; any other length hides the view.
		if(!TextUtils.isEmpty(recommendUser.phone) && recommendUser.phone.length() == 11){
			holder.tvPhone.setText("手机号: "+recommendUser.phone.substring(0, 3)+"****"+recommendUser.phone.substring(7, recommendUser.phone.length()));
			holder.tvPhone.setVisibility(View.VISIBLE);
		} else {
			holder.tvPhone.setVisibility(View.GONE);
		}
		
		// Selection is checked again at click time rather than taken from the bind, since it may
		// have changed while the row was on screen.
		holder.btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (addPartenerActivity.contain(recommendUser.userId) == true) {
					addPartenerActivity.removewUser(recommendUser.userId);
					finalHolder.btnInvite.setChecked(false);
					finalHolder.tvUsername.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
					finalHolder.tvUsername.setText(Html.fromHtml(recommendUser.realName+"<font color='#01b00d'> <small>("+recommendUser.cardNo+")</small><font>"));

				} else {
					// With a limit of 3 and 3 users already chosen, a toast "最多只能添加3位小伙伴!" appears
					// and no user is added.
					if(addPartenerActivity.getLimitCount() == addPartenerActivity.getUserSize()){
						Toast.makeText((Context) addPartenerActivity, "最多只能添加"+addPartenerActivity.getLimitCount()+"位小伙伴!", Toast.LENGTH_SHORT).show();
						return;
					}
					addPartenerActivity.addUser(recommendUser);
					finalHolder.btnInvite.setChecked(true);
					finalHolder.tvUsername.setTextColor(Color.parseColor("#000000"));
					finalHolder.tvUsername.setText(Html.fromHtml(recommendUser.realName+"<font color='#999999'> <small>("+recommendUser.cardNo+")</small><font>"));
				}
			}

		});
		
		// Set when any badge equals "青"; after the loop it decides whether tvYong is shown.
		boolean isShowYong = false;
		
		if(recommendUser.badgesNew != null && recommendUser.badgesNew.length > 0){
			holder.tvMemberType.setVisibility(View.VISIBLE);
			// Clearing first keeps badges from a recycled row from piling up with this user's
			// badges.
			holder.tvMemberType.removeAllViews();
			for(int i =0;i<recommendUser.badgesNew.length;i++){
				TextView textView = new TextView(context);
				// Each badge view is a 17dp square with a 3dp left margin, converted to pixels by
				// Tool.dip2px.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Tool.dip2px(context,17.0f),Tool.dip2px(context,17.0f));
				params.leftMargin = Tool.dip2px(context,3.0f);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				// Only "银" adds a view, "青" only sets the flag, and any other badge value is
				// skipped.
				if("银".equals(recommendUser.badgesNew[i])){
					textView.setBackgroundResource(R.drawable.silver_medal);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10.0f);
					
					holder.tvMemberType.addView(textView);
				} else if("青".equals(recommendUser.badgesNew[i])){
					isShowYong = true;
				}
			}
		} else {
			// With no badges isShowYong stays false, so tvYong is hidden as well.
			holder.tvMemberType.setVisibility(View.GONE);
		}
		
		if(isShowYong){
			holder.tvYong.setVisibility(View.VISIBLE);
		} else {
			holder.tvYong.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setData(List<User> list) {
		// The list must be non-null for getCount.
		this.listItems = list;
	}

}
