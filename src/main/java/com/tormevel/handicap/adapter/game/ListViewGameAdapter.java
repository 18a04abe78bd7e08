/*
 * Renders a list of competitions as rows with date, course, name, logo, pin marker, sign-up and
 * viewer counts, a status badge and a scoring password. Views are recycled through a tag holder,
 * so each row sets every field and visibility again and falls back to defaults when data is
 * absent. Taps on the score button and the logo are passed by position to listeners set from
 * outside. The edit and all-scores buttons open activities themselves, each with a game_id bundle.
 * updateData swaps the whole list and redraws.
 */
package com.tormevel.handicap.adapter.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.AllGroupListActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewGameAdapter extends BaseAdapter {
	private List<Competion>			listItems;						// 记录赛事
	private LayoutInflater			listContainer;					// 视图容器
	private int						itemViewResource;				// 自定义项视图源
	/**
	 * Gets the row position when the score button is tapped; when it is null, taps do nothing.
	 */
	private OnListBtnClickListener	mBtnListener;

	private OnLogoClickListener		mLogoClickListener;

	public void setBtnListener(OnListBtnClickListener m) {
		this.mBtnListener = m;
	}
	public void setLogoClickListener(OnLogoClickListener mLogoClickListener) {
		this.mLogoClickListener = mLogoClickListener;
	}
	// ViewHolder静态类
	static class ListItemView { // 自定义控件集合
		public TextView btnStatus, tvGameName, tvCoursename, tvPlayDate, btnScore, btnAllScore,mBtnEdit,mTvPassword,mTvCount;
		public View topIcon;

		public 	RemoteImageView	mGameLogo;
	}

	/**
	 * The list is kept by reference; null is allowed and shows no rows.
	 */
	public ListViewGameAdapter(Context context, List<Competion> listItems, int itemViewResource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = itemViewResource;
		this.listItems = listItems;
	}

	private Context	context;

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// Only null is checked here; every view this adapter inflates gets its holder tag, so a
		// non-null convertView is taken to carry one.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.competion_list_item, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.tvPlayDate = (TextView) convertView.findViewById(R.id.tv_game_date);
			listItemView.tvCoursename = (TextView) convertView.findViewById(R.id.tv_game_course);

			listItemView.tvGameName = (TextView) convertView.findViewById(R.id.tv_game_name);
			listItemView.btnStatus = (TextView) convertView.findViewById(R.id.tv_game_status);
			listItemView.mGameLogo = (RemoteImageView) convertView.findViewById(R.id.iv_game_logo);
			listItemView.btnScore = (TextView) convertView.findViewById(R.id.btn_to_score);
			listItemView.btnAllScore = (TextView) convertView.findViewById(R.id.btn_all_score);
			listItemView.topIcon = convertView.findViewById(R.id.icon_top);

			listItemView.mTvCount = (TextView) convertView.findViewById(R.id.tv_count);
			listItemView.mBtnEdit = (TextView) convertView.findViewById(R.id.tv_game_edit);
			listItemView.mTvPassword = (TextView) convertView.findViewById(R.id.record_password);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Competion event = listItems.get(position);

		listItemView.tvPlayDate.setText("日期: " + event.playDate);
		listItemView.tvCoursename.setText("球场:" + event.courseName);

		listItemView.tvGameName.setText( event.gameName);

		// A recycled row whose event has no logo goes back to the default image, so the previous
		// event's image is not shown.
		if (!TextUtils.isEmpty(event.gameLogo)) {
			listItemView.mGameLogo.setToCrop(true);
			listItemView.mGameLogo.setFullScreen(true);
			listItemView.mGameLogo.setImageUrl(event.gameLogo);

		}
		else {
			listItemView.mGameLogo.setImageUrl(null);
		}

		// Text color is reset on each bind. The score button starts hidden and is shown again
		// below only for recorders of events with status 0 or 1.
		listItemView.btnStatus.setTextColor(Color.parseColor("#333333"));
		listItemView.btnScore.setVisibility(View.GONE);
		listItemView.btnScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnListener != null) {
					// The position captured at bind time is passed, so the listener looks the
					// event up in its own list.
					mBtnListener.onBtnClick(position);
				}

			}
		});
		listItemView.mGameLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLogoClickListener != null) {
					mLogoClickListener.onLogoClick(position);
				}

			}
		});

		// Only isTop equal to 1 shows the pin icon.
		if (event.isTop == 1) {
			listItemView.topIcon.setVisibility(View.VISIBLE);

		}
		else {
			listItemView.topIcon.setVisibility(View.GONE);
		}
		// The all-scores and edit buttons are hidden on every row, so their listeners below cannot
		// be reached by tapping.
		listItemView.btnAllScore.setVisibility(View.GONE);
		listItemView.mBtnEdit.setVisibility(View.GONE);
			listItemView.mBtnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Edit opens the multi-competition editor keyed by the parent id, whereas
					// all-scores below uses the event's own gameId.
					bundle.putInt("game_id", event.parentId);

					UIHelper.startActivity(CreateMultiCompetionActivity.class, bundle);

				}
			});
		listItemView.mTvCount.setText(event.memberCount + "人报名,  " + event.viewCount + "人观赛");
		listItemView.btnAllScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putInt("game_id", event.gameId);
				UIHelper.startActivity(AllGroupListActivity.class, bundle);

			}
		});
		// Status 3 and unknown values fall to default and clear the status text and background
		// so nothing from the row this view last showed remains.
		switch (event.status) {
		case 0:
		{
			// Only recorders get the score button, and only for status 0 or 1.
			if (event.isRecorder == 1) {
				listItemView.btnScore.setVisibility(View.VISIBLE);
			}

			listItemView.btnStatus.setText("即将开赛");
			listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);
		}
			break;
		case 1: {
			if (event.isRecorder == 1) {
				listItemView.btnScore.setVisibility(View.VISIBLE);
			}

			listItemView.btnStatus.setText("进行中");
			listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);
		}
			break;
		// Finished events use the white badge background; the other known statuses use green.
		case 2: {
			listItemView.btnStatus.setText("已结束");
			listItemView.btnStatus.setBackgroundResource(R.drawable.btn_white_selector);
		}
			break;
		case 4: { // 去报名
			listItemView.btnStatus.setText("去报名");
			listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);
		}
			break;
		default:
			listItemView.btnStatus.setText("");
			listItemView.btnStatus.setBackgroundResource(0);
			break;
		}

		// The password row shows only when a password is present, and is hidden otherwise so a
		// recycled row does not keep the previous one.
		if (!TextUtils.isEmpty(event.record_password)) {

			listItemView.mTvPassword.setVisibility(View.VISIBLE);
			listItemView.mTvPassword.setText("记分口令:" + event.record_password);
		}
		else {
			listItemView.mTvPassword.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Receives the row position when the logo is tapped.
	 */
	public interface OnLogoClickListener {

		void onLogoClick(int position);
	}
	/**
	 * Replaces the list reference without copying; null shows no rows.
	 */
	public void updateData(List<Competion> listData) {
		this.listItems = listData;
		notifyDataSetChanged();

	}
}
