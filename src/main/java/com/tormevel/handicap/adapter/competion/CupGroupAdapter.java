/*
 * Binds the member rows of a cup group, reading each player by position from the
 * CompetionController singleton's mListItem rather than from the list given to the constructor.
 * Each bind sets or resets the visibility of every view, the avatar, the name, the city, the
 * handicap and the scorer radio state, so nothing carries over from a previous player when a
 * holder is reused.
 */
package com.tormevel.handicap.adapter.competion;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.BaseAdapter;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class CupGroupAdapter extends
		BaseAdapter<CupGroupAdapter.ViewHolder, String> {

	private CompetionController mController;

	public CupGroupAdapter(List data) {
		super(data);
		mController = CompetionController.getInstance();
	}

	@Override
	public ViewHolder createViewHolder(LayoutInflater layoutInflater,
			int viewType) {
		View convertView = layoutInflater.inflate(
				R.layout.cup_group_user_listitem, null);
		return new CupGroupAdapter.ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final HoleUser user = mController.mListItem.get(position);
		
		// Members without a userId show only their name; the else branch makes the hidden views
		// visible again when the holder is reused.
		if (TextUtils.isEmpty(user.userId)) {
			holder.ivFace.setVisibility(View.GONE);
			holder.tvCity.setVisibility(View.GONE);
			holder.btnInvite.setVisibility(View.GONE);
			holder.tvHandicap.setVisibility(View.GONE);
		} else {
			holder.ivFace.setVisibility(View.VISIBLE);
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.btnInvite.setVisibility(View.VISIBLE);
			holder.tvHandicap.setVisibility(View.VISIBLE);
		}
		String face = user.face;
		// With no face URL the image is cleared, so a reused holder does not keep the previous
		// user's avatar.
		if (!StringUtils.isEmpty(face)) {
			holder.ivFace.setCompress(true);
			holder.ivFace.setFullScreen(true);
			holder.ivFace.setImageUrl(face);
		} else {
			holder.ivFace.setImageUrl(null);
		}
		// When a card number is present it follows the name in small green text, rendered through
		// Html.fromHtml.
		if (TextUtils.isEmpty(user.cardNo)) {
			holder.tvUsername.setText(user.userName);
		} else {
			holder.tvUsername.setText(Html.fromHtml(user.userName
					+ "<font color='#01b00d'> <small>(" + user.cardNo
					+ ")</small><font>"));
		}
		holder.tvCity.setText(user.city);
		holder.tvHandicap.setText("差点：" + user.handicap);
		// The radio button is checked only when isRecorder is exactly 1.
		if (user.isRecorder == 1) {
			holder.btnInvite.setChecked(true);
		} else {
			holder.btnInvite.setChecked(false);
		}

	}

	public static class ViewHolder extends BaseAdapter.BaseViewHolder {

		public RemoteImageView ivFace;// 用户头像
		public TextView tvUsername;// 用户名字
		public TextView tvCity;// 用户城市
		public RadioButton btnInvite;// 分组记分员
		public TextView tvHandicap;// 差点

		/**
		 * Looks up each row view once, through the base holder's findView.
		 */
		protected ViewHolder(View convertView) {
			super(convertView);
			ivFace = (RemoteImageView) findView(R.id.tv_userface);
			tvUsername = (TextView) findView(R.id.tv_username);
			tvCity = (TextView) findView(R.id.tv_city);
			btnInvite = (RadioButton) findView(R.id.btn_invite);
			tvHandicap = (TextView) findView(R.id.tv_handicap);

		}

	}
}
